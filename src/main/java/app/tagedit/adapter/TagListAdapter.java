/*
 * Feeds the tag list. swapCursor rebuilds the rows from a tag cursor: first "all" (id 1) and
 * "none" (id 0), then the add row in edit mode, then one row per cursor record. While doing so it
 * fills tagNames and checks rows whose ids the activity is still waiting to select. getView draws
 * the add row from one cached view and every other row through a TagViewHolder, with the icon
 * enabled only for the row matching selectedTagId. The adapter owns the current cursor and closes
 * it, with its observer, when a new one arrives or closeCursor is called.
 */
package app.tagedit.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.bookmark.db.entry.TagEntry;
import app.alvalio.login.AlvaLioLogin;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.tag.edit.TagEditActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.edit.TagEditActivity.TagItem;
import jp.quatenex.welsalio.android.viewer.activity.tag.edit.TagEditActivity.TagViewHolder;

/**
 * タグリスト表示用Adapter
 */
public class TagListAdapter extends BaseAdapter implements DragSortListView.DragSortAdapter {

    public final TagEditActivity activity;
    public final LayoutInflater inflater;
    /**
     * Names of the rows built so far; swapCursor records "" for the add row and clears and refills
     * the set on each rebuild.
     */
    public final HashSet<String> tagNames;

    /**
     * Rows in display order; it stays empty after construction, because the constructor's list
     * only seeds tagNames, until swapCursor fills it.
     */
    public ArrayList<TagItem> items = new ArrayList<TagItem>();

    /**
     * Marker row for adding a tag: getItemViewType and getView tell it from real tags by its id
     * Long.MAX_VALUE.
     */
    public final TagItem addItem = new TagItem(Long.MAX_VALUE, "新しいタグ追加", false, false, 0.0);

    /**
     * Id of the row whose icon getView enables; never negative once the constructor has run.
     */
    public final long selectedTagId;

    // タグリスト用Cursor
    public Cursor cursor;

    // タグリスト用ContentObserver
    public ContentObserver cursorObserver;

    /**
     * Optional second receiver of drop(from, to), called before the rows here are moved.
     */
    public DragSortListView.DragSortAdapter listener;

    // 追加行のViewは使い回すため保持しておく
    public View addRowView = null;

    public TagListAdapter(TagEditActivity activity, List<TagItem> items,
                          long selectedTagId) {
        super();

        this.activity = activity;

        this.tagNames = new HashSet<String>();

        for (int i = 0; i < items.size(); i++) {
            this.tagNames.add(items.get(i).tagName);
        }

        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // タグIDが０より小さい場合、デフォルトでIDを１に設定
        if (selectedTagId >= 0) {
            // 1 is the id swapCursor gives the "all" row, so for example -1 selects "all"; 0, the
            // "none" id, is kept as given.
            this.selectedTagId = selectedTagId;
        } else {
            this.selectedTagId = 1L;
        }
    }

    /**
     * The add row goes in at index 2, right after "all" and "none"; contains is checked first so
     * it is never inserted twice, and removal only happens when it is present.
     */
    public void setAddItemVisible(boolean visible) {

        // アイテムが2件未満なら何もしない
        if (this.getCount() < 2) return;

        if (visible) {
            if (!items.contains(addItem)) {

                items.add(2, addItem);

            }
        } else {
            if (items.contains(addItem)) items.remove(addItem);
        }

        this.notifyDataSetChanged();
    }

    /*
    Cursorを改めてセットする
    タグリスト用
     */
    public void swapCursor(Cursor cursor) {

        // A null cursor only closes the current one: the old rows stay, and the refresh and button
        // update below still run. An already closed cursor changes nothing but also reaches that
        // tail.
        if (cursor == null) {

            closeCursor();

        } else if (!cursor.isClosed()) {

            items.clear();
            tagNames.clear();

            // Records are read from the first one; moveToNext at the end of each pass advances the
            // cursor, getCount times in all.
            cursor.moveToFirst();

            // "all" gets id 1, the same value the constructor substitutes for a negative
            // selectedTagId.
            final TagItem allItem = new TagItem(1L,
                    activity.getString(R.string.tags_title_all), true, false, 0.0);

            // 全て
            items.add(allItem);
            tagNames.add(activity.getString(R.string.tags_title_all));

            final TagItem noneItem = new TagItem(0L,
                    activity.getString(R.string.tags_title_none), true, false, 0.0);
            // なし
            items.add(noneItem);
            tagNames.add(activity.getString(R.string.tags_title_none));

            // タグ編集モードなら追加アイテムもいれておく
            if (activity.editMode) {
                items.add(addItem);
                tagNames.add("");
            }

            for (int i = 0; i < cursor.getCount(); i++) {

                final TagEntry entry =
                        AlvaLioLogin.cursorToRecord(cursor);

                final TagItem it =
                        new TagItem(entry.serverId, entry.text, true, false, entry.sortOrder);

                items.add(it);
                tagNames.add(entry.text);

                // 選択待ちのタグに一致した場合はチェックする
                if (activity.tagIdToName != null && activity.tagIdToName.containsKey(it.tagId)) {

                    // The row just added is the last one, so its index is count minus one; in edit
                    // mode, with three fixed rows, the first record lands at index 3.
                    int listViewPosition = this.getCount() - 1;
                    activity.listView.setItemChecked(listViewPosition, true);
                    // アイテム側にもチェック状態を設定しておく
                    items.get(listViewPosition).checked = true;
                    // Each match bumps pendingPosition and removes the id from tagIdToName so no
                    // later record matches it again; pendingPosition then picks the button label
                    // below.
                    activity.pendingPosition++;
                    activity.tagIdToName.remove(it.tagId);

                }

                cursor.moveToNext();
            }

            // 前のCursorを閉じる
            closeCursor();

            // The old cursor is closed only after the new one has been read, and the new one is
            // kept so a later swap or closeCursor closes it.
            this.cursor = cursor;

        }

        this.notifyDataSetChanged();
        activity.listView.invalidate();

        // チェック済みのタグがあれば選択、なければキャンセルの表示にする
        if (activity.pendingPosition > 0) {
            activity.choiceButton.setText(activity.getString(R.string.tags_btn_choice_tags));
        } else {
            activity.choiceButton.setText(activity.getString(R.string.tags_btn_cancel_tags));
        }

        // 読み込みが終わった時点で選択ボタンを押せるようにしておく
        activity.choiceButton.setEnabled(true);

    }

    /**
     * Positions 0 to 2 are fixed: "all", "none" and, in edit mode, the add row; outside edit mode
     * index 2 is the first tag and cannot be dragged either.
     */
    @Override
    public boolean canDrag(int position) {

        if (position < 3) {
            return false;
        }

        return true;
    }

    /**
     * Item ids are tag ids, so the list can match rows by id across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 1 marks the add row and 0 every tag row; with getViewTypeCount returning 2 the two layouts
     * are recycled separately.
     */
    @Override
    public int getItemViewType(int position) {

        if (this.items.get(position).tagId == Long.MAX_VALUE) {

            return 1;
        }

        return 0;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public TagItem getTagItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list asks again for the id at a checked row's old position after the rows change,
        // which is past the end once the last tag is deleted.
        return position < this.items.size() ? this.items.get(position).tagId : AdapterView.INVALID_ROW_ID;
    }

    /**
     * The add row always returns the single cached addRowView and ignores convertView; a tag row
     * reuses convertView only when its tag is a holder and not the add row's Integer.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TagItem item = this.items.get(position);
        View view;

        if (item.tagId == Long.MAX_VALUE) {

            view = this.addRowView;

            if (view == null) {

                view = (View) this.inflater.inflate(
                        R.layout.tags_row_tagaddition, null);
                // This Integer tag lets tag rows refuse the add row's view when it comes back as
                // convertView.
                view.setTag(1);

                this.addRowView = view;

            }
        } else {

            final TagViewHolder holder;

            if (convertView != null && !(convertView.getTag() instanceof Integer)) {

                holder = (TagViewHolder) convertView.getTag();

            } else {

                convertView = inflater.inflate(R.layout.tags_row, null);

                holder = activity.new TagViewHolder();
                holder.editIcon = (ImageView) convertView.findViewById(R.id.img_tag);
                holder.titleText = (TextView) convertView.findViewById(R.id.txt_tag);
                holder.dragIcon = (ImageView) convertView.findViewById(R.id.img_arrow);

                convertView.setTag(holder);

            }

            final long itemTagId = items.get(position).tagId;

            // 現在のタグIDを判定して カレント分だけに表示・不可視を決定する
            // 選択されたタグは有効、それ以外は無効にする
            if (itemTagId == selectedTagId) {
                // Only the row whose id equals selectedTagId gets an enabled icon; the title
                // follows that only outside edit mode, because edit mode sets the title below by
                // position.
                holder.editIcon.setEnabled(true);
                if (!activity.editMode) {
                    holder.titleText.setEnabled(true);
                }
            } else {
                holder.editIcon.setEnabled(false);
                if (!activity.editMode) {
                    holder.titleText.setEnabled(false);
                }
            }


            if (activity.editMode) {

                // In edit mode rows 0 and 1 show icon level 0 and a disabled title; every later
                // row gets level 1, an enabled title and a visible drag handle.
                Drawable d = holder.editIcon.getDrawable();

                // 先頭の2件は変更不能
                if (position > 1) {
                    d.setLevel(1);
                    holder.titleText.setEnabled(true);
                } else {
                    d.setLevel(0);
                    holder.titleText.setEnabled(false);

                }

                // ドラッグ対象
                if (holder.dragIcon != null) {
                    if (position > 1) {
                        holder.dragIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.dragIcon.setVisibility(View.GONE);
                    }
                }
            } else {

                // Outside edit mode every row shows icon level 0 and no drag handle.
                Drawable d = holder.editIcon.getDrawable();
                d.setLevel(0);
                holder.dragIcon.setVisibility(View.GONE);

            }

            holder.titleText.setText(item.tagName);

            view = convertView;
        }

        return view;
    }

    /**
     * The observer is unregistered before the close, and both fields are cleared; a second call
     * does nothing.
     */
    public final void closeCursor() {

        if (this.cursor != null) {

            if (this.cursorObserver != null) {
                this.cursor.unregisterContentObserver(this.cursorObserver);
                this.cursorObserver = null;
            }

            this.cursor.close();
            this.cursor = null;

        }
    }

    /**
     * Moves the row at from to index to; for example from 5 to 3 takes that row out and reinserts
     * it at 3, pushing the rows at 3 and 4 down one.
     */
    @Override
    public void drop(int from, int to) {

        if (this.listener != null) {
            this.listener.drop(from, to);
        }

        final TagItem it = items.get(from);
        items.remove(it);
        items.add(to, it);
    }
}
