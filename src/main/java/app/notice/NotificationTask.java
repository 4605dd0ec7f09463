/*
 * Runs one notice fetch in the background and delivers the result to the caller and to the notice
 * screen. The constructor fixes the request type, whether to call the server, the type registry
 * used for filtering and an optional callback. doInBackground either rebuilds the notice set from
 * the local database and preferences or downloads it from the server and stores it. In both cases
 * it merges and filters the notices through NoticeManager. onPostExecute then passes the result to
 * the callback, publishes the filtered list in NoticeManager and, when that list is non-empty, may
 * open the notice activity.
 */
package app.notice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.board.model.BoardList;
import app.json.codec.HomeDataConverter;
import app.json.codec.JsonCodec;
import app.net.CustomAsyncTask;
import app.net.Logger;
import app.notice.info.model.AppInfoData;
import app.notification.model.Notification;
import app.notification.model.NotificationResult;
import app.notification.model.UnifiedNotices;
import app.notification.model.UnifiedNoticesData;
import lan.notice.model.NoticeCallbackResult;
import lan.notice.model.NoticeErrorDto;
import lan.notice.model.NoticeException;
import lan.notice.model.NoticeTypeRegistry;
import notice.manager.NoticeManager;
import notice.manager.NoticeRequest;
import line.notice.NoticeCallback;
import line.notice.LineNoticeConfig;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationTask extends CustomAsyncTask {
    public static Logger LOG = new Logger("LAN-NotificationTask");
    /**
     * Decides which filter filterNotices applies (POLLING uses the immediate filter) and which
     * post-execute steps run: SHOW and GET reach the callback, and SHOW and POLLING publish the
     * notices.
     */
    public NoticeScheduler.PollRequestType noticeType;
    /**
     * True downloads from the server; false only reads what is already stored locally.
     */
    public boolean fromServer;
    /**
     * May be null; onPostExecute then only logs and skips it.
     */
    public NoticeCallback<UnifiedNotices> callback;
    /**
     * Its types list builds the showing-option filter for requests other than POLLING.
     */
    public NoticeTypeRegistry config;

    public NotificationTask(NoticeScheduler.PollRequestType noticeType, boolean fromServer, NoticeTypeRegistry config, NoticeCallback<UnifiedNotices> callback) {
        this.noticeType = noticeType;
        this.fromServer = fromServer;
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * @return showNotice 할 수 있는경우 true 리턴
     */
    public final boolean showNoticeIfForeground() {
        //현재 포어그라운드 상태인지 체크
        ActivityManager am = (ActivityManager) LineNoticeConfig.requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        // First check: among up to 100 running tasks, one must have an activity of this package on
        // top. Below Android P such a task also needs a running activity; from P on, the package
        // match alone is enough.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
        boolean isRunningMainTask = false;
        final String currentClsPkg = LineNoticeConfig.requireContext().getPackageName();
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (info.topActivity.getPackageName().equals(currentClsPkg) &&
                (info.numRunning > 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                isRunningMainTask = true;
                break;
            }
        }
        if (!isRunningMainTask) { return false;}

        // Second check: a process whose name starts with the package name, which also matches its
        // named sub-processes, must have foreground importance. A null process list fails the
        // check.
        ActivityManager actManager = (ActivityManager) LineNoticeConfig.requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = actManager.getRunningAppProcesses();
        boolean isHostProcess = false;
        String packageName = LineNoticeConfig.requireContext().getPackageName();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                if (runningProcess.processName.startsWith(packageName)) {
                    if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isHostProcess = true;
                        break;
                    }
                }
            }
        }
        if (!isHostProcess) {return false;}

        // NoticeScheduler.started is a static flag but the lock is this task instance, so two
        // tasks can still both pass the check at once. While the flag is set (until the notice
        // screen is destroyed), later calls return true without opening the activity again.
        synchronized (this) {
            if (NoticeScheduler.started) { return true;}
            NoticeScheduler.started = true;
            Intent intent = new Intent(LineNoticeConfig.requireContext(), NoticeConfig.noticeActivity);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a plain
            // context and not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LineNoticeConfig.requireContext().startActivity(intent);
        }
        // Returns true both when the activity was just started and when an earlier call had
        // already started it.
        return true;
    }

    @Override
    public Object doInBackground(Object[] params) {
        LOG.debug("NotificationTask remoteCall:" + fromServer + " type:" + noticeType.name());
        try {
            // requireContext is called only to test that a context is configured. If it throws,
            // the task returns an ILLEGAL_PARAMETER error result and touches neither the database
            // nor the network.
            LineNoticeConfig.requireContext();
        } catch (Exception e) {
            LOG.warn("NotificationTask context is null");
            final NoticeException noticeException = new NoticeException(NoticeException.ErrorCode.ILLEGAL_PARAMETER, "context is null");
            return new NoticeCallbackResult<>(noticeException);
        }
        if (!fromServer) {
            List<Notification> notices = new ArrayList<>();

            // With an empty input and revision 0, mergeToDb writes nothing and leaves the saved
            // revision alone. It only reads back the stored notices and deletes those that are no
            // longer valid.
            List<Notification> mergeList = NoticeManager.mergeToDb(notices, 0L);
            LOG.debug("mergedList count : " + mergeList.size());
            final BoardList bnCounts = StringUtils.loadDocumentCount("notice", false);
            final AppInfoData appInfoData = StringUtils.loadAppInfo(false);
            StringUtils.checkNewDocumentCounts(null, bnCounts, false);
            // These preferences are written by earlier server fetches (white_list in this class,
            // the timestamp and revision through NoticeManager). Before the first successful fetch
            // they read as false and 0.
            final boolean whiteList = StringUtils.getPrefs().getBoolean("white_list", false);
            final long timestamp = StringUtils.getLongPref("notice_server_timestamp", 0L);
            final long lastRevision = StringUtils.getLongPref("notice_last_revision", 0L);

            List<Notification> filteredList = NoticeManager.filterNotices(mergeList, config, noticeType);
            LOG.debug("filteredList count : " + filteredList.size());

            NotificationResult result = new NotificationResult();
            result.internal = whiteList;
            result.timestamp = timestamp;
            result.lastRevision = lastRevision;
            result.count = filteredList.size();
            result.notifications = filteredList;

            // Each of the three parts is filled on its own: a missing part gets its own NO_DATA
            // error while the other parts are still delivered.
            UnifiedNotices data = new UnifiedNotices();
            if (result.notifications != null) {
                data.notifications = result;
            } else {
                data.notificationError = new NoticeException(NoticeException.ErrorCode.NO_DATA, "notice empty");
            }
            if (bnCounts != null) {
                data.newCount = bnCounts;
            } else {
                data.newCountError = new NoticeException(NoticeException.ErrorCode.NO_DATA, "newCount empty");
            }
            if (appInfoData != null) {
                data.appInfo = appInfoData;
            } else {
                data.appInfoError = new NoticeException(NoticeException.ErrorCode.NO_DATA, "appInfo empty");
            }
            return new NoticeCallbackResult<>(data);
        } else {
            final UnifiedNotices data = new UnifiedNotices();
            NoticeRequest<UnifiedNoticesData> request = new NoticeRequest<>();
            request.parser = new JsonCodec<>(new HomeDataConverter());
            request.category = "notice";
            // With categories null, NoticeRequest sends only the single-category parameters and
            // leaves out the combined category-and-timestamp one.
            request.categories = null;

            // For example, an appId of "abc" gives "/v1/abc/android", which is appended to the
            // configured server URL.
            String api = String.format("/v1/%s/android", LineNoticeConfig.appId);
            NoticeCallbackResult<UnifiedNoticesData> res = request.getData(StringUtils.getLanServerUrl() + api);
            // A failed request is passed on with the request's own error, and the stored notices,
            // counts and app info stay unchanged.
            if (res.hasData()) {
                UnifiedNoticesData resData = res.data;
                NotificationResult notificationResult = resData.notifications;
                BoardList bnCounts = resData.newCount;
                AppInfoData appInfoData = resData.appInfo;

                if (notificationResult != null) {
                    LOG.debug("server notificationList count : " + notificationResult.count);
                    // The local path reads back the server timestamp and white_list flag saved
                    // here. The local timestamp records when this fetch happened.
                    NoticeManager.setServerTimestamp(notificationResult.timestamp);
                    NoticeManager.setLocalTimestamp(System.currentTimeMillis());
                    boolean whiteList = notificationResult.internal;

                    final SharedPreferences.Editor editor = StringUtils.getPrefs().edit();
                    editor.putBoolean("white_list", whiteList);
                    editor.commit();

                    // Passing the server's lastRevision lets mergeToDb save it, but only when it
                    // is non-zero and no upsert failed.
                    List<Notification> mergeList = NoticeManager.mergeToDb(notificationResult.notifications, notificationResult.lastRevision);
                    LOG.debug("mergedList count : " + mergeList.size());

                    List<Notification> filteredList = NoticeManager.filterNotices(mergeList, config, noticeType);
                    LOG.debug("filteredList count : " + filteredList.size());

                    // The server's object is reused with its list replaced by the filtered one, so
                    // count matches what the caller receives, not what the server sent.
                    notificationResult.notifications = filteredList;
                    notificationResult.count = filteredList.size();
                    data.notifications = notificationResult;
                } else {
                    NoticeErrorDto error = resData.notificationError;
                    // The server may omit notificationError when notifications is missing.
                    if (error != null) {
                        // A server-reported error becomes SERVER_ERROR with code and message
                        // joined by a space; for example, code 500 and message "fail" give "500
                        // fail".
                        data.notificationError = new NoticeException(NoticeException.ErrorCode.SERVER_ERROR, error.errorCode + " " + error.errorMessage);
                    } else {
                        data.notificationError = new NoticeException(NoticeException.ErrorCode.NO_DATA, "notice empty");
                    }
                }

                if (bnCounts != null) {
                    StringUtils.putIntPref("new_document_count_notice", bnCounts.count);
                    StringUtils.putLongPref("new_count_timestamp_notice", System.currentTimeMillis());
                    // Per-board entries are stored under keys built from the item name. Null
                    // items, items with an empty name and items with a negative rank are skipped,
                    // and all saved entries share one timestamp taken before the loop.
                    ArrayList<BoardList.BoardItem> items =  bnCounts.items;
                    if (items != null) {
                        long cTime = System.currentTimeMillis();
                        for (int i = 0; i < items.size(); i++) {
                            BoardList.BoardItem item = items.get(i);
                            if (item != null) {
                                if (!StringUtils.isNullOrEmpty(item.name)) {
                                    if (item.rank >= 0) {
                                        String name = item.name;
                                        StringUtils.putIntPref("lg_new_document_count_" + name, item.rank);
                                        StringUtils.putLongPref("lg_new_count_timestamp_" + name, cTime);
                                    }
                                }
                            }
                        }
                    }
                    data.newCount = bnCounts;
                    LOG.debug("BoardNewCount " + bnCounts);
                } else {
                    // Without server counts, the stored counts are used instead. Only when none
                    // are stored does newCount get a NO_DATA error.
                    BoardList boardNewCount = StringUtils.loadDocumentCount("notice", false);
                    if (boardNewCount != null) {
                        StringUtils.checkNewDocumentCounts(null, boardNewCount, false);
                        data.newCount = boardNewCount;
                    } else {
                        data.newCountError = new NoticeException(NoticeException.ErrorCode.NO_DATA);
                    }
                    LOG.debug("BoardNewCount local data " + boardNewCount);
                }

                if (appInfoData != null) {
                    StringUtils.saveAppInfo(appInfoData);
                    data.appInfo = appInfoData;
                    LOG.debug("AppInfo " + appInfoData);
                } else {
                    // App info follows the same fallback: the server copy is saved and used, else
                    // the stored copy, else a NO_DATA error.
                    final AppInfoData local = StringUtils.loadAppInfo(false);
                    if (local != null) {
                        data.appInfo = local;
                    } else {
                        data.appInfoError = new NoticeException(NoticeException.ErrorCode.NO_DATA);
                    }
                    LOG.debug("AppInfo local data " + local);
                }

                return new NoticeCallbackResult<>(data);
            } else {
                return new NoticeCallbackResult<UnifiedNotices>(res.error);
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // The cast holds because doInBackground returns a NoticeCallbackResult on every path.
        NoticeCallbackResult<UnifiedNotices> noticeCallbackResult = (NoticeCallbackResult<UnifiedNotices>) result;
        // popupEnabled is cleared after every task, whatever the outcome.
        NoticeConfig.popupEnabled = false;
        if (noticeCallbackResult.hasData()) {
            // A fetch that returns data starts downloads for stored banners whose images are not
            // cached yet.
            NoticeManager.checkBannerImages();
        }
        if (noticeType == NoticeScheduler.PollRequestType.SHOW || noticeType == NoticeScheduler.PollRequestType.GET) {
            if (callback != null) {
                // Exceptions from the callback are caught and logged, so publishing the notices
                // and the superclass step below still run.
                try {
                    callback.onResult(noticeCallbackResult.hasData(), noticeCallbackResult);
                } catch (Exception e) {
                    LOG.error("NotificationTask callback exception", e);
                }
            } else {
                LOG.debug("callback null");
            }
        }
        if (noticeType == NoticeScheduler.PollRequestType.SHOW || noticeType == NoticeScheduler.PollRequestType.POLLING) {
            if (noticeCallbackResult.hasData()) {
                UnifiedNotices data = noticeCallbackResult.data;
                if (data != null) {
                    if (data.notifications != null) {
                        List<Notification> notifications = data.notifications.notifications;
                        // The published list replaces the previous one even when it is empty, so
                        // an empty fetch clears the notices shown before.
                        NoticeManager.setNotices(notifications);
                        if (notifications != null && notifications.size() > 0) {
                            showNoticeIfForeground();
                        }
                    }
                }

                LineNoticeConfig.getAppLinkListener();
            }
        }
        super.onPostExecute(noticeCallbackResult);
    }
}
