/*
 * Applies a single-tag update response. The result object becomes ContentValues through
 * BookmarkUtils.tagToContentValues, and the tag row with the same server id is updated. The tag
 * URI is notified only when a row changed. JSON failures and constraint failures both surface as
 * ApiException, and the response is returned in a Bundle under EXTRA_RESULT_DATA.
 */
package app.bookmark.tag.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.base.Operation;
import app.bookmark.util.BookmarkUtils;

import bookmark.db.contract.BookmarkContract;

import vendor.datarequest.core.exception.ApiException;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;

import request.RequestKeys;

public class TagUpdateResponseHandler implements Operation {
    @Override
    public Bundle execute(Context context, Request request, BookmarkTagApi.Response response) throws ApiException {
        if (response == null || response.originalData == null) {
            throw new ApiException("add tag response data null.");
        }
        try {
            ContentValues values = BookmarkUtils.tagToContentValues(context, response.result);
            // The id is joined into the clause as text, so server id 42 gives "<SERVER_ID column>
            // = 42". With no server id the clause ends in "= null", which matches no row in SQL,
            // so nothing is updated or notified.
            String selection = BookmarkContract.TagTable.TagColumn.SERVER_ID.columnName + " = " + values.getAsLong(BookmarkContract.TagTable.TagColumn.SERVER_ID.columnName);
            if (context.getContentResolver().update(BookmarkContract.TagTable.TAG_URI, values, selection, null) > 0) {
                context.getContentResolver().notifyChange(BookmarkContract.TagTable.TAG_URI, null);
            }
        } catch (JSONException e) {
            throw new ApiException(e);
        } catch (SQLiteConstraintException e2) {
            throw new ApiException(e2);
        }
        Bundle result = new Bundle();
        result.putSerializable(RequestKeys.EXTRA_RESULT_DATA, response);
        return result;
    }
}
