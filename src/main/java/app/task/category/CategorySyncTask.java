/*
 * Replaces the locally stored top categories with the server's list and reads them back.
 * doInBackground calls loadCategories, which first runs applyCategories to fetch the categories
 * and rewrite the table in one provider batch. It then queries that table and converts each row to
 * a TopCategory. A failure at any step is stored in error.
 */
package app.task.category;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import app.task.ApiTask;
import app.visitpage.data.DatabaseHelper;
import app.visitpage.data.WelsalioContract;
import app.visitpage.data.TopCategoryColumns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.category.Category;
import jp.quatenex.welsalio.android.viewer.data.category.TopCategory;
import jp.quatenex.welsalio.android.viewer.repository.category.CategoryRepository;
import jp.quatenex.welsalio.android.viewer.repository.category.GetCategoriesResponse;

public class CategorySyncTask extends ApiTask<Void, Void, CategorySyncTask.CategoryResult> {

    public static final String TAG = CategorySyncTask.class.getSimpleName();

    public static class CategoryResult {

        public List<TopCategory> categories;
    }

    @Override
    public CategoryResult doInBackground(Void... params) {
        CategoryResult result = new CategoryResult();

        try {
            result.categories = loadCategories();
        } catch (Exception e) {
            error = e;
        }

        // A result object is returned even on failure, so ApiTask's null-response check never
        // fires here. A failure shows only through error, and categories is then null.
        return result;
    }

    public final void applyCategories(ContentResolver resolver) throws OperationApplicationException,
            RemoteException, IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        GetCategoriesResponse response = CategoryRepository.getCategories();

        // The delete of all rows is queued before the inserts, so once the batch is applied the
        // table holds just the fetched categories.
        batch.add(ContentProviderOperation.newDelete(TopCategoryColumns.CONTENT_URI).build());

        // If the server returns an empty list, only the delete is queued and the table ends up
        // empty; loadCategories then throws below.
        for (Category category : response.getResult().getCategories()) {
            TopCategory topCategory = TopCategory.valueOf(category);
            ContentValues values = new ContentValues();

            TopCategoryColumns.toContentValues(values, topCategory);

            batch.add(ContentProviderOperation.newInsert(TopCategoryColumns.CONTENT_URI)
                    .withValues(values).build());
        }

        // The delete and every insert go to the provider together in a single applyBatch call.
        resolver.applyBatch(WelsalioContract.AUTHORITY, batch);
    }

    public final List<TopCategory> loadCategories() throws OperationApplicationException, RemoteException,
            IOException {
        final ContentResolver resolver = App.getInstance().getContentResolver();

        // The sync must finish before the query, so the rows read below are the freshly written
        // ones.
        applyCategories(resolver);

        Cursor cursor = null;
        try {
            cursor = resolver.query(TopCategoryColumns.CONTENT_URI,
                    DatabaseHelper.TopCategoryProjection.PROJECTION, null, null, null);

            // An empty table after the sync is reported as an IOException rather than returned as
            // an empty list.
            if (cursor.getCount() <= 0) {
                throw new IOException("Could not retrieve categories");
            }

            List<TopCategory> result = new ArrayList<TopCategory>();
            while (cursor.moveToNext()) {
                result.add(TopCategoryColumns.fromCursor(cursor));
            }

            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
