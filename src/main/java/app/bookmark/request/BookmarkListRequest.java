/*
 * Builds the bookmark list GET from the request's BookmarkDataKey. When the key has search text it
 * calls the search endpoint, paged by offset and limit. Otherwise it calls the plain list
 * endpoint, paged by last and end bookmark ids. Both send tag id, the media type's tag and a limit
 * taken from the range end.
 */
package app.bookmark.request;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.Request;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;
import app.bookmark.util.BookmarkUtils;

import java.util.LinkedList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;

public class BookmarkListRequest implements RequestBuilder {

    @Override
    public BookmarkTagApi.Response buildRequest(final Context context, final BookmarkTagApi bookmarkTagApi, final Request request) {
        final BookmarkDataKey key = (BookmarkDataKey) request.getParcelable("BOOKMARK_BookamrkDataKey");
        context.getResources();

        final String bookmarkType = key.requestMediaType.tag;

        final String keyword = BookmarkUtils.isNotEmpty(key.getSearchText()) ? key.getSearchText() : null;
        final Long tagId = key.tagId;
        // The key's range must be non-null, since start and end are read from it without a check.
        final long start = key.range.start;
        // A start of 0 requests the first page and omits lastBookmarkId as null; a start of 1234
        // sends lastBookmarkId 1234.
        final Long lastBookmarkId = start == 0 ? null : Long.valueOf(start);
        // A missing offset defaults to 0; only the search branch sends it.
        final Integer offset = key.offset != null ? key.offset : 0;
        final Long endBookmarkId = key.endId;

        if (BookmarkUtils.isNotEmpty(keyword)) {
            // The range end is sent as the page size, not as an end position.
            final Integer limit = key.range.end;
            final LinkedList params = new LinkedList<>();
            bookmarkTagApi.addParam(params, "keyword", keyword);
            bookmarkTagApi.addParam(params, "tagId", tagId);
            bookmarkTagApi.addParam(params, "bookmarkType", bookmarkType);
            bookmarkTagApi.addParam(params, "offset", offset);
            bookmarkTagApi.addParam(params, "limit", limit);
            bookmarkTagApi.addParam((List) params, "debugUserHash", (String) null);
            return bookmarkTagApi.get(context,
                    bookmarkTagApi.buildUrl(App.getApiEndpoint() + context.getString(R.string.api_bm_bookmarks_search), params));
        }
        final Integer limit = key.range.end;
        final LinkedList params = new LinkedList<>();
        bookmarkTagApi.addParam(params, "tagId", tagId);
        bookmarkTagApi.addParam(params, "bookmarkType", bookmarkType);
        bookmarkTagApi.addParam(params, "lastBookmarkId", lastBookmarkId);
        bookmarkTagApi.addParam(params, "endBookmarkId", endBookmarkId);
        bookmarkTagApi.addParam(params, "limit", limit);
        bookmarkTagApi.addParam((List) params, "debugUserHash", (String) null);
        return bookmarkTagApi.get(context,
                bookmarkTagApi.buildUrl(App.getApiEndpoint() + context.getString(R.string.api_bm_bookmarks), params));
    }

}
