/*
 * Robolectric tests that run the app's notice flow against a local StandInServer whose "notice"
 * data each test fills before starting the process. Each test seeds JSON through notices(), then
 * startProcess() resets static notice state and reruns the Application's onCreate, after which the
 * started NoticeNotificationActivity or MainActivity is built and its dialogs, pages or badges are
 * checked. The server records every request, so tests also check what the app asked for and which
 * stat paths it sent. Screens.settle() follows each step whose effects the next assertion reads.
 */
package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.notification.db.NotificationDbHelper;
import app.settings.ui.SettingsFragment;
import jp.quatenex.welsalio.android.viewer.R;
import notice.ui.HtmlNoticeView;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import notice.manager.NoticeManager;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Each test gets its own server; tests change server.data directly between restarts to alter
     * what later requests return.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(new JsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void notices(String json) {
        // Gson's JsonObject.add replaces an existing "notice" entry, so a second call swaps the
        // data rather than merging it; malformed or non-object JSON throws here and fails the
        // test.
        server.data.add("notice", JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * The app's process start once the notice server is up (Robolectric creates App before @Before),
     * with the app in front, as the system reports it.
     */
    private void startProcess() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        task.numRunning = 1;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // what the App that Robolectric created asked for before the server was up is over
        Screens.settle();
        // Drops activities started by earlier onCreate runs, so noticeScreen() sees only what the
        // rerun below starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // These statics outlive a restart, so they are reset so that a second startProcess in one
        // test begins like the first, apart from what the device database and preferences kept.
        NoticeConfig.popupEnabled = true;
        NoticeScheduler.started = false;
        NoticeManager.notices = new ArrayList<>();
        // Calling onCreate again on the same Application models a new process start while its
        // database and preferences persist, which is how tests check what survives a restart.
        RuntimeEnvironment.getApplication().onCreate();
        Screens.settle();
    }

    /** The notice screen the app started, created and resumed. */
    private ActivityController<NoticeNotificationActivity> noticeScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no notice screen", next);
        assertEquals(NoticeNotificationActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent gives the screen the same extras the app sent, and
        // setup() runs it through create, start and resume.
        return Robolectric.buildActivity(NoticeNotificationActivity.class, next).setup();
    }

    private static AlertDialog dialog() {
        // The cast throws if the latest dialog is not an AlertDialog, and the isShowing check
        // keeps a dismissed dialog from being read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private String statsSent() {
        StringBuilder sb = new StringBuilder();
        for (StandInServer.Received r : server.received) {
            if (r.path.contains("/notification/stat/")) {
                // Adding 6, the length of "/stat/", keeps what follows it, so a path ending
                // "/stat/43/showNotice" gives "43/showNotice"; entries stay in received order and
                // an empty string means none were sent.
                sb.append(r.path.substring(r.path.indexOf("/stat/") + 6)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void atStartTheServersPopupNoticesShowOneAfterAnotherAndNotAgain() {
        // Two startup-only system notices, ids 11 and 12, with no revision fields.
        notices("{\"notifications\": ["
                + "{\"id\": 11, \"type\": \"system\", \"title\": \"メンテナンスのお知らせ\", \"body\": \"10日に休止します\", \"startupOnly\": true},"
                + "{\"id\": 12, \"type\": \"system\", \"title\": \"新機能\", \"body\": \"検索が速くなりました\", \"startupOnly\": true}]}");
        startProcess();
        ActivityController<NoticeNotificationActivity> screen = noticeScreen();

        AlertDialog first = dialog();
        // The notice with the higher id, 12, is shown first.
        assertEquals("検索が速くなりました", message(first));
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        AlertDialog second = dialog();
        assertEquals("10日に休止します", message(second));
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Closing the last dialog finishes the notice screen.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Once both notices are closed, no prefs rows remain in the notification database.
        assertTrue(new NotificationDbHelper(RuntimeEnvironment.getApplication()).selectAllPrefs().isEmpty());

        // the next start asks only for what is newer than the last revision, and shows nothing
        startProcess();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<StandInServer.Received> asked = server.receivedOn("GET", "/notice/v1/YOUR_NOTICE_APP_ID/android");
        // The value sent is 12, the larger of the two ids.
        assertEquals("12", asked.get(asked.size() - 1).query.get("notificationLocalRv"));
    }

    @Test
    public void aForcedUpdateStaysInForce() {
        // A plain update (21) and a forced update (22) that carries both a web link and a market
        // link.
        notices("{\"notifications\": ["
                + "{\"id\": 21, \"type\": \"update\", \"title\": \"更新\", \"body\": \"新しい版があります\", \"format\": 2, \"startupOnly\": true},"
                + "{\"id\": 22, \"type\": \"forceupdate\", \"title\": \"必須の更新\", \"body\": \"更新してください\", \"startupOnly\": true,"
                + " \"linkUrl\": \"https://example.com/app\", \"marketAppLink\": \"market://details?id=x\"}]}");
        startProcess();
        ActivityController<NoticeNotificationActivity> screen = noticeScreen();
        AlertDialog dialog = dialog();
        assertEquals("更新してください", message(dialog));
        // Not cancelable and with no negative button, the forced update can only be answered by
        // the positive button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The positive button opens the linkUrl, not the marketAppLink.
        assertEquals("https://example.com/app", browser.getDataString());

        // back in the app, the update is asked for again; back only sends the app away
        screen.pause().resume();
        assertEquals("更新してください", message(dialog()));
        screen.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // The back key leaves the screen running, so the forced update cannot be closed that way.
        assertFalse(screen.get().isFinishing());

        // and again at the next start, from the notices kept on the device; the plain update was dropped
        startProcess();
        noticeScreen();
        assertEquals("更新してください", message(dialog()));
        assertEquals(1, NoticeManager.getNotices().size());
    }

    @Test
    public void maintenanceLetsOnlyWhiteListedUsersThrough() {
        // whiteList sits at the top level of the response, beside the notifications.
        notices("{\"whiteList\": true, \"notifications\": ["
                + "{\"id\": 31, \"type\": \"maintenance\", \"title\": \"メンテナンス中\", \"body\": \"ただいまメンテナンス中です\", \"startupOnly\": true}]}");
        startProcess();
        ActivityController<NoticeNotificationActivity> screen = noticeScreen();
        AlertDialog dialog = dialog();
        assertEquals("ただいまメンテナンス中です", message(dialog));
        assertEquals("終了", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The neutral button lets a white-listed user through, and the screen then finishes.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.settle();
        assertTrue(screen.get().isFinishing());

        server.data.getAsJsonObject("notice").addProperty("whiteList", false);
        // A revision of 32 is set so the restart shows the notice again, as the noticeScreen()
        // call below requires.
        server.data.getAsJsonObject("notice").getAsJsonArray("notifications").get(0).getAsJsonObject().addProperty("revision", 32);
        startProcess();
        noticeScreen();
        // Without the white list, the neutral button is not shown.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
    }

    @Test
    public void htmlNoticesAreShownLoggedAndClosedInTurn() {
        // Two page-type notices whose content the web view loads from the server's page path.
        notices("{\"notifications\": ["
                + "{\"id\": 41, \"type\": \"page\", \"contentUrl\": \"http://localhost:18080/notice/page/41\", \"startupOnly\": true},"
                + "{\"id\": 43, \"type\": \"page\", \"contentUrl\": \"http://localhost:18080/notice/page/43\", \"startupOnly\": true}]}");
        startProcess();
        ActivityController<NoticeNotificationActivity> screen = noticeScreen();
        HtmlNoticeView view = (HtmlNoticeView) screen.get().controller.currentView;
        // The page with the higher id, 43, loads first.
        assertEquals("http://localhost:18080/notice/page/43", shadowOf(view.webView).getLastLoadedUrl());
        // An ACTION_UP at (1, 1) counts as a tap on the page and sends the "43/notice" stat.
        view.webView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.settle();
        view.closeButton.performClick();
        Screens.settle();
        // Closing replaces the current view, so it is read again to reach the second page.
        view = (HtmlNoticeView) screen.get().controller.currentView;
        assertEquals("http://localhost:18080/notice/page/41", shadowOf(view.webView).getLastLoadedUrl());
        // Expected order: 43 shown, 43 tapped, then 41 shown.
        assertEquals("43/showNotice 43/notice 41/showNotice", statsSent());
    }

    /** Ends the auto-refresh thread's wait, as the end of its interval would. */
    private static void poll() {
        // A null instance means auto refresh is not running, and the message says so.
        NoticeLoopThread loop = NoticeLoopThread.instance;
        assertNotNull("auto refresh stopped", loop);
        // notifyAll must be called while holding the thread's monitor or it throws
        // IllegalMonitorStateException.
        synchronized (loop) {
            loop.notifyAll();
        }
        Screens.settle();
    }

    @Test
    public void autoRefreshOpensAnImmediateNoticeAfterTheMainScreenCameBack() throws Exception {
        startProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        // Pausing, stopping and resuming the main screen is the return the test name says restarts
        // auto refresh.
        main.pause().stop().start().resume();
        Screens.settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // a first poll finds nothing new; the loop goes on and a later one brings the new notice
        int asked = server.receivedOn("GET", "/notice/v1/YOUR_NOTICE_APP_ID/android").size();
        for (int i = 0; i < 20 && server.receivedOn("GET", "/notice/v1/YOUR_NOTICE_APP_ID/android").size() == asked; i++) {
            poll();
        }
        // The immediate notice is added only after that empty poll, so only a later poll can bring
        // it.
        notices("{\"notifications\": [{\"id\": 51, \"type\": \"system\", \"body\": \"緊急のお知らせ\", \"immediately\": true}]}");
        Intent next = null;
        // Each pass wakes the loop once and looks for a started activity; after 20 passes with
        // none, the assertion below fails.
        for (int i = 0; i < 20 && next == null; i++) {
            poll();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no poll", next);
        Robolectric.buildActivity(NoticeNotificationActivity.class, next).setup();
        assertEquals("緊急のお知らせ", message(dialog()));
    }

    private SettingsFragment settingsTab(MainActivity main, int tab) {
        main.tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
        Screens.settle();
        // The fragment is found by its "Settings" tag, and the cast fails if another fragment type
        // holds that tag.
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    @Test
    public void theSettingsTabShowsTheCountsTheNewVersionAndTheVersionDialog() {
        // Three documents, one with a timestamp of 0, plus app info naming version 2.1.0.
        notices("{\"app\": {\"version\": \"2.1.0\", \"marketAppLink\": \"market://details?id=x\"},"
                + " \"documents\": [{\"title\": \"春のお知らせ\"}, {\"title\": \"夏のお知らせ\"}, {\"title\": \"古いお知らせ\", \"timestamp\": 0}]}");
        // Put before the process starts, so onCreate already sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("NEO_SES", "s").commit();
        startProcess();
        MainActivity main = mainScreen();
        Screens.settle();
        assertEquals(View.VISIBLE, main.badgeView.getVisibility());
        // The badge counts 2 of the three documents; the one with timestamp 0 is left out.
        assertEquals("2", main.badgeView.getText().toString());

        SettingsFragment settings = settingsTab(main, 2);
        assertEquals(View.VISIBLE, settings.bbsNoticeNewIcon.getVisibility());
        assertEquals(View.VISIBLE, settings.versionNewIcon.getVisibility());
        settings.getView().findViewById(R.id.app_setting_version).performClick();
        Screens.settle();
        // The version dialog names the server's version, 2.1.0.
        assertEquals("新しいバージョン（2.1.0）があります。アップデートしますか？", message(dialog()));
    }

    @Test
    public void appInfoComesFromTheCacheForItsSecondsOnly() {
        notices("{\"app\": {\"version\": \"1.0.0\"}}");
        startProcess();
        MainActivity main = mainScreen();
        SettingsFragment settings = settingsTab(main, 2);
        assertEquals(View.GONE, settings.versionNewIcon.getVisibility());
        // No request has yet reached the app/external endpoint.
        assertEquals(0, server.receivedOn("GET", "/notice/v1/YOUR_NOTICE_APP_ID/android/app/external").size());

        // Puts the cached time 120000 ms back, past the cache lifetime the test name refers to, so
        // the next settings visit fetches again.
        util.StringUtils.putLongPref("appInfo_timestamp", System.currentTimeMillis() - 2 * 60 * 1000);
        server.data.getAsJsonObject("notice").getAsJsonObject("app").addProperty("version", "1.1.0");
        settingsTab(main, 0);
        // Moving to tab 0 and back reopens the settings, which makes exactly one request and sees
        // version 1.1.0.
        settings = settingsTab(main, 2);
        assertEquals(1, server.receivedOn("GET", "/notice/v1/YOUR_NOTICE_APP_ID/android/app/external").size());
        assertEquals(View.VISIBLE, settings.versionNewIcon.getVisibility());
    }
}
