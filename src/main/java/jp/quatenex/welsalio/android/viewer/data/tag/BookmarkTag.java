/*
 * Holds one user-saved tag as public fields read through plain getters, with dates as
 * java.util.Date and the sort position as a double. newPostEntry builds an instance for posting
 * that carries only the tag name; every other field stays at its Java default (0, 0.0, false or
 * null). toString reports only tagId and tagName.
 */
package jp.quatenex.welsalio.android.viewer.data.tag;

import java.util.Date;

/**
 * ユーザ保存タグデータモデル。
 */
public class BookmarkTag {

    public int bookmarkCount;

    public Date created;

    public Date historyOrder;

    public double sortOrder;

    public long tagId;

    public String tagName;

    public boolean textEditable;

    public Date updated;

    public String userHash;

    /**
     * ブックマーク数を返す。
     *
     * @return ブックマーク数
     */
    public int getBookmarkCount() {
        return bookmarkCount;
    }

    /**
     * 作成日時を返す。
     *
     * @return 作成日時
     */
    public Date getCreated() {
        return created;
    }

    /**
     * タグを使用した順序を返す。
     *
     * @return タグ利用順序
     */
    public Date getHistoryOrder() {
        return historyOrder;
    }

    /**
     * タグに設定されたソート順序
     *
     * @return タグソート順序
     */
    public double getSortOrder() {
        return sortOrder;
    }

    /**
     * タグIDを返す。
     *
     * @return タグID
     */
    public long getTagId() {
        return tagId;
    }

    /**
     * タグ名
     *
     * @return タグ名
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * 編集可否を返す。
     *
     * @return 編集可否
     */
    public boolean getTextEditable() {
        return textEditable;
    }

    /**
     * 更新日時を返す。
     *
     * @return 更新日時
     */
    public Date getUpdated() {
        return updated;
    }

    /**
     * ユーザハッシュを返す。
     *
     * @return ユーザハッシュ
     */
    public String getUserHash() {
        return userHash;
    }

    /**
     * タグ投稿に用いる。
     *
     * @param tagName タグ名
     * @return BookmarkTag
     */
    public static BookmarkTag newPostEntry(String tagName) {
        // For example newPostEntry("news") gives tagId 0, bookmarkCount 0, textEditable false and
        // null dates, so those fields hold no stored values until something assigns them.
        BookmarkTag tagEntry = new BookmarkTag();
        tagEntry.tagName = tagName;
        return tagEntry;
    }

    @Override
    public String toString() {
        // The output looks like BookmarkTag:tagId=5,tagName=news, and a null tag name prints as
        // the text null.
        StringBuilder sb = new StringBuilder(BookmarkTag.class.getSimpleName());
        sb.append(":tagId=" + getTagId());
        sb.append(",tagName=" + getTagName());
        return sb.toString();
    }
}
