/*
 * Represents one bookmark-to-tag link row. The Cursor constructor reads positions 0 to 3 in field
 * order, and toContentValues writes back only the non-null fields.
 */
package app.bookmark.db.entry;

import android.content.ContentValues;
import android.database.Cursor;

import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn;

public class BookmarkTagPairEntry {

	public Long id;
	public Long bookmarkId;
	public Long tagId;
	public String tagText;

	public BookmarkTagPairEntry() {
	}

	public BookmarkTagPairEntry(Cursor cursor) {
		// idx starts at -1 so that the first pre-increment reads position 0. Reordering these
		// lines changes which column each field receives.
		int idx = -1;
		id = cursor.getLong(++idx);
		bookmarkId = cursor.getLong(++idx);
		tagId = cursor.getLong(++idx);
		tagText = cursor.getString(++idx);
	}

	public ContentValues toContentValues() {

		ContentValues values = new ContentValues();
		if (null != id) {
			values.put(BookmarkTagPairColumn.ID.columnName, id);
		}
		if (null != bookmarkId) {
			// bookmarkId is written under the BOOKMARK_SERVER_ID column, and tagId under
			// TAG_SERVER_ID.
			values.put(BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName, bookmarkId);
		}
		if (null != tagId) {
			values.put(BookmarkTagPairColumn.TAG_SERVER_ID.columnName, tagId);
		}
		if (null != tagText) {
			values.put(BookmarkTagPairColumn.TAG_TEXT.columnName, tagText);
		}
		return values;
	}

	public long getTagId() {
		// Returns 0 when tagId has not been set.
		return tagId != null ? tagId : 0l;
	}

	public void setBookmarkId(long bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("BookmarkTagPairEntry [id=").append(id);
		sb.append(", bookmarkId=").append(bookmarkId);
		sb.append(", tagId=").append(tagId);
		sb.append(", tagText=").append(tagText);
		sb.append("]");
		return sb.toString();
	}
}
