/*
 * Sends a bookmark-tag update. The BookmarkTagDataKey under TAG_TagRequestKey supplies three id
 * lists (ids, excludedIds, relatedIds), which are converted to Long arrays and passed to
 * updateBookmarkTags as bookmark, sub-bookmark and tag ids. Any exception from the conversion or
 * from the call is swallowed, which leaves a null result that is returned without error. A
 * response carrying a non-empty errorCode is turned into a JSONException.
 */
package app.bookmark.tag.request;

import android.content.Context;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.RequestBuilder;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkTag;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkTagDataKey;

import org.json.JSONArray;
import org.json.JSONException;

public class BookmarkTagUpdateOperation implements RequestBuilder {
    @Override
    public BookmarkTagApi.Response buildRequest(Context context, BookmarkTagApi api, Request request) throws JSONException {
        try {
            List<BookmarkTag> bookmarkTagList = ((BookmarkTagDataKey) request.e_3.getParcelable("TAG_TagRequestKey")).tags;
            new JSONArray(bookmarkTagList).toString();
        } catch (Exception e) {
        }
        BookmarkTagDataKey requestKey = (BookmarkTagDataKey) request.e_3.getParcelable("TAG_TagRequestKey");
        List<Long> bookmarkIdList = requestKey.ids;
        List<Long> subBookmarkIdList = requestKey.excludedIds;
        List<Long> tagIdList = requestKey.relatedIds;
        BookmarkTagApi.Response result = null;
        try {
            Long[] bookmarkIds;
            Long[] subBookmarkIds;
            Long[] tagIds;
            // A null list is passed as null rather than as an empty array, and the same holds for
            // the other two lists.
            if (bookmarkIdList == null) {
                bookmarkIds = null;
            } else {
                bookmarkIds = (Long[]) bookmarkIdList.toArray(new Long[bookmarkIdList.size()]);
            }
            if (subBookmarkIdList == null) {
                subBookmarkIds = null;
            } else {
                subBookmarkIds = (Long[]) subBookmarkIdList.toArray(new Long[subBookmarkIdList.size()]);
            }
            if (tagIdList == null) {
                tagIds = null;
            } else {
                tagIds = (Long[]) tagIdList.toArray(new Long[tagIdList.size()]);
            }
            result = api.updateBookmarkTags(context, bookmarkIds, subBookmarkIds, tagIds);
        } catch (Exception e2) {
        }
        if (result != null) {
            // A null or empty errorCode counts as success, and the response is returned as it is.
            if (result.errorCode != null && result.errorCode.length() > 0) {
                throw new JSONException("bookmarkTag update error. errorCode:" + result.errorCode);
            }
        }
        return result;
    }
}
