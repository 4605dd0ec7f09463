/*
 * Looks up the stored visit record for a page path in the local SQLite database, matching on the
 * path's last segment and mapping the first matching row to a VisitPageHistory.
 */
package jp.quatenex.welsalio.android.viewer.repository.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.format.UrlUtils;
import app.visitpage.data.DatabaseHelper;
import app.visitpage.data.WelsalioContract;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;

public class VisitHistoryRepository {
    public static VisitPageHistory get(final String path) {
        // A new helper per call, closed before returning, so no database handle outlives the
        // lookup.
        final DatabaseHelper helper = new DatabaseHelper(App.getInstance().getApplicationContext());
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Example: after stripQuery, a path ending in "/123" looks up welsalio_id "123"; a path
        // with no slash is used whole, and one ending in "/" looks up an empty id.
        final String strippedPath = UrlUtils.stripQuery(path);
        final Cursor cursor = db.query("visit_page_history", new String[]{
                        "_id",
                        "legacy_sort_id",
                        "welsalio_id",
                        "page_type",
                        "page",
                        "title",
                        "url",
                        "thumbnail_image_url",
                        "visit_date"
                },
                "welsalio_id=?", new String[]{
                        // the welsalio id is the last path segment
                        strippedPath.substring(strippedPath.lastIndexOf("/") + 1)
                }, null, null, null);

        VisitPageHistory result = null;
        // Returns null when no row matches.
        if ((cursor != null) && !cursor.isClosed() && cursor.moveToFirst()) {
            // Only the first matching row is read, even if several share the id.
            result = WelsalioContract.VisitPageHistoryColumns.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        helper.close();
        return result;
    }

}
