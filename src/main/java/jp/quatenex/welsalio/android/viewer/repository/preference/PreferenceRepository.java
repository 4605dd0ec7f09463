/*
 * Reads and writes the app's settings and saved state in one private SharedPreferences file, each
 * value under a fixed key constant with its own typed getter and setter. Every setter opens its
 * own edit and calls commit(), which writes synchronously, so each value is stored before the
 * setter returns and no two keys are ever written together. Getters supply a default for absent
 * keys, and some defaults are sentinels such as Long.MIN_VALUE or Integer.MIN_VALUE. Push feedback
 * ids are kept as one separator-joined string: putPushFeedbackIds adds to it and trims it, and
 * isPushFeedbacked searches it.
 */
package jp.quatenex.welsalio.android.viewer.repository.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.StringUtils;

import jp.quatenex.welsalio.android.viewer.data.login.MyInfoResult;

public class PreferenceRepository {
    public static final String TAG = "PreferenceRepository";

    /**
     * Splits and joins the ids inside the KEY_GCM_FEEDBACK_PIDS string, so an id that itself
     * contains a comma would be read back as two entries.
     */
    public static final String GCM_FEEDBACK_SEPARATOR = ",";

    public static final String FILE_SHARED_PREFERENCES = "welsalio_pref";

    public static final String KEY_BOOKMARKLET_GUIDE_DISPLAY_FLAG = "bookmarklet.guid_display_flag";
    /**
     * Only a prefix: the real key has the widget id appended, as built in getWidgetTextColor and
     * setWidgetTextColor.
     */
    public static final String KEY_APPWIDGET_TEXT_COLOR_PREF = "appwidget.text.color.";
    public static final int VAL_APPWIDGET_TEXT_COLOR_BLACK = 0;
    /**
     * These are the two values stored per widget; white is also what getWidgetTextColor returns
     * for a widget that has no value yet.
     */
    public static final int VAL_APPWIDGET_TEXT_COLOR_WHITE = 1;
    public static final String KEY_HOME_IS_FIRST_TIME = "home.is_first_time";
    public static final String KEY_HOME_LAST_REFRESH_TIME = "home.last_refresh_time";
    public static final String KEY_WEB_BROWSER_IS_FIRST_TIME = "web_browser.is_first_time";

    public static final String KEY_BOOKMARK_MEDIA_TYPE = "bookmark.media_type";
    public static final String KEY_BOOKMARK_LAST_SYNC_TIMESTAMP = "bookmark.last_sync_timestamp";
    public static final String KEY_BOOKMARK_FETCH_FRESH_FROM_SCRATCH_DONE =
            "bookmark.fetch_fresh_from_scratch_done";
    public static final String KEY_BOOKMARK_TAG_TEXT = "bookmark.tag_text";
    public static final String KEY_BOOKMARK_BOOKMARK_DATA = "bookmark.bookmark_data";
    public static final String KEY_BOOKMARK_TUTORIAL_DISPLAY_FLAG = "bookmark.tutorial_display_flag";

    public static final String KEY_SHARE_STATE_FACEBOOK = "share.facebook_enable";
    public static final String KEY_SHARE_STATE_HATENA = "share.hatena_enable";
    public static final String KEY_SHARE_STATE_TWITTER = "share.twitter_enable";

    public static final String KEY_SETTING_VOLUME_ENABLE = "settings.volume.enable";
    public static final String KEY_SETTING_VOLUME_REVERSED = "settings.volume.reversed";

    public static final String KEY_GCM_REGSTRATION_ID = "gcm.registrationId";
    public static final String KEY_GCM_FEEDBACK_PIDS = "gcm.feedbackPids";
    public static final String KEY_GCM_SETTING_FLAG = "gcm.settingFlag";
    public static final String KEY_MYINFO_DEVICE_EMAIL = "myinfo.deviceEmail";
    public static final String KEY_MYINFO_EMAIL = "myinfo.email";
    public static final String KEY_MYINFO_MID = "myinfo.mid";
    public static final String KEY_MYINFO_NICKNAME = "myinfo.nickname";

    public static final String KEY_ENABLED = "enabled";

    public static final String KEY_APP_API_TOKEN = "app.api_token";
    public static final String KEY_APP_LAUNCHED = "app.launched";
    public static final String KEY_APP_RECENT_LAUNCH_VERSION = "app.recentLaunchVersion";
    public static final String KEY_APP_QUIT_FORCE = "app.quit_force";
    public static final String KEY_MAIN_CACHE_RESET_TIME = "main.cache_reset_time";

    public static final String KEY_SEARCH_QUERY_HISTORY = "search.query_history";
    public static final String KEY_TAG_LIST_SYNC_DATE = "tag.list_last_sync_date";

    public static final String KEY_MIGRATED_VISITTABLE_DONE = "migration.done_visit_table";

    public static final String KEY_FEED_START_TIMESTAMP = "feed.start_timestamp";

    /**
     * Public, so code outside this class can read or write the same keys without going through
     * these methods and their defaults.
     */
    public final SharedPreferences pref;

    public PreferenceRepository(Context context) {
        // MODE_PRIVATE keeps the file to this app; every accessor below shares this one instance.
        pref = context.getSharedPreferences(FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public long getHomeLastRefreshTime() {
        // Long.MIN_VALUE means nothing has been stored yet, and it compares as older than any real
        // time value.
        return pref.getLong(KEY_HOME_LAST_REFRESH_TIME, Long.MIN_VALUE);
    }

    public void setHomeLastRefreshTime(long time) {
        // commit() blocks the calling thread until the write finishes; its boolean result is
        // ignored here and in every other setter.
        pref.edit().putLong(KEY_HOME_LAST_REFRESH_TIME, time).commit();
    }

    public boolean getHomeIsFirstTime() {
        // Reads true until setHomeIsFirstTime(false) has been stored.
        return pref.getBoolean(KEY_HOME_IS_FIRST_TIME, true);
    }

    public void setHomeIsFirstTime(boolean isFirstTime) {
        pref.edit().putBoolean(KEY_HOME_IS_FIRST_TIME, isFirstTime).commit();
    }

    public boolean getWebBrowserIsFirstTime() {
        return pref.getBoolean(KEY_WEB_BROWSER_IS_FIRST_TIME, true);
    }

    public void setWebBrowserIsFirstTime(boolean isFirstTime) {
        pref.edit().putBoolean(KEY_WEB_BROWSER_IS_FIRST_TIME, isFirstTime).commit();
    }

    public void setSearchQueryHistory(String searchHistoryJson) {
        pref.edit().putString(KEY_SEARCH_QUERY_HISTORY, searchHistoryJson).commit();
    }

    public String getSearchQueryHistory() {
        // The history is stored as one opaque string, and null is returned when none has been
        // saved.
        return pref.getString(KEY_SEARCH_QUERY_HISTORY, null);
    }

    public void setTagListLastSyncDate(String date) {
        pref.edit().putString(KEY_TAG_LIST_SYNC_DATE, date).commit();
    }

    public String getTagListLastSyncDate() {
        // Returns an empty string rather than null when no date has been saved;
        // removeTagListLastSyncDate brings it back to that state.
        return pref.getString(KEY_TAG_LIST_SYNC_DATE, "");
    }

    public void removeTagListLastSyncDate() {
        pref.edit().remove(KEY_TAG_LIST_SYNC_DATE).commit();
    }

    public long getMainCacheResetTime() {
        return pref.getLong(KEY_MAIN_CACHE_RESET_TIME, 0);
    }

    public void setMainCacheResetTime(long time) {
        pref.edit().putLong(KEY_MAIN_CACHE_RESET_TIME, time).commit();
    }

    public boolean isMigratedVisitTable() {
        return pref.getBoolean(KEY_MIGRATED_VISITTABLE_DONE, false);
    }

    public void setMigratedVisitTable(boolean isDoneMigration) {
        pref.edit().putBoolean(KEY_MIGRATED_VISITTABLE_DONE, isDoneMigration).commit();
    }

    public void setAppQuitForce(boolean status) {
        pref.edit().putBoolean(KEY_APP_QUIT_FORCE, status).commit();
    }

    public boolean getAppQuitForce() {
        return pref.getBoolean(KEY_APP_QUIT_FORCE, false);
    }

    public void setAppRecentLaunchVersion(String version) {
        pref.edit().putString(KEY_APP_RECENT_LAUNCH_VERSION, version).commit();
    }

    public String getAppRecentLaunchVersion() {
        return pref.getString(KEY_APP_RECENT_LAUNCH_VERSION, "");
    }

    public void setAppLaunched(boolean launched) {
        pref.edit().putBoolean(KEY_APP_LAUNCHED, launched).commit();
    }

    public boolean isAppLaunched() {
        return pref.getBoolean(KEY_APP_LAUNCHED, false);
    }

    public void setApiToken(String apiToken) {
        pref.edit().putString(KEY_APP_API_TOKEN, apiToken).commit();
    }

    public String getApiToken() {
        // Null means no token has been saved.
        return pref.getString(KEY_APP_API_TOKEN, null);
    }

    /**
     * Does nothing for a null result; otherwise it stores the four fields with four separate
     * commits, so a failure part way leaves the earlier fields already saved.
     */
    public void putMyInfo(MyInfoResult result) {
        if (result == null) {
            return;
        }
        putMyInfoNickname(result.getNickname());
        putMyInfoEmail(result.getEmail());
        putMyInfoDeviceEmail(result.getDeviceEmail());
        putMyInfoMid(result.getMid());
    }

    public void putMyInfoNickname(String nickname) {
        // SharedPreferences treats a null value as a removal, so a null nickname makes the getter
        // fall back to the empty string.
        pref.edit().putString(KEY_MYINFO_NICKNAME, nickname).commit();
    }

    public String getMyInfoNickname() {
        return pref.getString(KEY_MYINFO_NICKNAME, "");
    }

    public void putMyInfoMid(String mid) {
        pref.edit().putString(KEY_MYINFO_MID, mid).commit();
    }

    public String getMyInfoMid() {
        return pref.getString(KEY_MYINFO_MID, "");
    }

    public void putMyInfoDeviceEmail(String deviceEmail) {
        pref.edit().putString(KEY_MYINFO_DEVICE_EMAIL, deviceEmail).commit();
    }

    public String getMyInfoDeviceEmail() {
        return pref.getString(KEY_MYINFO_DEVICE_EMAIL, "");
    }

    public void putMyInfoEmail(String email) {
        pref.edit().putString(KEY_MYINFO_EMAIL, email).commit();
    }

    public String getMyInfoEmail() {
        return pref.getString(KEY_MYINFO_EMAIL, "");
    }

    public void setGcmRegistrationId(String registrationId) {
        pref.edit().putString(KEY_GCM_REGSTRATION_ID, registrationId).commit();
    }

    public String getGcmRegistrationId() {
        return pref.getString(KEY_GCM_REGSTRATION_ID, null);
    }

    public void setGcmSettingDone(boolean isSetting) {
        pref.edit().putBoolean(KEY_GCM_SETTING_FLAG, isSetting).commit();
    }

    public boolean isGcmSettingDone() {
        return pref.getBoolean(KEY_GCM_SETTING_FLAG, false);
    }

    /**
     * Adds pid at the front of the stored id list unless it is already there, keeping the list
     * short. Example: with "p1,p2,p3" stored (fewer than five), p4 is joined before the whole
     * string; with five ids "p1,…,p5" stored, only p1 to p4 are kept and p5 is dropped before p4's
     * successor is joined in front, so the list never grows past five. An empty or null pid is
     * ignored.
     */
    public void putPushFeedbackIds(String pid) {
        if (TextUtils.isEmpty(pid)) return;
        
        String currPid = pref.getString(KEY_GCM_FEEDBACK_PIDS, "");
        if (TextUtils.isEmpty(currPid) == false) {
            // split drops trailing empty strings, so a stored value made only of commas gives zero
            // entries and takes the final else branch.
            String[] pids = currPid.split(GCM_FEEDBACK_SEPARATOR);

            if (pids.length > 0) {
                StringBuilder builder = new StringBuilder();
                String linkPids = null;
                boolean isFind = false;

                // With five or more stored ids, the builder collects the first four, each followed
                // by a separator; with fewer it stays empty and the whole stored string is kept.
                int size = pids.length;
                for (int i = 0 ; i < pids.length ; i++) {
                    String buf = pids[i];
                    // If pid is already stored the scan stops early and the partial builder is
                    // never used.
                    if (pid.equals(buf)) {
                        isFind = true;
                        break;
                    }
                    
                    if (size >= 5) {
                        if (i < 4) builder.append(buf).append(GCM_FEEDBACK_SEPARATOR);
                    }
                }
                
                // pid is passed first to joinWithSeparator, ahead of the kept entries.
                if (isFind == false) {                        
                    if (builder.length() > 0) {
                        linkPids = builder.toString();
                    } else {
                        linkPids = currPid;
                    }
                    pid = StringUtils.joinWithSeparator(pid, GCM_FEEDBACK_SEPARATOR, linkPids);
                } else {
                    // pid is already stored, so the current string is written back unchanged.
                    pid = currPid;
                }
            } else {
                pid = StringUtils.joinWithSeparator(pid, GCM_FEEDBACK_SEPARATOR, currPid);
            }
        } else {
            pid = StringUtils.joinWithSeparator(pid, GCM_FEEDBACK_SEPARATOR, currPid);
        }
        pref.edit().putString(KEY_GCM_FEEDBACK_PIDS, pid).commit();
    }

    /**
     * Exact string match against each stored id; an empty pid or an empty store always returns
     * false.
     */
    public boolean isPushFeedbacked(String pid) {
        boolean isFeedbacked = false;
        String currPid = pref.getString(KEY_GCM_FEEDBACK_PIDS, "");
        boolean isInvalidParam = (TextUtils.isEmpty(pid) || TextUtils.isEmpty(currPid));
        if (isInvalidParam == false) {
            String[] pids = currPid.split(GCM_FEEDBACK_SEPARATOR);
            if (pids.length > 0) {
                for (int i = 0 ; i < pids.length ; i++) {
                    if (pid.equals(pids[i])) {
                        isFeedbacked = true;
                        break;
                    }
                }
            }
        }
        return isFeedbacked;
    }

    public boolean getBookmarkTutorialDisplayFlag() {
        return pref.getBoolean(KEY_BOOKMARK_TUTORIAL_DISPLAY_FLAG, false);
    }

    public void setBookmarkTutorialDisplayFlag(boolean isDisplayed) {
        pref.edit().putBoolean(KEY_BOOKMARK_TUTORIAL_DISPLAY_FLAG, isDisplayed).commit();
    }

    public void removeBookmarkTutorialDisplayFlag() {
        pref.edit().remove(KEY_BOOKMARK_TUTORIAL_DISPLAY_FLAG).commit();
    }

    public int getBookmarkletGuideDisplayFlag() {
        // Integer.MIN_VALUE marks a flag that has never been set or has been removed.
        return pref.getInt(KEY_BOOKMARKLET_GUIDE_DISPLAY_FLAG, Integer.MIN_VALUE);
    }

    public void setBookmarkletGuideDisplayFlag(int value) {
        pref.edit().putInt(KEY_BOOKMARKLET_GUIDE_DISPLAY_FLAG, value).commit();
    }

    public void removeBookmarkletGuideDisplayFlag() {
        pref.edit().remove(KEY_BOOKMARKLET_GUIDE_DISPLAY_FLAG).commit();
    }

    public long getFeedStartTimestamp() {
        return pref.getLong(KEY_FEED_START_TIMESTAMP, 0);
    }

    public void setFeedStartTimestamp(long timestamp) {
        pref.edit().putLong(KEY_FEED_START_TIMESTAMP, timestamp).commit();
    }

    public void removeFeedStartTimestamp() {
        pref.edit().remove(KEY_FEED_START_TIMESTAMP).commit();
    }

    public long getBookmarkSyncHistoryId() {
        // Uses KEY_BOOKMARK_LAST_SYNC_TIMESTAMP, with Long.MIN_VALUE meaning nothing has been
        // stored yet.
        return pref.getLong(KEY_BOOKMARK_LAST_SYNC_TIMESTAMP, Long.MIN_VALUE);
    }

    public void setBookmarkSyncHistoryId(long timestamp) {
        pref.edit().putLong(KEY_BOOKMARK_LAST_SYNC_TIMESTAMP, timestamp).commit();
    }

    public void removeBookmarkSyncHistoryId() {
        pref.edit().remove(KEY_BOOKMARK_LAST_SYNC_TIMESTAMP).commit();
    }

    public boolean getBookmarkFetchFreshFromScratchDone() {
        return pref.getBoolean(KEY_BOOKMARK_FETCH_FRESH_FROM_SCRATCH_DONE, false);
    }

    public void setBookmarkFetchFreshFromScratchDone(boolean isDone) {
        pref.edit().putBoolean(KEY_BOOKMARK_FETCH_FRESH_FROM_SCRATCH_DONE, isDone).commit();
    }

    public void removeBookmarkFetchFreshFromScratchDone() {
        pref.edit().remove(KEY_BOOKMARK_FETCH_FRESH_FROM_SCRATCH_DONE).commit();
    }

    public boolean getSettingVolumeEnable() {
        return pref.getBoolean(KEY_SETTING_VOLUME_ENABLE, false);
    }

    public void setSettingVolumeEnable(boolean isEnable) {
        pref.edit().putBoolean(KEY_SETTING_VOLUME_ENABLE, isEnable).commit();
    }

    public boolean getSettingVolumeReverse() {
        return pref.getBoolean(KEY_SETTING_VOLUME_REVERSED, false);
    }

    public void setSettingVolumeReverse(boolean isEnable) {
        pref.edit().putBoolean(KEY_SETTING_VOLUME_REVERSED, isEnable).commit();
    }

    public boolean getShareStateHatena() {
        return pref.getBoolean(KEY_SHARE_STATE_HATENA, false);
    }

    public void setShareStateHatena(boolean isEnable) {
        pref.edit().putBoolean(KEY_SHARE_STATE_HATENA, isEnable).commit();
    }

    public boolean getShareStateTwitter() {
        return pref.getBoolean(KEY_SHARE_STATE_TWITTER, false);
    }

    public void setShareStateTwitter(boolean isEnable) {
        pref.edit().putBoolean(KEY_SHARE_STATE_TWITTER, isEnable).commit();
    }

    public boolean getShareStateFacebook() {
        return pref.getBoolean(KEY_SHARE_STATE_FACEBOOK, false);
    }

    public void setShareStateFacebook(boolean isEnable) {
        pref.edit().putBoolean(KEY_SHARE_STATE_FACEBOOK, isEnable).commit();
    }

    public int getWidgetTextColor(int widgetId) {
        // The key is the prefix followed by the decimal widget id: for widget 42 it is
        // "appwidget.text.color.42", so each widget keeps its own color.
        return pref.getInt(
                StringUtils.createBuilder(KEY_APPWIDGET_TEXT_COLOR_PREF)
                    .append(Integer.toString(widgetId)).toString(),
                VAL_APPWIDGET_TEXT_COLOR_WHITE);
    }

    public void setWidgetTextColor(int widgetId, int color) {
        pref.edit().putInt(
                StringUtils.createBuilder(KEY_APPWIDGET_TEXT_COLOR_PREF)
                    .append(Integer.toString(widgetId)).toString(),
                color).commit();
    }
}
