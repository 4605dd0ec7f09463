/*
 * Backs a tag-selection list for one or more bookmarks. It reads tags from a cursor, counts how
 * many of the given bookmarks carry each tag, and shows each tag as checked, partly checked or
 * unchecked. The constructor seeds tagCounts and bookmarkCount, changeCursor fills allTags, and
 * rebuildTagItems turns these into filtered, measured and sorted tagItems that getView binds to
 * rows. A click on a row changes the tag's priority and records it in selectedTags, excludedTags
 * and tagIdOrder; the click is refused when any bookmark would end up with more than 30 tags.
 * buildBookmarkTags and getExcludedTagIds read the final choice back as bookmark-tag pairs and
 * removed ids.
 */
package app.bookmark.tag.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.bookmark.db.entry.TagEntry;
import app.alvalio.login.AlvaLioLogin;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagTextItem;

public class TagListAdapter extends BaseAdapter {

    /**
     * Called after each click that changed a tag; a click refused by the tag limit returns before
     * reaching it.
     */
    public interface TagChangeListener {

        /** A tag was checked or unchecked. */
        void onTagChanged();
    }

    /**
     * Stored as each row view's tag, so a recycled row reuses its views and its click listener.
     */
    public class ViewHolder {
        public TextView title;

        public LinearLayout button;

        public TagClickListener listener;

        public ViewHolder(TextView title, LinearLayout button, TagClickListener listener) {
            this.title = title;
            this.button = button;
            this.listener = listener;
        }
    }

    /**
     * Ordering used by tagComparator: each entry pairs a sort criterion with a direction flag,
     * with the first entry taking precedence.
     */
    public static class SortOrder {

        public enum SortKey {
            Date,
            Frequency,
            Dictionary
        };

        public List<Pair<SortKey, Boolean>> sortKeys;

        public SortOrder() {
            sortKeys = new ArrayList<Pair<SortKey, Boolean>>();
        }

        /**
         * 引数にあるソートキーを、すでにあるソートキーのリストの最優先に配置する。
         * 
         * @param key 加えるソートキー 既にあるキーは一旦削除され、最優先順位の位置に配置される
         * @param b ソートキーの向き
         * @return このオブジェクト自身が返される
         */
        public SortOrder addSortKey(SortKey key, boolean b) {
            // Pair equality compares both key and direction, so only an entry with the same
            // direction is removed below; the same key with the other direction stays further down
            // the list.
            Pair<SortKey, Boolean> p = new Pair<TagListAdapter.SortOrder.SortKey, Boolean>(key, b);
            // すでに設定されているキーは、一度削除して再度追加
            if (sortKeys.contains(p)) {
                sortKeys.remove(p);
            }
            // Index 0 is the only key tagComparator ever reads.
            sortKeys.add(0, p);
            return this;
        }
    }

    /**
     * Tells applySelection how to move a tag among selectedTags, excludedTags and tagIdOrder.
     */
    public enum SelectionChange {
        /** 除外から外し、選択タグに加える */
        ALL,
        /** 選択・除外のどちらからも外す */
        NOCHANGE,
        /** 選択から外し、除外タグに加える */
        NONE,
    }

    /**
     * One instance is created per inflated row; getView repoints its fields at the item the row
     * currently shows, so a click acts on the current item.
     */
    public class TagClickListener implements View.OnClickListener {

        public LinearLayout layoutView;

        public TextView textView;

        public TagTextItem tagItem;

        @Override
        public void onClick(View v) {
            // Holds just the clicked item; isWithinLimit counts it as a newly added tag when
            // checking the limit.
            List<TagTextItem> tempPairList = new ArrayList<TagTextItem>();

            // このタグが付いているブックマーク数
            Integer count = tagCounts.get(tagItem.sourceId) == null ? 0 : tagCounts.get(tagItem.sourceId);

            // Tags on some but not all bookmarks cycle through three states: the original partial
            // state, checked on all, and checked on none. Example with bookmarkCount 3 and count
            // 2: priority 0 goes back to 2, priority 3 goes to 0, and priority 2 goes to 3.
            if (count != 0 && count != bookmarkCount) {
                // 一部のブックマークにのみ付いているタグ
                if (tagItem.priority == 0) {
                    // チェックなし → 元の状態
                    tempPairList.add(tagItem);
                    // Only changes that add the tag to bookmarks are checked against the limit;
                    // removing a tag cannot raise any bookmark's tag count.
                    if (!isWithinLimit(tempPairList)) {
                        // タグの数が上限を超えるので許可しない
                        Toast.makeText(
                                context.getApplicationContext(),
                                String.format(context.getResources().getString(R.string.tag_edit_setting_maxcount),
                                        context.getResources().getInteger(R.integer.tag_edit_setting_maxcount)),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        tagItem.priority = count;
                        syncTagCounts(TagListAdapter.this, tempPairList);
                        // NOCHANGE drops the tag from both maps, so through collectTagIds each
                        // bookmark keeps whatever it had for this tag.
                        applySelection(TagListAdapter.this, tagItem, count, SelectionChange.NOCHANGE);
                    }
                } else if (tagItem.priority == bookmarkCount) {
                    // チェック → チェックなし
                    tagItem.priority = 0;
                    tempPairList.add(tagItem);
                    updateCounts(tempPairList);
                    // NONE puts the tag in excludedTags, which collectTagIds subtracts from every
                    // bookmark's own tags.
                    applySelection(TagListAdapter.this, tagItem, count, SelectionChange.NONE);
                } else {
                    // 一部チェック → チェック
                    tempPairList.add(tagItem);
                    if (!isWithinLimit(tempPairList)) {
                        // タグの数が上限を超えるので許可しない
                        Toast.makeText(
                                context.getApplicationContext(),
                                String.format(context.getResources().getString(R.string.tag_edit_setting_maxcount),
                                        context.getResources().getInteger(R.integer.tag_edit_setting_maxcount)),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        tagItem.priority = bookmarkCount;
                        syncTagCounts(TagListAdapter.this, tempPairList);
                        // ALL puts the tag in selectedTags, which collectTagIds adds to every
                        // bookmark.
                        applySelection(TagListAdapter.this, tagItem, count, SelectionChange.ALL);
                    }
                }
            } else {
                // Tags on no bookmark or on all of them only toggle between 0 and bookmarkCount. A
                // tag created through addTag has its count set to bookmarkCount, so it always
                // lands here.
                if (tagItem.priority < bookmarkCount) {
                    // チェックなし → チェック
                    tempPairList.add(tagItem);
                    if (!isWithinLimit(tempPairList)) {
                        // タグの数が上限を超えるので許可しない
                        Toast.makeText(
                                context.getApplicationContext(),
                                String.format(context.getResources().getString(R.string.tag_edit_setting_maxcount),
                                        context.getResources().getInteger(R.integer.tag_edit_setting_maxcount)),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        tagItem.priority = bookmarkCount;
                        syncTagCounts(TagListAdapter.this, tempPairList);
                        applySelection(TagListAdapter.this, tagItem, count, SelectionChange.ALL);
                    }
                } else {
                    // チェック → チェックなし
                    tagItem.priority = 0;
                    tempPairList.add(tagItem);
                    updateCounts(tempPairList);
                    applySelection(TagListAdapter.this, tagItem, count, SelectionChange.NONE);
                }
            }
            // Redraws only the clicked row; the list is not re-sorted until rebuildTagItems runs
            // again.
            updateItemState(tagItem.priority, layoutView, textView);

            TagChangeListener listener2 = tagChangeListener;
            // A missing listener is allowed; the click has already been applied.
            if (listener2 == null) {
                return;
            }
            listener2.onTagChanged();
        }
    }

    public final Context context;

    /**
     * Tags read from the last cursor, plus any added by addTag; rebuildTagItems builds the visible
     * list from it.
     */
    public List<TagEntry> allTags;

    /**
     * The cursor currently in use; changeCursor and CursorObserver hand it over, and closeCursor
     * closes it.
     */
    public Cursor cursor;

    public ContentObserver cursorObserver;

    /**
     * 現在表示されているタグアイテムのリスト 選択中のタグは手前にもってくる
     */
    public List<TagTextItem> tagItems = new ArrayList<TagTextItem>();

    /**
     * Tags the user checked for every bookmark, keyed by item id; insertion order is kept so
     * addTag can put a new tag first.
     */
    public LinkedHashMap<Long, TagTextItem> selectedTags = new LinkedHashMap<Long, TagTextItem>();

    /**
     * Tags the user unchecked for every bookmark, keyed by item id; collectTagIds removes their
     * source ids from each bookmark's tags.
     */
    public Map<Long, TagTextItem> excludedTags = new HashMap<Long, TagTextItem>();

    /**
     * Source ids of tags created through addTag.
     */
    public Set<Long> addedTagIds = new HashSet<Long>();

    /**
     * タグIDとそのタグがついたブックマーク数のマップ
     */
    public Map<Long, Integer> tagCounts = new ConcurrentHashMap<Long, Integer>();

    /**
     * Source ids of checked tags in the order they were checked; the constructor seeds it from the
     * bookmarks' own tags in HashMap key order.
     */
    public List<Long> tagIdOrder = new ArrayList<Long>();

    /**
     * タグ選択対象ブックマーク数
     */
    public int bookmarkCount = 0;

    public List<BookmarkTagPairEntry> bookmarkTags = new ArrayList<BookmarkTagPairEntry>();

    /**
     * Bookmarks being edited; null when the constructor got none. In that case isWithinLimit
     * applies no limit, and buildBookmarkTags and getServerBookmarkIds return null.
     */
    public BookmarkTags[] bookmarks = null;

    public TagChangeListener tagChangeListener;

    /**
     * Set in the constructor; tagComparator reads it without a null check.
     */
    public SortOrder sortOrder = null;

    /**
     * Substring filter applied by rebuildTagItems; changeCursor resets it to null.
     */
    public CharSequence filterText = null;

    /**
     * Fixed pixel width of a row apart from its text; rebuildTagItems computes it once and reuses
     * it while it is above 0.
     */
    public int tagWidth = 0;

    /**
     * Set up in the constructor with the default typeface and textSize, so measured widths match
     * the row text.
     */
    public final Paint textPaint = new Paint();

    @Override
    public int getCount() {
        return tagItems.size();
    }

    @Override
    public Object getItem(int position) {
        return tagItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * リストアイテムのViewを生成、データのセットをおこなう
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout v;
        ViewHolder holder;
        TagTextItem item = this.tagItems.get(position);

        // A fresh row has its views looked up and its listener attached once; a recycled row takes
        // them from its holder.
        if (convertView == null) {
            v = (LinearLayout) (LayoutInflater.from(this.context).inflate(R.layout.tag_selection_tag_item_with_boundary,
                    null));

            TextView textView = (TextView) (v.findViewById(R.id.favorite_taglist_item_text));
            LinearLayout layoutView = (LinearLayout) (v.findViewById(R.id.favorite_taglist_item_button));

            // -2 is WRAP_CONTENT for both width and height; the button also gets weight 1 so it
            // takes the spare width of the row.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2, 1.0f);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
            layoutView.setLayoutParams(buttonParams);
            TagClickListener listener = new TagClickListener();
            layoutView.setOnClickListener(listener);
            textView.setLayoutParams(textParams);
            holder = new ViewHolder(textView, layoutView, listener);
            v.setTag(holder);
        } else {
            v = (LinearLayout) convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.title.setText(item.text);
        holder.title.setTypeface(Typeface.DEFAULT);

        // State is redrawn on every bind, so a recycled row does not keep the previous item's
        // checked look.
        updateItemState(item.priority, holder.button, holder.title);

        holder.listener.tagItem = item;
        holder.listener.textView = holder.title;
        holder.listener.layoutView = holder.button;

        return v;
    }

    /**
     * Both maps are keyed by item id, while tagIdOrder holds source ids. A null item is ignored.
     */
    public static void applySelection(TagListAdapter adapter, TagTextItem tagItem, int count, SelectionChange how) {
        if (tagItem == null) {
            return;
        }

        // 選択状態変更
        switch (how) {
        case NONE:
            adapter.selectedTags.remove(tagItem.id);
            adapter.tagIdOrder.remove(tagItem.sourceId);
            adapter.excludedTags.put(tagItem.id, tagItem);
            break;
        case NOCHANGE:
            adapter.selectedTags.remove(tagItem.id);
            adapter.excludedTags.remove(tagItem.id);
            adapter.tagIdOrder.remove(tagItem.sourceId);
            break;
        case ALL:
            adapter.excludedTags.remove(tagItem.id);
            adapter.selectedTags.put(tagItem.id, tagItem);
            adapter.tagIdOrder.add(tagItem.sourceId);
            break;
        default:
            // 何もしない
            break;
        }
    }

    /**
     * タグ一覧用のカーソルを元に、タグリストを構築する
     */
    @SuppressWarnings("deprecation")
    public void changeCursor(Cursor newCursor) {
        // Null closes and drops the current cursor; an already closed cursor is ignored and leaves
        // the adapter unchanged.
        if (newCursor == null) {
            closeCursor();
        } else if (!newCursor.isClosed()) {
            // タグ一覧用のカーソルの内容で置き換え
            allTags = new ArrayList<TagEntry>();
            // Reads every row once into a TagEntry, leaving the cursor positioned past the last
            // row.
            newCursor.moveToFirst();

            DateFormat.getDateFormat(context);
            for (int i = 0; i < newCursor.getCount(); i++) {
                TagEntry e = AlvaLioLogin.cursorToRecord(newCursor);
                // サーバーIDが1のタグは表示しない
                if (e.serverId != 1) {
                    allTags.add(e);
                }
                newCursor.moveToNext();
            }

            // The old cursor is closed only after the new one has been read. A caller passing the
            // current cursor must first set the cursor field to null, as CursorObserver does, or
            // closeCursor closes it here.
            closeCursor();
            cursor = newCursor;

            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one; change notices are then delivered to that thread.
            cursorObserver = new CursorObserver(TagListAdapter.this, new Handler());
            cursor.registerContentObserver(cursorObserver);

            // リストアイテムの再構築
            rebuildTagItems();
            notifyDataSetChanged();

            // フィルタをリセット
            filterText = null;
            // The list is built again after the filter is cleared, so every tag in allTags is
            // shown.
            rebuildTagItems();
            notifyDataSetChanged();
        }

    }

    /**
     * Exact, case-sensitive match against tag names in allTags; name must not be null.
     */
    public boolean containsTagName(String name) {
        for (TagEntry e : allTags) {
            if (name.equals(e.text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the tag ids one bookmark ends up with: the selected tags plus its own tags, minus
     * excluded ones, plus tempPairList. Example: selected {5}, own {5, 7}, excluded {7}, temp {9}
     * gives {5, 9}.
     */
    public final Set<Long> collectTagIds(BookmarkTags field, List<TagTextItem> tempPairList) {

        Set<Long> allTagIds = new HashSet<Long>();
        Set<Long> bookmarkTagIds = new HashSet<Long>();
        // 選択済みのタグ
        for (Map.Entry<Long, TagTextItem> e : selectedTags.entrySet()) {
            allTagIds.add(e.getValue().sourceId);
        }
        // 既存のブックマークのタグ
        if (field != null && field.serverTagIds != null) {
            for (Long id : field.serverTagIds) {
                allTagIds.add(id);
                bookmarkTagIds.add(id);
            }
        }

        // 除外タグがallTagのリストの中に存在している場合、除外対象として一旦保持
        Set<Long> cataDrop = new HashSet<Long>();
        for (Long id : allTagIds) {
            for (Map.Entry<Long, TagTextItem> dropTagEnt : excludedTags.entrySet()) {
                if (id == dropTagEnt.getValue().sourceId) {
                    cataDrop.add(id);
                }
            }
        }

        // allTagsの中から除外対象のタグを除外する
        for (Long pair : cataDrop) {
            allTagIds.remove(pair);
        }

        // 新しく選択されたタグ
        if (tempPairList != null && tempPairList.size() > 0) {
            // Added after the exclusions are removed, so a tag being re-checked is counted even
            // while it is still in excludedTags.
            for (TagTextItem pair : tempPairList) {
                allTagIds.add(pair.sourceId);
            }
        }

        return allTagIds;
    }

    /**
     * タグ一覧用のカーソルを閉じる
     */
    public final void closeCursor() {
        // Unregisters the observer before closing the cursor. Does nothing when no cursor is held.
        if (cursor != null) {
            if (cursorObserver != null) {
                cursor.unregisterContentObserver(cursorObserver);
                cursorObserver = null;
            }
            cursor.close();
            cursor = null;
        }
    }

    /**
     * count is an item priority: 0 means unchecked, a value equal to bookmarkCount means fully
     * checked, and anything in between means partly checked. The background drawable's level is
     * set to 0, 2 or 1 to show which. The layout must have a background drawable.
     */
    public void updateItemState(int count, LinearLayout layout, TextView view) {

        Drawable light = layout.getBackground();
        if (count > 0) {
            // 選択されている
            layout.setSelected(true);
            if (count == bookmarkCount) {
                // 全件に含まれる
                light.setLevel(2);
            } else {
                light.setLevel(1);
            }
            view.setSelected(true);
        } else {
            // 選択されていない
            layout.setSelected(false);
            light.setLevel(0);
            view.setSelected(false);
        }
    }

    /**
     * 新しくタグを追加する際、タグ一覧と選択タグの先頭に位置づける
     */
    public void addTag(TagEntry tag) {
        // The new tag starts checked on every bookmark: its priority and its count both equal
        // bookmarkCount, so later clicks toggle it between all and none.
        TagTextItem pair = new TagTextItem(tag);
        pair.priority = bookmarkCount;

        addedTagIds.add(pair.sourceId);

        allTags.add(0, tag);

        // A LinkedHashMap cannot insert at the front, so the map is rebuilt with the new entry
        // first and the old entries after it.
        LinkedHashMap<Long, TagTextItem> tmp = new LinkedHashMap<Long, TagTextItem>();

        tmp.put(pair.id, pair);
        tmp.putAll(selectedTags);
        selectedTags.clear();
        selectedTags.putAll(tmp);

        tagCounts.put(pair.sourceId, bookmarkCount);
        tagIdOrder.add(0, pair.sourceId);

        // Appended unsorted; it moves into place on the next rebuildTagItems.
        tagItems.add(pair);
    }

    public void updateCounts(List<TagTextItem> tempPairList) {
        // Does nothing while bookmarkTags is null.
        if (bookmarkTags == null) {
            return;
        }
        // 対象アイテムのチェックを外す
        for (TagTextItem tmpPair : tempPairList) {
            // Sets priority 0 on the displayed item that lastIndexOf finds equal to each listed
            // item.
            if (tagItems.contains(tmpPair)) {
                int index = tagItems.lastIndexOf(tmpPair);
                tagItems.get(index).priority = 0;
            }
        }

        // tagCountsからカウントチェック
        for (Map.Entry<Long, Integer> tmpPair : tagCounts.entrySet()) {
            Long sourceId = tmpPair.getKey();
            TagTextItem sample = new TagTextItem();
            if (tempPairList.contains(sample) && tagItems.contains(sample)) {
                int index = tagItems.lastIndexOf(sample);
                tagItems.get(index).priority = tmpPair.getValue();
            }
        }
    }

    /**
     * Returns false as soon as any bookmark would have more than 30 tag ids after collectTagIds;
     * with no bookmarks there is no limit.
     */
    public boolean isWithinLimit(List<TagTextItem> tempPairList) {
        if (bookmarks == null || bookmarks.length <= 0) {
            return true;
        }

        for (BookmarkTags field : bookmarks) {

            Set<Long> allTagIds = collectTagIds(field, tempPairList);
            // Example: a bookmark with 28 own tags, 2 selected tags not among them, and one more
            // in tempPairList gives 31 ids, so the click is refused.
            if (allTagIds.size() > 30) {
                return false;
            }
        }

        return true;
    }

    /**
     * 表示しているタグリストをソートする
     */
    public Comparator<TagTextItem> tagComparator = new Comparator<TagTextItem>() {
        // Scale applied to the priority difference so that it outweighs the sort-key score.
        private static final int weight = 10000;

        // A negative result puts p1 first. Higher priority sorts first: priorities 3 and 1 give
        // priorityScore -2 and base -20000. This outweighs updateTimeScore, which is only -1, 0 or
        // 1, and ratioScore, which % keeps below 10000 in magnitude.
        public int compare(TagTextItem p1, TagTextItem p2) {
            // 選択状態の差
            int priorityScore = -(p1.priority - p2.priority) % weight;

            // 最終更新日時の差
            int updateTimeScore = (p1.updateTime < p2.updateTime) ? -1 : ((p1.updateTime > p2.updateTime) ? 1 : 0);

            // ratioの差
            int ratioScore = (int) (p1.ratio - p2.ratio) % weight;

            // 行数の差
            int lineCountScore = p1.lineCount - p2.lineCount;

            int score = 0;
            // 選択状態の差を最も重く評価する
            int base = priorityScore != 0 ? priorityScore * weight : 0;

            // 最優先のソートキーで評価
            for (Pair<SortOrder.SortKey, Boolean> key : sortOrder.sortKeys) {
                // Returns on the first key in the list, so only the first key decides. An empty
                // list falls through and returns 0, treating all items as equal even when their
                // priorities differ.
                switch (key.first) {
                case Date: {
                    // Direction true negates the time difference, putting newer items first.
                    score = base + (key.second ? updateTimeScore * -1 : updateTimeScore);
                    return score;
                }

                case Dictionary: {
                    // Dictionary ignores the direction flag and orders by ascending ratio.
                    score = base + ratioScore;
                    return score;
                }

                case Frequency: {
                    // Higher lineCount comes first; the direction flag is not used.
                    score = lineCountScore * -1 + base;
                    return score;
                }

                default:
                }
            }

            return score;
        }
    };

    /**
     * ブックマークとタグの組み合わせを作成する
     */
    public List<BookmarkTagPairEntry> buildBookmarkTags() {
        if (bookmarks == null) {
            return null;
        }

        List<BookmarkTagPairEntry> resultTags = new ArrayList<BookmarkTagPairEntry>();
        for (BookmarkTags element : bookmarks) {
            // Passes no temporary items, so the result reflects only the committed selections and
            // exclusions.
            Set<Long> allTagIds = collectTagIds(element, null);

            for (Long allTag : allTagIds) {
                BookmarkTagPairEntry tagPair = new BookmarkTagPairEntry();
                // タグと該当ブックマークの組み合わせを作成
                tagPair.setBookmarkId(element.serverBookmarkId);
                tagPair.setTagId(allTag);

                // The name is looked up by server id in allTags; tagText stays null when the tag
                // is not found there.
                String tagName = null;
                if (allTags != null) {
                    for (TagEntry tag : allTags) {
                        if (tag.serverId.longValue() == allTag.longValue()) {
                            tagName = tag.text;
                            break;
                        }
                    }
                }
                tagPair.tagText = tagName;
                resultTags.add(tagPair);
            }

        }

        return resultTags;
    }

    /**
     * ブックマークIDの配列を取得
     */
    public Long[] getServerBookmarkIds() {

        if (bookmarks == null) {
            return null;
        }

        // Ids come out in the same order as the bookmarks array.
        List<Long> boomarkIds = new ArrayList<Long>();

        for (BookmarkTags ids : bookmarks) {
            boomarkIds.add(ids.serverBookmarkId);
        }

        return boomarkIds.toArray(new Long[boomarkIds.size()]);
    }

    /**
     * TagTextItemリストの再構築
     */
    public final void rebuildTagItems() {
        // A new list replaces the old one instead of clearing it, so a list obtained before this
        // call keeps its contents.
        this.tagItems = new ArrayList<TagTextItem>();

        // Widths are cached app-wide by text and text size, so the same tag at the same size is
        // measured only once.
        LruCache<Pair<String, Integer>, Float> floatCache = App.getInstance().floatCache;

        String filter = null;
        if (filterText != null) {
            // 全角空白を半角空白に置換
            filter = filterText.toString().replaceAll("　{1}", " ");
        }

        for (TagEntry t : allTags) {
            TagTextItem pair = new TagTextItem(t);
            // Priority starts as the stored bookmark count for the tag, or 0 if it has none;
            // selected and excluded tags override it below.
            Integer count = tagCounts.get(pair.sourceId);
            if (count != null) {
                pair.priority = count;
            } else {
                pair.priority = 0;
            }

            // タグ絞込み処理
            if (filter != null && filter.length() > 0) {
                // Full-width spaces are normalized in both the filter and the name, then a
                // case-sensitive substring test decides; an empty filter shows every tag.
                String sourceName = pair.text.replaceAll("　{1}", " ");
                if (!sourceName.contains(filter)) {
                    continue;
                }
            }

            Float w = null;
            Pair<String, Integer> key = new Pair<String, Integer>(pair.text, textSize);
            float cached = -1.0f;
            if ((w = floatCache.get(key)) != null) {
                cached = w;
            } else {
                cached = textPaint.measureText(pair.text);
                floatCache.put(key, cached);
            }

            // タグ一個分の幅を計算
            if (tagWidth <= 0) {
                // Sum of the drawable padding, twice the left padding, the icon size and twice the
                // text margin; it stays cached once it is above 0.
                tagWidth = context.getResources().getDimensionPixelSize(
                        R.dimen.tag_flow_list_bookmark_tag_item_text_drawablePadding)
                        * 1
                        + context.getResources().getDimensionPixelSize(
                                R.dimen.tag_flow_list_taglist_tag_item_leftPadding_with_boundary)
                        * 2
                        + context.getResources().getDimensionPixelSize(R.dimen.tag_flow_list_tag_item_iconsize)
                        + context.getResources().getDimensionPixelSize(R.dimen.tag_flow_list_tag_item_text_marginLeft)
                        * 2;
            }
            // Row width is the measured text width plus the fixed part; height is set to 0 here.
            pair.width = cached + tagWidth;
            pair.height = 0;

            // リストに追加
            this.tagItems.add(pair);
        }

        if (tagItems.size() > 0) {
            // 選択状態ならそのタイプにマークしておく
            for (TagTextItem item : tagItems) {
                // A selected item takes the stored priority, then an excluded item is forced to 0,
                // so exclusion wins if a tag is in both maps.
                for (TagTextItem i : selectedTags.values()) {
                    if (item.sourceId == i.sourceId) {
                        item.priority = i.priority;
                    }
                }

                for (TagTextItem i : excludedTags.values()) {
                    if (item.sourceId == i.sourceId) {
                        item.priority = 0;
                    }
                }
            }

            // Sorting puts checked tags first, then orders by sortOrder.
            Collections.sort(tagItems, tagComparator);
        }
    }

    /**
     * Assigned in the constructor before rebuildTagItems runs, because rebuildTagItems uses it as
     * part of the width cache key.
     */
    public final int textSize;

    /**
     * Source ids of all excluded tags in HashMap order; an empty array when nothing is excluded.
     */
    public Long[] getExcludedTagIds() {
        if (excludedTags == null) {
            return null;
        }

        List<Long> removeIds = new ArrayList<Long>();

        for (TagTextItem pair : excludedTags.values()) {
            removeIds.add(pair.sourceId);
        }

        return removeIds.toArray(new Long[removeIds.size()]);
    }

    /**
     * The pairs seed tagCounts; bookmarkFields, when given, override those counts and set
     * bookmarkCount. Example: fields with tags {3, 5} and {3} give tag 3 a count of 2 and tag 5 a
     * count of 1 with bookmarkCount 2, so tag 3 shows fully checked and tag 5 partly checked.
     */
    public TagListAdapter(Context context, List<BookmarkTagPairEntry> bookmarks, BookmarkTags[] bookmarkFields) {
        super();

        this.context = context;

        // ブックマークとタグの組み合わせをもとに初期化
        if (bookmarks != null) {
            this.bookmarkTags = bookmarks;
            // Tag-Bookmarkの組み合わせからユニークなタグIDを取り出しカウントを算出
            for (BookmarkTagPairEntry e : bookmarks) {
                Long id = e.getTagId();
                // Counts how many pairs name each tag id; ConcurrentHashMap rejects a null key, so
                // every pair needs a tag id.
                Integer count = tagCounts.get(id);

                if (count != null) {
                    count += 1;
                    tagCounts.put(id, count);
                } else {
                    tagCounts.put(id, 1);
                }
            }
        } else {
            this.bookmarkTags = new ArrayList<BookmarkTagPairEntry>();
        }

        if (bookmarkFields != null && bookmarkFields.length > 0) {
            this.bookmarks = bookmarkFields;
            bookmarkCount = bookmarkFields.length;
            // BookmarkTagsの情報をもとに初期化
            Map<Long, Integer> countsMap = new HashMap<Long, Integer>();

            // ブックマークごとのタグをカウント
            for (BookmarkTags e : bookmarkFields) {
                if (e.serverTagIds != null) {
                    for (Long id : e.serverTagIds) {

                        if (countsMap.get(id) != null) {
                            int count = countsMap.get(id);
                            count += 1;
                            countsMap.put(id, count);
                        } else {
                            countsMap.put(id, 1);
                        }
                    }
                }
            }

            // タグのカウントと並び順に反映
            for (Long tagId : countsMap.keySet()) {
                // Replaces any pair-based count for the same tag id; tags that appear only in the
                // pairs keep their pair count.
                tagCounts.put(tagId, countsMap.get(tagId));
                tagIdOrder.add(tagId);
            }

        } else {
            this.bookmarks = null;
            // Without bookmarks, a tag named by exactly one pair has count 1, which equals
            // bookmarkCount, so it shows fully checked.
            bookmarkCount = 1;
        }

        // デフォルトのソート順番
        this.sortOrder = new SortOrder().addSortKey(SortOrder.SortKey.Dictionary, true);

        // allTags and textSize must both be set before the rebuild below, which iterates allTags
        // and uses textSize in the width cache key. With no tags loaded yet, the list starts
        // empty.
        allTags = new ArrayList<TagEntry>();

        textPaint.setTypeface(Typeface.DEFAULT);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.bookmark_tag_boundary_item_textsize);
        textPaint.setTextSize(textSize);

        rebuildTagItems();
    }

    /**
     * Copies each listed item's priority onto the equal displayed item, so the drawn state matches
     * after a click.
     */
    public static void syncTagCounts(TagListAdapter adapter, List<TagTextItem> tempPairList) {
        // 表示中のアイテムに選択状態を反映
        for (TagTextItem tmpPair : tempPairList) {
            if (adapter.tagItems.contains(tmpPair)) {
                int index = adapter.tagItems.lastIndexOf(tmpPair);
                adapter.tagItems.get(index).priority = tmpPair.priority;
            }
        }
    }

}
