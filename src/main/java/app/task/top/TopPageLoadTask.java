/*
 * Loads one page of top items for a category and merges it into the provider. fetchTopPage reads
 * the category row and chooses one of three paths: serve the cache, fetch the next page, or reload
 * from page 1. It then fetches from TopRepository and queues deletes and inserts in a batch. The
 * batch and the category's paging state are written only when the main cache reset time is earlier
 * than the fetch's start; otherwise the result is marked stale. TopPageResult tells the caller
 * whether to use cached rows, whether the list was reset, and carries the response when new data
 * was stored.
 */
package app.task.top;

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
import app.visitpage.data.TopItemColumns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.category.TopCategory;
import jp.quatenex.welsalio.android.viewer.data.top.TopItem;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopRequest;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopResponse;
import jp.quatenex.welsalio.android.viewer.repository.top.TopRepository;

/**
 * Loads a page of top items for a category.
 */
public class TopPageLoadTask extends ApiTask<TopPageLoadTask.TopPageRequest, Void, TopPageLoadTask.TopPageResult> {

    public static final String TAG = TopPageLoadTask.class.getSimpleName();

    public static class TopPageRequest {
        public final long categoryId;

        /**
         * With neither refresh nor force, the task reports cached data and makes no network call;
         * refresh alone asks for the next page.
         */
        public final boolean refresh;

        /**
         * Force reloads from page 1 and replaces the category's items; a dirty category row also
         * implies force.
         */
        public final boolean force;

        public TopPageRequest(long categoryId, boolean refresh, boolean force) {
            this.categoryId = categoryId;
            this.refresh = refresh;
            this.force = force;
        }
    }

    /**
     * Either carries a fresh response (first constructor) or describes a cache outcome (second
     * constructor), in which case top is null.
     */
    public static class TopPageResult {

        public GetTopResponse top;
        /**
         * True only when the category's items were deleted and page 1 was stored in their place.
         */
        public final boolean reset;
        public boolean cached;
        /**
         * Set when a cache reset happened after the fetch started, in which case the fetched data
         * was not written.
         */
        public boolean stale;

        public TopPageResult(GetTopResponse top, boolean reset) {
            this.top = top;
            this.reset = reset;
        }
        
        public TopPageResult(boolean cached, boolean reset, boolean stale) {
            this.cached = cached;
            this.reset = reset;
            this.stale = stale;
        }
    }

    @Override
    public TopPageResult doInBackground(TopPageRequest... params) {
        // Stays null on failure, so ApiTask keeps the caught exception as error.
        TopPageResult topPageResult = null;

        try {
            if (params == null || params.length != 1) {
                throw new IllegalArgumentException();
            }

            final TopPageRequest requestItem = params[0];
            topPageResult = fetchTopPage(requestItem.categoryId, requestItem.refresh, requestItem.force);
        } catch (Exception e) {
            error = e;
        }

        return topPageResult;
    }

    public final TopPageResult fetchTopPage(final long categoryId, final boolean refresh, boolean force)
            throws OperationApplicationException, RemoteException, IOException {
        final ContentResolver resolver =
                App.getInstance().getContentResolver();
        
        // Captured before any read or network call, so a cache reset during either one is detected
        // at the check below.
        final long startTime = System.currentTimeMillis();
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        Cursor cursor = null;
        TopCategory category = null;
        String[] selectionArgs = {
                String.valueOf(categoryId)
        };

        try {
            cursor = resolver.query(TopCategoryColumns.CONTENT_URI,
                    DatabaseHelper.TopCategoryProjection.PROJECTION, "id = ?", selectionArgs, null);
            // Only the first row matching the id is read.
            cursor.moveToFirst();
            category = TopCategoryColumns.fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }   
        
        // MarkDirtyTask sets this flag on every category, turning the next load of each one into a
        // full reload.
        if (category.getIsDirty()) {
            force = true;
        }
        
        // With neither flag set, the cached rows are reported and the network is skipped.
        if (!refresh && !force) {
            return new TopPageResult(true, false, false);
        }
        
        // Example: with lastPageNum 3, refresh without force requests page 4, while force requests
        // page 1.
        int pageNum = 1;
        if (!force) {
            // increase page
            pageNum = category.getLastPageNum() + 1;
        }
        GetTopResponse top = TopRepository.getTop(new GetTopRequest(categoryId, pageNum));
        
        // Nothing has been written at this point, so the throw leaves the provider unchanged.
        if (top == null || !top.isValid()) {
            throw new IOException("Invalid response");
        }
        
        final GetTopResponse.Result.Category.Page resultPage =
                top.getResult().getCategories().get(0).getPages().get(0);
        final List<TopItem> items = resultPage.getItems();
        
        // The new paging state is set in memory here and reaches the provider only if the batch is
        // applied below.
        category.setLastPageNum(pageNum);
        category.setLastHasNext(resultPage.getHasNext());
        
        // The delete is queued ahead of the inserts, so a forced reload leaves just the new page's
        // items for this category.
        if (force) {
            clearCategoryItems(batch, categoryId);
        }
        queueTopItems(batch, categoryId, items, force);
        
        long mainMenuCacheResetTime = App.getPreferenceRepository().getMainCacheResetTime();
        // A reset time equal to or later than startTime means a reset happened during this fetch,
        // so nothing is written and a stale result is returned.
        if (mainMenuCacheResetTime < startTime) {
            // update content provider if cache reset did not occur during fetch
            resolver.applyBatch(WelsalioContract.AUTHORITY, batch);
            // is_dirty is cleared only after applyBatch succeeds, so a batch that throws leaves
            // the category dirty for the next load.
            category.setIsDirty(false);
            
            ContentValues values = new ContentValues();
            TopCategoryColumns.toContentValues(values, category);
            String[] updateArgs = {
                    String.valueOf(category.getId())
            };
            // The category row is updated in a separate call after the batch, not as part of it.
            resolver.update(TopCategoryColumns.CONTENT_URI, values, "id = ?", updateArgs);
            
            // reset equals force, telling the caller whether to replace its list or append to it.
            return new TopPageResult(top, force);
        } else {
            // Reported as cached and stale; the fetched response is not returned.
            return new TopPageResult(true, false, true);
        }
    }
    
    /**
     * Only queues the delete of the category's items; nothing runs until the caller applies the
     * batch.
     */
    public final void clearCategoryItems(ArrayList<ContentProviderOperation> batch, long categoryId) {
        String[] selectionArgs = {
                String.valueOf(categoryId)
        };
        batch.add(ContentProviderOperation.newDelete(TopItemColumns.CONTENT_URI)
                .withSelection("category_id = ?", selectionArgs).build());
    }
    
    /**
     * Without force, skips items whose mission_id is already stored for this category, so
     * appending a page adds no duplicate rows. With force, the existing rows are deleted in the
     * same batch, so every item is queued.
     */
    public final void queueTopItems(ArrayList<ContentProviderOperation> batch, long categoryId, List<TopItem> items, boolean force) {
        final HashSet<Long> missionIds = new HashSet<Long>();
        if (!force) {
            String[] projection = {
                "mission_id"
            };
            int index = 0;
            // One slot holds the category id and one slot per item follows. Example: three items
            // give the selection "category_id = ? AND mission_id IN (?, ?, ?)" with four
            // arguments.
            String[] selectionArgs = new String[items.size() + 1];
            selectionArgs[0] = String.valueOf(categoryId);
            String selection = "category_id = ? AND mission_id IN (";

            for (TopItem item : items) {
                selection += (index == 0 ? "?" : ", ?");
                index++;
                selectionArgs[index] = String.valueOf(item.getMissionId());
            }
            selection = selection + ")";

            Cursor cursor = App.getInstance().getContentResolver()
                    .query(TopItemColumns.CONTENT_URI,
                            projection, selection, selectionArgs, null);

            // Collects which of this page's mission ids are already stored.
            while (cursor.moveToNext()) {
                missionIds.add(TopItemColumns.fromCursor(cursor).getMissionId());
            }

            cursor.close();
        }

        final ContentValues values = new ContentValues();
        for (TopItem item : items) {
            // Only items whose mission id was not found by the query above are inserted.
            if (!missionIds.contains(item.getMissionId())) {
                TopItemColumns.toContentValues(values, item);
                batch.add(ContentProviderOperation.newInsert(TopItemColumns.CONTENT_URI)
                        .withValues(values)
                        .build());
            }
        }
    }
}
