/*
 * Keeps notices in a local database and preferences and turns them into the ordered list the
 * notice screen shows. mergeToDb upserts server notices by id, prunes invalid records and returns
 * every stored notice. filterNotices then applies a type filter, keeps a single update notice,
 * orders the rest and deletes the discarded updates from the database. getBannerNoticesFromDb and
 * checkBannerImages read stored banners, pick an image URL for the screen density and start
 * downloads for images not yet cached. Most methods synchronize on the class, and the last
 * published list is held in a static field.
 */
package notice.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.json.codec.JsonConverter;
import app.json.codec.MessageConverter;
import app.net.Logger;
import app.notice.ImageDownloadTask;
import app.notice.NoticeScheduler;
import notice.filter.NoticeOrderComparator;
import notice.filter.NoticeRules;
import app.notification.db.NotificationDbHelper;
import app.notification.model.Notification;
import app.notification.model.NotificationType;
import lan.notice.model.NoticeTypeRegistry;
import line.notice.LineNoticeConfig;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class NoticeManager {
    public static Logger LOG = new Logger("LAN-NDManager");
    /**
     * Starts as an empty list; setNotices replaces it as a whole and does not modify it in place.
     */
    public static List<Notification> notices = new ArrayList<>();

    public synchronized static void setLocalTimestamp(long timestamp) {
        StringUtils.putLongPref("notice_local_timestamp", timestamp);
    }

    public synchronized static void setNotices(List<Notification> notices) {
        NoticeManager.notices = notices;
    }

    public synchronized static List<Notification> getNotices() {
        return NoticeManager.notices;
    }

    public synchronized static void setLastRevision(long revision) {
        StringUtils.putLongPref("notice_last_revision", revision);
    }

    public static long getLastRevision() {
        // Reads as 0 before any revision is saved; NoticeRequest sends this value as the local
        // revision.
        return StringUtils.getLongPref("notice_last_revision", 0L);
    }

    public synchronized static void setServerTimestamp(long timestamp) {
        StringUtils.putLongPref("notice_server_timestamp", timestamp);
    }

    public static long getServerTimestamp() {
        return StringUtils.getLongPref("notice_server_timestamp", 0L);
    }

    /**
     * 노티데이터 clear
     */
    public static void clearAll() {
        NotificationDbHelper db = new NotificationDbHelper(LineNoticeConfig.requireContext());
        // Empties the notice tables, then clears every preference in the shared preference file,
        // including the saved revision, timestamps and white_list flag. The next fetch therefore
        // starts from revision 0.
        db.resetTables();
        boolean cacheEnabled = LineNoticeConfig.cacheEnabled;
        final SharedPreferences.Editor editor = StringUtils.getPrefs().edit();
        editor.clear();
        editor.commit();
    }

    public synchronized static List<Notification> getBannerNoticesFromDb(boolean isRotatingImages) {
        NotificationDbHelper db = new NotificationDbHelper(LineNoticeConfig.requireContext());
        JsonConverter jsonConverter = new MessageConverter();
        ArrayList<Notification> results = new ArrayList<>();
        ArrayList<NotificationDbHelper.PrefRecord> prefRecords = db.selectAllPrefs();
        LOG.debug("getBannerNotificationListInDB");
        // Records with empty or undecodable JSON are skipped and left in the database. Only
        // banner2 and bannerlg notices pass, and those that fail the validity rules are deleted.
        for (NotificationDbHelper.PrefRecord item : prefRecords) {
            try {
                Notification data = null;
                String jsonData = item.jsonData;
                if (!StringUtils.isNullOrEmpty(jsonData)) {
                    data = (Notification) jsonConverter.fromJson(jsonData);
                }
                if (data == null ) {
                    continue;
                }
                if (data.getType() != NotificationType.banner2) {
                    if (data.getType() != NotificationType.bannerlg) {
                        continue;
                    }
                }

                if (NoticeRules.isValidNotification(data)) {
                    // The notice is added before its URL and image are set below. The same object
                    // is changed, so the returned list sees those changes.
                    results.add(data);
                } else {
                    db.deleteNotification(item.notiId);
                    continue;
                }
                if (isRotatingImages) {
                    Context context = LineNoticeConfig.requireContext();
                    // Uses the image entry keyed by the exact device density in dpi, else the
                    // closest key. Example: a device at 420 with keys "320" and "480" has
                    // distances 100 and 60, so 480 is chosen.
                    int deviceDpi = context.getResources().getDisplayMetrics().densityDpi;
                    String contentUrl = data.contentUrl;
                    if (data.dpi != null && data.dpi.size() > 0) {
                        HashMap<String, String> dpi = data.dpi;
                        String dpiUrl = dpi.get(String.valueOf(deviceDpi));
                        if (dpiUrl != null) {
                            contentUrl = dpiUrl;
                        } else {
                            // 일치하는 dpi가 없으면 가장 가까운 dpi의 이미지를 사용
                            Set<String> dpiKeys = dpi.keySet();
                            // tmpDi at 0 means no candidate yet. On equal distances the first key
                            // met wins, and the order of HashMap keys is not fixed.
                            int tmpDi = 0;
                            int tmpD = 0;
                            for (String key : dpiKeys) {
                                int curDpi = Integer.parseInt(key);
                                if (tmpDi == 0) {
                                    tmpD = Math.abs(curDpi - deviceDpi);
                                    tmpDi = curDpi;
                                } else if (tmpD > Math.abs(curDpi - deviceDpi)) {
                                    tmpD = Math.abs(curDpi - deviceDpi);
                                    tmpDi = curDpi;
                                }
                            }
                            dpiUrl = dpi.get(String.valueOf(tmpDi));
                            contentUrl = dpiUrl;
                        }
                        data.contentUrl = contentUrl;
                    }
                    // The cached image is looked up by the chosen URL, so a banner whose density
                    // choice changes needs a new download.
                    byte[] image = db.selectImage(contentUrl);
                    if (image != null) {
                        data.imageData = image;
                        LOG.debug("bannerImg exist id : " + data.notificationId + data.title);
                    } else {
                        LOG.debug("bannerImg null id : " + data.notificationId + " " + data.title);
                    }
                }
            } catch (JSONException e) {
                LOG.error("NoticePrefData json", e);
            }
        }
        return results;
    }

    public synchronized static void checkBannerImages() {
        LOG.debug("checkBannerImage");
        for (Notification item : getBannerNoticesFromDb(true)) {
            byte[] image = item.imageData;
            if (image == null) {
                // Each missing image gets its own task, run in parallel and given the chosen URL
                // and the notice id.
                ImageDownloadTask task = new ImageDownloadTask(item.contentUrl, item.notificationId);
                task.executeParallel(new Void[0]);
            } else {
                LOG.debug("checkBannerImage image exist " + item.contentUrl);
            }
        }
    }

    /**
     * API로 받아온 NotificationList를 NotificationDB에 id 기준으로 insert or update함
     *
     * @param ndList         api로 받은 NotificationList
     * @param serverRevision 저장할 rv, 0이면 저장하지 않음
     * @return 이전값과 합쳐진 NotificationList
     */
    public synchronized static List<Notification> mergeToDb(List<Notification> ndList, long serverRevision) {
        NotificationDbHelper db = new NotificationDbHelper(LineNoticeConfig.requireContext());
        JsonConverter jsonConverter = new MessageConverter();
        List<Notification> tmpList = new ArrayList<>();
        boolean insertRet = true;
        // Valid notices are upserted by id as JSON, with 0 as the third value; invalid ones are
        // deleted by id. A failed upsert stops the loop, so later notices are neither stored nor
        // deleted.
        for (Notification newNItem : ndList) {
            if (NoticeRules.isValidNotification(newNItem)) {
                tmpList.add(newNItem);
                try {
                    String jsonData = null;
                    if (newNItem != null) {
                        jsonData = jsonConverter.toJson(newNItem).toString();
                    }
                    insertRet = db.upsertPref(newNItem.notificationId, jsonData, 0L);
                    if (insertRet) {
                        continue;
                    }
                    LOG.warn("mergeToNotificationListInDB insertRet:" + insertRet);
                    break;
                } catch (JSONException e) {
                    LOG.error("mergeToNotificationListInDB id:" + newNItem.notificationId, e);
                    // This continue also skips the delete below, so a notice that fails to encode
                    // is neither stored nor deleted, yet it is still in tmpList.
                    continue;
                }
            }
            db.deleteNotification(newNItem.notificationId);
        }

        ArrayList<Notification> results = new ArrayList<>();
        ArrayList<NotificationDbHelper.PrefRecord> prefRecords = db.selectAllPrefs();
        LOG.debug("notification db size : " + prefRecords.size());
        // Returns every decodable stored record, not only this call's input. A record stays if its
        // id arrived in this batch or it still passes the validity rules; otherwise it is deleted.
        for (NotificationDbHelper.PrefRecord item : prefRecords) {
            try {
                String jsonData = item.jsonData;
                Notification data = null;
                if (!StringUtils.isNullOrEmpty(jsonData)) {
                    data = (Notification) jsonConverter.fromJson(jsonData);
                }
                if (data != null) {
                    long id = data.notificationId;
                    boolean isExist = false;
                    for (Notification tmpItem : tmpList) {
                        long tmpId = tmpItem.notificationId;
                        if (tmpId == id) {
                            isExist = true;
                            break;
                        }
                    }
                    if ((isExist) || (NoticeRules.isValidNotification(data))) {
                        results.add(data);
                    } else {
                        db.deleteNotification(item.notiId);
                    }
                } else {
                    LOG.warn("db data to notiData error JsonData : " + item.jsonData);
                }
            } catch (JSONException e) {
                LOG.error("NoticePrefData json", e);
            }
        }
        // insertRet is false only after a failed upsert, so a partial merge keeps the old revision
        // and the next request sends that older value.
        if ((serverRevision != 0) && (insertRet)) {
            LOG.warn("NoticePrefData saveLocalRvAtPreference data");
            NoticeManager.setLastRevision(serverRevision);
        }
        return results;
    }

    public synchronized static List<Notification> filterNotices(List<Notification> ndList, NoticeTypeRegistry config, NoticeScheduler.PollRequestType noticeType) {
        //ID가 클수록 최신데이터로 보고 시간 대신 ID로 비교함
        List<NotificationType> types = config.types;
        NoticeRules.NoticeFilterCondition typeFilter = null;
        if (types != null) {
            typeFilter = new NoticeRules.ShowingOptionFilter(config.types);
        }

        // POLLING always uses the immediate filter. Other types use the showing-option filter
        // built from the registry, or null when the registry lists no types.
        List<Notification> filterNList = NoticeRules.filterNoticeList(ndList, (noticeType == NoticeScheduler.PollRequestType.POLLING) ? new NoticeRules.ImmediatelyFilter() : typeFilter);

        List<Notification> resultsByMaintenance = new ArrayList<>();
        List<Notification> resultsByOutOfList = new ArrayList<>();
        ArrayList<Notification> tmpFopu = new ArrayList<>();
        ArrayList<Notification> tmpResult = new ArrayList<>();
        Notification lcn = null;
        // Sorts each notice into a bucket: pages, maintenance, update or other; banner types are
        // left out of the result.
        for (Notification fni : filterNList) {
            if (fni.getType() == NotificationType.page) {
                tmpFopu.add(fni);
            } else if ((fni.getType() == NotificationType.banner) || (fni.getType() == NotificationType.banner2) || (fni.getType() == NotificationType.bannerlg)) {
                //nothing
            } else if ((fni.getType() == NotificationType.update) || (fni.getType() == NotificationType.forceupdate)) {
                // Only one update notice survives, in lcn. A forced update beats a plain one, and
                // between notices of the same kind the greater or equal id wins. Example: update
                // 5, then forceupdate 3, then update 9 keeps forceupdate 3 and moves updates 5 and
                // 9 to tmpResult.
                if (lcn != null) {
                    boolean isChange = false;
                    if (lcn.getType() == NotificationType.forceupdate) {
                        if (fni.getType() == NotificationType.forceupdate) {
                            isChange = (fni.notificationId >= lcn.notificationId);
                        }
                    } else {
                        if (fni.getType() == NotificationType.forceupdate) {
                            isChange = true;
                        } else {
                            isChange = (fni.notificationId >= lcn.notificationId);
                        }
                    }
                    if (isChange) {
                        tmpResult.add(lcn);
                    } else {
                        tmpResult.add(fni);
                        continue;
                    }
                }
                lcn = fni;
            } else if (fni.getType() == NotificationType.maintenance) {
                // Inserting at index 0 puts maintenance notices in reverse input order.
                resultsByMaintenance.add(0, fni);
            } else {
                resultsByOutOfList.add(fni);
            }
        }

        Collections.sort(resultsByOutOfList, new NoticeOrderComparator());
        Collections.sort(tmpFopu, new NoticeOrderComparator());

        // Example: with the maintenance bucket holding A then B, a forced update U gives U, A, B
        // and a plain update gives A, U, B.
        if (lcn != null) {
            //점검공지가 맨 앞에 있으면 강제 업데이트만 그 앞에 두고, 일반 업데이트는 점검공지 다음에 둔다
            if (resultsByMaintenance.size() > 0) {
                if (resultsByMaintenance.get(0).getType() == NotificationType.maintenance) {
                    if (lcn.getType() != NotificationType.forceupdate) {
                        resultsByMaintenance.add(1, lcn);
                    } else {
                        resultsByMaintenance.add(0, lcn);
                    }
                } else {
                    resultsByMaintenance.add(0, lcn);
                }
            } else {
                resultsByMaintenance.add(0, lcn);
            }
        }

        // Final order: the update and maintenance notices, then other notices in comparator order,
        // then pages in comparator order.
        if (resultsByOutOfList.size() > 0) {
            resultsByMaintenance.addAll(resultsByOutOfList);
        }

        if (tmpFopu.size() > 0) {
            resultsByMaintenance.addAll(tmpFopu);
        }

        //deleteFromDB
        NotificationDbHelper db = new NotificationDbHelper(LineNoticeConfig.requireContext());
        // Losing update notices are deleted from the database, so a later merge returns them only
        // if the server sends them again.
        for (int i=0; i<tmpResult.size(); i++) {
            long deleteNotiId = tmpResult.get(i).notificationId;
            db.deleteNotification(deleteNotiId);
        }

        return resultsByMaintenance;
    }
}
