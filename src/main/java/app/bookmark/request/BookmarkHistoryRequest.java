/*
 * Builds a GET to the bookmark history endpoint, sending as historyId the last synced history id
 * read from the app preferences.
 */
package app.bookmark.request;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

import java.util.LinkedList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

public class BookmarkHistoryRequest implements RequestBuilder {

    @Override
    public BookmarkTagApi.Response buildRequest(final Context context, final BookmarkTagApi bookmarkTagApi, final Request request) {
        long lastHistoryId = App.getPreferenceRepository().getBookmarkSyncHistoryId();
        // Only Long.MIN_VALUE can pass this test, and it is sent as 0.
        if (lastHistoryId <= Long.MIN_VALUE) {
            lastHistoryId = 0;
        }
        final LinkedList params = new LinkedList<>();
        bookmarkTagApi.addParam(params, "historyId", Long.valueOf(lastHistoryId));
        bookmarkTagApi.addParam((List) params, "debugUserHash", (String) null);
        return bookmarkTagApi.get(context,
                bookmarkTagApi.buildUrl(App.getApiEndpoint() + context.getString(R.string.api_bm_bookmarks_history), params));
    }

}
