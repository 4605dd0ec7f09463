/*
 * Defines the SQLite schema for the visit-page history, top-item and top-category tables as name
 * constants and CREATE statements, and applies them through SQLiteOpenHelper. onCreate runs all
 * three statements for a fresh database at version 8. onUpgrade patches older databases in place:
 * versions below 7 gain is_dirty and get a rebuilt history table, and version 7 gains the page
 * column. The nested table classes hold the column names that the contract and column helper
 * classes reuse for ContentValues and cursors, so renaming a constant changes both the schema and
 * every reader.
 */
package app.visitpage.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Creates and migrates welsalio.db; currently at schema version 8.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Logging
	public static final String TAG = DatabaseHelper.class.getSimpleName();

	// Database
	public static final String DATABASE_NAME = "welsalio.db";

	/**
	 * welsalio_id is UNIQUE, so one history row per welsalio; page defaults to 1 and visit_date must
	 * be set.
	 */
	public static final String CREATE_WELSALIO_HISTORY_TABLE_STATEMENT = "CREATE TABLE " + VisitPageHistoryTable.TABLE_NAME + " (" +
		VisitPageHistoryTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + VisitPageHistoryTable.COL_LEGACY_SORT_ID + " INTEGER, " +
		VisitPageHistoryTable.COL_WELSALIO_ID + " TEXT UNIQUE, " + VisitPageHistoryTable.COL_PAGE_TYPE + " INTEGER, " +
		VisitPageHistoryTable.COL_PAGE + " INTEGER DEFAULT 1, " + VisitPageHistoryTable.COL_TITLE + " TEXT, " +
		VisitPageHistoryTable.COL_URL + " TEXT, " + VisitPageHistoryTable.COL_THUMBNAIL_IMAGE_URL + " TEXT, " +
		VisitPageHistoryTable.COL_VISIT_DATE + " INTEGER NOT NULL);";

	@SuppressWarnings("serial")
	public static final class TopItemTable {
		/**
		 * Column list in table order, naming every column of CREATE_TABLE_SQL, so a column added
		 * to the table must be added here for callers querying with it to see it.
		 */
		public static final String[] PROJECTION = new String[] {
			TopItemTable._ID, TopItemTable.COL_CATEGORY_ID, TopItemTable.COL_MISSION_ID,
			TopItemTable.COL_THUMBNAIL_URL, TopItemTable.COL_TITLE, TopItemTable.COL_USER_NICK,
			TopItemTable.COL_TOTAL_VIEW_COUNT, TopItemTable.COL_URL
		};

		public static final String TABLE_NAME = "top_item";
		public static final String _ID = BaseColumns._ID;
		public static final String COL_CATEGORY_ID = "category_id";
		public static final String COL_MISSION_ID = "mission_id";
		public static final String COL_THUMBNAIL_URL = "thumbnail_url";
		public static final String COL_TITLE = "title";
		public static final String COL_USER_NICK = "user_nick";
		public static final String COL_TOTAL_VIEW_COUNT = "total_view_count";
		public static final String COL_URL = "url";
		public static final String CREATE_TABLE_SQL;

		static {
			// The composite UNIQUE on category and mission allows one row per mission within a
			// category, while one mission may appear under several categories. Every column except
			// thumbnail_url is NOT NULL, so inserts must supply them all.
			CREATE_TABLE_SQL = new StringBuilder()
				.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
				.append(_ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT")
				.append(", ")
				.append(COL_CATEGORY_ID).append(" INTEGER NOT NULL")
				.append(", ").append(COL_MISSION_ID).append(" INTEGER NOT NULL")
				.append(", ").append(COL_THUMBNAIL_URL).append(" TEXT")
				.append(", ").append(COL_TITLE).append(" TEXT NOT NULL")
				.append(", ").append(COL_USER_NICK).append(" TEXT NOT NULL")
				.append(", ").append(COL_TOTAL_VIEW_COUNT).append(" INTEGER NOT NULL")
				.append(", ").append(COL_URL).append(" TEXT NOT NULL")
				.append(", ").append(" UNIQUE (")
				.append(COL_CATEGORY_ID)
				.append(", ").append(COL_MISSION_ID).append(")")
				.append(");")
				.toString();
		}
	}

	@SuppressWarnings("serial")
	public static final class TopCategoryProjection {
		/**
		 * Lists every TopCategoryTable column, including is_dirty, which databases older than
		 * version 7 only gain through onUpgrade.
		 */
		public static final String[] PROJECTION = new String[] {
			TopCategoryTable._ID, TopCategoryTable.COL_ID, TopCategoryTable.COL_URL,
			TopCategoryTable.COL_NAME, TopCategoryTable.COL_DESCRIPTION,
			TopCategoryTable.COL_LAST_PAGE_NUM, TopCategoryTable.COL_LAST_HAS_NEXT,
			TopCategoryTable.COL_IS_DIRTY
		};
	}

	public static final class TopCategoryTable {

		public static final String TABLE_NAME = "top_category";
		public static final String _ID = BaseColumns._ID;
		public static final String COL_ID = "id";
		public static final String COL_URL = "url";
		public static final String COL_NAME = "name";
		public static final String COL_DESCRIPTION = "description";
		public static final String COL_LAST_PAGE_NUM = "last_page_num";
		public static final String COL_LAST_HAS_NEXT = "last_has_next";
		public static final String COL_IS_DIRTY = "is_dirty";
		public static final String CREATE_TABLE_SQL;

		static {
			// id is the category's own key and is UNIQUE, separate from the autoincrement _ID.
			// last_has_next and is_dirty hold booleans as INTEGER 0 or 1, as TopCategoryColumns
			// writes them.
			final StringBuilder sql = new StringBuilder()
				.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
				.append(_ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT")
				.append(", ").append(COL_ID).append(" INTEGER NOT NULL")
				.append(", ").append(COL_URL).append(" TEXT NOT NULL")
				.append(", ").append(COL_NAME).append(" TEXT NOT NULL")
				.append(", ").append(COL_DESCRIPTION).append(" TEXT")
				.append(", ").append(COL_LAST_PAGE_NUM).append(" INTEGER NOT NULL")
				.append(", ").append(COL_LAST_HAS_NEXT).append(" INTEGER NOT NULL")
				.append(", ").append(COL_IS_DIRTY).append(" INTEGER NOT NULL")
				.append(", ").append(" UNIQUE (").append(COL_ID).append(")")
				.append(");");
			CREATE_TABLE_SQL = sql.toString();
		}

	}

	public DatabaseHelper(Context context) {
		// SQLiteOpenHelper compares 8 with the stored version: a new file triggers onCreate, and a
		// lower stored version triggers onUpgrade with that version as oldVersion.
		super(context, DATABASE_NAME, null, 8);
	}

	public static final class VisitPageHistoryTable {

		public static final String TABLE_NAME = "visit_page_history";
		public static final String _ID = BaseColumns._ID;
		public static final String COL_WELSALIO_ID = "welsalio_id";
		public static final String COL_PAGE_TYPE = "page_type";
		public static final String COL_TITLE = "title";
		public static final String COL_URL = "url";
		public static final String COL_THUMBNAIL_IMAGE_URL = "thumbnail_image_url";
		public static final String COL_LEGACY_SORT_ID = "legacy_sort_id";
		public static final String COL_VISIT_DATE = "visit_date";
		public static final String COL_PAGE = "page";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh databases are built directly at version 8 and onUpgrade never runs for them, so
		// these statements must always describe the newest schema.
		db.execSQL(CREATE_WELSALIO_HISTORY_TABLE_STATEMENT);

		// create top item table
		db.execSQL(TopItemTable.CREATE_TABLE_SQL);

		// create top category table
		db.execSQL(TopCategoryTable.CREATE_TABLE_SQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion 6 enters here, while oldVersion 7 skips to the branch below. SQLite only
		// accepts a new NOT NULL column that has a default, so existing categories get is_dirty 0.
		if (oldVersion < 7) {
			// ver7
			db.execSQL("ALTER TABLE " + TopCategoryTable.TABLE_NAME + " ADD " + TopCategoryTable.COL_IS_DIRTY
				+ " INTEGER NOT NULL DEFAULT 0");

			if (oldVersion != 8) {
				// Existing history rows are discarded, and the table is rebuilt from the current
				// statement, which already includes page with default 1.
				db.execSQL("DROP TABLE IF EXISTS " + VisitPageHistoryTable.TABLE_NAME);
				db.execSQL(CREATE_WELSALIO_HISTORY_TABLE_STATEMENT);
			}

		}
		// a recreated history table already has the page column
		else if (oldVersion < 8) {
			// ver8
			db.execSQL("ALTER TABLE " + VisitPageHistoryTable.TABLE_NAME + " ADD " + VisitPageHistoryTable.COL_PAGE + " INTEGER DEFAULT 1");
		}

	}

}
