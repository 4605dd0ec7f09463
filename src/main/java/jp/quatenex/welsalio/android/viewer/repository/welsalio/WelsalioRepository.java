/*
 * Turns a page URL into a WelsalioPageInfoResponse. It reads the page number, drops the query,
 * classifies the page type and takes the last path segment as the id, then calls one of two API
 * fetches through App's client and copies the title and thumbnail from the result. The three
 * fetching methods are static synchronized, so they take one class-wide lock; getWelsalioInfoByUrl
 * holds it across its nested fetch, which is allowed because the lock is reentrant.
 */
package jp.quatenex.welsalio.android.viewer.repository.welsalio;

import android.text.TextUtils;

import app.bookmark.util.BookmarkUtils;
import app.format.UrlUtils;
import app.web.PageType;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

public class WelsalioRepository implements WebServiceRepository {
    public static final String TAG = "WelsalioRepository";

    public static final String PARAMETER_SEPARATOR = "?";

    /**
     * Cuts at the first '?': "a/b?page=2" becomes "a/b". A URL without '?' is returned unchanged,
     * and so is a null or empty one.
     */
    public static String trimUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        return url.contains(PARAMETER_SEPARATOR) ? 
                url.substring(0, url.indexOf(PARAMETER_SEPARATOR)) : url;
    }

    public static synchronized WelsalioPageInfoResponse getWelsalioInfoByUrl(String url) throws IOException {
        WelsalioPageInfoResponse welsalioPageInfoResponse = new WelsalioPageInfoResponse();

        // The page number is parsed before trimUrl, while the query string is still present.
        welsalioPageInfoResponse.setPage(UrlUtils.parsePageNumber(url));

        url = trimUrl(url);

        final PageType pageType = PageType.fromUrl(url);

        // If there is no '/', lastIndexOf gives -1, so the id is the whole trimmed URL; a trailing
        // '/' gives an empty id.
        final String welsalioId = url.substring(url.lastIndexOf("/") + 1);
        welsalioPageInfoResponse.setWelsalioId(welsalioId);

        WelsalioResponse welsalioResponse;
        switch (pageType) {
            case LIST: {
                welsalioResponse = getWelsalioInfo(welsalioId);
                // A null fetch result makes the whole lookup return null, while an IOException
                // propagates to the caller.
                if (welsalioResponse == null) {
                    return null;
                }
                welsalioPageInfoResponse.setPageType(0);
                welsalioPageInfoResponse.setTitle(welsalioResponse.getResult().getName());
                if (welsalioResponse.getResult().getImageUrl() != null) {
                    welsalioPageInfoResponse.setThumnailImageUrl(BookmarkUtils
                            .normalizeImageUrl(welsalioResponse.getResult().getImageUrl()));
                }
                break;
            }
            case TOPIC: {
                // Decode the base-62 topic id from the last path segment
                int base = 62;
                // power is a long, so each weight and product is computed in long arithmetic,
                // and a character not in the table adds -1 times its weight.
                long power = 1;
                long topicId = 0;
                String code = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                // The loop walks from the last character, which gets weight 1, and the weight
                // grows by 62 at each step left: for "1A", 'A' (index 10) adds 10 and '1' adds 62,
                // giving 72.
                for (int i = welsalioId.length(); i > 0; i--) {
                    topicId += power * code.indexOf(welsalioId.substring(i - 1, i));
                    power *= base;
                }
                WelsalioTopicResponse response = getWelsalioTopic(String.valueOf(topicId));
                if (response == null) {
                    return null;
                }

                welsalioPageInfoResponse.setPageType(1);
                // Both the title and the thumbnail come from the first tag of the response.
                welsalioPageInfoResponse.setTitle(response.getResult().getTags().get(0)
                        .getShortenName());
                if (response.getResult().getTags().get(0).getImageUrl() != null) {
                    welsalioPageInfoResponse.setThumnailImageUrl(BookmarkUtils
                            .normalizeImageUrl(response.getResult().getTags().get(0).getImageUrl()));
                }
                break;
            }
            default:
                // Any page type other than LIST or TOPIC gives null, before any network call is
                // made.
                return null;
        }

        welsalioPageInfoResponse.setUrl(url);

        return welsalioPageInfoResponse;
    }

    public static synchronized WelsalioResponse getWelsalioInfo(String id) throws IOException {
        // The request URL is the endpoint followed by "odai/" and the id, and the response is
        // parsed into WelsalioResponse.
        String url = App.getApiEndpoint() + "odai/" + id;
        return App.getApiClient().get(WelsalioResponse.class, url, null);
    }

    public static synchronized WelsalioTopicResponse getWelsalioTopic(String id) throws IOException {
        String url = App.getApiEndpoint() + "tag/info/" + id;
        return App.getApiClient().get(WelsalioTopicResponse.class, url, null);
    }
}
