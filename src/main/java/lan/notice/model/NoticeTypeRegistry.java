/*
 * Collects the notification types whose notices are fetched for display.
 */
package lan.notice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要获取显示通知的通知类型的注册Class
 *
 */
public class NoticeTypeRegistry {
	public List<app.notification.model.NotificationType> types = null;

	/**
	 * Creates the list on the first call and appends update, system, forceupdate, maintenance and
	 * page; each later call appends them again, so two calls yield ten entries.
	 */
	public void loadTypes() {
		if (types == null) {
			types = new ArrayList<app.notification.model.NotificationType>();
		}
		types.add(app.notification.model.NotificationType.update);
		types.add(app.notification.model.NotificationType.system);
		types.add(app.notification.model.NotificationType.forceupdate);
		types.add(app.notification.model.NotificationType.maintenance);
		types.add(app.notification.model.NotificationType.page);
	}

}
