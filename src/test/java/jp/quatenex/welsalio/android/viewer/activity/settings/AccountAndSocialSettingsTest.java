/*
 * Exercises the settings tab's account screen and its social-services screens against a
 * StandInServer holding two accounts, each with its own session value. The login state is set
 * either through the Facebook login callback or by writing NEO_SES and NEO_CHK entries into the
 * default shared preferences before any screen is built. From the services list the tests open a
 * provider's detail screen, then toggle its crawl, unlink it, or connect it. Connecting goes
 * through a web view that loads the server's page, and its activity result is passed back by hand.
 * A shared URL is also followed into the bookmark register screen to check what its provider boxes
 * do.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginResult;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.BookmarkRegisterMainActivity;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.BookmarkletReceiverActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfo;
import standin.StandInServer;
import testing.Screens;

/** The account screen (login state, logout) and the social-services screens of the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndSocialSettingsTest {

    /**
     * The first account's Facebook access token matches the one the login test hands to the
     * callback, and it has Hatena linked. The second account has Twitter linked and Hatena listed
     * but unlinked, which is why its Hatena status reads as not linked.
     */
    static final String DATA = "{\"accounts\": ["
            + "{\"mid\": \"m1\", \"nickname\": \"はなこ\", \"email\": \"hanako@example.com\", \"deviceEmail\": \"hanako@phone.example.com\","
            + " \"oauth\": {\"facebook\": {\"accessToken\": \"fb-hanako\"}}, \"session\": \"ses-hanako\","
            + " \"social\": [{\"providerId\": \"hatena\", \"connectOauth\": true, \"linkService\": true, \"displayName\": \"hanako_hb\"}]},"
            + "{\"mid\": \"m2\", \"nickname\": \"たろう\", \"email\": \"taro@example.com\", \"session\": \"ses-taro\","
            + " \"social\": [{\"providerId\": \"twitter\", \"connectOauth\": true, \"linkService\": true, \"displayName\": \"@taro_tw\"},"
            + "            {\"providerId\": \"hatena\", \"connectOauth\": false, \"linkService\": false, \"displayName\": \"taro_hb\"}]}]}";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(JsonParser.parseString(DATA).getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAccountScreenShowsTheLoginAndLogoutEndsIt() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.app_setting_account).performClick();
        // The controller is kept so this same account screen can be paused and resumed after the
        // login instead of being rebuilt.
        ActivityController<SettingsAccountActivity> controller = Robolectric.buildActivity(SettingsAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingsAccountActivity account = controller.get();
        assertTrue(Screens.texts(account.getWindow().getDecorView()).contains("ログインしていません"));

        account.findViewById(R.id.settings_account_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        HashSet<String> permissions = new HashSet<>(Collections.singletonList("public_profile"));
        // The login screen's Facebook callback is called directly with a token whose string equals
        // the first account's accessToken in DATA. Its expiry is one hour (3600000 ms) after now,
        // so the token is not already expired when used.
        login.facebookCallback.onSuccess(new LoginResult(new AccessToken("fb-hanako", "000000000000000", "u1", permissions, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date(), null),
                permissions, new HashSet<String>()));
        Screens.settle();
        assertTrue(login.isFinishing());

        // Pausing and resuming the kept screen is what the test relies on to show the new login
        // state.
        controller.pause().resume();
        List<String> texts = Screens.texts(account.getWindow().getDecorView());
        // The first account's nickname, email and device email must all appear together.
        assertTrue(texts.toString(), texts.contains("はなこ") && texts.contains("hanako@example.com") && texts.contains("hanako@phone.example.com"));

        account.findViewById(R.id.settings_account_logout).performClick();
        // ShadowDialog returns the most recently shown dialog, here the logout confirmation.
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm button before the logout's
        // effects are checked.
        ShadowLooper.idleMainLooper();

        // Logout is expected to do five things: clear the app's login flag, drop the account URL's
        // cookie, show a toast, start MainActivity and finish the account screen.
        assertFalse(App.getInstance().isLoggedIn());
        assertNull(CookieManager.getInstance().getCookie(WelsalioUrls.ACCOUNT_URL));
        assertEquals("ログアウトしました", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }

    @Test
    public void theServicesScreenShowsEachProvidersLinkWithTheApiToken() {
        // The second account's session is written before the screen opens, so its providers are
        // the ones listed.
        SettingsSocialServicesActivity services = servicesScreen("ses-taro");

        // Twitter shows its display name because its entry has connectOauth true; the Hatena entry
        // has it false, so the unlinked status text is shown instead.
        assertEquals("@taro_tw", services.twitterStatus.getText().toString());
        assertEquals("未連携", services.hatenaBookmarkStatus.getText().toString());
        StandInServer.Received connections = server.receivedOn("POST", "/api/social/connections").get(0);
        // The connections request must carry an Api-Token header, checked only by its "api"
        // prefix.
        assertTrue(connections.headers.get("Api-Token").get(0).startsWith("api"));
    }

    @Test
    public void aTokenRefusedWhileLoggedInEndsTheSession() {
        // "expired" matches no session in DATA, so the server refuses it while the app still
        // counts as logged in.
        SettingsSocialServicesActivity services = servicesScreen("expired");

        assertFalse(App.getInstance().isLoggedIn());
        assertEquals("外部サービス連携情報を取得できませんでした。時間をおいて再度試して下さい。", ShadowToast.getTextOfLatestToast());
        assertTrue(services.isFinishing());
        // No connections request is logged, so the refusal ends the screen before that call is
        // made.
        assertTrue(server.receivedOn("POST", "/api/social/connections").isEmpty());
    }

    @Test
    public void theDetailScreenSwitchesTheCrawlAndUnlinks() {
        SettingsSocialServicesActivity services = servicesScreen("ses-taro");
        // Tapping the Twitter row starts the detail screen for that provider, built below from the
        // recorded intent.
        services.twitterLayout.performClick();
        SettingsSocialDetailActivity detail = Robolectric.buildActivity(SettingsSocialDetailActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        assertEquals("@taro_tw", detail.accountText.getText().toString());
        CheckBox link = detail.linkBox;
        assertTrue(link.isChecked());

        // Unchecking the box sends exactly one crawl request ending in "/N" and leaves the box
        // unchecked but still enabled once settled.
        link.performClick();
        Screens.settle();
        assertEquals(1, server.receivedOn("GET", "/api/v1/twitter/crawl/N").size());
        assertFalse(link.isChecked());
        assertTrue(link.isEnabled());

        detail.disconnectButton.performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        StandInServer.Received clear = server.receivedOn("GET", "/api/v1/twitter/clear").get(0);
        // The unlink request's Api-Token starts with "once", unlike the "api" token seen on the
        // connections request.
        assertTrue(clear.headers.get("Api-Token").get(0).startsWith("once"));
        assertEquals("未連携", detail.accountText.getText().toString());
        assertEquals(View.VISIBLE, detail.connectButton.getVisibility());
        assertEquals("連携を解除しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectingRunsTheServersPageWithTheSessionAndShowsTheNewLink() throws Exception {
        SettingsSocialServicesActivity services = servicesScreen("ses-taro");
        services.hatenaBookmarkLayout.performClick();
        SettingsSocialDetailActivity detail = Robolectric.buildActivity(SettingsSocialDetailActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        detail.connectButton.performClick();
        // The connect screen is started for a result, so its intent is taken together with the
        // result request that started it.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        SettingsSocialConnectActivity connect = Robolectric.buildActivity(SettingsSocialConnectActivity.class, started.intent).setup().get();

        // the web view loads the server's page with the app's session cookies
        String url = shadowOf(connect.webView).getLastLoadedUrl();
        // The loaded URL is the API endpoint followed directly by the provider's connect path.
        assertEquals(App.getApiEndpoint() + "v1/hatena/connect", url);
        // A real HTTP request to that URL, carrying the cookies CookieManager holds for it, must
        // get 200, showing the stored session reached the web view's cookie store.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertEquals(200, page.getResponseCode());

        // Backing out of the connect screen is expected to set RESULT_CONNECTED as its result.
        connect.onBackPressed();
        Screens.settle();
        assertEquals(SettingsSocialDetailActivity.RESULT_CONNECTED, shadowOf(connect).getResultCode());
        // Robolectric does not pass results between separately built activities, so the connect
        // screen's result code and intent are delivered to the detail screen by hand.
        shadowOf(detail).receiveResult(started.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        // After the result, the detail screen shows the second account's Hatena display name and
        // offers unlinking.
        assertEquals("taro_hb", detail.accountText.getText().toString());
        assertEquals(View.VISIBLE, detail.disconnectButton.getVisibility());
    }

    @Test
    public void aShareBoxOfAnUnlinkedProviderOpensItsDetailScreen() {
        // The first account's session is stored, as a name=value pair, before the share flow
        // starts.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("NEO_SES", "NEO_SES=ses-hanako").putString("NEO_CHK", "NEO_CHK=x").commit();
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com/page");
        // A plain-text share of a URL goes to the receiver, which is expected to start the
        // bookmark register screen.
        BookmarkletReceiverActivity receiver = Robolectric.buildActivity(BookmarkletReceiverActivity.class, shared).setup().get();
        BookmarkRegisterMainActivity register = Robolectric.buildActivity(BookmarkRegisterMainActivity.class,
                shadowOf(receiver).getNextStartedActivity()).setup().get();
        Screens.settle();

        // The first account has no Twitter entry, so tapping its box fetches the connections and
        // opens the detail screen rather than just checking it.
        register.menuBarFragment.twitterCheckBox.performClick();
        Screens.settle();

        assertFalse(server.receivedOn("GET", "/api/social/connections").isEmpty());
        Intent detail = shadowOf(register).getNextStartedActivity();
        // The detail intent carries a SocialInfo for Twitter with connectOauth false.
        SocialInfo twitter = (SocialInfo) detail.getSerializableExtra(SettingsSocialDetailActivity.EXTRA_SOCIAL_INFO);
        assertEquals("twitter", twitter.getProviderId());
        assertFalse(twitter.isConnectOauth());
        // Hatena is linked for this account, so its flag is set from the same connections data.
        assertTrue(register.menuBarFragment.hatenaAuthorized);
    }

    /**
     * Opens MainActivity straight on the settings tab through createIntentForTab and settles it
     * before any row is tapped.
     */
    static MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntentForTab(RuntimeEnvironment.getApplication(), MainActivity.TabType.Settings)).setup().get();
        Screens.settle();
        return main;
    }

    /** The services screen of a user whose earlier login left the session in the preferences. */
    static SettingsSocialServicesActivity servicesScreen(String session) {
        // Both preferences hold name=value strings. NEO_SES carries the given session, which
        // matches one account in DATA or, for "expired", none, and NEO_CHK gets a fixed value.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("NEO_SES", "NEO_SES=" + session).putString("NEO_CHK", "NEO_CHK=x").commit();
        MainActivity main = settingsTab();
        main.findViewById(R.id.app_setting_social_services).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsSocialServicesActivity services = Robolectric.buildActivity(SettingsSocialServicesActivity.class, intent).setup().get();
        Screens.settle();
        return services;
    }
}
