/*
 * Orders Notification objects by notificationId, highest first: ids 3 and 7 sort as 7 then 3, and
 * equal ids compare as 0.
 */
package notice.filter;

import app.notification.model.Notification;

import java.util.Comparator;

public class NoticeOrderComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		Notification noticeData1 = (Notification) arg0;
		Notification noticeData2 = (Notification) arg1;
		long id1 = noticeData1.notificationId;
		long id2 = noticeData2.notificationId;

		if(id1 < id2) {
			return 1;
		}
		else if(id1 > id2) {
			return -1;
		}
		else{
			return 0;
		}
	}
}
