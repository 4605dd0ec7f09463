package jp.quatenex.welsalio.android.viewer.data.top;

/**
 * Plain data holder for one top-page entry; the fields are public, so the setters are not the only
 * way to change them.
 */
public class TopItem {

    /** カテゴリID */
    public long categoryId;

    /** ミッションID */
    public long missionId;

    /** サムネイルURL */
    public String thumbnailUrl;

    /** 表題 */
    public String title;

    /** 累計閲覧数 */
    public int totalViewCount;

    /** リンク */
    public String url;

    /** ユーザーニックネーム */
    public String userNick;

    /**
     * カテゴリID
     *
     * @return カテゴリID
     */
    public long getCategoryId() {
        return categoryId;
    }

    /**
     * ミッションID
     *
     * @return ミッションID
     */
    public long getMissionId() {
        return missionId;
    }

    /**
     * サムネイルURL
     *
     * @return サムネイルURL
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * 表題
     *
     * @return 表題
     */
    public String getTitle() {
        return title;
    }

    /**
     * 累計閲覧数
     *
     * @return 累計閲覧数
     */
    public int getTotalViewCount() {
        return totalViewCount;
    }

    /**
     * リンク
     *
     * @return リンク
     */
    public String getUrl() {
        return url;
    }

    /**
     * ユーザーニックネーム
     *
     * @return ユーザーニックネーム
     */
    public String getUserNick() {
        return userNick;
    }

    /**
     * サムネイルURLが存在するか否か
     *
     * @return サムネイルURLが存在する場合true　存在しない場合false
     */
    public boolean hasThumbnailUrl() {
        // Only null counts as missing here; an empty string still returns true, unlike
        // VisitPageHistory, which also treats an empty string as missing.
        return thumbnailUrl != null;
    }

    /**
     * カテゴリIDを設定する
     *
     * @param categoryId カテゴリID
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * ミッションIDを設定する
     *
     * @param missionId missionId
     */
    public void setMissionId(long missionId) {
        this.missionId = missionId;
    }

    /**
     * サムネイルURLを設定する
     *
     * @param thumbnailUrl サムネイルURL
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * 表題を設定する
     *
     * @param title 表題
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 累計閲覧数を設定する
     *
     * @param totalViewCount 累計閲覧数
     */
    public void setTotalViewCount(int totalViewCount) {
        this.totalViewCount = totalViewCount;
    }

    /**
     * リンクを設定する
     *
     * @param url リンク
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * ユーザーニックネームを設定する
     *
     * @param userNick ユーザーニックネーム
     */
    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    /**
     * Fields are joined in a fixed order after the class name, for example
     * "TopItem:categoryId=1,missionId=2,...,url=..."; a null string field prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(TopItem.class.getSimpleName());
        sb.append(":categoryId=" + getCategoryId());
        sb.append(",missionId=" + getMissionId());
        sb.append(",thumbnailUrl=" + getThumbnailUrl());
        sb.append(",title=" + getTitle());
        sb.append(",userNick=" + getUserNick());
        sb.append(",totalViewCount=" + getTotalViewCount());
        sb.append(",url=" + getUrl());
        return sb.toString();
    }
}
