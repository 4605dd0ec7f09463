/*
 * Holds static notice settings shared across threads: the activity class used for notices, on/off
 * flags, display type and polling interval in minutes.
 */
package app.notice;

import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;

public class NoticeConfig {
    public static Class<?> noticeActivity = NoticeNotificationActivity.class;

    public static volatile boolean popupEnabled = true;
    public static volatile boolean enabled;
    public static volatile int displayType = -1;

    public static long intervalMinutes = 10L;
}
