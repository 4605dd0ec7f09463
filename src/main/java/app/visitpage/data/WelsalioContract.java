/*
 * Defines the content-provider authority, base URI and MIME-type prefixes shared by the table
 * column helpers. It also holds the visit-page history columns with their conversion to and from
 * VisitPageHistory. toContentValues builds a new ContentValues for writing a row, and fromCursor
 * reads a full history row back.
 */
package app.visitpage.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;

public class WelsalioContract {

	public static final String AUTHORITY =
		"jp.quatenex.welsalio.android.viewer";

	/**
	 * Base of every content URI here; the table helpers append topitems, topcategories or
	 * visitPageHistory to it.
	 */
	public static final Uri CONTENT_URI =
		Uri.parse("content://" + AUTHORITY);

	/**
	 * Collection MIME type. The item type below differs only in its cursor.item prefix, and both
	 * get a per-table suffix in the helpers.
	 */
	public static final String CONTENT_TYPE =
		"vnd.android.cursor.dir/" + AUTHORITY;

	public static final String CONTENT_ITEM_TYPE =
		"vnd.android.cursor.item/" + AUTHORITY;

	public static class VisitPageHistoryColumns implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(WelsalioContract.CONTENT_URI, "visitPageHistory");

		public static final Uri itemUriBase = Uri.withAppendedPath(WelsalioContract.CONTENT_URI, "visitPageHistory/");

		/**
		 * The suffix keeps the camel-case path name, giving vnd.android.cursor.dir/ followed by
		 * the authority and .visitPageHistory.
		 */
		public static final String CONTENT_TYPE = WelsalioContract.CONTENT_TYPE + "." + "visitPageHistory";

		public static final String CONTENT_ITEM_TYPE = WelsalioContract.CONTENT_ITEM_TYPE + "." + "visitPageHistory";

		// projection map is built but not kept
		static {
			new HashMap<String, String>() {
				{
					put(_ID, _ID);
					put(DatabaseHelper.VisitPageHistoryTable.COL_LEGACY_SORT_ID, DatabaseHelper.VisitPageHistoryTable.COL_LEGACY_SORT_ID);
					put(DatabaseHelper.VisitPageHistoryTable.COL_WELSALIO_ID, DatabaseHelper.VisitPageHistoryTable.COL_WELSALIO_ID);
					put(DatabaseHelper.VisitPageHistoryTable.COL_TITLE, DatabaseHelper.VisitPageHistoryTable.COL_TITLE);
					put(DatabaseHelper.VisitPageHistoryTable.COL_THUMBNAIL_IMAGE_URL,
						DatabaseHelper.VisitPageHistoryTable.COL_THUMBNAIL_IMAGE_URL);
					put(DatabaseHelper.VisitPageHistoryTable.COL_URL, DatabaseHelper.VisitPageHistoryTable.COL_URL);
					put(DatabaseHelper.VisitPageHistoryTable.COL_PAGE_TYPE, DatabaseHelper.VisitPageHistoryTable.COL_PAGE_TYPE);
					put(DatabaseHelper.VisitPageHistoryTable.COL_VISIT_DATE, DatabaseHelper.VisitPageHistoryTable.COL_VISIT_DATE);
					put(DatabaseHelper.VisitPageHistoryTable.COL_PAGE, DatabaseHelper.VisitPageHistoryTable.COL_PAGE);
				}
			};
		}

		/**
		 * _ID is left out so inserts get a new key; because welsalio_id is UNIQUE, inserting a
		 * duplicate id fails unless the caller uses a conflict strategy.
		 */
		public static ContentValues toContentValues(VisitPageHistory visitPageHistory) {
			// A fresh object is made on each call, so the returned values can be changed without
			// affecting other calls.
			ContentValues values = new ContentValues();

			values.put(DatabaseHelper.VisitPageHistoryTable.COL_WELSALIO_ID, visitPageHistory.getWelsalioId());
			values.put(DatabaseHelper.VisitPageHistoryTable.COL_LEGACY_SORT_ID, visitPageHistory.getLegacySortId());
			values.put(DatabaseHelper.VisitPageHistoryTable.COL_TITLE, visitPageHistory.getTitle());
			values.put(DatabaseHelper.VisitPageHistoryTable.COL_URL, visitPageHistory.getUrl());
			values.put(DatabaseHelper.VisitPageHistoryTable.COL_THUMBNAIL_IMAGE_URL, visitPageHistory.getThumnailImageUrl());
			values.put(DatabaseHelper.VisitPageHistoryTable.COL_PAGE_TYPE, visitPageHistory.getPageType());
			values.put(DatabaseHelper.VisitPageHistoryTable.COL_VISIT_DATE, visitPageHistory.getVisitDate());
			values.put(DatabaseHelper.VisitPageHistoryTable.COL_PAGE, visitPageHistory.getPage());
			return values;
		}

		/**
		 * Unlike the top-item and top-category readers, every column, _ID included, is read
		 * without a presence check, so the cursor must select them all. _ID is narrowed to int.
		 * With SQLite cursors a NULL page or legacy_sort_id reads as 0, not as the schema default
		 * 1.
		 */
		public static VisitPageHistory fromCursor(Cursor cursor) {
			VisitPageHistory visitPageHistory = new VisitPageHistory();
			visitPageHistory.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
			visitPageHistory.setLegacySortId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_LEGACY_SORT_ID)));
			visitPageHistory.setWelsalioId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_WELSALIO_ID)));
			visitPageHistory.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_TITLE)));
			visitPageHistory.setUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_URL)));
			visitPageHistory.setThumnailImageUrl(cursor.getString(
				cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_THUMBNAIL_IMAGE_URL)));
			visitPageHistory.setPageType(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_PAGE_TYPE)));
			visitPageHistory.setVisitDate(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_VISIT_DATE)));
			visitPageHistory.setPage(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.VisitPageHistoryTable.COL_PAGE)));
			return visitPageHistory;
		}
	}
}
