/*
 * Builds an OR-joined selection with one TAG_SERVER_ID placeholder for each id, plus matching
 * string arguments, aimed at the API-pair table URI. For ids [3], the selection is "col = ? " and
 * the arguments are ["3"].
 */
package app.bookmark.db.selection;

import android.net.Uri;

import bookmark.db.contract.BookmarkContract.BookmarkApiPairTable;
import bookmark.db.contract.BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn;
import app.bookmark.loader.query.SelectionQuery;

import java.util.List;

public class BookmarkTagSelection implements SelectionQuery {

	public final List<Long> ids; 

	public BookmarkTagSelection(List<Long> ids) {
		this.ids = ids;
	}

	@Override
	public String getSelection() {

		int size = ids.size();
		// The separator goes only between clauses, so there is no OR after the last clause. An
		// empty list yields an empty string.
		StringBuffer buff = new StringBuffer(512);
		for (int i = 0 ; i < size ; i++) {
			buff.append(BookmarkApiPairColumn.TAG_SERVER_ID.columnName).append(" = ? ");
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
			// Each id becomes one positional argument, in list order, so it lines up with the
			// placeholders built in getSelection. A null element throws during unboxing.
			arg[count++] = Long.toString(bookmarkId);
		}
		return arg;
	}

	@Override
	public Uri getUri() {

		// For an empty list this returns null rather than the URI.
		if (ids.size() <= 0) {
			return null;
		}
		return BookmarkApiPairTable.BOOKMARK_API_PAIR_URI;
	}
}
