/*
 * Supplies category data two ways: getLatest asks the API client for the last-update time, and
 * getCategories parses the category list from a bundled JSON asset, then rewrites each category
 * URL against the site's base URL. The two methods share no state and need no call order.
 */
package jp.quatenex.welsalio.android.viewer.repository.category;

import app.util.StringUtils;

import app.welsalio.config.WelsalioUrls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.category.Category;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

public class CategoryRepository implements WebServiceRepository {
    /**
     * Date pattern Gson uses when getCategories parses date fields such as lastUpdated.
     */
    public static final String GSON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static GetLatestResponse getLatest() throws IOException {
        StringBuilder builder = new StringBuilder();
        String urlString = StringUtils.appendPath(builder, "v2/categories/latest");

        return App.getApiClient().get(GetLatestResponse.class, urlString, null);
    }

    public static GetCategoriesResponse getCategories() throws IOException {
        final String path = WelsalioUrls.CATEGORIES_PATH;

        InputStream is = App.getInstance().getAssets().open(path);
        Gson gson = new GsonBuilder().setDateFormat(GSON_DATE_FORMAT)
                .create();
        GetCategoriesResponse response = gson.fromJson(new InputStreamReader(is),
                GetCategoriesResponse.class);

        is.close();

        // The asset holds site paths such as "m/news/"; they are resolved against the site's base
        // URL, so the list carries no host of its own.
        final URI base = URI.create(WelsalioUrls.WELSALIO_BASE_URL);
        // Assumes the asset has a result with a category list; if either is absent this loop
        // throws NullPointerException.
        for (Category category : response.getResult().getCategories()) {
            // URI.resolve keeps an absolute URL unchanged and joins a relative one to the base's
            // directory.
            category.setUrl(base.resolve(category.getUrl()).toString());
        }

        return response;
    }
}
