/*
 * Drives the list page's ads end to end under Robolectric. serve starts a StandInServer on a JSON
 * ad list, a list-page activity is built, and its page load is played through the shadow web
 * view's client. The tests then check the scripts the app ran on the page and the requests the
 * server received. The page's side of the bridge is played by answering scripts found with
 * lastScript and by posting bridge events. Every test must call serve, since it alone sets the
 * server field that stopServer stops afterwards.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.welsalio.config.WelsalioUrls;
import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.intentfiltering.LaunchWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import standin.StandInServer;
import testing.Screens;
import testing.ShadowPageWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class ListPageAdsTest {

    /**
     * A list page on the site; openListPage passes it through UrlRouter.route to get the intent
     * that builds the list-page activity.
     */
    private static final String LIST_URL = WelsalioUrls.WELSALIO_BASE_URL + "odai/3001";
    /**
     * Substrings that lastScript uses to find two scripts: the app's query for the page's ad slot,
     * and the script that hands the ad data to the page.
     */
    private static final String AD_CHECK = "MdCMN20Ad";
    private static final String AD_DATA = "yjAdsElement";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by serve and stopped after each test.
     */
    private StandInServer server;

    @Before
    public void aFreshAdManagerOnADevice() {
        // the ad manager is a process-wide singleton; each test is a fresh process
        AdManager.instance = null;
        // a device grants the manifest's INTERNET permission at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() {
        // Every test has to call serve before this runs, because server is assigned nowhere else.
        server.stop();
    }

    /** Ad n of the ad server, with the given extra fields. */
    private static String ad(int n, String extra) {
        return "{\"title\": \"広告 " + n + "\", \"description\": \"説明 " + n + "\", \"display_url\": \"ad" + n + ".example\","
                + " \"image\": {\"standard\": {\"url\": \"https://ad" + n + ".example/i.png\", \"width\": 300, \"height\": 200}},"
                + " \"imark\": {\"text\": \"PR\", \"optout_url\": \"https://ad" + n + ".example/optout\"},"
                + " \"principal\": \"広告主 " + n + "\", \"rank\": " + n + ", \"imps_url\": \"ad/imps?ad=" + n + "\","
                + " \"lp_url\": \"https://ad" + n + ".example/lp?c={" + n + "}\"" + extra + "}";
    }

    private void serve(String... ads) throws Exception {
        // Wraps the ads as {"ads": [...]}. With no arguments the list is empty, which the no-ad
        // test relies on.
        server = StandInServer.start(JsonParser.parseString("{\"ads\": [" + String.join(",", ads) + "]}").getAsJsonObject());
    }

    /** The list page's activity gets its page from the engine: the page starts and finishes loading. */
    private static BridgeWebView load(WelsalioListWebViewActivity activity) {
        BridgeWebView view = activity.webView;
        WebViewClient client = ShadowPageWebView.of(view).getWebViewClient();
        // Started comes before finished, in the engine's order; null stands for the favicon
        // bitmap.
        client.onPageStarted(view, view.getUrl(), null);
        client.onPageFinished(view, view.getUrl());
        return view;
    }

    private static BridgeWebView openListPage() {
        // setup() takes the activity through create, start and resume before the page load is
        // played.
        return load(Robolectric.buildActivity(WelsalioListWebViewActivity.class,
                UrlRouter.route(RuntimeEnvironment.getApplication(), LIST_URL)).setup().get());
    }

    /** The next activity the app started of the given class (null: to another app), skipping others. */
    private Intent started(Class<? extends Activity> type) {
        // Drains started intents in order and drops each one that does not match, so a call uses
        // up the queue up to its match and throws once the queue is empty. A null type matches an
        // intent with no component, meaning one aimed at another app.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (type == null ? next.getComponent() == null
                    : next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type);
    }

    /** The page posts a bridge event, and answers the app's fetch of its queue with it. */
    private static void bridgeEvent(BridgeWebView view, String event) {
        ShadowPageWebView page = ShadowPageWebView.of(view);
        // The jsbridge URL tells the app a message is queued. The app then evaluates
        // webViewBridge.fetchQueue(), and answering that script with the event delivers it.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "jsbridge://queuehasmessage");
        page.answer(view, page.lastScript("webViewBridge.fetchQueue()"), event);
    }

    @Test
    public void aListPageOpenedByALinkGetsTheServersAdsSendsTheirImpressionsAndOpensTheOptOutPage() throws Exception {
        // Two ads, so index 0 and index 1 in the bridge events below mean ad 1 and ad 2.
        serve(ad(1, ""), ad(2, ""));
        // The deep link carries the encoded list URL through the launch activity, then the facade,
        // then the list page. Each of these is built from the intent the one before it started.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welsalio://launch?url=" + Uri.encode(LIST_URL)))
                .setPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchWebViewActivity.class, link).setup();
        Robolectric.buildActivity(WelsalioWebViewFacadeActivity.class, started(WelsalioWebViewFacadeActivity.class)).setup();
        Screens.settle();
        BridgeWebView view = load(Robolectric.buildActivity(WelsalioListWebViewActivity.class,
                started(WelsalioListWebViewActivity.class)).setup().get());
        Screens.settle();

        // once the ads are in, the app asks the page for its ad slot, and the page has one
        ShadowPageWebView page = ShadowPageWebView.of(view);
        page.answer(view, page.lastScript(AD_CHECK), "true");
        String adData = page.lastScript(AD_DATA);
        // adGetFlag is true when ads were delivered; the no-ad test expects false.
        assertTrue(adData, adData.contains("\"adGetFlag\":true"));
        assertTrue(adData, adData.contains("\"title\":\"広告 1\"") && adData.contains("\"title\":\"広告 2\""));
        assertTrue(adData, adData.contains("\"display_url\":\"ad2.example\""));
        // The ad request carries the ad unit id from the app's string resources as adunit_id.
        assertEquals(app.getString(R.string.yjads_unitid),
                server.receivedOn("GET", "/ad/native").get(0).query.get("adunit_id"));
        // Impressions are checked after a further settle and compared as a set, so their order
        // does not matter.
        Screens.settle();
        assertEquals(Set.of("1", "2"), server.receivedOn("GET", "/ad/imps").stream()
                .map(r -> r.query.get("ad")).collect(Collectors.toSet()));

        // the second ad's opt-out mark opens the ad SDK's browser on its opt-out page
        bridgeEvent(view, "{\"eventType\": \"adAppYjAd\", \"index\": 1, \"isOptout\": true}");
        // Index 1 picks the second ad, and isOptout sends it to that ad's imark opt-out URL rather
        // than its landing page.
        Intent optout = started(YJAdSdkBrowserActivity.class);
        assertEquals("https://ad2.example/optout", optout.getStringExtra("YJADSDK_URL"));
        YJAdSdkBrowserActivity browser = Robolectric.buildActivity(YJAdSdkBrowserActivity.class, optout).setup().get();
        assertEquals("https://ad2.example/optout", browser.a.getUrl());
        // a link on that page with a scheme no installed app takes leaves the browser open
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(browser.a).getWebViewClient().shouldOverrideUrlLoading(browser.a, "mailto:optout@ad2.example"));
        assertFalse(browser.isFinishing());
        shadowOf(app).checkActivities(false);

        // a tap on the first ad opens its landing page in the browser
        bridgeEvent(view, "{\"eventType\": \"adAppYjAd\", \"index\": 0}");
        // started(null) takes the next implicit intent. The braces in the landing URL arrive as
        // %7B and %7D.
        Intent landing = started(null);
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://ad1.example/lp?c=%7B1%7D", landing.getDataString());
    }

    @Test
    public void anAdWhoseTextHoldsAPercentSignReachesThePage() throws Exception {
        // The only ad's title becomes 50%オフ; the assertion checks that the percent sign reaches
        // the page unchanged.
        serve(ad(1, "").replace("広告 1", "50%オフ"));
        BridgeWebView view = openListPage();
        Screens.settle();

        ShadowPageWebView page = ShadowPageWebView.of(view);
        page.answer(view, page.lastScript(AD_CHECK), "true");
        assertTrue(page.lastScript(AD_DATA), page.lastScript(AD_DATA).contains("\"title\":\"50%オフ\""));
    }

    @Test
    public void withNoAdTheAppAsksAgainThreeTimes300msApartThenGivesThePageAnEmptyAnswer() throws Exception {
        serve();
        BridgeWebView view = openListPage();
        Screens.settle();
        // the retry waits on the main looper's clock, not by holding the UI thread
        assertEquals(1, server.receivedOn("GET", "/ad/native").size());
        // One first request plus three retries, each released by advancing the main looper 300 ms,
        // gives the four requests checked below.
        for (int retry = 0; retry < 3; retry++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Screens.settle();
        }
        assertEquals(4, server.receivedOn("GET", "/ad/native").size());

        ShadowPageWebView page = ShadowPageWebView.of(view);
        page.answer(view, page.lastScript(AD_CHECK), "true");
        // Even after the retries, exactly one ad-data script runs, and it carries only adGetFlag
        // false.
        assertEquals(1, page.scripts.stream().filter(s -> s.contains(AD_DATA)).count());
        assertTrue(page.lastScript(AD_DATA), page.lastScript(AD_DATA).contains("setAdData({\"adGetFlag\":false})"));
    }

    @Test
    public void anAdForAnAppAlreadyInstalledIsLeftOut() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Ad 1 names this installed package and is dropped. Ad 3 names a package that is not
        // installed, and ad 2 names none, so both stay.
        shadowOf(app.getPackageManager()).installPackage(installed);
        serve(ad(1, ", \"android_package_name\": \"com.example.installed\""),
                ad(2, ""),
                ad(3, ", \"android_package_name\": \"com.example.notinstalled\""));
        BridgeWebView view = openListPage();
        Screens.settle();

        ShadowPageWebView page = ShadowPageWebView.of(view);
        page.answer(view, page.lastScript(AD_CHECK), "true");
        String adData = page.lastScript(AD_DATA);
        assertFalse(adData, adData.contains("広告 1"));
        assertTrue(adData, adData.contains("広告 2") && adData.contains("広告 3"));
        // No impression is sent for the dropped ad, only for ads 2 and 3.
        Screens.settle();
        assertEquals(Set.of("2", "3"), server.receivedOn("GET", "/ad/imps").stream()
                .map(r -> r.query.get("ad")).collect(Collectors.toSet()));
    }
}
