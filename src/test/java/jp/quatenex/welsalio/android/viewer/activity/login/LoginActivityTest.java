/*
 * Drives the app's login screen under Robolectric against a StandInServer seeded from DATA,
 * checking that each sign-in route ends with the session kept, my-info stored and RESULT_OK, or
 * with an error message while logged out. Tests reach the login screen the way a user does,
 * through the settings tab, by calling openLogin. Web pages are played by posting their forms with
 * submit, which copies the answer's cookies into CookieManager. Each page's result is handed back
 * to the login screen with receiveResult. A fresh server is started before each test and stopped
 * after it, so what receivedOn reports covers only that test.
 */
package jp.quatenex.welsalio.android.viewer.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.google.gson.JsonParser;
import com.nhn.android.alvalio.TwitterLoginWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsAccountActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.login.ForcedLoginActivity;
import standin.StandInServer;
import testing.Screens;

/** Login from the account screen: each provider's way to the account server's session, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Two accounts. The first has only the own-site login and a Facebook token. The second adds a
     * Twitter login and a Twitter token with its secret. Each test signs in with the credentials
     * or token of one account and then checks that account's nickname, which shows that the server
     * matched the right account.
     */
    static final String DATA = "{\"accounts\": ["
            + "{\"mid\": \"m1\", \"nickname\": \"はなこ\", \"email\": \"hanako@example.com\", \"deviceEmail\": \"hanako@phone.example.com\","
            + " \"logins\": {\"welsalio\": {\"id\": \"hanako\", \"password\": \"pw1\"}},"
            + " \"oauth\": {\"facebook\": {\"accessToken\": \"fb-hanako\"}}},"
            + "{\"mid\": \"m2\", \"nickname\": \"たろう\", \"email\": \"taro@example.com\", \"deviceEmail\": \"taro@phone.example.com\","
            + " \"logins\": {\"welsalio\": {\"id\": \"taro\", \"password\": \"pw2\"}, \"twitter\": {\"id\": \"taro_tw\", \"password\": \"pw3\"}},"
            + " \"oauth\": {\"facebook\": {\"accessToken\": \"fb-taro\"},"
            + "            \"twitter\": {\"accessToken\": \"tw-taro\", \"accessTokenSecret\": \"tw-taro-secret\"}}}]}";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Parsed again for every test, so one test's logins cannot carry into the next through the
        // server.
        server = StandInServer.start(JsonParser.parseString(DATA).getAsJsonObject());
    }

    @After
    public void stopServer() {
        // JUnit runs this after each test, including one whose asserts failed, so a failing test
        // still stops its server.
        server.stop();
    }

    @Test
    public void theOwnAccountWebLoginKeepsTheSessionAndStoresMyInfo() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_welsalio_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The extra key is spelled as it stands. finishWebLogin checks that the web login page
        // loads exactly the URL in this same extra.
        assertEquals(WelsalioUrls.LOGIN_URL, started.intent.getStringExtra("requstUrl"));

        // These are the second account's own-site credentials, so the nickname and email stored
        // afterwards must be that account's, not the first one's.
        finishWebLogin(login, started, WelsalioUrls.LOGIN_URL, "id=taro&password=pw2");

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(App.getInstance().isLoggedIn());
        assertEquals("たろう", App.getPreferenceRepository().getMyInfoNickname());
        assertEquals("taro@example.com", App.getPreferenceRepository().getMyInfoEmail());
        // Exactly one my-info fetch is expected; a repeated fetch or a missing one both fail here.
        assertEquals(1, server.receivedOn("GET", "/account/service/api/myinfo").size());
    }

    @Test
    public void aFacebookTokenIsPostedToOauthLogin() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.fake_login_facebook_button).performClick();
        // The click only starts the SDK's activity, which is never built here. The test plays the
        // SDK's answer by calling the callback directly below.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the SDK's answer once the user has signed in
        HashSet<String> permissions = new HashSet<>(Collections.singletonList("public_profile"));
        // The token string equals the first account's Facebook accessToken in DATA, so the server
        // maps it to that account. The expiry is set 3600000 ms, one hour, ahead of now.
        AccessToken token = new AccessToken("fb-hanako", "000000000000000", "u1", permissions, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        login.facebookCallback.onSuccess(new LoginResult(token, permissions, new HashSet<String>()));
        Screens.settle();

        // get(0) throws when nothing was posted, so this line also checks that the post was made.
        StandInServer.Received posted = server.receivedOn("POST", "/account/service/api/oauthLogin").get(0);
        assertEquals("facebook", posted.query.get("oauthType"));
        assertEquals("fb-hanako", posted.query.get("accessToken"));
        assertEquals("はなこ", App.getPreferenceRepository().getMyInfoNickname());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void anUnknownProviderTokenOpensTheRegistrationPageAndItsSessionIsKept() throws Exception {
        LoginActivity login = openLogin();
        // Set before the click. The second value given here is the refreshToken that the test
        // expects in the oauthLogin post below.
        e.b.a.a.e.d.a_2.nextAccessToken = new e.b.a.a.j.a_2("social-new", "social-refresh");
        login.findViewById(R.id.login_line_button).performClick();
        Screens.settle();

        StandInServer.Received posted = server.receivedOn("POST", "/account/service/api/oauthLogin").get(0);
        assertEquals("line", posted.query.get("oauthType"));
        // This route posts a refreshToken, whereas the Facebook route posts an accessToken.
        assertEquals("social-refresh", posted.query.get("refreshToken"));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        String nextUrl = started.intent.getStringExtra("requstUrl");
        // The server answers an unknown social token with its register page, whose URL carries a
        // key in its query.
        assertTrue(nextUrl, nextUrl.startsWith(WelsalioUrls.ACCOUNT_BASE_URL + "register?key="));

        // The form is the register URL's own query plus a nickname field, for example
        // "…/register?key=K" gives "key=K&nickname=…". The nickname asserted next comes from this
        // form, not from DATA.
        finishWebLogin(login, started, nextUrl, nextUrl.substring(nextUrl.indexOf('?') + 1) + "&nickname=%E3%81%98%E3%82%8D%E3%81%86");

        assertEquals("じろう", App.getPreferenceRepository().getMyInfoNickname());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aTwitterSignInOnTheProvidersPageLogsInWithItsTokenAndSecret() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_twitter_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(TwitterLoginWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The Twitter page is built from the intent the login screen started, so it receives the
        // same extras.
        TwitterLoginWebViewActivity page = Robolectric.buildActivity(TwitterLoginWebViewActivity.class, started.intent).setup().get();
        Screens.settle();

        // the provider's sign-in page for the request token; its form sends the web view to the callback
        String authorize = shadowOf(page.webView).getLastLoadedUrl();
        // Only the prefix is checked; the request token value after oauth_token= is passed along
        // as it is, not inspected.
        assertTrue(authorize, authorize.startsWith(WelsalioUrls.TWITTER_AUTHORIZE_URL + "?oauth_token="));
        // Posts the page's query, which holds the request token, together with the second
        // account's Twitter login from DATA. The server's redirect must lead to the callback URL.
        String callback = submit(WelsalioUrls.TWITTER_AUTHORIZE_URL, authorize.substring(authorize.indexOf('?') + 1) + "&id=taro_tw&password=pw3");
        assertTrue(callback, callback.startsWith(WelsalioUrls.TWITTER_CALLBACK_URL));
        // A true return means the page's client handles the callback itself instead of letting the
        // web view load it, and the page then finishes.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, callback));
        Screens.settle();
        assertTrue(page.isFinishing());
        // Delivers the page's result code and intent to the login screen, as the framework does
        // when a started-for-result activity returns.
        shadowOf(login).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Screens.settle();

        StandInServer.Received posted = server.receivedOn("POST", "/account/service/api/oauthLogin").get(0);
        assertEquals("twitter", posted.query.get("oauthType"));
        // The secret comes from the second account's Twitter entry in DATA, so the post carries
        // both the token and its secret.
        assertEquals("tw-taro-secret", posted.query.get("accessTokenSecret"));
        assertTrue(App.getInstance().isLoggedIn());
        assertEquals("たろう", App.getPreferenceRepository().getMyInfoNickname());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aTwitterPageThatReachesTheSiteKeepsTheSession() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_twitter_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // the web view went through the account server's login on its way to the site
        submit(WelsalioUrls.LOGIN_URL, "id=hanako&password=pw1");

        // Built by hand with the two extras that these tests rely on: the site URL in requstUrl
        // and isRedirect set to true.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("requstUrl", WelsalioUrls.WELSALIO_BASE_URL).putExtra("isRedirect", true));
        Screens.settle();

        assertTrue(App.getInstance().isLoggedIn());
        // The first account's nickname, not the Twitter one, shows that the login screen used the
        // cookie session rather than any Twitter token.
        assertEquals("はなこ", App.getPreferenceRepository().getMyInfoNickname());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void theOtherButtonsOpenTheLivedoorAndYahooPagesAndTheJoinPageInTheBrowser() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_livedoor_button).performClick();
        // Each provider button starts its page for a result with the provider's login URL in
        // requstUrl.
        assertEquals(WelsalioUrls.LIVEDOOR_LOGIN_URL, shadowOf(login).getNextStartedActivityForResult().intent.getStringExtra("requstUrl"));
        login.findViewById(R.id.login_livedoor_yahoo).performClick();
        assertEquals(WelsalioUrls.YAHOO_LOGIN_URL, shadowOf(login).getNextStartedActivityForResult().intent.getStringExtra("requstUrl"));
        login.findViewById(R.id.free_member).performClick();
        // The join page is started as a plain ACTION_VIEW intent, not for a result, so it is read
        // with getNextStartedActivity.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(WelsalioUrls.JOIN_APP_URL, browser.getDataString());
    }

    @Test
    public void aSessionTheServerRefusesEndsInTheErrorMessageLoggedOut() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_welsalio_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Both session cookies are set to values that the server does not hold, so the my-info
        // call after the redirect is refused.
        CookieManager.getInstance().setCookie(WelsalioUrls.LOGIN_URL, "NEO_SES=expired");
        CookieManager.getInstance().setCookie(WelsalioUrls.LOGIN_URL, "NEO_CHK=expired");

        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("requstUrl", WelsalioUrls.WELSALIO_BASE_URL).putExtra("isRedirect", true));
        Screens.settle();

        // The error dialog is looked up by its fragment tag, and its text is read from the
        // "message" argument.
        DialogFragment error = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(".errorMessage");
        assertEquals(login.getString(R.string.noeid_login_error_other), error.getArguments().getCharSequence("message").toString());
        assertFalse(App.getInstance().isLoggedIn());
        // The login screen stays open, so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void cancellingTheProgressWhileMyInfoLoadsLogsOut() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_welsalio_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // A real session, so the only cause of the logout below is the cancel.
        submit(WelsalioUrls.LOGIN_URL, "id=hanako&password=pw1");
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("requstUrl", WelsalioUrls.WELSALIO_BASE_URL).putExtra("isRedirect", true));

        // No settle comes before this, so the latest dialog is the progress dialog still shown
        // while my-info loads.
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        Screens.settle();

        assertFalse(App.getInstance().isLoggedIn());
        // Cancelling removes the cookies for the account URL as well as clearing the logged-in
        // state.
        assertNull(CookieManager.getInstance().getCookie(WelsalioUrls.ACCOUNT_URL));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aRefusedApiTokenSendsTheUserToLogInAgainAndBackGoesHome() {
        // a session that the server has since let expire
        android.preference.PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("NEO_SES", "NEO_SES=expired").putString("NEO_CHK", "NEO_CHK=expired").commit();
        // The bookmark tab is opened so that its start sends the stored session to the server.
        Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntentForTab(RuntimeEnvironment.getApplication(), MainActivity.TabType.Bookmark)).setup();
        Screens.settle();

        // The forced login screen is started from the application context, so it is found by
        // scanning everything that was started.
        Intent forced = nextStarted(ForcedLoginActivity.class.getName());
        assertNotNull(forced);
        assertFalse(App.getInstance().isLoggedIn());
        ForcedLoginActivity activity = Robolectric.buildActivity(ForcedLoginActivity.class, forced).setup().get();
        assertEquals(activity.getString(R.string.login_forced_logout_error), ShadowToast.getTextOfLatestToast());
        // The forced login screen offers the same provider buttons as the login screen.
        assertNotNull(activity.findViewById(R.id.login_twitter_button));

        // Back does not return to the refused screen. It starts MainActivity on the home tab and
        // finishes.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(MainActivity.TabType.Home.name(), home.getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }

    /** The login screen as the account screen of the settings tab opens it. */
    static LoginActivity openLogin() {
        // The same steps a user takes: open the settings tab, tap the account row, then tap its
        // login button. Each screen is built from the intent that the previous one started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntentForTab(RuntimeEnvironment.getApplication(), MainActivity.TabType.Settings)).setup().get();
        Screens.settle();
        main.findViewById(R.id.app_setting_account).performClick();
        SettingsAccountActivity account = Robolectric.buildActivity(SettingsAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        account.findViewById(R.id.settings_account_login).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    /**
     * The web login screen: its web view loads the page, the user sends the form, and the page's
     * redirect to the site ends the screen, whose result goes back to the login screen.
     */
    void finishWebLogin(LoginActivity login, ShadowActivity.IntentForResult started, String formUrl, String form) throws Exception {
        // The page is built from the intent that the login screen started, so the URL it loads is
        // the one that the login screen chose.
        WelsalioLoginWebViewActivity page = Robolectric.buildActivity(WelsalioLoginWebViewActivity.class, started.intent).setup().get();
        WebView webView = page.webView;
        assertEquals(started.intent.getStringExtra("requstUrl"), shadowOf(webView).getLastLoadedUrl());
        // Drops the query so the form is posted to the bare page URL, for example
        // "…/register?key=K" becomes "…/register". The query's fields travel in the form instead.
        String location = submit(formUrl.replaceAll("\\?.*", ""), form);
        // The redirect from the form post is offered to the page's client, which must take it and
        // end the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        assertTrue(page.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Screens.settle();
    }

    /** What the web view does with a form: posts it and keeps the cookies of the answer; returns its redirect. */
    static String submit(String url, String form) throws Exception {
        // Plays a browser's form post against the server with HttpURLConnection, outside any web
        // view.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 answer and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 302 fails the test, so a refused form cannot pass unnoticed.
        assertEquals(302, connection.getResponseCode());
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // Header names are compared without case. The status line's entry has a null key, and
            // equalsIgnoreCase(null) returns false for it.
            if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                for (String cookie : field.getValue()) {
                    // Each cookie is stored under the posted URL, as a web view would store it, so
                    // the app's later calls can find the session.
                    CookieManager.getInstance().setCookie(url, cookie);
                }
            }
        }
        // Returns null when the answer has no Location header.
        return connection.getHeaderField("Location");
    }

    /**
     * Returns the first started intent whose component has the given class name, or null. Intents
     * started before it are consumed and lost to later reads.
     */
    static Intent nextStarted(String className) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
