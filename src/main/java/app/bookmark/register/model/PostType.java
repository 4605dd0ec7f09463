package app.bookmark.register.model;

/**
 * ポスト種別
 */
public enum PostType {
    /** リンク */
    LINK("LINK"),

    /** 画像 */
    IMAGE("PHOTO"),

    /** 動画 */
    VIDEO("VIDEO"),

    /** 引用（ フォーム ） */
    QUOTE("QUOTE"),

    /** ツイート */
    TWEET("TWEET"),

    /** テキスト */
    TEXT("TEXT");

    /** 値 */
    public String value;

    /**
     * コンストラクタ
     *
     * @param value 値
     */
    private PostType(String value) {
        // This string is the sent value, which can differ from the constant name: IMAGE maps to
        // "PHOTO".
        this.value = value;
    }

}
