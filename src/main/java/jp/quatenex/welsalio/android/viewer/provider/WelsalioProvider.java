/*
 * Exposes three SQLite tables, visit_page_history, top_category and top_item, through the
 * ContentProvider interface. Each table is reachable by a whole-table URI or by a single-row URI
 * ending in a numeric id. Every entry point runs the URI through the shared uriMatcher, picks the
 * table in an outer case, and then uses an inner switch that narrows id URIs to that one row.
 * dbHelper is created in onCreate and supplies the database to every other method. Writes notify
 * the content resolver so that cursors registered with setNotificationUri are marked changed, and
 * applyBatch and bulkInsert wrap their work in one transaction.
 */
package jp.quatenex.welsalio.android.viewer.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.visitpage.data.DatabaseHelper;
import app.visitpage.data.WelsalioContract;
import app.visitpage.data.WelsalioContract.VisitPageHistoryColumns;
import app.visitpage.data.TopCategoryColumns;
import app.visitpage.data.TopItemColumns;

import java.util.ArrayList;

public class WelsalioProvider extends ContentProvider {

    /**
     * Match codes come in pairs: the odd value stands for a whole table and the next even value
     * for a single row of the same table.
     */
    private static final int VISIT_PAGE_HISTORY = 1;
    private static final int VISIT_PAGE_HISTORY_ID = 2;
    private static final int TOP_CATEGORY = 3;
    private static final int TOP_CATEGORY_ID = 4;
    private static final int TOP_ITEM = 5;
    private static final int TOP_ITEM_ID = 6;

    /**
     * The anonymous subclass registers its patterns when the class loads. '#' matches one numeric
     * segment, so visitPageHistory/12 gives VISIT_PAGE_HISTORY_ID, while visitPageHistory/abc
     * gives NO_MATCH (-1) and ends in an IllegalArgumentException.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI(WelsalioContract.AUTHORITY, "visitPageHistory", VISIT_PAGE_HISTORY);
            addURI(WelsalioContract.AUTHORITY, "visitPageHistory/#", VISIT_PAGE_HISTORY_ID);

            addURI(WelsalioContract.AUTHORITY, "topcategories", TOP_CATEGORY);
            addURI(WelsalioContract.AUTHORITY, "topcategories/#", TOP_CATEGORY_ID);

            addURI(WelsalioContract.AUTHORITY, "topitems", TOP_ITEM);
            addURI(WelsalioContract.AUTHORITY, "topitems/#", TOP_ITEM_ID);
        }
    };

    /**
     * Assigned in onCreate; the query, insert, update, delete and batch methods all take their
     * database handles from it.
     */
    public DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the row count from SQLiteDatabase.delete. A null selection on a whole-table URI
        // deletes every row of that table.
        switch (uriMatcher.match(uri)) {
            case VISIT_PAGE_HISTORY:
            case VISIT_PAGE_HISTORY_ID:
                SQLiteDatabase visitPageTable = dbHelper.getWritableDatabase();
                String visitPageHistoryTableName = "visit_page_history";
                switch (uriMatcher.match(uri)) {
                    case VISIT_PAGE_HISTORY:
                        break;
                    case VISIT_PAGE_HISTORY_ID:
                        // Path segments exclude the authority, so get(1) is the id after the table
                        // name. For visitPageHistory/7 with selection "page = ?", the clause
                        // becomes _id = 7 AND (page = ?), and selectionArgs still bind only the
                        // caller's placeholders.
                        String visitPageId = uri.getPathSegments().get(1);
                        String where = "_id = " + visitPageId;
                        // The parentheses keep an OR inside the caller's selection from widening
                        // the match beyond the one id.
                        if (selection != null) {
                            where += " AND (" + selection + ")";
                        }
                        selection = where;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                int deleteCount = visitPageTable.delete(visitPageHistoryTableName, selection, selectionArgs);
                // Observers of the request URI are notified whether or not any row was removed.
                getContext().getContentResolver().notifyChange(uri, null);
                return deleteCount;
            case TOP_CATEGORY:
            case TOP_CATEGORY_ID:
                // This uses the same table-or-row handling as visit history, applied to
                // top_category.
                SQLiteDatabase topCategory = dbHelper.getWritableDatabase();
                String topCategoryTableName = "top_category";
                switch (uriMatcher.match(uri)) {
                    case TOP_CATEGORY:
                        break;
                    case TOP_CATEGORY_ID:
                        String visitPageId = uri.getPathSegments().get(1);
                        String where = "_id = " + visitPageId;
                        if (selection != null) {
                            where += " AND (" + selection + ")";
                        }
                        selection = where;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                int topCategoryDeleteCount = topCategory.delete(topCategoryTableName, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return topCategoryDeleteCount;
            case TOP_ITEM:
            case TOP_ITEM_ID:
                // This uses the same table-or-row handling again, applied to top_item.
                SQLiteDatabase topItem = dbHelper.getWritableDatabase();
                String topItemTableName = "top_item";
                switch (uriMatcher.match(uri)) {
                    case TOP_ITEM:
                        break;
                    case TOP_ITEM_ID:
                        String visitPageId = uri.getPathSegments().get(1);
                        String where = "_id = " + visitPageId;
                        if (selection != null) {
                            where += " AND (" + selection + ")";
                        }
                        selection = where;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                int topItemDeleteCount = topItem.delete(topItemTableName, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return topItemDeleteCount;
            default:
                // Any URI outside the six registered patterns is rejected.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case VISIT_PAGE_HISTORY:
            case VISIT_PAGE_HISTORY_ID:
                // Only the whole-table URI is accepted for an insert. An id URI passes the outer
                // case but is rejected here, because SQLite assigns the row id.
                if (uriMatcher.match(uri) != VISIT_PAGE_HISTORY) {
                    throw new IllegalArgumentException("Invalid URI " + uri);
                }

                // Only visit_page_history refuses null values; the other two tables replace null
                // with an empty ContentValues.
                if (values == null) {
                    throw new IllegalArgumentException("Values null");
                }
                SQLiteDatabase visitPageTable = dbHelper.getWritableDatabase();
                String visitPageHistoryTableName = "visit_page_history";
                // With CONFLICT_REPLACE, a row that collides on a unique or primary key replaces
                // the existing row instead of failing the insert.
                long rowId = visitPageTable.insertWithOnConflict(visitPageHistoryTableName, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict returns -1 on failure, so any result that is not positive
                // ends in the SQLException below. For example, rowId 15 returns CONTENT_URI with
                // /15 appended.
                if (rowId > 0) {
                    Uri v = ContentUris.withAppendedId(VisitPageHistoryColumns.CONTENT_URI, rowId);
                    // The notification uses the new row's URI. Cursors set up through
                    // setNotificationUri watch descendant URIs as well, so a cursor from a
                    // whole-table query still hears the change.
                    getContext().getContentResolver().notifyChange(v, null);
                    return v;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case TOP_CATEGORY:
            case TOP_CATEGORY_ID:
                if (uriMatcher.match(uri) != TOP_CATEGORY) {
                    throw new IllegalArgumentException("Invalid URI " + uri);
                }

                ContentValues topCategoryValues;
                if (values != null) {
                    // Copying the values gives the insert its own ContentValues instance, separate
                    // from the caller's object.
                    topCategoryValues = new ContentValues(values);
                } else {
                    topCategoryValues = new ContentValues();
                }

                SQLiteDatabase topCategoryTable = dbHelper.getWritableDatabase();
                String topCategoryTableName = "top_category";
                long topCategoryRowId = topCategoryTable.insertWithOnConflict(topCategoryTableName, null,
                        topCategoryValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (topCategoryRowId > 0) {
                    // The returned row URI is built on TopCategoryColumns.itemUriBase, not on the
                    // request URI.
                    Uri v = ContentUris.withAppendedId(TopCategoryColumns.itemUriBase, topCategoryRowId);
                    getContext().getContentResolver().notifyChange(v, null);
                    return v;
                }
                throw new SQLException("Failed to insert row into " + uri);
            case TOP_ITEM:
            case TOP_ITEM_ID:
                if (uriMatcher.match(uri) != TOP_ITEM) {
                    throw new IllegalArgumentException("Invalid URI " + uri);
                }

                ContentValues topItemValues;
                if (values != null) {
                    topItemValues = new ContentValues(values);
                } else {
                    topItemValues = new ContentValues();
                }

                SQLiteDatabase topItemTable = dbHelper.getWritableDatabase();
                String topItemTableName = "top_item";
                long topItemRowId = topItemTable.insertWithOnConflict(topItemTableName, null,
                        topItemValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (topItemRowId > 0) {
                    // The top_item row URI is built in the same way, on
                    // TopItemColumns.itemUriBase.
                    Uri v = ContentUris.withAppendedId(TopItemColumns.itemUriBase, topItemRowId);
                    getContext().getContentResolver().notifyChange(v, null);
                    return v;
                }
                throw new SQLException("Failed to insert row into " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case VISIT_PAGE_HISTORY:
            case VISIT_PAGE_HISTORY_ID:
                // appendWhere stores _id=<id> as a fixed clause, and SQLiteQueryBuilder joins it
                // to the caller's selection with AND, so both must hold.
                SQLiteQueryBuilder visitPageQb = new SQLiteQueryBuilder();
                visitPageQb.setTables("visit_page_history");
                switch (uriMatcher.match(uri)) {
                    case VISIT_PAGE_HISTORY:
                        break;
                    case VISIT_PAGE_HISTORY_ID:
                        visitPageQb.appendWhere("_id=" + uri.getPathSegments().get(1));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                String visitPageSortOrder;
                // A null or empty sortOrder falls back to ascending _id, so rows with ids 3, 1 and
                // 2 come back as 1, 2, 3.
                if (TextUtils.isEmpty(sortOrder)) {
                    visitPageSortOrder = "_id ASC";
                } else {
                    visitPageSortOrder = sortOrder;
                }
                SQLiteDatabase visitPageDb = dbHelper.getReadableDatabase();
                Cursor visitPageCursor = visitPageQb.query(visitPageDb, projection, selection, selectionArgs, null, null, visitPageSortOrder);
                // Registering the request URI ties this cursor to the notifyChange calls made by
                // insert, update and delete.
                visitPageCursor.setNotificationUri(getContext().getContentResolver(), uri);
                return visitPageCursor;
            case TOP_CATEGORY:
            case TOP_CATEGORY_ID:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("top_category");
                switch (uriMatcher.match(uri)) {
                    case TOP_CATEGORY:
                        break;
                    case TOP_CATEGORY_ID:
                        // Top categories are narrowed to one row by id in the same way as visit
                        // history.
                        qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                String topCategorySortOrder = "";
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, topCategorySortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            case TOP_ITEM:
            case TOP_ITEM_ID:
                SQLiteQueryBuilder topItemQb = new SQLiteQueryBuilder();
                topItemQb.setTables("top_item");
                switch (uriMatcher.match(uri)) {
                    case TOP_ITEM:
                        break;
                    case TOP_ITEM_ID:
                        topItemQb.appendWhere("_id=" + uri.getPathSegments().get(1));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                String topItemSortOrder;
                // top_item uses the same _id ASC fallback as visit history when no order is given.
                if (TextUtils.isEmpty(sortOrder)) {
                    topItemSortOrder = "_id ASC";
                } else {
                    topItemSortOrder = sortOrder;
                }
                SQLiteDatabase topItemDb = dbHelper.getReadableDatabase();
                Cursor topItemCursor = topItemQb.query(topItemDb, projection, selection, selectionArgs, null, null, topItemSortOrder);
                topItemCursor.setNotificationUri(getContext().getContentResolver(), uri);
                return topItemCursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case VISIT_PAGE_HISTORY:
            case VISIT_PAGE_HISTORY_ID:
                // update mirrors delete: id URIs become _id = <id> AND (selection), and a null
                // selection on a whole-table URI changes every row. The returned count comes from
                // SQLiteDatabase.update.
                SQLiteDatabase visitPageTable = dbHelper.getWritableDatabase();
                String visitPageHistoryTableName = "visit_page_history";
                switch (uriMatcher.match(uri)) {
                    case VISIT_PAGE_HISTORY:
                        break;
                    case VISIT_PAGE_HISTORY_ID:
                        String visitPageId = uri.getPathSegments().get(1);
                        String where = "_id = " + visitPageId;
                        if (selection != null) {
                            where += " AND (" + selection + ")";
                        }
                        selection = where;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                int updateCount = visitPageTable.update(visitPageHistoryTableName, values, selection, selectionArgs);
                // The request URI is notified even when no row matched.
                getContext().getContentResolver().notifyChange(uri, null);
                return updateCount;
            case TOP_CATEGORY:
            case TOP_CATEGORY_ID:
                SQLiteDatabase topCategory = dbHelper.getWritableDatabase();
                String topCategoryTableName = "top_category";
                switch (uriMatcher.match(uri)) {
                    case TOP_CATEGORY:
                        break;
                    case TOP_CATEGORY_ID:
                        String visitPageId = uri.getPathSegments().get(1);
                        String where = "_id = " + visitPageId;
                        if (selection != null) {
                            where += " AND (" + selection + ")";
                        }
                        selection = where;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                // This is the top_category counterpart of the visit-history update above.
                int topCategoryUpdateCount = topCategory.update(topCategoryTableName, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return topCategoryUpdateCount;
            case TOP_ITEM:
            case TOP_ITEM_ID:
                SQLiteDatabase topItem = dbHelper.getWritableDatabase();
                String topItemTableName = "top_item";
                switch (uriMatcher.match(uri)) {
                    case TOP_ITEM:
                        break;
                    case TOP_ITEM_ID:
                        String visitPageId = uri.getPathSegments().get(1);
                        String where = "_id = " + visitPageId;
                        if (selection != null) {
                            where += " AND (" + selection + ")";
                        }
                        selection = where;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                // This is the top_item counterpart, with the same selection and notification
                // rules.
                int topItemUpdateCount = topItem.update(topItemTableName, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return topItemUpdateCount;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The outer transaction makes the batch all-or-nothing. super.applyBatch routes each
        // operation to insert, update or delete, and their writes on this thread run inside this
        // transaction.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // This is reached only after every operation returns. If any operation throws, this
            // line is skipped and endTransaction rolls back all earlier operations.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Each element goes through insert, so the URI check, CONFLICT_REPLACE and the per-row
        // notification apply to every value. The surrounding transaction commits all rows
        // together. If one insert throws, the rows already inserted are rolled back and no count
        // is returned.
        int numInserted = 0;
        int length = values.length;
        ContentValues[] contentValues = values;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < length; i++) {
                insert(uri, contentValues[i]);
                numInserted++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // When the method returns, the count equals values.length, and an empty array gives 0.
        return numInserted;
    }

    @Override
    public String getType(Uri uri) {
        // Table URIs map to the directory MIME type and id URIs to the item MIME type of the
        // matching contract class. An unknown URI throws instead of returning null.
        switch (uriMatcher.match(uri)) {
            case VISIT_PAGE_HISTORY:
                return WelsalioContract.VisitPageHistoryColumns.CONTENT_TYPE;
            case VISIT_PAGE_HISTORY_ID:
                return WelsalioContract.VisitPageHistoryColumns.CONTENT_ITEM_TYPE;
            case TOP_CATEGORY:
                return TopCategoryColumns.CONTENT_TYPE;
            case TOP_CATEGORY_ID:
                return TopCategoryColumns.CONTENT_ITEM_TYPE;
            case TOP_ITEM:
                return TopItemColumns.CONTENT_TYPE;
            case TOP_ITEM_ID:
                return TopItemColumns.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here. Each CRUD call later takes its database from dbHelper,
        // and returning true reports that the provider started.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }
}
