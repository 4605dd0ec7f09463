/*
 * Seeds the top item cache the first time it is needed. doInBackground runs ensureCache, which
 * returns at once if any top item row exists. Otherwise it reads the stored categories and calls
 * refreshCategory on three of them. refreshCategory fetches page 1 of a category, applies the item
 * inserts and the category's paging update in one provider batch, and posts thumbnail requests to
 * the main thread. Success returns true; a failure leaves the result null with the exception in
 * error.
 */
package app.task.top;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import app.task.ApiTask;
import app.visitpage.data.DatabaseHelper;
import app.visitpage.data.WelsalioContract;
import app.visitpage.data.TopCategoryColumns;
import app.visitpage.data.TopItemColumns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.category.TopCategory;
import jp.quatenex.welsalio.android.viewer.data.top.TopItem;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopRequest;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopResponse;
import jp.quatenex.welsalio.android.viewer.repository.top.TopRepository;

public class CategoryPageTask extends ApiTask<Void, Void, Boolean> {

    public static final String TAG = CategoryPageTask.class.getSimpleName();

    @Override
    public Boolean doInBackground(Void... none) {
        // Stays null on failure, so ApiTask keeps the caught exception rather than replacing it
        // with a TaskException.
        Boolean result = null;
        try {
            ensureCache();
            result = true;
        } catch (Exception e) {
            error = e;
        }

        return result;
    }

    /**
     * Ensures the top item cache is populated.
     */
    public final void ensureCache() throws OperationApplicationException, RemoteException, IOException {
        final ContentResolver resolver = App.getInstance().getContentResolver();

        boolean isCached = false;
        Cursor cursor = null;
        try {
            cursor = resolver.query(TopItemColumns.CONTENT_URI,
                    DatabaseHelper.TopItemTable.PROJECTION, null, null, null);

            // Any row at all counts as cached, whatever category it belongs to.
            isCached = cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (isCached) {
            return;
        }

        // No cached data found, initialize from the network
        cursor = null;
        // Categories come from the local table, so CategorySyncTask must already have stored them
        // for this step to find any.
        final List<TopCategory> categories = new ArrayList<TopCategory>();
        try {
            cursor = resolver.query(TopCategoryColumns.CONTENT_URI,
                    DatabaseHelper.TopCategoryProjection.PROJECTION, null, null, null);
            while (cursor.moveToNext()) {
                categories.add(TopCategoryColumns.fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The categories are refreshed in the order first, last, second; for example, five
        // categories give indices 0, 4, 1. Each call applies its own batch, so a later failure
        // keeps the earlier inserts. With one category, get(1) throws; with none, get(0) throws,
        // and doInBackground stores the exception as error.
        refreshCategory(resolver, categories.get(0));
        refreshCategory(resolver, categories.get(categories.size() - 1));
        refreshCategory(resolver, categories.get(1));
    }

    public final void refreshCategory(ContentResolver resolver, TopCategory category)
            throws OperationApplicationException, RemoteException, IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        final long categoryId = category.getId();
        GetTopResponse response = TopRepository.getTop(new GetTopRequest(categoryId, 1));

        // A null or invalid response throws before anything is queued, so the provider is left
        // unchanged.
        if (response == null || !response.isValid()) {
            throw new IOException("Invalid response");
        }

        // Only the first category's first page is read, matching the single category and page 1
        // that were requested.
        final GetTopResponse.Result.Category.Page resultPage =
                response.getResult().getCategories().get(0).getPages().get(0);
        final List<TopItem> items = resultPage.getItems();

        // Posting to the main looper makes each thumbnail request run on the UI thread instead of
        // this background thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Both callbacks are empty, so image results and image failures are both ignored.
        final ImageLoader.ImageListener progressListener = new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer result, boolean isImmediate) {
            }
        };

        final ContentValues values = new ContentValues();
        for (final TopItem item : items) {
            // One ContentValues object is reused, and clearing it drops any keys set for the
            // previous item.
            values.clear();
            TopItemColumns.toContentValues(values, item);

            batch.add(ContentProviderOperation.newInsert(TopItemColumns.CONTENT_URI)
                    .withValues(values).build());

            // Posts happen inside the loop, before applyBatch, so thumbnails are requested even if
            // the batch later fails.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Items with a null or empty thumbnail URL are skipped.
                    if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                        App.getDataRequester().get(item.getThumbnailUrl(), progressListener);
                    }
                }
            });
        }

        // Page 1 was just loaded, so the paging state restarts there; TopPageLoadTask reads
        // lastPageNum to choose the next page.
        category.setLastPageNum(1);
        category.setLastHasNext(resultPage.getHasNext());

        // clear & update
        values.clear();
        // The values are cleared first so that no item columns carry over into the category
        // update.
        TopCategoryColumns.toContentValues(values, category);
        String[] selectionArgs = {
                String.valueOf(category.getId())
        };
        // The update is queued last in the batch and matches the category row by id.
        batch.add(ContentProviderOperation.newUpdate(TopCategoryColumns.CONTENT_URI).withValues(values).withSelection(
                "id = ?", selectionArgs).build());

        resolver.applyBatch(WelsalioContract.AUTHORITY, batch);
    }
}
