/*
 * Builds one bookmark-API-pair row for each UPDATE entry in a bookmark list. Each row carries the
 * bookmark's server id, a fixed tag server id, an empty search text and the id of ListItemType.ALL
 * as its type code. Selection and its arguments are null, so no per-row match is supplied.
 */
package app.bookmark.loader2;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.loader.query.ValuesQuery;
import bookmark.db.contract.BookmarkContract.BookmarkApiPairTable;
import bookmark.db.contract.BookmarkContract.BookmarkApiPairTable.BookmarkApiPairColumn;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem.BookmarkHistoryType;

public final class BookmarkTagUpdateQuery implements ValuesQuery {
    public final List<BookmarkItem> items;

    public BookmarkTagUpdateQuery(List<BookmarkItem> list) {
        this.items = list;
    }

    @Override
    public Uri getUri() {
        return BookmarkApiPairTable.BOOKMARK_API_PAIR_URI;
    }

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String[] getSelectionArgs(ContentValues contentValues) {
        return null;
    }

    @Override
    public ContentValues[] getValues() {
        // A null list gives null, while a list with no UPDATE entries gives an empty array. A null
        // entry throws NullPointerException.
        if (this.items == null) {
            return null;
        }
        List arrayList = new ArrayList();
        for (BookmarkItem bookmarkItem : this.items) {
            if (bookmarkItem.getHistoryType() == BookmarkHistoryType.UPDATE) {
                Long serverId = bookmarkItem.getServerId();
                Long tagServerId = Long.valueOf(1);
                Integer typeCode = ListItemType.ALL.id;
                ContentValues contentValues = new ContentValues();
                // A bookmark with no server id still yields a row, just without the bookmark
                // server id column.
                if (serverId != null) {
                    contentValues.put(BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName, serverId);
                }
                // tagServerId is never null here, so this column is written for every row.
                if (tagServerId != null) {
                    contentValues.put(BookmarkApiPairColumn.TAG_SERVER_ID.columnName, tagServerId);
                }
                contentValues.put(BookmarkApiPairColumn.SEARCH_TEXT.columnName, "");
                if (typeCode != null) {
                    contentValues.put(BookmarkApiPairColumn.TYPE_CODE.columnName, typeCode);
                }
                arrayList.add(contentValues);
            }
        }
        return (ContentValues[]) arrayList.toArray(new ContentValues[0]);
    }
}
