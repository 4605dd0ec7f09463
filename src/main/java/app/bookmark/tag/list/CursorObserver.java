package app.bookmark.tag.list;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * タグ一覧用カーソルが更新された場合に呼び出されるコンテントオブザーバ
 * 
 */
public class CursorObserver extends ContentObserver {
    public final TagListAdapter adapter;

    public CursorObserver(TagListAdapter adapter, Handler h) {
        super(h);
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void
        onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = adapter.cursor;
        if (cursor != null && cursor.requery()) {
            // The same cursor, read again, is handed back: the adapter lets go of it first, so
            // changeCursor does not close it as the old one.
            cursor.unregisterContentObserver(this);
            adapter.cursor = null;
            adapter.changeCursor(cursor);
        }
    }
}
