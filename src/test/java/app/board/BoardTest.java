package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.util.LanLinkUtil;
import app.settings.ui.SettingsFragment;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.notice.WelsalioNoticeBoardActivity;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * Started before each test and stopped after it, so no test sees another test's data.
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

    /**
     * Each call takes one recorded start off Robolectric's queue of started activities and fails
     * when that queue is empty. A start left over from earlier would therefore be returned first.
     */
    private static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * The assertion makes a test fail when anything other than the board was started. setup() then
     * takes the board through its creation and resume, so its web view has already loaded its
     * first page when this returns.
     */
    private static WebViewActivity board(Intent intent) {
        assertEquals(WelsalioNoticeBoardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WelsalioNoticeBoardActivity.class, intent).setup().get();
    }

    /**
     * Parsing the URL lets the tests check the scheme, the path and single query parameters
     * separately.
     */
    private static Uri loaded(WebViewActivity board) {
        return Uri.parse(shadowOf(board.webHelper.webView).getLastLoadedUrl());
    }

    /**
     * Calls the board's WebViewClient directly, as the web view would when a page navigates. A
     * true result means the board handled the URL itself instead of letting the web view load it.
     */
    private static boolean follow(WebViewActivity board, String url) {
        WebView view = board.webHelper.webView;
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void theSettingsNoticeRowOpensTheNoticeBoardAndClearsItsNewMark() {
        JsonObject notice = new JsonObject();
        // Two documents on the server are enough for the settings row to show its new mark, as
        // asserted below.
        notice.add("documents", com.google.gson.JsonParser.parseString("[{\"title\": \"a\"}, {\"title\": \"b\"}]"));
        server.data.add("notice", notice);
        // Runs onCreate again so the application starts its work against this test's server and
        // its notice data.
        RuntimeEnvironment.getApplication().onCreate();
        Screens.settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The third tab, at index 2, is the settings tab, whose fragment is found below by the tag
        // "Settings".
        main.tabHost.getTabWidget().getChildTabViewAt(2).performClick();
        Screens.settle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("Settings");
        assertEquals(View.VISIBLE, settings.bbsNoticeNewIcon.getVisibility());
        // Clears the starts made while the main screen opened, so nextStarted returns the board
        // the row click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        settings.getView().findViewById(R.id.app_setting_bbs_notice).performClick();
        WebViewActivity board = board(nextStarted());
        Uri page = loaded(board);
        assertEquals("https", page.getScheme());
        // The page comes from the notice category: the category goes into the path, with the
        // Japanese language and a page size of 20 as query values.
        assertEquals("/YOUR_NOTICE_APP_ID/android/document/notice", page.getPath());
        assertEquals("ja", page.getQueryParameter("lang"));
        assertEquals("20", page.getQueryParameter("size"));

        // Called by hand as the system would call it when the user comes back from the board;
        // after that the row's new mark is GONE.
        settings.onResume();
        Screens.settle();
        assertEquals(View.GONE, settings.bbsNoticeNewIcon.getVisibility());
    }

    @Test
    public void lanLinksOpenTheTermsAndHelpPages() {
        RuntimeEnvironment.getApplication().onCreate();
        // A terms link carries its document id in the query: it becomes part of the path and is
        // also passed on as the documentId value. A help link, with no category, loads the board's
        // root page.
        assertTrue(LanLinkUtil.handleLanLink(RuntimeEnvironment.getApplication(), "lan://board?category=terms&documentId=privacy"));
        WebViewActivity terms = board(nextStarted());
        assertEquals("/YOUR_NOTICE_APP_ID/android/privacy/sp", loaded(terms).getPath());
        assertEquals("privacy", loaded(terms).getQueryParameter("documentId"));

        assertTrue(LanLinkUtil.handleLanLink(RuntimeEnvironment.getApplication(), "lan://board?help"));
        WebViewActivity help = board(nextStarted());
        assertEquals("/YOUR_NOTICE_APP_ID/android/sp", loaded(help).getPath());
    }

    @Test
    public void theBoardsLanLinksSetTheUserInfoCookieOnlyForItsHostsOpenTheBrowserAndClose() {
        RuntimeEnvironment.getApplication().onCreate();
        // Opened with a direct intent whose category extra is notice, with no row or link in
        // between.
        WebViewActivity board = board(new Intent(RuntimeEnvironment.getApplication(), WelsalioNoticeBoardActivity.class).putExtra("category", "notice"));

        // The target URL follows the lanuserinfo link as its query. The board loads that URL and
        // sets a LANUSERINFO cookie for its host, whose URL-encoded value holds "appId:" followed
        // by the app id.
        assertTrue(follow(board, "lan://lanuserinfo?https://lg-cs.service.example/inquiry"));
        assertEquals("https://lg-cs.service.example/inquiry", shadowOf(board.webHelper.webView).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie("https://lg-cs.service.example/");
        assertTrue(cookie, cookie.startsWith("LANUSERINFO=") && cookie.contains("appId%3AYOUR_NOTICE_APP_ID"));

        // A target on another host is still handled, but it gets no cookie and is not loaded, so
        // the last loaded URL stays the earlier one.
        assertTrue(follow(board, "lan://lanuserinfo?https://other.example/inquiry"));
        assertNull(CookieManager.getInstance().getCookie("https://other.example/"));
        assertEquals("https://lg-cs.service.example/inquiry", shadowOf(board.webHelper.webView).getLastLoadedUrl());

        assertTrue(follow(board, "lan://browser?https://example.com/faq"));
        assertEquals("https://example.com/faq", nextStarted().getDataString());
        assertTrue(follow(board, "http://example.com/old"));
        assertEquals("http://example.com/old", nextStarted().getDataString());

        assertTrue(follow(board, "lan://close"));
        assertTrue(board.isFinishing());
    }

    @Test
    public void theContactFormIsFilledWithTheDevicesDataAndAlertsShowOnTheBoard() throws Exception {
        // Sets a known Android id before onCreate runs, so the device data the form receives is
        // built from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        RuntimeEnvironment.getApplication().onCreate();
        WebViewActivity board = board(new Intent(RuntimeEnvironment.getApplication(), WelsalioNoticeBoardActivity.class).putExtra("category", "notice"));
        final List<String> scripts = new ArrayList<>();
        // This web view records each script passed to evaluateJavascript and runs none of them, so
        // the test can read the scripts the board injects.
        WebView page = new WebView(board) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        // A finished page on the contact form's host gets three scripts; the second sets the field
        // named phone.
        shadowOf(board.webHelper.webView).getWebViewClient().onPageFinished(page, "https://contact-cc.notice.example/form");
        assertEquals(3, scripts.size());
        assertTrue(scripts.get(1).contains("i.name='phone'"));
        // The first script sets a field value in single quotes. That value is Base64 text which
        // decodes, as UTF-8, to tab-separated fields: "unknown", then the Android release, then
        // the device model, with a 32-character value in the fifth field.
        String lineInfo = scripts.get(0).replaceAll("(?s).*i.value='([^']*)'.*", "$1");
        String[] fields = new String(Base64.decode(lineInfo, Base64.NO_WRAP), "UTF-8").split("\t");
        assertEquals("unknown", fields[0]);
        assertEquals(Build.VERSION.RELEASE, fields[1]);
        assertEquals(Build.MODEL, fields[2]);
        assertEquals(32, fields[4].length());

        scripts.clear();
        // A page on any other host gets no scripts.
        shadowOf(board.webHelper.webView).getWebViewClient().onPageFinished(page, "https://example.com/form");
        assertTrue(scripts.isEmpty());

        JsResult result = new JsResult(null) {
        };
        // onJsAlert returns true because the board shows the alert's message in its own
        // AlertDialog.
        assertTrue(shadowOf(board.webHelper.webView).getWebChromeClient().onJsAlert(page, "https://example.com", "送信しました", result));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("送信しました", shadowOf(alert).getMessage().toString());
    }
}
