/*
 * Builds an OR-joined selection with one "SERVER_ID = ?" clause for each id, with matching string
 * arguments, aimed at the tag table URI. For ids [5, 9], the selection is "col = ?  OR col = ? "
 * and the arguments are ["5", "9"].
 */
package app.bookmark.db.selection;

import android.net.Uri;

import bookmark.db.contract.BookmarkContract.TagTable;
import bookmark.db.contract.BookmarkContract.TagTable.TagColumn;
import app.bookmark.loader.query.SelectionQuery;

import java.util.List;

public class BookmarkSelection implements SelectionQuery {

	/**
	 * The list is kept as given, so changes made to it later alter the query.
	 */
	public final List<Long> ids; 

	public BookmarkSelection(List<Long> ids) {
		this.ids = ids;
	}

	@Override
	public String getSelection() {

		int size = ids.size();
		StringBuffer buff = new StringBuffer(512);
		for (int i = 0 ; i < size ; i++) {
			buff.append(TagColumn.SERVER_ID.columnName).append(" = ? ");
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
		for (Long tagId : ids) {
			// Unboxing means a null element in ids throws a NullPointerException here.
			arg[count++] = Long.toString(tagId);
		}
		return arg;
	}

	@Override
	public Uri getUri() {

		// An empty list gives an empty selection and no arguments, and this returns null instead
		// of a URI.
		if (ids.size() <= 0) {
			return null;
		}
		return TagTable.TAG_URI;
	}
}
