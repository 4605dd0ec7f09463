/*
 * Maps TopItem objects to and from rows of the top_item table, and publishes its content URIs and
 * MIME types under WelsalioContract's authority. Writing covers every non-key column, and reading
 * accepts cursors that select only some of them.
 */
package app.visitpage.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import jp.quatenex.welsalio.android.viewer.data.top.TopItem;

public final class TopItemColumns implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(WelsalioContract.CONTENT_URI, "topitems");

	public static final Uri itemUriBase = Uri.withAppendedPath(WelsalioContract.CONTENT_URI, "topitems/");

	/**
	 * The directory and item MIME types extend the authority-wide types with a .topitem suffix.
	 */
	public static final String CONTENT_TYPE = WelsalioContract.CONTENT_TYPE + ".topitem";

	public static final String CONTENT_ITEM_TYPE = WelsalioContract.CONTENT_ITEM_TYPE + ".topitem";

	/**
	 * Puts the columns into the caller's values and returns them for chaining, leaving _ID to the
	 * database. Because category and mission form a UNIQUE pair, inserting the same pair twice
	 * conflicts.
	 */
	public static ContentValues toContentValues(ContentValues values, TopItem item) {
		values.put(DatabaseHelper.TopItemTable.COL_CATEGORY_ID, item.getCategoryId());
		values.put(DatabaseHelper.TopItemTable.COL_MISSION_ID, item.getMissionId());
		values.put(DatabaseHelper.TopItemTable.COL_THUMBNAIL_URL, item.getThumbnailUrl());
		values.put(DatabaseHelper.TopItemTable.COL_TITLE, item.getTitle());
		values.put(DatabaseHelper.TopItemTable.COL_USER_NICK, item.getUserNick());
		values.put(DatabaseHelper.TopItemTable.COL_TOTAL_VIEW_COUNT, item.getTotalViewCount());
		values.put(DatabaseHelper.TopItemTable.COL_URL, item.getUrl());
		return values;
	}

	/**
	 * Reads each column only when the cursor has it, so a narrow projection leaves the rest at
	 * TopItem's defaults. Category and mission ids are read as long, and the view count as int.
	 */
	public static TopItem fromCursor(Cursor cursor) {
		TopItem item = new TopItem();
		if (cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_CATEGORY_ID) >= 0) {
			item.setCategoryId(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_CATEGORY_ID)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_MISSION_ID) >= 0) {
			item.setMissionId(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_MISSION_ID)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_THUMBNAIL_URL) >= 0) {
			item.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_THUMBNAIL_URL)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_TITLE) >= 0) {
			item.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_TITLE)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_USER_NICK) >= 0) {
			item.setUserNick(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_USER_NICK)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_TOTAL_VIEW_COUNT) >= 0) {
			item.setTotalViewCount(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_TOTAL_VIEW_COUNT)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_URL) >= 0) {
			item.setUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TopItemTable.COL_URL)));
		}
		return item;
	}
}
