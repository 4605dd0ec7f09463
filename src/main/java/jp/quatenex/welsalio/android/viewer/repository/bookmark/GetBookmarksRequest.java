package jp.quatenex.welsalio.android.viewer.repository.bookmark;

/**
 * Pass -32768 for lastBookmarkId, endBookmarkId, offset or limit to leave that parameter out of
 * the query. tagId and itemOnly are always sent. A null bookmarkType is omitted.
 */
public class GetBookmarksRequest {
    /** タグID */
    public long mTagId;
    /** 取得対象ブックマークタイプ */
    public String mBookmarkType;
    /** 最後に受け取ったブックマークID */
    public long mLastBookmarkId;
    /** ブックマークIDの終端値 */
    public long mEndBookmarkId;
    /** オフセット値 */
    public int mOffset;
    /** 件数 */
    public int mLimit;
    /** ブックマークのみ返す */
    public boolean mItemOnly;

    /**
     * コンストラクタ
     *
     * @param tagId タグID
     * @param bookmarkType 取得対象ブックマークタイプ
     * @param lastBookmarkId 最後に受け取ったブックマークID
     * @param endBookmarkId ブックマークIDの終端値
     * @param offset オフセット値
     * @param limit 件数
     * @param itemOnly ブックマークのみ返す
     */
    public GetBookmarksRequest(long tagId, String bookmarkType, long lastBookmarkId, long endBookmarkId, int offset, int limit, boolean itemOnly) {
        // Values are stored without any range checks. A value of -32768 is only treated as unset
        // when the query is built.
        mTagId = tagId;
        mBookmarkType = bookmarkType;
        mLastBookmarkId = lastBookmarkId;
        mEndBookmarkId = endBookmarkId;
        mOffset = offset;
        mLimit = limit;
        mItemOnly = itemOnly;
    }

    /**
     * タグIDを返す。
     *
     * @return
     */
    public long getTagId() {
        return mTagId;
    }

    /**
     * ブックマークタイプを返す。
     *
     * @return
     */
    public String getBookmarkType() {
        return mBookmarkType;
    }

    /**
     * 最後に受け取ったブックマークIDを返す。
     *
     * @return
     */
    public long getLastBookmarkId() {
        return mLastBookmarkId;
    }

    /**
     * ブックマークIDの終端値を返す。
     *
     * @return
     */
    public long getEndBookmarkId() {
        return mEndBookmarkId;
    }

    /**
     * オフセット値を返す。
     *
     * @return
     */
    public int getOffset() {
        return mOffset;
    }

    /**
     * 件数を返す。
     *
     * @return
     */
    public int getLimit() {
        return mLimit;
    }

    /**
     * ブックマークのみ返すフラグを返す。
     *
     * @return
     */
    public boolean getItemOnly() {
        return mItemOnly;
    }
}
