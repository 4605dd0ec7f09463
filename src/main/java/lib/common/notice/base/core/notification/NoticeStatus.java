package lib.common.notice.base.core.notification;

import android.app.Activity;

/**
 * State of the notice screen, kept by NoticeNotificationActivity: whether it is in front, and the
 * activity while it exists.
 */
public final class NoticeStatus {

    /**
     * volatile, so a write on one thread is seen by reads on other threads without locking.
     */
    public static volatile boolean visible = false;

    public static volatile Activity currentActivity = null;
}
