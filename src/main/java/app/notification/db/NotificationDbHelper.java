/*
 * Keeps notification state in a local SQLite database. One table holds notice ids with their JSON
 * text and read time. The other holds image bytes keyed by URL and tagged with a notice id. The
 * data methods are synchronized on the helper and call getWritableDatabase each time, so no
 * connection is kept between calls. Upserts query for the key first and then update or insert, and
 * createTables builds the schema for onCreate, onUpgrade and resetTables.
 */
package app.notification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import app.net.Logger;

import java.util.ArrayList;

public final class NotificationDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "linenotice_pref.db";
    private static final int DATABASE_VERSION = 2;
    public static Logger logger = new Logger("LAN-NotificationDB");

    /**
     * The constructor opens nothing; SQLiteOpenHelper creates or upgrades the file on the first
     * getWritableDatabase call, which here happens inside a data method.
     */
    public NotificationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no schema yet, building both tables directly at version 2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.debug("create!!");
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.debug("NotificationPrefDBHelper onUpgrade!!");

        // Going from version 1 to 2 only adds the image table and keeps the pref rows; any other
        // pair of versions drops and rebuilds both tables, losing stored rows.
        if (oldVersion == 1 && newVersion == 2 ) {
            db.execSQL("CREATE TABLE " + ImageColumns.TABLE_NAME
                    + " (" + ImageColumns.IMAGE_URL + " STRING PRIMARY KEY,"
                    + ImageColumns.NOTI_ID + " LONG,"
                    + ImageColumns.IMAGE_DATA + " BLOB);");
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + PrefColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ImageColumns.TABLE_NAME);
            createTables(db);
        }
    }

    /**
     * Plain CREATE TABLE throws SQLiteException if the table already exists, so this must run only
     * on an empty schema: in onCreate or after the drops in onUpgrade and resetTables.
     */
    public final void createTables(SQLiteDatabase db) {
        // _ID as INTEGER PRIMARY KEY takes the rowid on insert; NOTI_ID has no unique constraint,
        // so keeping one row per id depends on upsertPref querying before it inserts.
        db.execSQL("CREATE TABLE " + PrefColumns.TABLE_NAME
                + " (" + PrefColumns._ID + " INTEGER PRIMARY KEY,"
                + PrefColumns.NOTI_ID + " LONG,"
                + PrefColumns.NOTI_JSON_DATA + " STRING,"
                + PrefColumns.NOTI_READ_TIMESTAMP + " LONG);");
        // IMAGE_URL is the primary key, so a second insert for the same URL is rejected;
        // upsertImage updates instead when a row exists.
        db.execSQL("CREATE TABLE " + ImageColumns.TABLE_NAME
                + " (" + ImageColumns.IMAGE_URL + " STRING PRIMARY KEY,"
                + ImageColumns.NOTI_ID + " LONG,"
                + ImageColumns.IMAGE_DATA + " BLOB);");
    }

    /**
     * Drops and recreates both tables, deleting all stored notices and images; a SQLiteException
     * at any step ends the reset silently, and the database is still closed in finally.
     */
    public synchronized void resetTables() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + PrefColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ImageColumns.TABLE_NAME);
            createTables(db);
        } catch (SQLiteException e) { // ignored
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the first row whose NOTI_ID equals notiId, or null on no match, a failed query or a
     * failed column read; the id goes into the WHERE text as a decimal, so notiId 42 gives
     * noti_id=42.
     */
    public synchronized PrefRecord selectPref(long notiId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            String selection = String.format("%s=%s", PrefColumns.NOTI_ID, notiId);

            cursor = db.query(PrefColumns.TABLE_NAME, PrefColumns.PROJECTION,
                    selection, null, null, null, null);
        } catch (SQLiteException e) {
            logger.error("select1", e);
            return null;
        }

        PrefRecord prefRecord = null;
        if (cursor.moveToFirst()) {
            try {
                int idxOfID = cursor.getColumnIndexOrThrow(PrefColumns.NOTI_ID);
                int idxOfJsonData = cursor.getColumnIndexOrThrow(PrefColumns.NOTI_JSON_DATA);
                int idxOfReadTimestamp = cursor.getColumnIndex(PrefColumns.NOTI_READ_TIMESTAMP);


                prefRecord = new PrefRecord();
                prefRecord.notiId = cursor.getLong(idxOfID);
                prefRecord.jsonData = cursor.getString(idxOfJsonData);
                prefRecord.readTimestamp = cursor.getLong(idxOfReadTimestamp);
            } catch (Exception e) {
                logger.error("select2", e);
            }
        }

        cursor.close();
        db.close();
        return prefRecord;
    }

    /**
     * Returns every pref row as a new list, never null: it is empty when the table is empty or the
     * query fails, and rows read before a cursor error stay in it.
     */
    public synchronized ArrayList<PrefRecord> selectAllPrefs() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            cursor = db.query(PrefColumns.TABLE_NAME, PrefColumns.PROJECTION,
                    null, null, null, null, null);
        } catch (SQLiteException e) {
            logger.error("selectAll", e);
        }

        ArrayList<PrefRecord> arr = new ArrayList<>();
        try {
            // A failed query leaves cursor null and an empty table gives count 0; both take this
            // early return.
            if (cursor == null || cursor.getCount() == 0 || cursor.isClosed()) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                return arr; // 빈 배열 반환.
            }
            int idxOfID = cursor.getColumnIndex(PrefColumns.NOTI_ID);
            int idxOfJsonData = cursor.getColumnIndex(PrefColumns.NOTI_JSON_DATA);
            int idxOfReadTimestamp = cursor.getColumnIndex(PrefColumns.NOTI_READ_TIMESTAMP);

            while (cursor.moveToNext()) {
                PrefRecord prefRecord = new PrefRecord();
                prefRecord.notiId = cursor.getLong(idxOfID);
                prefRecord.jsonData = cursor.getString(idxOfJsonData);
                prefRecord.readTimestamp = cursor.getLong(idxOfReadTimestamp);
                arr.add(prefRecord);
            }
        } catch (SQLiteException e) {
            logger.error("selectAll operate cursor ", e);
        } catch (RuntimeException e) {
            logger.error("selectAll operate cursor ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return arr;
    }

    /**
     * Updates the row for notiId if one exists, otherwise inserts; returns true after an update or
     * a successful insert, false when the insert throws. For example, upsertPref(7, null, 1000) on
     * a stored row changes only its read time to 1000.
     */
    public synchronized boolean upsertPref(long notiId, String jsonData, long readTimestamp) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String selection = String.format("%s=%s", PrefColumns.NOTI_ID, notiId);

        try {
            db = getWritableDatabase();

            // 찾는 데이터가 있나?
            cursor = db.query(PrefColumns.TABLE_NAME, new String[]{PrefColumns.NOTI_ID},
                    selection, null, null, null, null);
        } catch (Exception e) {
            logger.error("insertOrUpdate ", e);
        }

        ContentValues cv = new ContentValues();
        cv.put(PrefColumns.NOTI_ID, notiId);
        // A null jsonData is left out of the values, so an update keeps the stored JSON rather
        // than writing null over it.
        if (jsonData != null) {
            cv.put(PrefColumns.NOTI_JSON_DATA, jsonData);
        }
        // A readTimestamp of 0 is left out in the same way, so merging server data keeps the time
        // the notice was last read; an insert then leaves it null, which reads back as 0.
        if (readTimestamp != 0) {
            cv.put(PrefColumns.NOTI_READ_TIMESTAMP, readTimestamp);
        }

        boolean success = false;
        // Update sets only the columns put in cv, on every row with this id; with no match the
        // values go in as a new row.
        if (cursor != null && cursor.getCount() > 0) {
            db.update(PrefColumns.TABLE_NAME, cv, selection, null);
            success = true;
        } else {
            try {
                db.insertOrThrow(PrefColumns.TABLE_NAME, null, cv);
                success = true;
            } catch (Exception e) {
                logger.error("insertOrUpdate insert", e);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return success;
    }

    /**
     * Removes the notice's pref rows and every image row tagged with the same id, in two deletes
     * outside a transaction; a SQLiteException is logged and stops at the failing delete.
     */
    public synchronized void deleteNotification(long notiId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete(PrefColumns.TABLE_NAME, String.format("%s=%s", PrefColumns.NOTI_ID, notiId), null);
            db.delete(ImageColumns.TABLE_NAME, String.format("%s=%s", ImageColumns.NOTI_ID, notiId), null);
        } catch (SQLiteException e) {
            logger.error("deleteNotification", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Stores bytes for one URL, tagged with notiId so deleteNotification removes them with the
     * notice; the URL is a bound argument, so its characters are matched literally.
     */
    public synchronized void upsertImage(String remoteUrl, long notiId, byte[] data) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String selection = String.format("%s=?", ImageColumns.IMAGE_URL);
        String[] selectionArgs = new String[]{remoteUrl};

        try {
            db = getWritableDatabase();

            // 찾는 데이터가 있나?
            cursor = db.query(ImageColumns.TABLE_NAME, new String[]{ImageColumns.IMAGE_URL},
                    selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            logger.error("insertImage ", e);
        }

        ContentValues cv = new ContentValues();
        cv.put(ImageColumns.IMAGE_URL, remoteUrl);
        cv.put(ImageColumns.NOTI_ID, notiId);
        // With null data the column is omitted: an insert leaves the bytes NULL, while an update
        // keeps the old bytes and still moves the row to the new notiId.
        if (data != null) {
            cv.put(ImageColumns.IMAGE_DATA, data);
        }

        // No row for the URL leads to insert, whose errors are logged and not thrown; the method
        // reports no result either way.
        if (cursor == null || cursor.getCount() <= 0) {
            try {
                db.insertOrThrow(ImageColumns.TABLE_NAME, null, cv);
            } catch (Exception e) {
                logger.error("insertImage ", e);
            }
        } else {
            db.update(ImageColumns.TABLE_NAME, cv, selection, selectionArgs);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (db != null) {
            db.close();
        }
    }

    /**
     * Returns the bytes for one URL, or null when no row matches, the query fails, the value is
     * NULL or reading it throws; as IMAGE_URL is the primary key, at most one row matches.
     */
    public synchronized byte[] selectImage(String remoteUrl) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String selection = String.format("%s=?", ImageColumns.IMAGE_URL);

        try {
            db = getWritableDatabase();

            cursor = db.query(ImageColumns.TABLE_NAME, ImageColumns.PROJECTION,
                    selection, new String[]{remoteUrl}, null, null, null);
        } catch (SQLiteException e) {
            logger.error("select1", e);
            return null;
        }

        byte[] data = null;
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            try {
                int idxOfID = cursor.getColumnIndexOrThrow(ImageColumns.IMAGE_DATA);
                data = cursor.getBlob(idxOfID);
            } catch (Exception e) {
                logger.error("select2", e);
            }
        }

        cursor.close();
        db.close();
        return data;
    }

    /**
     * Column names for the pref table; implementing BaseColumns supplies _ID, which createTables
     * makes the integer primary key.
     */
    public static final class PrefColumns implements BaseColumns {
        public static final String TABLE_NAME = "notification_pref";

        public static final String NOTI_ID = "noti_id";
        public static final String NOTI_JSON_DATA = "noti_json_data";
        public static final String NOTI_READ_TIMESTAMP = "noti_read_timestamp";

        /**
         * selectPref and selectAllPrefs query all four columns but read only the last three by
         * name.
         */
        public static final String[] PROJECTION = new String[]{
                _ID, NOTI_ID, NOTI_JSON_DATA, NOTI_READ_TIMESTAMP
        };
    }

    /**
     * Column names for the image table; _ID is inherited from BaseColumns, but createTables gives
     * this table no such column.
     */
    public static final class ImageColumns implements BaseColumns {
        public static final String TABLE_NAME = "notification_image";

        public static final String IMAGE_URL = "image_url";
        public static final String NOTI_ID = "noti_id";
        public static final String IMAGE_DATA = "image_data";

        public static final String[] PROJECTION = new String[]{
                IMAGE_DATA
        };
    }

    /**
     * Holder for one pref row; readTimestamp is 0 when no read time was stored.
     */
    public static class PrefRecord {
        public long notiId;
        public String jsonData;
        public long readTimestamp;
    }
}
