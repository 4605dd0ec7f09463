/*
 * Checks how site URLs and deep links are routed to screens. Each helper builds a routing activity
 * with Robolectric, asserts that it finished, and returns the next intent it started. Assertions
 * then compare that intent's component class or extras. A StandInServer holding an empty JSON
 * object runs around each test, and the favourite test reads the bookmark recorded in its data.
 * Only the first started intent is examined, except where a test builds the next activity itself
 * from it.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.home.category.HomeFragment;
import app.home.category.HomeListFragment;
import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.intentfiltering.AddFavoriteActivity;
import jp.quatenex.welsalio.android.viewer.activity.intentfiltering.LaunchWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.OtherWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioBrandWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioCuratorWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioItemWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioMapWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioTopicWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWorksWebViewActivity;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    private static final String SITE = WelsalioUrls.WELSALIO_BASE_URL;

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The data starts empty; the favourite test expects the server to fill a bookmarks array
        // in it.
        server = StandInServer.start(JsonParser.parseString("{}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the facade starts for a URL. */
    private Intent open(String url) {
        // createIntent carries the URL. After setup and a settle the facade has decided and
        // finished, which is asserted before its started intent is read.
        Activity facade = Robolectric.buildActivity(WelsalioWebViewFacadeActivity.class,
                WelsalioWebViewFacadeActivity.createIntent(app, url)).setup().get();
        Screens.settle();
        assertTrue(facade.isFinishing());
        // Robolectric returns null here when nothing was started, so a caller that dereferences
        // the result fails with a NullPointerException.
        return Shadows.shadowOf(facade).getNextStartedActivity();
    }

    private String screen(String url) {
        // This works only for explicit intents. The last two URLs in the first test lead to
        // implicit intents with no component, so those are read through open.
        return open(url).getComponent().getClassName();
    }

    @Test
    public void eachKindOfUrlOpensItsScreen() {
        assertEquals(MainActivity.class.getName(), screen(SITE + "m/"));
        // The site root gives Home as the tab extra, and the news category path gives category 102
        // as a long extra. The default 0 makes a missing extra fail.
        assertEquals("Home", open(SITE).getStringExtra("tab"));
        assertEquals(102L, open(SITE + "m/news/").getLongExtra("category", 0));
        assertEquals(WelsalioListWebViewActivity.class.getName(), screen(SITE + "odai/2133"));
        assertEquals(WelsalioBrandWebViewActivity.class.getName(), screen(SITE + "m/bp/shop_a"));
        assertEquals(WelsalioItemWebViewActivity.class.getName(), screen(SITE + "odai/2133/2"));
        assertEquals(WelsalioCuratorWebViewActivity.class.getName(), screen(SITE + "m/profile/hana"));
        // The works URL is passed on with its query string intact in the url extra.
        Intent works = open(WelsalioUrls.WELSALIO_WORKS_URL + "?q=a");
        assertEquals(WelsalioWorksWebViewActivity.class.getName(), works.getComponent().getClassName());
        assertEquals(WelsalioUrls.WELSALIO_WORKS_URL + "?q=a", works.getStringExtra("url"));
        // A topic path and a keyword path both open the topic screen; the keyword here is
        // non-ASCII.
        assertEquals(WelsalioTopicWebViewActivity.class.getName(), screen(SITE + "topic/1Lb"));
        assertEquals(WelsalioTopicWebViewActivity.class.getName(), screen(SITE + "m/keyword/紅葉"));
        assertEquals(WelsalioMapWebViewActivity.class.getName(), screen(SITE + "odai/2133/map"));
        // A URL off the site opens the general in-app web view.
        assertEquals(OtherWebViewActivity.class.getName(), screen("https://example.com/page"));

        // These two URLs leave the app as ACTION_VIEW intents, with the URL unchanged as their
        // data.
        Intent video = open("https://www.youtube.com/watch?v=abc");
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=a", open("https://twitter.com/intent/tweet?text=a").getDataString());
    }

    @Test
    public void aCategoryUrlOpensTheHomeTabOnThatCategory() {
        // The intent the facade produced for the girls category is fed straight to MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open(SITE + "m/girls/")).setup().get();
        Screens.settle();
        // Advances the main looper one second and settles again before the current page is
        // inspected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.settle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
        // The girls path maps to category 101, where the news path gave 102 above.
        assertEquals(101, ((HomeListFragment) home.pagerAdapter.currentFragment).categoryId);
    }

    /**
     * launch(null) builds a VIEW intent with no data, as a plain launch would send.
     */
    private Intent launch(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        Activity launch = Robolectric.buildActivity(LaunchWebViewActivity.class, intent).setup().get();
        assertTrue(launch.isFinishing());
        return Shadows.shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenTheirUrlOrTheWholeLinkOrTheSite() {
        // The url parameter is decoded back to the full site URL, including its own page query.
        assertEquals(SITE + "odai/2133?page=2",
                launch(Uri.parse("welsalio://launch?url=" + Uri.encode(SITE + "odai/2133?page=2"))).getStringExtra("url"));
        // A launch link with no url parameter is passed on whole as the url.
        assertEquals("welsalio://launch?ref=mail", launch(Uri.parse("welsalio://launch?ref=mail")).getStringExtra("url"));
        // With no data at all, the site root is opened.
        assertEquals(SITE, launch(null).getStringExtra("url"));
        // a page URL with its own query keeps it whole
        assertEquals(SITE + "odai/1?q=a+b&page=2",
                launch(Uri.parse("welsalio://launch?url=" + Uri.encode(SITE + "odai/1?q=a+b&page=2"))).getStringExtra("url"));
    }

    @Test
    public void addFavoriteBookmarksTheUrlLoggingInFirstWhenNeeded() {
        String url = SITE + "odai/2133";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("welsalio://addfavorite?url=" + Uri.encode(url)));
        AddFavoriteActivity add = Robolectric.buildActivity(AddFavoriteActivity.class, intent).setup().get();
        // The first thing started is the login screen, for a result.
        Intent login = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // the login stores the session; the app then holds an API token for it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s2").commit();
        // Sets the API token directly, as a finished login would leave it, together with the
        // stored session above.
        App.getSecondaryApiClient().apiToken = "t2";
        // Returning RESULT_OK lets the add go on. The test then expects the bookmark on the
        // server, the success toast, the page opened through the facade, and the activity
        // finished.
        Shadows.shadowOf(add).receiveResult(login, Activity.RESULT_OK, null);
        Screens.settle();
        // The bookmarked URL sits at bookmarks[0].detail.url in the server's data.
        assertEquals(url, server.data.getAsJsonArray("bookmarks").get(0).getAsJsonObject()
                .getAsJsonObject("detail").get("url").getAsString());
        assertEquals(app.getString(R.string.webview_favorite_register_success), ShadowToast.getTextOfLatestToast());
        Intent page = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(WelsalioWebViewFacadeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void addFavoriteClosesWhenTheLoginIsGivenUp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("welsalio://addfavorite?url=" + Uri.encode(SITE + "odai/2133")));
        AddFavoriteActivity add = Robolectric.buildActivity(AddFavoriteActivity.class, intent).setup().get();
        Intent login = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        // A cancelled login alone is enough to finish the activity.
        Shadows.shadowOf(add).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(add.isFinishing());
    }
}
