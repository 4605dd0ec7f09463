/*
 * Maps status text to a constant regardless of case, giving UNDEFINED for null or unknown text.
 */
package app.notification.model;

import java.util.Locale;

public enum NotificationStatus {
    OPENED,
    CLOSED,
    SCHEDULED,
    NONE,
    PREOPEN,
    UNDEFINED;

    public static NotificationStatus parse(String status) {
        try {
            return NotificationStatus.valueOf(status.toUpperCase(Locale.getDefault()));
        } catch (Exception e) {
            return UNDEFINED;
        }
    }
}
