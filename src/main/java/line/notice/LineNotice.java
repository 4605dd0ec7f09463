package line.notice;

import android.content.Context;
import android.text.TextUtils;

import app.notice.task.NoticeConfigLoader;
import app.notice.NoticeConfig;
import app.notice.NoticeScheduler;
import app.notice.NotificationTask;
import app.notification.model.UnifiedNotices;
import app.bookmark.util.DeviceInfo;
import app.net.Logger;
import lan.notice.model.NoticeTypeRegistry;
import lan.notice.task.NotificationStatTask;

/**
 * Main class of this module. This class provides interfaces to display, fetch notice of LINE
 *
 */
public final class LineNotice {
	 
	public static final Logger log = new Logger("LAN-LineNotice");

	/**
	 * Get notices.
	 * 
	 * @param loadData load data from network
	 * @param callback callback object to receive result
	 */
	public static void fetchNotices(boolean loadData, NoticeCallback<UnifiedNotices> callback) {
		// Each call builds and loads its own registry, so type changes show up on the next fetch.
		NoticeTypeRegistry noticeTypeRegistry = new NoticeTypeRegistry();
		noticeTypeRegistry.loadTypes();
		log.debug("getNotices");
		NoticeScheduler.PollRequestType type = NoticeScheduler.PollRequestType.GET;
		NotificationTask noticeTask = new NotificationTask(type, loadData, noticeTypeRegistry, callback);
		// Runs asynchronously; the result only arrives through the callback.
		noticeTask.executeParallel(new Void[0]);
	}

	/**
	 * Show notices.
	 * 
	 * @param loadData load data from network
	 * @param callback callback object to receive result
	 */
	public static void showNotices(boolean loadData, NoticeCallback<UnifiedNotices> callback) {
		NoticeTypeRegistry noticeTypeRegistry = new NoticeTypeRegistry();
		noticeTypeRegistry.loadTypes();
		log.debug("showNotices");
		// Same as fetchNotices except the poll type is SHOW.
		NoticeScheduler.PollRequestType type = NoticeScheduler.PollRequestType.SHOW;
		NotificationTask noticeTask = new NotificationTask(type, loadData, noticeTypeRegistry, callback);
		noticeTask.executeParallel(new Void[0]);
	}

	/**
	 * Initializes the module with the application context, configuration and device info.
	 * 
	 * @param application
	 */
	public static void init(Context application) {
		log.debug("LineNotice init");
		// The context must be set first because later config steps call requireContext.
		LineNoticeConfig.setAppContext(application);
		NoticeConfigLoader.loadProperties();
		DeviceInfo.loadAppVersion();
		DeviceInfo.loadPlatformVersion();
		DeviceInfo.loadDevice();
		DeviceInfo.platformName = "1.3.5";
		log.debug("LineNotice init end");
	}

	/**
	 * Start the automatic refresh of notification information
	 * 
	 * @param intervalMinutes interval in minutes, at least 1
	 */
	public static void startAutoRefresh(long intervalMinutes) {
		// Values of 1 or less, including zero and negatives, become 1 minute.
		if (intervalMinutes <= 1) {
			intervalMinutes = 1;
		}
		NoticeConfig.intervalMinutes = intervalMinutes;
		NoticeConfig.enabled = true;
		// Called both when starting and stopping so the scheduler picks up the new enabled flag.
		NoticeScheduler.ensureLoopRunning();
	}

	/**
	 * Disable the automatic refresh
	 */
	public static void stopAutoRefresh() {
		NoticeConfig.enabled = false;
		NoticeScheduler.ensureLoopRunning();
	}

	/**
	 * Send a log for a function
	 * 
	 * @param msg
	 * @param functionName
	 * @param callback
	 */
	public static void sendLog(String msg, String functionName, NoticeCallback<String> callback) {
		// With an empty msg or functionName the call returns early and the callback is never
		// invoked.
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(functionName)) {
			log.debug("sendLog para error!");
			return;
		}

		NotificationStatTask statTask = new NotificationStatTask(msg, functionName, callback);
		statTask.executeParallel(new Void[0]);
	}

}
