/*
 * Has the same six-field layout as UnifiedNotices but holds each part's error as a NoticeErrorDto
 * instead of a NoticeException. Notifications, app info and the new-count board list each sit
 * beside their own error field, so each part can hold a value or an error of its own; toString
 * prints all six for logs.
 */
package app.notification.model;

import app.notice.info.model.AppInfoData;
import app.util.StringUtils;
import lan.notice.model.NoticeErrorDto;

import app.board.model.BoardList;

public class UnifiedNoticesData {
    public NotificationResult notifications;
    public NoticeErrorDto notificationError;
    public AppInfoData appInfo;
    public NoticeErrorDto appInfoError;

    public BoardList newCount;
    public NoticeErrorDto newCountError;

    public UnifiedNoticesData() { }

    @Override
    public String toString() {
        StringBuilder builder = StringUtils.builderOf("UnifiedNoticesData [");
        builder.append("notifications=").append(notifications).append(", ");
        builder.append("notificationError=").append(notificationError).append(", ");
        builder.append("appInfo=").append(appInfo).append(", ");
        builder.append("appInfoError=").append(appInfoError).append(", ");
        builder.append("newCount=").append(newCount).append(", ");
        builder.append("newCountError=").append(newCountError).append("]");
        return builder.toString();
    }
}
