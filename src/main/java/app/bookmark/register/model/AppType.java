package app.bookmark.register.model;

import java.util.Locale;

/**
 * アプリ種別
 */
public enum AppType {
    /** アプリ追加画面 */
    APP_ADD("app_add"),

    /** アプリ画面 */
    APP("app"),

    /** ブックマークレット画面 */
    APP_BOOKMARKLET("app_bookmarklet");

    /** 値 */
    public String value;

    /**
     * 値で検索します。
     *
     * @param anAppType 値
     * @return アプリ種別
     */
    public static AppType fromValue(String anAppType) {
        if (anAppType != null) {
            for (AppType a : AppType.values()) {
                // The input is lowercased, so "APP" matches APP. Null or unknown input returns
                // null instead of throwing.
                if (a.value.equals(anAppType.toLowerCase(Locale.JAPANESE))) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * コンストラクタ
     *
     * @param value 値
     */
    private AppType(String value) {
        this.value = value;
    }

}
