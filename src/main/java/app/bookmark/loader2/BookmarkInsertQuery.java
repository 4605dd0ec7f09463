/*
 * Turns the ADD entries of a bookmark list into bookmark table rows, each matched by its own
 * server id column.
 */
package app.bookmark.loader2;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.loader.query.ValuesQuery;
import bookmark.db.contract.BookmarkContract.BookmarkTable;
import bookmark.db.contract.BookmarkContract.BookmarkTable.BookmarkColumn;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem.BookmarkHistoryType;

public final class BookmarkInsertQuery implements ValuesQuery {
    public final List<BookmarkItem> items;

    public BookmarkInsertQuery(List<BookmarkItem> list) {
        this.items = list;
    }

    @Override
    public Uri getUri() {
        return BookmarkTable.BOOKMARK_URI;
    }

    @Override
    public String getSelection() {
        return BookmarkColumn.SERVER_ID.columnName + " = ?";
    }

    /**
     * For a row whose server id column holds 42, this returns {"42"}; a row without that column
     * gives {null}.
     */
    @Override
    public String[] getSelectionArgs(ContentValues contentValues) {
        return new String[]{contentValues.getAsString(BookmarkColumn.SERVER_ID.columnName)};
    }

    @Override
    public ContentValues[] getValues() {
        // A null list gives null, while a list with no ADD entries gives an empty array. A null
        // entry in the list throws NullPointerException.
        if (this.items == null) {
            return null;
        }
        List arrayList = new ArrayList();
        for (BookmarkItem bookmarkItem : this.items) {
            if (bookmarkItem.getHistoryType() == BookmarkHistoryType.ADD) {
                arrayList.add(bookmarkItem.getBookmark().toContentValues());
            }
        }
        return (ContentValues[]) arrayList.toArray(new ContentValues[0]);
    }
}
