/*
 * Maps TopCategory objects to and from rows of the top_category table, and publishes the table's
 * content URIs and MIME types built on WelsalioContract's authority. toContentValues writes every
 * non-key column, and fromCursor reads back whichever of those columns a cursor contains.
 */
package app.visitpage.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import jp.quatenex.welsalio.android.viewer.data.category.TopCategory;

public final class TopCategoryColumns implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(WelsalioContract.CONTENT_URI, "topcategories");

	public static final Uri itemUriBase = Uri.withAppendedPath(WelsalioContract.CONTENT_URI, "topcategories/");

	/**
	 * The directory and item MIME types extend the authority-wide types with a .topcategory
	 * suffix.
	 */
	public static final String CONTENT_TYPE = WelsalioContract.CONTENT_TYPE + ".topcategory";

	public static final String CONTENT_ITEM_TYPE = WelsalioContract.CONTENT_ITEM_TYPE + ".topcategory";

	/**
	 * Fills the caller's ContentValues and returns that same object. _ID is not written, and the
	 * two booleans become 1 or 0 to match the INTEGER columns. Entries already present under other
	 * keys are left in place.
	 */
	public static ContentValues toContentValues(ContentValues values, TopCategory category) {
		values.put(DatabaseHelper.TopCategoryTable.COL_ID, category.getId());
		values.put(DatabaseHelper.TopCategoryTable.COL_URL, category.getUrl());
		values.put(DatabaseHelper.TopCategoryTable.COL_NAME, category.getName());
		values.put(DatabaseHelper.TopCategoryTable.COL_DESCRIPTION, category.getDescription());
		values.put(DatabaseHelper.TopCategoryTable.COL_LAST_PAGE_NUM, category.getLastPageNum());
		values.put(DatabaseHelper.TopCategoryTable.COL_LAST_HAS_NEXT, category.getLastHasNext() ? 1 : 0);
		values.put(DatabaseHelper.TopCategoryTable.COL_IS_DIRTY, category.getIsDirty() ? 1 : 0);
		return values;
	}

	/**
	 * Sets only the fields whose column is present, because getColumnIndex gives -1 for a column
	 * the query did not select, and absent fields keep TopCategory's defaults. Any non-zero
	 * integer reads as true, so 2 in is_dirty yields true. _ID is never read.
	 */
	public static TopCategory fromCursor(Cursor cursor) {
		TopCategory category = new TopCategory();
		if (cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_ID) >= 0) {
			category.setId(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_ID)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_URL) >= 0) {
			category.setUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_URL)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_NAME) >= 0) {
			category.setName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_NAME)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_DESCRIPTION) >= 0) {
			category.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_DESCRIPTION)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_LAST_PAGE_NUM) >= 0) {
			category.setLastPageNum(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_LAST_PAGE_NUM)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_LAST_HAS_NEXT) >= 0) {
			category.setLastHasNext(0 != cursor.getInt(cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_LAST_HAS_NEXT)));
		}
		if (cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_IS_DIRTY) >= 0) {
			category.setIsDirty(0 != cursor.getInt(cursor.getColumnIndex(DatabaseHelper.TopCategoryTable.COL_IS_DIRTY)));
		}
		return category;
	}
}
