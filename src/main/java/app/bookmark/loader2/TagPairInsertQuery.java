/*
 * Flattens the tag pairs of every ADD entry in a bookmark list into bookmark-tag-pair rows. Each
 * row is matched by the bookmark server id that the pair carries.
 */
package app.bookmark.loader2;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.bookmark.loader.query.ValuesQuery;
import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable;
import bookmark.db.contract.BookmarkContract.BookmarkTagPairTable.BookmarkTagPairColumn;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem.BookmarkHistoryType;

public final class TagPairInsertQuery implements ValuesQuery {
    public final List<BookmarkItem> items;

    public TagPairInsertQuery(List<BookmarkItem> list) {
        this.items = list;
    }

    @Override
    public Uri getUri() {
        return BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI;
    }

    @Override
    public String getSelection() {
        return BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName + " = ? ";
    }

    @Override
    public String[] getSelectionArgs(ContentValues contentValues) {
        // For a pair row whose bookmark server id is 42, this returns {"42"}.
        return new String[]{contentValues.getAsString(BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName)};
    }

    @Override
    public ContentValues[] getValues() {
        // A null list gives null, while a list with no ADD entries gives an empty array.
        if (this.items == null) {
            return null;
        }
        List arrayList = new ArrayList();
        for (BookmarkItem bookmarkItem : this.items) {
            if (bookmarkItem.getHistoryType() == BookmarkHistoryType.ADD) {
                // An ADD bookmark with three tag pairs contributes three rows, and one with none
                // contributes no row. A null pair list throws NullPointerException.
                for (BookmarkTagPairEntry tagPair : bookmarkItem.getTagPairs()) {
                    arrayList.add(tagPair.toContentValues());
                }
            }
        }
        return (ContentValues[]) arrayList.toArray(new ContentValues[0]);
    }
}
