/*
 * Stores the tags returned by a bulk tag creation. Each object in the result's success array is
 * converted by BookmarkUtils.tagToContentValues, and the whole batch is bulk-inserted into the tag
 * table. A missing result, a reason with a message, or malformed JSON each ends in ApiException.
 * Otherwise the response is returned in a Bundle under EXTRA_RESULT_DATA.
 */
package app.bookmark.tag.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.Operation;
import app.bookmark.util.BookmarkUtils;

import bookmark.db.contract.BookmarkContract;

import vendor.datarequest.core.exception.ApiException;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.RequestKeys;

public class TagBulkInsertHandler implements Operation {
    @Override
    public Bundle execute(Context context, Request request, BookmarkTagApi.Response response) throws ApiException {
        if (response == null || response.originalData == null) {
            throw new ApiException("add tag response data null.");
        }
        try {
            JSONObject rs = response.result;
            if (rs == null) {
                // A missing result is an ApiException here, not a NoResultException. The response
                // text is appended only when BookmarkUtils.isNotEmpty accepts the result code.
                if (BookmarkUtils.isNotEmpty(response.getResultCode())) {
                    throw new ApiException("No results " + response);
                }
                throw new ApiException("No results");
            } else if (rs.has("success")) {
                JSONArray success_array = rs.getJSONArray("success");
                ContentValues[] values = new ContentValues[success_array.length()];
                for (int i = 0; i < success_array.length(); i++) {
                    // getJSONObject throws on an entry that is not an object, and the catch below
                    // turns that into ApiException before anything is inserted.
                    JSONObject tag_jobj = success_array.getJSONObject(i);
                    values[i] = BookmarkUtils.tagToContentValues(context, tag_jobj);
                }
                ContentResolver cr = context.getContentResolver();
                // Observers of both the tag URI and the bookmark-tag pair URI are notified only
                // when at least one row went in. An empty success array passes zero rows.
                if (cr.bulkInsert(BookmarkContract.TagTable.TAG_URI, values) > 0) {
                    cr.notifyChange(BookmarkContract.TagTable.TAG_URI, null);
                    context.getContentResolver().notifyChange(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, null);
                }
            } else if (rs.has("reason")) {
                JSONObject reason_jobj = rs.getJSONObject("reason");
                if (reason_jobj.has("message")) {
                    JSONObject message_jobj = reason_jobj.getJSONObject("message");
                    throw new ApiException(message_jobj.toString());
                }
            }
            Bundle result = new Bundle();
            result.putSerializable(RequestKeys.EXTRA_RESULT_DATA, response);
            return result;
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
