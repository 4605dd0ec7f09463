/*
 * Saves and reads login strings (access token, token type and guest ids) in one private
 * SharedPreferences file held in static fields. The constructor must run before any save or token
 * read, because it opens that file. Each PrefKey pairs a preference key with a value type, and
 * picks the matching typed put or get by comparing canonical type names.
 */
package net.ellazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TokenStore {

    public static SharedPreferences preferences;
    public static Context context;

    public enum PrefKey {
        ALVALIO_ACCESS_TOKEN("ACCESS_TOKEN", String.class), // 접근 토큰 키
        TOKEN_TYPE("TOKEN_TYPE", String.class),           // 토큰타입
        GUEST_IDNO("GUEST_IDNO", String.class),           // 게스트 계정 관련
        GUEST_ID("GUEST_ID", String.class);

        public String key;
        public String type;

        @SuppressWarnings("rawtypes")
        PrefKey(String key, Class type) {
            this.key = key;
            // Each type is kept as a canonical name such as "java.lang.String". All four constants
            // use String, so only the string branches in save and load run.
            this.type = type.getCanonicalName();
        }

        public boolean save(Object value) {
            SharedPreferences.Editor prefEditor;
            boolean saved = false;
            SharedPreferences pref = TokenStore.preferences;

            // 최대 3회 까지 저장 시도
            for (int i = 0; !saved && i < 3; i++) {
                if (i > 0) {
                    // 반복시 50ms 의 delay 를 가짐
                    try {
                        Thread.sleep(50); } catch (Exception e) { e.printStackTrace(); }
                }

                // If preferences is still null, the loop makes all three attempts, sleeping 100 ms
                // in total, and returns false.
                if (pref != null && (prefEditor = pref.edit()) != null) {
                    try {
                        // The value must match the boxed type, or the cast throws and that attempt
                        // counts as failed. For a type outside the four branches, an empty edit is
                        // still committed.
                        if (type.equals(int.class.getCanonicalName())) {
                            prefEditor.putInt(key, (Integer) value);
                        } else if (type.equals(long.class.getCanonicalName())) {
                            prefEditor.putLong(key, (Long) value);
                        } else if (type.equals(String.class.getCanonicalName())) {
                            prefEditor.putString(key, (String) value);
                        } else if (type.equals(boolean.class.getCanonicalName())) {
                            prefEditor.putBoolean(key, (Boolean) value);
                        }

                        // commit 시에는 저장 결과를 동기화하여 반환 받음
                        saved = prefEditor.commit();
                    } catch (Exception e) {
                        // Exceptions are swallowed here. The message is fetched but never logged,
                        // and the loop simply retries.
                        if (AlvaLioConfig.DEBUG) {
                            e.getMessage();
                        }
                    }
                }
            }

            return saved;
        }

        /**
         * 데이터 불러오기
         */
        public final Object load(SharedPreferences pref) {
            // A missing key yields the default: 0, 0L, "" or true. The result is null for an
            // unmatched type, and a null pref throws inside the try, so that case also returns
            // null.
            Object value = null;
            try {
                if (type.equals(int.class.getCanonicalName())) {
                    value = pref.getInt(key, 0);
                } else if (type.equals(long.class.getCanonicalName())) {
                    value = pref.getLong(key, 0L);
                } else if (type.equals(String.class.getCanonicalName())) {
                    value = pref.getString(key, "");
                } else if (type.equals(boolean.class.getCanonicalName())) {
                    value = pref.getBoolean(key, true);
                }
            } catch (Exception e) {
            	if (AlvaLioConfig.DEBUG) {
            	}
            }

            return value;
        }
    }

    /**
     * The file is opened only on the first call with a non-null context. Later instances replace
     * the static context but reuse the same preferences.
     */
    public TokenStore(Context aContext) {
        context = aContext;
        if (context != null && preferences == null) {
            preferences = context.getSharedPreferences("AlvaLioPreferenceData", Context.MODE_PRIVATE);
        }
    }

    //게스트 계정 tid e.g.
    public boolean saveGuestIdNo(String id_no) {
        return PrefKey.GUEST_IDNO.save(id_no);
    }

    //게스트 계정 id e.g.
    public boolean saveGuestId(String id) {
        return PrefKey.GUEST_ID.save(id);
    }

    public String getAccessToken() {
        Object value;
        try {
            value = PrefKey.ALVALIO_ACCESS_TOKEN.load(preferences);
        } catch (Exception e) {
            if (AlvaLioConfig.DEBUG) {
                e.getMessage();
            }
            value = null;
        }
        // A missing token loads as "", so both absent and empty tokens are returned as null.
        String accessToken = (String) value;
        return TextUtils.isEmpty(accessToken) ? null : accessToken;
    }

    public boolean saveAccessToken(String new_value) {
        return PrefKey.ALVALIO_ACCESS_TOKEN.save(new_value);
    }
}
