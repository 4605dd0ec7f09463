/*
 * Carries one quoted entry: the quote text, the quoted title, an image URL, the source URLs for
 * several page variants and a nikkeiId, all held as public String fields. There are getters but no
 * setters, so values are assigned directly to the fields. toString includes only the text and the
 * image URL.
 */
package jp.quatenex.welsalio.android.viewer.data.whitelist;

public class WhiteListData {

    /** 画像URL */
    public String imageUrl;

    public String nikkeiId;

    /** 引用先タイトル */
    public String quoteTitle;

    /** 引用元URL */
    public String sourceUrl;

    /** スマートフォン用情報引用元URL */
    public String spSourceUrl;

    /** 引用文 */
    public String text;

    /** ケータイ用情報引用元URL */
    public String wapSourceUrl;

    /**
     * 画像URL
     *
     * @return 画像URL
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getNikkeiId() {
        return nikkeiId;
    }

    /**
     * 引用先タイトル
     *
     * @return 引用先タイトル
     */
    public String getQuoteTitle() {
        return quoteTitle;
    }

    /**
     * 引用元URL
     *
     * @return 引用元URL
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * スマートフォン用情報引用元URL
     *
     * @return スマートフォン用情報引用元URL
     */
    public String getSpSourceUrl() {
        return spSourceUrl;
    }

    /**
     * 引用文
     *
     * @return 引用文
     */
    public String getText() {
        return text;
    }

    /**
     * ケータイ用情報引用元URL
     *
     * @return ケータイ用情報引用元URL
     */
    public String getWapSourceUrl() {
        return wapSourceUrl;
    }

    @Override
    public String toString() {
        // For example, text "abc" with no image URL prints as
        // WhiteListData:text=abc,imageUrl=null.
        StringBuilder sb = new StringBuilder(WhiteListData.class.getSimpleName());
        sb.append(":text=" + getText());
        sb.append(",imageUrl=" + getImageUrl());
        return sb.toString();
    }
}
