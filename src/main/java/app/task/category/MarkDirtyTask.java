/*
 * Flags every stored top category as dirty by setting is_dirty to 1 on all rows, then notifies
 * observers of the top item URI. It returns true on success. On failure it returns null with the
 * exception kept in error.
 */
package app.task.category;

import android.content.ContentResolver;
import android.content.ContentValues;

import app.task.ApiTask;
import app.visitpage.data.TopCategoryColumns;
import app.visitpage.data.TopItemColumns;

import jp.quatenex.welsalio.android.viewer.App;

public class MarkDirtyTask extends ApiTask<Void, Void, Boolean> {

    public static final String TAG = MarkDirtyTask.class.getSimpleName();

    @Override
    public Boolean doInBackground(Void... params) {
        Boolean succeeded = null;

        try {
            ContentResolver resolver = App.getInstance().getContentResolver();
            ContentValues values = new ContentValues();

            // TopPageLoadTask treats a dirty category as a forced reload from page 1 on its next
            // load.
            values.put("is_dirty", Integer.valueOf(1));

            // A null selection makes the update apply to every category row.
            resolver.update(TopCategoryColumns.CONTENT_URI, values, null, null);

            // notify data change
            resolver.notifyChange(TopItemColumns.CONTENT_URI, null);

            succeeded = true;
        } catch (Exception e) {
            error = e;
        }

        return succeeded;
    }
}
