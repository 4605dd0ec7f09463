/*
 * Wraps a stored BookmarkEntry with extra state: a local change type, its tag pairs, and
 * whitelisted labels parsed from the entry's officialInfoJson. The constructor fills defaults,
 * then calls setBookmark, which does the parsing. The getters read through to the entry, with
 * fallbacks for an unknown type code and a missing server id.
 */
package jp.quatenex.welsalio.android.viewer.data.bookmark;

import app.bookmark.util.BookmarkUtils;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.lp.model.BookmarkLpItem;
import app.bookmark.db.entry.BookmarkEntry;
import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkItem {

    public static enum BookmarkHistoryType {
        /** ローカルに変更なし */
        NONE,
        /** ローカルでの変更あり */
        UPDATE,
        /** ローカルでの新規追加 */
        ADD,
        /** ローカルでの削除 */
        DELETE,
        /** 削除済み */
        DELETED,
    }

	public BookmarkEntry mBookmark;
	public BookmarkHistoryType mHistoryType;
	public List<BookmarkTagPairEntry> mTags;
    /** ホワイトリストに登録されたラベルのみの一覧 */
    public List<BookmarkLpItem> mWhitelistLabels;

    public BookmarkItem(BookmarkEntry bookmark) {
        // The lists are created before setBookmark so they are non-null even when the JSON is
        // empty or fails to parse.
        mHistoryType = BookmarkHistoryType.NONE;
        mTags = new ArrayList<BookmarkTagPairEntry>();
        mWhitelistLabels = new ArrayList<BookmarkLpItem>();
        setBookmark(bookmark);
    }

    /**
     * bookmark must be non-null, since officialInfoJson is read at once. Empty json, a missing
     * "label" key or malformed JSON leaves mWhitelistLabels as it was. The list is replaced only
     * after the whole array has been read.
     */
    public void setBookmark(BookmarkEntry bookmark) {
        mBookmark = bookmark;

        String json = mBookmark.officialInfoJson;
        if (BookmarkUtils.isNotEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.getJSONArray("label");
                List<BookmarkLpItem> items = new ArrayList<BookmarkLpItem>();
                for (int i = 0; i < array.length(); i++) {
                    // A single element that throws JSONException is dropped while the rest are
                    // kept, so three labels with one bad entry yield two.
                    try {
                        JSONObject object = array.getJSONObject(i);
                        items.add(BookmarkLpItem.fromJson(object));
                    } catch (JSONException e) {
                        // skip
                    }
                }
                mWhitelistLabels = items;
            } catch (JSONException e) {
                e.toString();
            }
        }
    }

    public BookmarkEntry getBookmark() {
        return mBookmark;
    }

    public BookmarkHistoryType getHistoryType() {
        return mHistoryType;
    }

    public List<BookmarkTagPairEntry> getTagPairs() {
        return mTags;
    }

    public List<BookmarkLpItem> getWhitelistLabels() {
        return mWhitelistLabels;
    }

    public ListItemType getType() {
        ListItemType type;
        try {
            // An IllegalArgumentException from fromId, as for an unrecognized typeCode, falls back
            // to TEXT instead of propagating.
            type = ListItemType.fromId(mBookmark.typeCode);
        } catch (IllegalArgumentException e) {
            type = ListItemType.TEXT;
        }
        return type;
    }

    public long getServerId() {
        Long serverId = mBookmark.serverId;
        if (serverId == null)  {
            // A null serverId is reported as Long.MIN_VALUE, so callers compare against that value
            // instead of null.
            return Long.MIN_VALUE;
        }
        return serverId.longValue();
    }

    public String getTitle() {
        return mBookmark.title;
    }

    public String getImageUrl() {
    	return mBookmark.thumbnailUrl;
    }

    public void setHistoryType(BookmarkHistoryType historyType) {
        mHistoryType = historyType;
    }

    public void setTagPairs(List<BookmarkTagPairEntry> tagPairs) {
        // Replaces null with a new empty list, so getTagPairs stays non-null after this setter.
        mTags = tagPairs == null ? new ArrayList<BookmarkTagPairEntry>() : tagPairs;
    }

    @Override
    public String toString() {
        return StringUtils.builderOf("BookmarkItem [mBookmark=").append(mBookmark).append(", mHistoryType=").append(mHistoryType).append(", mTags=").append(mTags).append(", mWhitelistLabels=").append(mWhitelistLabels).append("]").toString();
    }

}
