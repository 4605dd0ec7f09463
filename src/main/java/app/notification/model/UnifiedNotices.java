/*
 * Bundles three results: the notifications, the app info and a new-count board list. Each sits
 * beside its own NoticeException field, so every part can carry a value or an error of its own.
 * toString prints all six fields on one line for logging.
 */
package app.notification.model;

import app.board.model.BoardList;
import app.notice.info.model.AppInfoData;
import app.util.StringUtils;
import lan.notice.model.NoticeException;

public class UnifiedNotices {
    public NotificationResult notifications;
    public NoticeException notificationError;
    public AppInfoData appInfo;
    public NoticeException appInfoError;

    public BoardList newCount;
    public NoticeException newCountError;

    public UnifiedNotices() { }

    @Override
    public String toString() {
        StringBuilder builder = StringUtils.builderOf("UnifiedNotices [");
        builder.append("notifications=").append(notifications).append(", ");
        builder.append("notificationError=").append(notificationError).append(", ");
        builder.append("appInfo=").append(appInfo).append(", ");
        builder.append("appInfoError=").append(appInfoError).append(", ");
        builder.append("newCount=").append(newCount).append(", ");
        builder.append("newCountError=").append(newCountError).append("]");
        return builder.toString();
    }
}
