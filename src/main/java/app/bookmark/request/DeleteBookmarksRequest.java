/*
 * Posts a delete request whose JSON body carries, under "bookmarkIds", the ids parsed from the
 * request's id string.
 */
package app.bookmark.request;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;
import app.bookmark.util.BookmarkUtils;

import java.util.Arrays;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteBookmarksRequest implements RequestBuilder {

    @Override
    public BookmarkTagApi.Response buildRequest(final Context context, final BookmarkTagApi bookmarkTagApi, final Request request) {
        try {
            final String idsStr = request.getString("BOOKMARK_BookmarkIds");
            // The raw list lets Arrays.asList take whatever array parseLongArray returns without a
            // declared element type.
            final List idList = Arrays.asList(BookmarkUtils.parseLongArray(idsStr));

            // JSONArray copies each list element as one array entry.
            final JSONArray idArray = new JSONArray(idList);
            final JSONObject body = new JSONObject();
            body.put("bookmarkIds", idArray);
            return bookmarkTagApi.post(context, App.getApiEndpoint() + context.getString(R.string.api_bm_bookamrks_delete), body);
        } catch (Throwable throwable) {
            // Checked JSON errors propagate undeclared, as in the other builders.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
