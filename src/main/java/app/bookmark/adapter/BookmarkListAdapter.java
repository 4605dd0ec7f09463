/*
 * Turns a bookmark cursor into list rows, picks a view holder for each row's type and tracks which
 * rows the user has checked. getItemViewType and newView both read a BookmarkEntry from the
 * current row and use the TEXT type whenever isDetailOrDefault is false, so the reported view type
 * and the holder built for it agree. newView stores the holder as the view's tag, and bindView
 * reads it back to bind a BookmarkItem with its checked state. Checked rows are held in two sets
 * keyed by server id, which the per-row listener fills and clearChecked empties.
 */
package app.bookmark.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import app.bookmark.db.entry.BookmarkEntry;
import app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment;
import app.bookmark.list.item.BookmarkTextViewHolder;
import app.bookmark.list.item.BookmarkTopicViewHolder;
import app.bookmark.list.item.BookmarkTwitterViewHolder;
import app.bookmark.list.item.BookmarkVideoViewHolder;
import app.bookmark.list.item.BookmarkCuratorViewHolder;
import app.bookmark.list.item.BookmarkViewHolder;
import app.bookmark.list.item.ImageViewHolder;
import app.bookmark.list.item.BookmarkLinkViewHolder;
import app.bookmark.list.item.WelsalioViewHolder;
import app.bookmark.list.item.BookmarkQuoteViewHolder;
import e.c.b.a.b.c.b.d.type.ListItemType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;

public class BookmarkListAdapter extends CursorAdapter {
    /** log tag */
    public static final String TAG = BookmarkListAdapter.class.getSimpleName();

    /**
     * getViewTypeCount reports this number, so every id returned by getItemViewType has to lie
     * between zero and this count minus one for view recycling to work.
     */
    public static final int viewTypeCount = ListItemType.values().length;

    public final Context context;

    public final BookmarkListFragment fragment;

    public final LayoutInflater inflater;

    /**
     * Holds server ids, not cursor row ids; it is updated together with checkedServerIds and is
     * the only set read when binding.
     */
    public final Set<Long> checkedIds = new HashSet();
    public final Set<Long> checkedServerIds = new HashSet();

    public BookmarkListAdapter(BookmarkListFragment owner, Context context) {
        // Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
        // handed to the adapter.
        super(context, null, false);
        this.fragment = owner;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onContentChanged() {
        StringBuilder sb = new StringBuilder();


        sb.append("onContentChanged ");
        sb.append(BookmarkListFragment.MEDIA_TYPES[fragment.getTabIndex()]);
        sb.toString();

        super.onContentChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to this position and returns that same cursor.
        Cursor c = (Cursor)getItem(position);

        BookmarkEntry en = new BookmarkEntry(c);

        if (!en.isDetailOrDefault()) {
            return ListItemType.TEXT.id;
        }
        // A row with no type code is reported with ALL's id.
        return en.typeCode != null ? en.typeCode : ListItemType.ALL.id;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public long getItemId(int position) {
        Cursor c = (Cursor)getItem(position);

        // Stays 0 when the cursor is null or empty, or when reading the row throws
        // CursorIndexOutOfBoundsException.
        long serverId = 0;

        try {
            if ( c != null && c.getCount() > 0) {
                // The id comes from the bookmark's server id, matching the key used by the checked
                // sets.
                BookmarkItem item = toBookmarkItem(c);
                serverId = item.getServerId();
            }
        } catch (CursorIndexOutOfBoundsException e) {
            //nop
        }

        return serverId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        BookmarkItem item = toBookmarkItem(cursor);
        BookmarkEntry bookmarkEntry = item.getBookmark();

        // Same TEXT fallback as getItemViewType.
        ListItemType typ = bookmarkEntry.isDetailOrDefault() ? item.getType(): ListItemType.TEXT;

        BookmarkViewHolder holder = createViewHolder(typ);
        View convertView = holder.createView(inflater, null);

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {
        if (c == null) {
            convertView = inflater.inflate(R.layout.bookmark_list_item_image, null);
            convertView.setBackgroundColor(Color.GRAY);
            return;
        }

        BookmarkItem item = toBookmarkItem(c);
        int position = c.getPosition();

        // This is the holder that newView attached as the tag.
        BookmarkViewHolder holder = (BookmarkViewHolder)convertView.getTag();

        BookmarkViewHolder.ItemInfo itemInfo = new BookmarkViewHolder.ItemInfo();

        long curServerId = item.getBookmark().serverId;

        itemInfo.item = item;
        // A row shows as checked when its server id is in checkedIds.
        itemInfo.checked = this.checkedIds.contains(curServerId);
        itemInfo.position = position;

        // The listener captures this row's server id, so each bind creates a new listener for the
        // row now shown.
        BookmarkViewHolder.ViewHolderListener listener = new BookmarkViewHolder.ViewHolderListener(curServerId) {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Both sets are keyed by server id; the tab's parent then updates its bottom menu.
                if (checked) {
                    checkedIds.add(mBookmarkServerId);
                    checkedServerIds.add(mBookmarkServerId);
                } else {
                    checkedIds.remove(mBookmarkServerId);
                    checkedServerIds.remove(mBookmarkServerId);
                }
                fragment.notifyParentRefresh();
            }
        };


        holder.findViews();
        if ( holder.checkableLayout != null) {
            // Removing the listener before bind stops the checked state restored by bind from
            // firing the listener left over from the row this recycled view showed before, which
            // would change the sets.
            holder.checkableLayout.setOnCheckedChangeListener(null);
        }

        holder.bind(itemInfo);


        if ( holder.checkableLayout != null) {
            holder.checkableLayout.setOnCheckedChangeListener(listener);
        }
        convertView.setTag(holder);
    }


    public final BookmarkItem toBookmarkItem(Cursor c) {
        BookmarkEntry en = new BookmarkEntry(c);

        BookmarkItem item = new BookmarkItem(en);

        // The cast throws ClassCastException unless the hosting fragment's parent is the dialog
        // BookmarkListFragment.
        app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) this.fragment.getParentFragment();

        List bookmarkTags = parentFragment.getBookmarksForTag((long)en.serverId);

        // If the parent returns null for this server id, the item gets no tag pairs.
        if ( bookmarkTags != null) {
            item.setTagPairs(bookmarkTags);

            String message = bookmarkTags + " pairs for " + en.serverId;
        }
        return item;
    }


    /**
     * Any ordinal without a case, including 0, falls through to WelsalioViewHolder below.
     */
    public final BookmarkViewHolder createViewHolder(ListItemType type) {

        // cases follow the declaration order of ListItemType
        switch (type.ordinal()) {
            // Matching is on ordinal, not on the type's id, so reordering ListItemType constants
            // changes which holder a type gets.
            case 1:
                return new WelsalioViewHolder(this.fragment);
            case 2:
                return new BookmarkTopicViewHolder(this.fragment);
            case 3:
                return new BookmarkCuratorViewHolder(this.fragment);
            case 4:
                return new BookmarkLinkViewHolder(this.fragment);
            case 5:
                return new ImageViewHolder(this.fragment);
            case 6:
                return new BookmarkVideoViewHolder(this.fragment);
            case 7:
                return new BookmarkQuoteViewHolder(this.fragment);
            case 8:
                return new BookmarkTwitterViewHolder(this.fragment);
            case 9:
                return new BookmarkTextViewHolder(this.fragment);
        }

        return new WelsalioViewHolder(this.fragment);
    }

    public boolean clearChecked() {
        // Only checkedIds is tested; when it is empty nothing is cleared and no refresh is
        // triggered.
        if (checkedIds.size() <= 0) {
            return false;
        }

        this.checkedIds.clear();
        this.checkedServerIds.clear();
        // Rebinds the visible rows, so each one reads the now empty checkedIds and is drawn
        // unchecked.
        notifyDataSetChanged();

        return true;
    }
}
