/*
 * Listener told of notices by timestamp and type; a second method also passes a key's JSON text.
 */
package line.notice;

import app.notification.model.NotificationType;

/**
 * Listener interface for status callbacks.
 */
public interface NoticeStatusListener {
	 
	public void onNotice(long ts, NotificationType type);
	 
	public void onNoticeWithKey(long ts, String json, NotificationType type);
}
