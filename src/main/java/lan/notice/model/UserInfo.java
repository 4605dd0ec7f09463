/*
 * Immutable set of user identifiers and optional contact details, fixed at construction. toString
 * prints every field on its own line only when LineNoticeConfig.cacheEnabled is set. Otherwise it
 * falls back to Object's class-and-hash form, which contains none of the values.
 */
package lan.notice.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import line.notice.LineNoticeConfig;

public class UserInfo {
    public final String mid;
    public final String userHash;
    public final String udid;
    public final String phoneNumber;
    public final String email;

    @Override
    public String toString() {
        if (LineNoticeConfig.cacheEnabled) {
            return new StringBuilder()
                    .append("mid:").append(mid).append("\n")
                    .append("userHash:").append(userHash).append("\n")
                    .append("udid:").append(udid).append("\n")
                    .append("phoneNumber:").append(phoneNumber).append("\n")
                    .append("email:").append(email).append("\n")
                    .toString();
        } else {
            return super.toString();
        }
    }

    /**
     * mid, userHash and udid are annotated non-null and phoneNumber and email nullable; the
     * annotations are hints only, and nothing here checks them.
     */
    public UserInfo(@NonNull String mid, @NonNull String userHash, @NonNull String udid,
                    @Nullable String phoneNumber, @Nullable String email) {
        this.mid = mid;
        this.userHash = userHash;
        this.udid = udid;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }
}
