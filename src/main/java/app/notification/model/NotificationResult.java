/*
 * Groups a list of notices with a last revision number, a count, a timestamp and an internal flag,
 * and prints them for logs.
 */
package app.notification.model;

import app.util.StringUtils;

import java.util.List;

public class NotificationResult {
    public long lastRevision;
    public int count;
    public List<Notification> notifications;
    public long timestamp;
    public boolean internal;

    public NotificationResult() {
        this.lastRevision = 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringUtils.builderOf("NotificationResultModel [");
        builder.append("lastRv=").append(lastRevision);
        builder.append(", count=").append(count);
        // Prints the list through each Notification's toString, or prints null when there is no
        // list.
        builder.append(", notifications=").append(notifications);
        builder.append(", timestamp=").append(timestamp);
        builder.append(", internal=").append(internal);
        builder.append("]");
        return builder.toString();
    }
}
