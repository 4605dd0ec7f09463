/*
 * Exposes a SQLite database of bookmarks, bookmark API pairs, bookmark tag pairs and tags through
 * content URIs. Each call first maps its URI to a BookmarkUriType, whose ordinal is the UriMatcher
 * code and which carries the table name and MIME type. It then gets the one shared database from
 * getDatabase, which opens it lazily through the nested helper. Collection URIs act on a whole
 * table, while URIs ending in a numeric id add an _id condition built by buildIdSelection. Reads
 * of the bookmark collection join three tables, and batch and bulk writes run inside a
 * transaction.
 */
package jp.quatenex.welsalio.android.viewer.provider.bookmark;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.ArrayList;

import jp.quatenex.welsalio.android.viewer.App;
import bookmark.db.contract.BookmarkContract;

public final class BookmarkProvider extends ContentProvider {

    public static final String LOG_TAG = BookmarkProvider.class.getSimpleName();
    /**
     * Initialized before the static block below runs, so the matcher already exists when each enum
     * constructor adds its path; the match codes are the constants' ordinals.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Shared by every operation in this provider, and replaced only when it is null or closed,
     * under the lock of getDatabase.
     */
    public SQLiteDatabase database;

    /**
     * Opens the file with schema version 19; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    public class BookmarkDatabaseHelper extends SQLiteOpenHelper {

        public BookmarkDatabaseHelper(Context context, String name) {
            super(context, name, null, 19);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String str = BookmarkProvider.LOG_TAG;
            // Creates the four tables in the same order in which onUpgrade later upgrades them.
            BookmarkContract.BookmarkTable.createTable(db);
            BookmarkContract.BookmarkApiPairTable.createTable(db);
            BookmarkContract.BookmarkTagPairTable.createTable(db);
            BookmarkContract.TagTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs on every upgrade, whatever oldVersion is: the stored sync history id is removed
            // and the fetch-from-scratch flag is set to false before any table changes.
            App.getPreferenceRepository().removeBookmarkSyncHistoryId();
            App.getPreferenceRepository().setBookmarkFetchFreshFromScratchDone(false);
            // Each table migrates itself from oldVersion; only the API pair table also receives
            // newVersion.
            BookmarkContract.BookmarkTable.upgradeTable(db, oldVersion);
            BookmarkContract.BookmarkApiPairTable.onUpgrade(db, oldVersion, newVersion);
            BookmarkContract.BookmarkTagPairTable.upgradeTable(db, oldVersion);
            BookmarkContract.TagTable.upgradeTable(db, oldVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }

    /**
     * In each path, '#' matches a numeric segment and '*' matches any text, so bookmark/42 maps to
     * BOOKMARK_ID and bookmark/FILTER/video maps to BOOKMARK_MEDIA_TYPE.
     */
    public enum BookmarkUriType {
        BOOKMARK("bookmark", "bookmark", "vnd.android.cursor.dir/bookmark-bookmark"),
        BOOKMARK_MEDIA_TYPE("bookmark/FILTER/*", "bookmark", "vnd.android.cursor.dir/bookmark-bookmark"),
        BOOKMARK_ID("bookmark/#", "bookmark", "vnd.android.cursor.item/bookmark-bookmark"),
        BOOKMARK_API_PAIR("bookmarkApiPair", "bookmarkApiPair", "vnd.android.cursor.dir/bookmark-bookmarkapipair"),
        BOOKMARK_API_PAIR_ID("bookmarkApiPair/#", "bookmarkApiPair", "vnd.android.cursor.item/bookmark-bookmarkapipair"),
        BOOKMARK_TAG_PAIR("bookmarkTagPair", "bookmarkTagPair", "vnd.android.cursor.dir/bookmark-bookmarktagpair"),
        BOOKMARK_TAG_PAIR_ID("bookmarkTagPair/#", "bookmarkTagPair", "vnd.android.cursor.item/bookmark-bookmarktagpair"),
        TAG("tag", "tag", "vnd.android.cursor.dir/bookmark-tag"),
        TAG_ID("tag/#", "tag", "vnd.android.cursor.item/bookmark-tag");
        
        public String table;
        public String mimeType;

        /**
         * Registers the path under the fixed authority with the ordinal as its code; getUriType
         * indexes by that same ordinal, so reordering the constants keeps the two in step.
         */
        private BookmarkUriType(String path, String table, String mimeType) {
            this.table = table;
            this.mimeType = mimeType;
            BookmarkProvider.URI_MATCHER.addURI("jp.quatenex.welsalio.android.viewer.provider.bookmark.BookmarkProvider", path, ordinal());
        }
    }

    // Forces enum initialization so every URI gets registered with the matcher.
    static {
        BookmarkUriType.values();
    }

    /**
     * Example: bookmark/42 matches code 2, and index 2 of the constants is BOOKMARK_ID; an
     * unmatched URI returns NO_MATCH, which is -1, and throws.
     */
    public static BookmarkUriType getUriType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ((BookmarkUriType[]) BookmarkUriType.class.getEnumConstants())[match];
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized so that concurrent callers cannot open two helpers at once; a closed database
     * is reopened with a new helper on the next call.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !this.database.isOpen()) {
            this.database = new BookmarkDatabaseHelper(context, "BookmarkProvider.db").getWritableDatabase();
            if (this.database != null) {
                this.database.setLockingEnabled(true);
            }
        }
        return this.database;
    }

    @Override
    public String getType(Uri uri) {
        return getUriType(uri).mimeType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri uri2 = BookmarkContract.CONTENT_URI;
        BookmarkUriType bookmarkUriType = getUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        String id;
        Cursor cursor;
        switch (bookmarkUriType) {
            case BOOKMARK:
            case BOOKMARK_MEDIA_TYPE:
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                StringBuilder stringBuilder = new StringBuilder();
                // The inner join keeps only bookmarks that have an API pair row with the same
                // server id; the left join adds tag pair rows without dropping bookmarks that have
                // no tags.
                stringBuilder.append("bookmark")
                .append(" INNER JOIN ")
                .append("bookmarkApiPair")
                .append(" ON (")
                .append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.SERVER_ID.columnName)
                .append(" = ")
                .append("bookmarkApiPair").append(".").append(BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName)
                .append(")");
                stringBuilder.append("  LEFT OUTER JOIN ")
                .append("bookmarkTagPair")
                .append(" ON (")
                .append("bookmark").append(".").append(BookmarkContract.BookmarkTable.BookmarkColumn.SERVER_ID.columnName)
                .append(" = ")
                .append("bookmarkTagPair").append(".").append(BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName)
                .append(") ");
                queryBuilder.setTables(stringBuilder.toString());
                // A bookmark with three tags yields three joined rows; distinct collapses them
                // into one when the projection omits tag pair columns. A column name found in more
                // than one joined table needs a table prefix in projection, selection and
                // sortOrder.
                queryBuilder.setDistinct(true);
                cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                uri2 = BookmarkContract.BookmarkTable.BOOKMARK_URI;
                break;
            case BOOKMARK_ID:
            case BOOKMARK_API_PAIR_ID:
            case BOOKMARK_TAG_PAIR_ID:
            case TAG_ID:
                // Segment 0 is the table path and segment 1 is the numeric id, so tag/7 gives 7
                // and the condition _id = 7 AND (selection).
                id = uri.getPathSegments().get(1);
                cursor = database.query(bookmarkUriType.table, projection, buildIdSelection(id, selection), selectionArgs, null, null, sortOrder);
                break;
            case BOOKMARK_API_PAIR:
            case TAG:
                cursor = database.query(bookmarkUriType.table, projection, selection, selectionArgs, null, null, sortOrder);
                if (bookmarkUriType == BookmarkUriType.BOOKMARK_API_PAIR) {
                    uri2 = BookmarkContract.BookmarkApiPairTable.BOOKMARK_API_PAIR_URI;
                    break;
                } else if (bookmarkUriType == BookmarkUriType.TAG) {
                    uri2 = BookmarkContract.TagTable.TAG_URI;
                    break;
                } else {
                    break;
                }
            case BOOKMARK_TAG_PAIR:
                cursor = database.query(bookmarkUriType.table, projection, selection, selectionArgs, null, null, sortOrder);
                uri2 = BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI;
                break;
            default:
                cursor = null;
                break;
        }
        // No notification URI is set on a null cursor or when the provider is temporary.
        if (!(cursor == null || isTemporary())) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri2);
        }
        return cursor;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase database = getDatabase(getContext());
        database.beginTransaction();
        try {
            int size = operations.size();
            ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
                // May commit the work done so far and start a new transaction so that other
                // threads can get in; a failure after such a yield rolls back only the work since
                // the yield.
                database.yieldIfContendedSafely();
            }
            // Reached only when no operation threw; otherwise endTransaction rolls the open
            // transaction back.
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        BookmarkUriType bookmarkUriType = getUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        database.beginTransaction();
        try {
            int i = 0;
            SQLiteStatement stmt;
            switch (bookmarkUriType) {
                case BOOKMARK:
                case BOOKMARK_MEDIA_TYPE:
                    stmt = database.compileStatement(BookmarkContract.BookmarkTable.getInsertSql());
                    for (ContentValues bindValues : values) {
                        BookmarkContract.BookmarkTable.bindValues(stmt, bindValues);
                        stmt.execute();
                        // Clearing resets every parameter to null, so values bound for this row
                        // never carry over to a column the next row leaves unbound.
                        stmt.clearBindings();
                    }
                    stmt.close();
                    database.setTransactionSuccessful();
                    break;
                case BOOKMARK_API_PAIR:
                    stmt = database.compileStatement(BookmarkContract.BookmarkApiPairTable.getInsertSql());
                    int length = values.length;
                    while (i < length) {
                        BookmarkContract.BookmarkApiPairTable.bindValues(stmt, values[i]);
                        stmt.execute();
                        stmt.clearBindings();
                        i++;
                    }
                    stmt.close();
                    database.setTransactionSuccessful();
                    break;
                case BOOKMARK_TAG_PAIR:
                    stmt = database.compileStatement(BookmarkContract.BookmarkTagPairTable.getInsertSql());
                    for (ContentValues bindValues2 : values) {
                        BookmarkContract.BookmarkTagPairTable.bindValues(stmt, bindValues2);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    database.setTransactionSuccessful();
                    break;
                case TAG:
                    stmt = database.compileStatement(BookmarkContract.TagTable.getInsertSql());
                    for (ContentValues bindValues3 : values) {
                        BookmarkContract.TagTable.bindValues(stmt, bindValues3);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    database.setTransactionSuccessful();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            return values.length;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        BookmarkUriType bookmarkUriType = getUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        long insertOrThrow;
        switch (bookmarkUriType) {
            case BOOKMARK:
            case BOOKMARK_MEDIA_TYPE:
            case BOOKMARK_API_PAIR:
            case BOOKMARK_TAG_PAIR:
            case TAG:
                // Falls back to a replace when the plain insert fails.
                try {
                    insertOrThrow = database.insertOrThrow(bookmarkUriType.table, "foo", values);
                } catch (SQLException e) {
                    insertOrThrow = database.replace(bookmarkUriType.table, "foo", values);
                }
                // -1 from either call means no row was written, so null is returned; otherwise row
                // 5 inserted through .../tag returns .../tag/5.
                if (insertOrThrow == -1) {
                    return null;
                }
                return ContentUris.withAppendedId(uri, insertOrThrow);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        BookmarkUriType bookmarkUriType = getUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        int i;
        String id;
        switch (bookmarkUriType) {
            case BOOKMARK_ID:
            case BOOKMARK_API_PAIR_ID:
            case BOOKMARK_TAG_PAIR_ID:
            case TAG_ID:
                id = uri.getPathSegments().get(1);
                i = database.delete(bookmarkUriType.table, buildIdSelection(id, selection), selectionArgs);
                return i;
            case BOOKMARK:
            case BOOKMARK_MEDIA_TYPE:
            case BOOKMARK_API_PAIR:
            case BOOKMARK_TAG_PAIR:
            case TAG:
                i = database.delete(bookmarkUriType.table, selection, selectionArgs);
                return i;
            default:
                i = -1;
                return i;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int update;
        BookmarkUriType bookmarkUriType = getUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        String id;
        switch (bookmarkUriType) {
            case BOOKMARK_ID:
            case BOOKMARK_API_PAIR_ID:
            case BOOKMARK_TAG_PAIR_ID:
            case TAG_ID:
                id = uri.getPathSegments().get(1);
                update = database.update(bookmarkUriType.table, values, buildIdSelection(id, selection), selectionArgs);
                return update;
            case BOOKMARK:
            case BOOKMARK_MEDIA_TYPE:
            case BOOKMARK_API_PAIR:
            case BOOKMARK_TAG_PAIR:
            case TAG:
                try {
                    update = database.update(bookmarkUriType.table, values, selection, selectionArgs);
                    return update;
                } catch (SQLException e) {
                    throw e;
                }
            default:
                update = -1;
                return update;
        }
    }

    /**
     * Wraps the caller's selection in parentheses so that an OR inside it cannot bypass the id
     * condition: id 7 with "a=1 OR b=2" gives _id = 7 AND (a=1 OR b=2), and a null selection gives
     * just _id = 7.
     */
    public final String buildIdSelection(String id, String selection) {
        StringBuilder stringBuilder = new StringBuilder(256);
        stringBuilder.append("_id").append(" = ").append(id);
        if (selection != null) {
            stringBuilder.append(" AND (");
            stringBuilder.append(selection);
            stringBuilder.append(')');
        }
        return stringBuilder.toString();
    }
}
