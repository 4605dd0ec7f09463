/*
 * Builds an OR-joined selection on the tag-pair table's TAG_SERVER_ID column, with one placeholder
 * and one string argument for each id. Its URI is the tag-pair table's. For ids [4, 7], it matches
 * rows whose tag server id is 4 or 7.
 */
package app.bookmark.db.selection;

import android.net.Uri;

import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable;
import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn;
import app.bookmark.loader.query.SelectionQuery;

import java.util.List;

public class TagSelection implements SelectionQuery {

	public final List<Long> ids; 

	public TagSelection(List<Long> ids) {
		this.ids = ids;
	}

	@Override
	public String getSelection() {

		int size = ids.size();
		StringBuffer buff = new StringBuffer(512);
		for (int i = 0 ; i < size ; i++) {
			// The placeholder count must equal the argument count from getSelectionArgs. Both come
			// from ids.size(), so they match as long as the list is not changed between the two
			// calls.
			buff.append(BookmarkTagPairColumn.TAG_SERVER_ID.columnName).append(" = ? ");
			if (i < (size - 1)) {
				buff.append(" OR ");
			}
		}
		return buff.toString();
	}

	@Override
	public String[] getSelectionArgs() {

		String[] arg = new String[ids.size()];
		int count = 0;
		for (Long bookmarkId : ids) {
			// Arguments follow list order. A null element throws during unboxing.
			arg[count++] = Long.toString(bookmarkId);
		}
		return arg;
	}

	@Override
	public Uri getUri() {

		// No ids means no URI, returned as null.
		if (ids.size() <= 0) {
			return null;
		}
		return BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI;
	}
}
