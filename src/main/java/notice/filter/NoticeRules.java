/*
 * Decides which notifications may be shown. filterNoticeList first applies an optional
 * NoticeFilterCondition (ShowingOptionFilter or ImmediatelyFilter) to each entry. It then checks
 * status, time window, repeat interval, version targets and the startup-only rule, and returns the
 * survivors in a new list. isValidNotification is a looser check of status, close time and version
 * only. The interval check reads per-notice records from NotificationDbHelper, and
 * markNoticeChecked writes to the same helper, so marking a notice can change later filter
 * results.
 */
package notice.filter;

import android.content.Context;

import app.bookmark.util.BookmarkUtils;
import app.bookmark.util.DeviceInfo;
import app.net.Logger;
import app.notice.NoticeConfig;
import app.notification.db.NotificationDbHelper;
import app.notification.model.Notification;
import app.notification.model.NotificationStatus;
import app.notification.model.NotificationTarget;
import app.notification.model.NotificationType;
import app.notification.model.TargetType;
import app.util.StringUtils;
import notice.manager.NoticeManager;
import line.notice.LineNoticeConfig;

import java.util.ArrayList;
import java.util.List;

public class NoticeRules {
	public static Logger logger = new Logger("LAN-NotificationUtil");

	public interface NoticeFilterCondition {
		public boolean accept(Notification noticeData);
	}
	
	/**
	 * Rejects null, any status but OPENED, a close time already passed (the open time is ignored
	 * here), and version targets checked in lenient mode; anything else passes.
	 */
	public static boolean isValidNotification(Notification notice) {
		if(notice == null) {
			logger.debug("isValidNotification notice is filtered by null.");
			return false;
		}
		
		boolean isOpened = (notice.getStatus() == NotificationStatus.OPENED);
		if(!isOpened) {
			logger.debug(StringUtils.newBuilder("isValidNotification filtered by status.")
					.append(describeNotice(notice))
					.append(" status:").append(notice.getStatus()).toString());
			return false;
		}
		
		if(!isWithinTimeRange(notice.openTime, notice.closeTime, RuleType.UNDER_CLOSE)) {
			logger.debug(StringUtils.newBuilder("isValidNotification filtered by close timestamp.")
					.append(describeNotice(notice))
					.append(" open:").append(notice.openTime)
					.append(" close:").append(notice.closeTime).toString());
			return false;
		}
		
		if(!isVersionMatched(notice, false)){
			logger.debug(StringUtils.newBuilder("isValidNotification filtered by version.:").append(describeNotice(notice)).toString());
			return false;
		}
		
		return true;
	}

	/**
	 * Starts with a space so it can be appended straight after a log message, e.g. " id:5 type:X
	 * title:Y".
	 */
	public static String describeNotice(Notification noticeData) {
		return StringUtils.newBuilder(" id:").append(noticeData.notificationId)
				.append(" type:").append(noticeData.getType())
				.append(" title:").append(noticeData.title).toString();
	}
	
	/**
	 * Always returns a new list, which is empty for a null or empty input, and keeps the input
	 * order. Each entry must pass every check in turn, and the first failing check drops it and
	 * logs why.
	 */
	public static List<Notification> filterNoticeList(List<Notification> noticeDataList,
			NoticeFilterCondition filterCondition) {

		ArrayList<Notification> filteredList = new ArrayList<Notification>();

		if (noticeDataList != null && noticeDataList.size() > 0) {
			for (Notification noticeData : noticeDataList) {
				
				// The optional condition runs before the null check, so it is the first code to
				// see each entry.
				if(filterCondition != null && !filterCondition.accept(noticeData)) {
					continue;
				}
				
				boolean isValid = true;

				if (noticeData == null) {
					isValid = false;
					logger.debug("isAvailableShowing :  notice is filtered by null.");
				} else if(noticeData.getStatus() != NotificationStatus.OPENED) {
					isValid = false;
					logger.debug(StringUtils.newBuilder("isAvailableShowing filtered by opened status:").append(describeNotice(noticeData)).toString());
					
				} else if (!isWithinTimeRange(noticeData.openTime, noticeData.closeTime, RuleType.BETWEEN_OPEN_CLOSE)) {
					isValid = false;
					logger.debug(StringUtils.newBuilder("isAvailableShowing filtered by date.").append(describeNotice(noticeData)).toString());
					
				}else{

					// Only reached for an OPENED notice whose open time has come and whose close
					// time has not passed.
					long noticeId = noticeData.notificationId;

					// Interval 끝났는가?
					boolean isValidInterval = isValidInterval(noticeId, noticeData.repeat, noticeData.interval);
					if (!isValidInterval) {
						isValid = false;
						logger.debug(StringUtils.newBuilder("isAvailableShowing filtered by Interval.").append(describeNotice(noticeData)).toString());
					}else if(!isVersionMatched(noticeData, true)) {
						isValid = false;
						logger.debug(StringUtils.newBuilder("isAvailableShowing filtered by version.").append(describeNotice(noticeData)).toString());
					}else if(!noticeData.immediately && !(noticeData.startupOnly ^ !NoticeConfig.popupEnabled)) {
						//startupOnly 처리
						isValid = false;
						// Reached when the notice is not immediate and startupOnly equals
						// !popupEnabled. With popupEnabled true, startupOnly true is kept and
						// startupOnly false is dropped; with popupEnabled false, the reverse
						// holds.
						logger.debug(StringUtils.newBuilder("isAvailableShowing filtered by startup only.").append(describeNotice(noticeData)).toString());
					}
				}

				if (isValid) {
					logger.debug(StringUtils.newBuilder("filterNoticeList add").append(describeNotice(noticeData)).toString());
					filteredList.add(noticeData);
				}
			}
		}

		return filteredList;
	}
	
	/**
	 * Only maintenance notices can be whitelisted, and then only if the "white_list" preference is
	 * true; it defaults to false.
	 */
	public static boolean isWhiteListed(Notification noticeData) {
		if (noticeData.getType() == NotificationType.maintenance)
			return util.StringUtils.getPrefs().getBoolean("white_list", false);
		return false;
	}
	
	/**
	 * UNDER_CLOSE checks only the close time; BETWEEN_OPEN_CLOSE also requires the open time to
	 * have been reached.
	 */
	public static enum RuleType {
		UNDER_CLOSE,
		BETWEEN_OPEN_CLOSE,
	}
	
	/**
	 * "Now" is the device clock shifted by getServerTimestamp() minus the stored
	 * "notice_local_timestamp" preference. Both rule types fail once now is past the close time,
	 * and equality still passes: with close 1000, now 1000 passes and now 1001 fails.
	 */
	public static boolean isWithinTimeRange(long openTimestamp, long closeTimestamp, RuleType type) {
		long localTimestamp = NoticeManager.getServerTimestamp() - util.StringUtils.getLongPref("notice_local_timestamp", 0);
		long nowTimestamp = localTimestamp + System.currentTimeMillis();
		if (nowTimestamp > closeTimestamp) {
			logger.debug("filtered by close timestamp!!");
			return false;
		}

		// only BETWEEN_OPEN_CLOSE also requires the open time to have passed
		return type != RuleType.BETWEEN_OPEN_CLOSE || nowTimestamp >= openTimestamp;
	}
	
	/**
	 * A null target list, and each null target, counts as a match; any single failing target
	 * rejects the notice. appVer targets compare the app version, and every other type compares
	 * the platform version.
	 */
	public static boolean isVersionMatched(Notification notice, boolean isStrict) {
		List<NotificationTarget> targets = notice.targets;
		
		if(targets == null) {
			return true;
		}
		
		for(NotificationTarget target : targets) {
			boolean matched = true;
			if(target == null) {
				continue;
			}
			
			String deviceVersion;
			
			if(target.getType() == TargetType.appVer) {
				deviceVersion = DeviceInfo.getAppVersion();
			}else{
				deviceVersion = DeviceInfo.getPlatformVersion();
			}
			String targetVersion = target.value;
			
			// Only the sign of the result is used: a positive result fails "le", and also fails
			// "eq" in lenient mode, where "eq" behaves like "le".
			int compareResult = BookmarkUtils.compareVersions(deviceVersion, targetVersion, 3);
			if(target.condition.equalsIgnoreCase("le")) {
				if(compareResult > 0) {
					matched = false;
					logger.debug(StringUtils.newBuilder("filtered by ").append(target.getType()).append(" version! ").append(deviceVersion).append(" le ").append(targetVersion).toString());
				}
			}else if(target.condition.equalsIgnoreCase("eq")) {
				if(isStrict) {
					if(compareResult != 0) {
						matched = false;
						logger.debug(StringUtils.newBuilder("filtered by ").append(target.getType()).append(" version! ").append(deviceVersion).append(" eq ").append(targetVersion).toString());
					}
				}else if(compareResult > 0) {
					matched = false;
					logger.debug(StringUtils.newBuilder("filtered by ").append(target.getType()).append(" version! ").append(deviceVersion).append(" eq ").append(targetVersion).toString());
				}}
			else if(target.condition.equalsIgnoreCase("ge")){
				if(isStrict && compareResult < 0) {
					matched = false;
					logger.debug(StringUtils.newBuilder("filtered by ").append(target.getType()).append(" version! ").append(deviceVersion).append(" ge ").append(targetVersion).toString());
				}
			}
			
			if(!matched){
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Non-repeating notices always pass. A repeating notice needs a stored record: a readTimestamp
	 * of 0 passes, and otherwise it passes once repeatInterval hours have elapsed since that time.
	 */
	public static boolean isValidInterval(long noticeId, boolean isRepeat, long repeatInterval) {
		// * 1. Interval 정보가 없다면 true 표시
		// 2. 기존 측정 정보가 없다면 true 표시
		// * 3. 측정한 시간이 설정된  Interval 보다 지났다면 true 표시
		boolean valid = true;

		if(isRepeat) {
			NotificationDbHelper helper = new NotificationDbHelper(LineNoticeConfig.requireContext());
			NotificationDbHelper.PrefRecord rec = helper.selectPref(noticeId);
			
			if(rec != null) {
				long last = rec.readTimestamp;
				// gapForHour is a long, so repeatInterval * gapForHour is computed in long
				// arithmetic. For example, an interval of 24 with a last read at T becomes valid
				// from T + 86,400,000 ms.
				long gapForHour = 1000 * 60 * 60;

				if(last != 0 && (System.currentTimeMillis() < (last + repeatInterval * gapForHour))){
					valid = false;
				}
			}else{
				logger.debug("isValidInterval : not exist DB!, notification id -> " + noticeId);
				// A repeating notice with no record is treated as not yet due.
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * With supportInterval, the notice's record is stored with the current time through
	 * upsertPref; otherwise the notice's data is deleted from the helper.
	 */
	public static void markNoticeChecked(long noticeId, boolean supportInterval) {
		Context context = LineNoticeConfig.requireContext();
		NotificationDbHelper helper = new NotificationDbHelper(context);
		if(supportInterval) {
			helper.upsertPref(noticeId, null, System.currentTimeMillis());
			
		}else{
			helper.deleteNotification(noticeId);
			logger.debug("delete db data. noticeId -> " + noticeId);
		}
	}

	/**
	 * A null type list accepts every notice; otherwise only notices whose type is in the list
	 * pass.
	 */
	public static class ShowingOptionFilter implements NoticeFilterCondition {
		public List<NotificationType> types = null;

		public ShowingOptionFilter(List<NotificationType> types) {
			this.types = types;
		}

		public boolean accept(Notification noticeData) {
			if(types == null) {
				return true;
			}
			
			boolean contains = types.contains(noticeData.getType());

			if(contains) {
				return true;
			}
			
			logger.debug(StringUtils.newBuilder("filtered by ShowingOptionFilter. id:").append(noticeData.notificationId)
					.append(" type:").append(noticeData.getType())
					.append(" title:").append(noticeData.title).toString());
			
			return false;
		}
	}
	
	/**
	 * Accepts immediate notices of any type, plus maintenance and forceupdate notices even when
	 * they are not immediate.
	 */
	public static class ImmediatelyFilter implements NoticeFilterCondition {
		public boolean accept(Notification noticeData) {
			NotificationType type = noticeData.getType();
			if(noticeData.immediately) {
				return true;
			}
			else if(!(type == NotificationType.maintenance || type == NotificationType.forceupdate)) {
				logger.debug(StringUtils.newBuilder("filtered by ImmediatelyFilter. id:").append(noticeData.notificationId)
						.append(" type:").append(noticeData.getType())
						.append(" title:").append(noticeData.title).toString());
				
				return false;
			}
			
			return true;
		}
	}

}
