/*
 * Enumerates where a bookmark was added from, each constant carrying a lowercase code string.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

import app.bookmark.register.model.AppType;

import java.util.Locale;

/**
 * ブックマークの追加元
 *
 */
public enum AddBookmarkFrom {
    APP_ADD("app_add"),
    APP("app"),
    APP_BOOKMARKLET("app_bookmarklet");

    public String code;

    AddBookmarkFrom(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Looks up an AppType, not this enum: v is lowercased with the Japanese locale and matched
     * against each elt.value. Null input or no match returns null.
     */
    public static AppType getType(String v) {
        if (v == null) {
            return null;
        }
        for (final AppType elt : AppType.values()) {
            if (elt.value.equals(v.toLowerCase(Locale.JAPANESE))) {
                return elt;
            }
        }
        return null;
    }
}
