/*
 * Checks the settings tab and the screens reached from it against a StandInServer seeded with
 * AnalyticsTest's data plus two top items in category 1. A logged-in state comes from writing
 * session cookies to the default preferences. That state decides whether the server hands out an
 * API token, and so whether the writer's analytics rows appear. Screens opened by clicks are read
 * back from Robolectric's started-activity queue one per call, so each check takes its own start
 * in click order. Push tests wait on PushSettingActivity.requesting rather than on a fixed count
 * of settles.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import static jp.quatenex.welsalio.android.viewer.activity.settings.AnalyticsTest.follow;
import static jp.quatenex.welsalio.android.viewer.activity.settings.AnalyticsTest.settingsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.home.category.HomeFragment;
import app.notice.info.model.AppInfoData;
import app.settings.ui.SettingsFragment;
import app.visitpage.data.TopItemColumns;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpActivity;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkletLpActivity;
import jp.quatenex.welsalio.android.viewer.activity.debug.DebugSettingsActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.notice.WelsalioNoticeBoardActivity;
import jp.quatenex.welsalio.android.viewer.activity.push.PushSettingActivity;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        JsonObject data = AnalyticsTest.data();
        // Category 1 gets two items, which fit in one 20-item page of v2/top, so the home tab
        // caches exactly two rows (see topItems). The server prefixes their url paths with the
        // site address.
        data.add("top", JsonParser.parseString("{'1': [{missionId: 11, title: '春の新作まとめ', userNick: 'a', totalViewCount: 5, url: 'odai/11'},"
                + " {missionId: 12, title: '週末の旅行先', userNick: 'b', totalViewCount: 7, url: 'odai/12'}]}"));
        // start binds the fixed port, so stopServer must run after each test.
        server = StandInServer.start(data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * commit writes synchronously, so the cookies are in place before the next activity reads
     * them; without this call the API token request is refused.
     */
    static void logIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NEO_SES", "NEO_SES=writer").putString("NEO_CHK", "NEO_CHK=writer").commit();
    }

    /**
     * Pops the next started activity. A click that started nothing makes this throw, and an extra
     * unread start would shift every later check by one.
     */
    static String startedClass(android.app.Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSettingsTabShowsTheWritersSummaryAndEachRowOpensItsScreen() {
        logIn();
        MainActivity main = settingsTab();
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        // 12 works with 7800 views in all; 60 + 40 expected
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("書き手A", "12", "7,800", "2024/05/20 09:30時点", "100")));

        // rows and screens pair by index: the i-th row must start the i-th class, so both arrays
        // keep the same length and order.
        int[] rows = {R.id.app_setting_account, R.id.app_setting_social_services, R.id.app_setting_lp_favorite,
                R.id.app_setting_lp_bookmarklet, R.id.app_setting_option, R.id.app_setting_license};
        Class<?>[] screens = {SettingsAccountActivity.class, SettingsSocialServicesActivity.class, BookmarkLpActivity.class,
                BookmarkletLpActivity.class, OptionActivity.class, SettingsLicenseActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(main));
        }
        main.findViewById(R.id.app_setting_analytics_incentive).performClick();
        Intent incentive = Shadows.shadowOf(main).getNextStartedActivity();
        // The incentive screen gets the expected value under a key that is itself a string
        // resource.
        assertEquals("100", incentive.getStringExtra(main.getString(R.string.analytics_intent_incentive_expected_value)));

        main.findViewById(R.id.app_setting_license).performClick();
        texts = Screens.texts(follow(main).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.get(0).contains("Apache License"));

        // leaving the tab and coming back makes a new view, and no second back-stack listener
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Switches to the first tab and back to the third twice, which gives two chances to add a
        // duplicate listener.
        for (int i = 0; i < 2; i++) {
            tabHost.getTabWidget().getChildTabViewAt(0).performClick();
            Screens.settle();
            tabHost.getTabWidget().getChildTabViewAt(2).performClick();
            Screens.settle();
        }
        // Reads the fragment manager's private listener list by reflection, so this check depends
        // on that field name inside the support library.
        List<?> listeners = (List<?>) org.robolectric.util.ReflectionHelpers.getField(main.getSupportFragmentManager(), "mBackStackChangeListeners");
        // Exactly one SettingsFragment.BackStackListener after two returns; a count of 3 would
        // mean each new view added its own.
        assertEquals(1, listeners.stream().filter(l -> l instanceof SettingsFragment.BackStackListener).count());
    }

    @Test
    public void anApiTokenFetchThatFailsWithAServerErrorIsTriedAgain() {
        // Keeps the original route so the wrapper can still produce the real token body.
        StandInServer.Route apiToken = server.find("GET /api/apiToken");
        server.route("GET /api/apiToken", (r, s) -> {
            // handle records a request before routing it. The first call therefore sees a count of
            // 1 and gets status 500 with the normal body, and the second sees 2 and passes through
            // with 200.
            if (server.receivedOn("GET", "/api/apiToken").size() == 1) {
                r.status = 500;
            }
            return apiToken.answer(r, s);
        });
        logIn();
        MainActivity main = settingsTab();
        // the retry comes 3 s after the failure
        for (int i = 0; i < 3; i++) {
            Screens.settle();
        }
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        // The writer's name and work count appear once the retried token fetch has succeeded and
        // the summary has loaded.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("書き手A", "12")));
    }

    @Test
    public void withoutASessionTheApiTokenIsRefusedAndTheAnalyticsRowsStayHidden() {
        // No logIn here, so the preferences hold no session cookies.
        MainActivity main = settingsTab();
        assertEquals(View.GONE, main.findViewById(R.id.app_setting_analytics).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.app_setting_analytics_group).getVisibility());
        // The refused token request is asked once and not repeated like the 500 above, and no
        // summary request follows it.
        assertEquals(1, server.receivedOn("GET", "/api/apiToken").size());
        assertTrue(server.received.stream().noneMatch(r -> r.path.endsWith("/access/summary")));
    }

    @Test
    public void theVersionDialogComparesTheAppInfoVersionAndOffersTheStore() {
        MainActivity main = settingsTab();
        // no app info yet: only the error message
        main.findViewById(R.id.app_setting_version).performClick();
        Screens.settle();
        assertEquals(main.getString(R.string.setting_versioninfo_dialog_message_error), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        AppInfoData info = new AppInfoData();
        info.version = "99.1.0";
        info.marketAppLink = "market://details?id=" + main.getPackageName();
        // Saved app info naming 99.1.0 is what the dialog compares against the installed version,
        // so it now offers an update naming that version.
        util.StringUtils.saveAppInfo(info);
        main.findViewById(R.id.app_setting_version).performClick();
        Screens.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新しいバージョン（99.1.0）があります。アップデートしますか？", message(dialog));
        // The positive button opens the store: a VIEW intent whose data is the saved market link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(info.marketAppLink, store.getDataString());
    }

    /**
     * Reads the framework message view, which the error dialog and the update dialog both use.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theNoticeBoardRowShowsItsNewBadgeAndOpensTheBoard() {
        // A stored count of 2 unread notices makes the new badge visible.
        util.StringUtils.putIntPref("new_document_count_notice", 2);
        MainActivity main = settingsTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_setting_bbs_notice_new).getVisibility());
        main.findViewById(R.id.app_setting_bbs_notice).performClick();
        // The board's start is read from the application's queue rather than the activity's.
        Intent board = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelsalioNoticeBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("notice", board.getStringExtra("category"));
    }

    @Test
    public void optionsSetVolumeKeyPagingAndClearTheCachedHomePages() {
        MainActivity main = settingsTab();
        // Two rows cached from the seeded category before the cache clear.
        assertEquals(2, topItems());
        main.findViewById(R.id.app_setting_option).performClick();
        OptionActivity option = (OptionActivity) follow(main);

        // Reverse paging stays disabled until paging by volume key is switched on, so the order of
        // these two clicks matters.
        assertFalse(option.volumeReverseBox.isEnabled());
        option.volumeEnableBox.performClick();
        option.volumeReverseBox.performClick();
        assertTrue(App.getPreferenceRepository().getSettingVolumeEnable());
        assertTrue(App.getPreferenceRepository().getSettingVolumeReverse());

        option.findViewById(R.id.settings_option_push).performClick();
        assertEquals(PushSettingActivity.class.getName(), startedClass(option));

        option.findViewById(R.id.settings_option_cache_clear).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(0, topItems());
        assertEquals("キャッシュを削除しました", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the rows in the cached top items through the content resolver; try-with-resources
     * closes the cursor.
     */
    static int topItems() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TopItemColumns.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theHomeMenuOpensPushSettingsWhichRegisterAndUnregisterTheDevice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TabType.Home.name());
        home.moreButton.performClick();
        // Item index 2 of the home menu popup opens push settings.
        home.menuPopup.performItemClick(2);
        PushSettingActivity push = (PushSettingActivity) follow(main);
        assertFalse(push.checkBox.isChecked());

        push.checkBox.performClick();
        // The server answer comes through a background task, so the checkbox and token are read
        // only after requesting clears.
        settleUntilAnswered(push);
        String token = App.getPreferenceRepository().getGcmRegistrationId();
        assertTrue(push.checkBox.isChecked());
        StandInServer.Received on = server.receivedOn("POST", "/api/v2/notification/status/on").get(0);
        // The on request's JSON body carries the stored token as deviceToken.
        assertEquals(token, JsonParser.parseString(on.body).getAsJsonObject().get("deviceToken").getAsString());

        push.checkBox.performClick();
        settleUntilAnswered(push);
        assertFalse(push.checkBox.isChecked());
        assertNull(App.getPreferenceRepository().getGcmRegistrationId());
        assertEquals(1, server.receivedOn("POST", "/api/v2/notification/status/off").size());
    }

    /** The push tasks queue behind the app's other background work. */
    static void settleUntilAnswered(PushSettingActivity push) {
        // At most 10 settles, stopping as soon as requesting is false. It does not fail on its
        // own, so a request still pending shows up in the caller's assertions.
        for (int i = 0; i < 10 && push.requesting; i++) {
            Screens.settle();
        }
    }

    @Test
    public void anUnregistrationTheServerRefusesLeavesPushOn() {
        // A stored registration id makes the screen open with the checkbox checked; the server
        // never received this id in a registration.
        App.getPreferenceRepository().setGcmRegistrationId("device-the-server-does-not-know");
        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        assertTrue(push.checkBox.isChecked());
        push.checkBox.performClick();
        settleUntilAnswered(push);
        // After the refused unregistration, both the checkbox and the stored id stay as they were.
        assertTrue(push.checkBox.isChecked());
        assertEquals("device-the-server-does-not-know", App.getPreferenceRepository().getGcmRegistrationId());
    }

    @Test
    public void debugSettingsResetThePushTutorialAndNeedARegistrationForATestPush() {
        App.getPreferenceRepository().setGcmSettingDone(true);
        // Both values are set first so that the tutorial button's reset shows in the asserts
        // below.
        App.getPreferenceRepository().setAppRecentLaunchVersion("1.0.0");
        DebugSettingsActivity debug = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        debug.findViewById(R.id.push_tutorial_button).performClick();
        assertFalse(App.getPreferenceRepository().isGcmSettingDone());
        assertEquals("", App.getPreferenceRepository().getAppRecentLaunchVersion());
        // No registration id was set in this test, so the test push stops at a toast.
        debug.findViewById(R.id.push_button).performClick();
        assertEquals("プッシュ設定をonにしてください", ShadowToast.getTextOfLatestToast());
    }
}
