/*
 * Wraps the bookmark endpoints under bm/v2/bookmarks on the secondary API client. Add, check and
 * delete post their request objects as JSON and parse the reply into the matching response class.
 * getBookmarks builds its parameters from GetBookmarksRequest. IOException from the client
 * propagates to the caller.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

import app.util.StringUtils;

import java.io.IOException;
import java.util.LinkedList;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

import org.apache.http.message.BasicNameValuePair;

public class BookmarkRepository implements WebServiceRepository {

    public static AddBookmarksResponse addBookmarks(AddBookmarksRequest req) throws IOException {
        // Same path as getBookmarks; only the HTTP method separates adding from listing.
        String uri = StringUtils.buildUrl(new StringBuilder(), "bm/v2/bookmarks");

        return App.getSecondaryApiClient().postJson(AddBookmarksResponse.class, uri, req);
    }

    public static CheckBookmarkResponse checkBookmark(CheckBookmarkRequest req) throws IOException {
        String uri = StringUtils.buildUrl(new StringBuilder(), "bm/v2/bookmarks/check");

        return App.getSecondaryApiClient().postJson(CheckBookmarkResponse.class, uri, req);
    }

    public static DeleteBookmarksResponse deleteBookmarks(DeleteBookmarksRequest req) throws IOException {
        String uri = StringUtils.buildUrl(new StringBuilder(), "bm/v2/bookmarks/delete");

        return App.getSecondaryApiClient().postJson(DeleteBookmarksResponse.class, uri, req);
    }

    /**
     * Unlike the other calls, this one sends its data as GET query parameters.
     */
    public static GetBookmarksResponse getBookmarks(GetBookmarksRequest req) throws IOException {
        String uri = StringUtils.buildUrl(new StringBuilder(), "bm/v2/bookmarks");

        // -32768 の値は未指定としてパラメータに含めない
        LinkedList<BasicNameValuePair> params = new LinkedList<>();
        // tagId and itemOnly are always sent; every other field is optional.
        params.add(new BasicNameValuePair("tagId", String.valueOf(req.getTagId())));
        // A null bookmarkType is left out.
        if (req.getBookmarkType() != null) {
            params.add(new BasicNameValuePair("bookmarkType", req.getBookmarkType()));
        }
        // The sentinel is compared as a long for the ID fields and as an int for offset and limit;
        // limit 20 is sent as limit=20, while lastBookmarkId -32768 leaves that parameter out.
        if (req.getLastBookmarkId() != -32768L) {
            params.add(new BasicNameValuePair("lastBookmarkId", String.valueOf(req.getLastBookmarkId())));
        }
        if (req.getEndBookmarkId() != -32768L) {
            params.add(new BasicNameValuePair("endBookmarkId", String.valueOf(req.getEndBookmarkId())));
        }
        // Because of the sentinel, a caller can never send -32768 itself as offset or limit.
        if (req.getOffset() != -32768) {
            params.add(new BasicNameValuePair("offset", String.valueOf(req.getOffset())));
        }
        if (req.getLimit() != -32768) {
            params.add(new BasicNameValuePair("limit", String.valueOf(req.getLimit())));
        }
        params.add(new BasicNameValuePair("itemOnly", String.valueOf(req.getItemOnly())));

        return App.getSecondaryApiClient().get(GetBookmarksResponse.class, uri, params);
    }
}
