/*
 * Turns a delete response into local deletes. parseResponse collects the server ids listed under
 * "success" and notes any entry under "error". The two selection builders turn those ids into OR
 * clauses over the bookmark table and the pair tables, and BaseDeleteOperation runs them.
 */
package app.bookmark.request;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.foxykeep.datadroid.requestmanager.Request;

import app.bookmark.base.BaseDeleteOperation;
import bookmark.db.contract.BookmarkContract.BookmarkTable;
import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkIdsOperation extends BaseDeleteOperation {

    public BookmarkIdsOperation() {
    }

    @Override
    public String getSelection() {
        final String serverIdColumn = BookmarkTable.BookmarkColumn.SERVER_ID.columnName;
        final StringBuffer where = new StringBuffer(256);
        // For ids "12" and "ab" this builds "col = 12 or col = 'ab' or  1 = 2 ", with col standing
        // for the column name; the closing 1 = 2 ends the trailing or.
        if (ids != null) {
            for (final String id : ids) {
                // ids come from the server, so anything but digits is quoted
                where.append(serverIdColumn).append(" = ")
                        .append(TextUtils.isDigitsOnly(id) ? id : DatabaseUtils.sqlEscapeString(id)).append(" or ");
            }
        }
        where.append(" 1 = 2 ");
        // With null or no ids the clause is just " 1 = 2 ", which is not blank, so the delete
        // still runs but matches no row.
        return where.toString();
    }

    /**
     * Builds the same clause over the bookmark server id of the tag-pair and api-pair tables.
     */
    @Override
    public String getSecondSelection() {
        final String serverIdColumn = BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName;
        final StringBuffer where = new StringBuffer(256);
        if (ids != null) {
            for (final String id : ids) {
                where.append(serverIdColumn).append(" = ")
                        .append(TextUtils.isDigitsOnly(id) ? id : DatabaseUtils.sqlEscapeString(id)).append(" or ");
            }
        }
        where.append(" 1 = 2 ");
        return where.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseResponse(final Request request, final JSONObject response) throws JSONException {
        // Without a "success" key nothing is set: ids stays as the base class left it and
        // succeeded keeps its earlier value.
        if (response != null && response.has("success")) {
            final JSONArray successJsonArray = response.getJSONArray("success");
            ids = new ArrayList<String>();
            for (int i = 0, size = successJsonArray.length(); i < size; i++) {
                // getString also returns numeric entries as their decimal text, so both 12 and
                // "12" yield "12".
                final String id = successJsonArray.getString(i);
                ids.add(id);
            }

            // Reset on each parse so that only this response's "error" array decides; any
            // non-empty array makes the base class fail the call after deleting.
            succeeded = true;
            if (response.has("error")) {
                final JSONArray errorJsonArray = response.getJSONArray("error");
                if (errorJsonArray != null && errorJsonArray.length() > 0) {
                    succeeded = false;
                }
            }
        }
    }

}
