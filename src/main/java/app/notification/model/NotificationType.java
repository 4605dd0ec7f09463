/*
 * Maps type text to a constant after lower-casing it with the default locale, so "BANNER2" gives
 * banner2; null or unknown text gives undefined.
 */
package app.notification.model;

import java.util.Locale;

public enum NotificationType {
    update,
    system,
    forceupdate,
    maintenance,
    page,
    @Deprecated banner,
    banner2,
    bannerlg,
    undefined;

    public static NotificationType parse(String string) {
        try {
            return NotificationType.valueOf(string.toLowerCase(Locale.getDefault()));
        } catch (Exception e) {
            return undefined;
        }
    }
}
