/*
 * Applies the add-tag response to the local store. Every bookmarkId in the response's result array
 * is gathered and passed to BookmarkQuery.deleteBookmarks. Each tag listed under a bookmark
 * becomes one pair row holding the bookmark's server id, the tag's server id and the tag text. The
 * pair rows are then bulk-inserted and observers of the pair URI are notified. Every path that
 * does not throw returns null.
 */
package app.bookmark.tag.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.Operation;
import app.bookmark.loader2.BookmarkQuery;

import bookmark.db.contract.BookmarkContract;

import vendor.datarequest.core.exception.ApiException;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkTagInsertHandler implements Operation {
    @Override
    public Bundle execute(Context context, Request request, BookmarkTagApi.Response response) throws ApiException {
        if (response == null) {
            throw new ApiException("add tag response data null.");
        }
        // A set, so a bookmark listed twice in the result is passed on once.
        HashSet<Long> deleteIds = new HashSet<>();
        ArrayList<ContentValues> values = new ArrayList<>();
        JSONArray list_bookmark = null;
        try {
            // No bookmarks
            if (response.getResultCode() != null && response.getResultCode().equals("8000")) {
                // ApiException is not caught by the JSONException handler below, so result code
                // 8000 ends execute before anything is deleted or inserted.
                throw new ApiException(response.toString());
            }
            // getJSONArray throws when result is absent or not an array. The list then stays null,
            // and only the deleteBookmarks call with an empty set and the null return follow.
            list_bookmark = response.originalData.getJSONArray("result");
        } catch (JSONException e) {
            // a missing result array leaves nothing to insert
        }
        if (list_bookmark != null) {
            try {
                JSONObject rs;
                for (int i = 0; i < list_bookmark.length(); i++) {
                    JSONObject row = list_bookmark.optJSONObject(i);
                    // optLong gives 0 for a missing bookmarkId, so such a row is still recorded
                    // under id 0.
                    long bookmark_id = row.optLong("bookmarkId");
                    JSONArray list_tag = row.optJSONArray("bookmarkTags");
                    // The id is kept even when bookmarkTags is absent, so a bookmark with no tags
                    // still reaches deleteBookmarks. Example: one row with bookmarkId 5 and tags
                    // (7, a) and (8, b) gives deleteIds {5} and two pair rows, (5, 7, a) and (5,
                    // 8, b).
                    deleteIds.add(bookmark_id);
                    if (list_tag != null) {
                        for (int j = 0; j < list_tag.length(); j++) {
                            rs = list_tag.optJSONObject(j);
                            long tag_id = rs.optLong("tagId");
                            String tag_name = rs.optString("tagName");
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(
                                    BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName,
                                    Long.valueOf(bookmark_id));
                            contentValues.put(
                                    BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_SERVER_ID.columnName,
                                    Long.valueOf(tag_id));
                            contentValues.put(
                                    BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.TAG_TEXT.columnName,
                                    tag_name);
                            values.add(contentValues);
                        }
                    }
                }
            } catch (Exception ex) {
                // rows parsed so far are still inserted
            }
        }
        BookmarkQuery.deleteBookmarks(context, deleteIds);
        if (values.size() == 0) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();

        cr.bulkInsert(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, values.toArray(new ContentValues[values.size()]));
        context.getContentResolver().notifyChange(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, null);
        return null;
    }
}
