/*
 * Robolectric tests that drive the home tab of MainActivity against a StandInServer seeded by
 * data(n), and check paging between categories, load-more, pull-to-refresh, the hourly refetch,
 * item taps, the overflow menu, the one-time tutorial and reloading categories after a failure.
 * The server is started before each test and stopped after it. Each test builds the activity,
 * waits with Screens.settle(), then reaches HomeFragment through the Home tab's tag and the shown
 * HomeListFragment through the pager adapter's current fragment. Tests read what is on screen
 * through Screens.texts and read server traffic through receivedOn.
 */
package app.home.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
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

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.home.HomeTutorialActivity;
import jp.quatenex.welsalio.android.viewer.activity.visitpagehistory.VisitPageHistoryActivity;

import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Holds the server for the current test. The load-more test stops it and assigns a new one, so
     * stopServer always stops whichever server is current.
     */
    private StandInServer server;

    /** Category 1 (トップ) with n items, category 101 (ガールズ) with two. */
    private static JsonObject data(int n) {
        // Item i gets missionId 100+i, url odai/(100+i) and view count i. For example, n=3 gives
        // missionIds 101 to 103 titled トップの記事1 to トップの記事3.
        JsonArray top = new JsonArray();
        for (int i = 1; i <= n; i++) {
            top.add(JsonParser.parseString("{\"missionId\": " + (100 + i) + ", \"title\": \"トップの記事" + i
                    + "\", \"userNick\": \"u\", \"totalViewCount\": " + i + ", \"url\": \"odai/" + (100 + i) + "\"}"));
        }
        // Under "top", lists are keyed by category id as a string. Category 101 is fixed to two
        // items, and category "1" is attached afterwards.
        JsonObject data = JsonParser.parseString("{\"top\": {\"101\": ["
                + "{\"missionId\": 201, \"title\": \"春のコーデ\", \"userNick\": \"a\", \"totalViewCount\": 3, \"url\": \"odai/201\"},"
                + "{\"missionId\": 202, \"title\": \"夏のコーデ\", \"userNick\": \"b\", \"totalViewCount\": 4, \"url\": \"odai/202\"}]}}").getAsJsonObject();
        data.getAsJsonObject("top").add("1", top);
        return data;
    }

    @Before
    public void startServer() throws Exception {
        // Three top items by default, which fits on one page, so no test sees load-more unless it
        // reseeds.
        server = StandInServer.start(data(3));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static HomeFragment home(MainActivity activity) {
        // The tag is the Home tab enum's name. findFragmentByTag gives null if no fragment has
        // that tag, and casting null passes, so a missing tab fails later as a
        // NullPointerException.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TabType.Home.name());
    }

    private static HomeListFragment page(HomeFragment home) {
        // Reads the page the pager adapter last recorded as current, so the result follows pager
        // moves only after Screens.settle().
        return (HomeListFragment) home.pagerAdapter.currentFragment;
    }

    @Test
    public void theHomeTabShowsEachCategorysTopItemsAndPagesBetweenCategories() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        HomeFragment home = home(activity);
        List<String> texts = Screens.texts(page(home).getView());
        // Using the text list as the message shows the full screen contents when the assertion
        // fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("トップの記事1", "トップの記事2", "トップの記事3")));

        // Page index 1 must be category 101; the next assertion pins that order.
        home.pager.setCurrentItem(1);
        Screens.settle();
        HomeListFragment girls = page(home);
        assertEquals(101, girls.categoryId);
        texts = Screens.texts(girls.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("春のコーデ", "夏のコーデ")));
        // the page change reached the pager's listener, which asks the page to load its web footer
        assertEquals(girls.webViewUrl, Shadows.shadowOf(girls.webView).getLastLoadedUrl());
        // the selected tab's indicator looks selected
        android.widget.TabWidget tabs = activity.tabHost.getTabWidget();
        // Compares the drawables the two tab backgrounds currently show, by identity. Tab 0 and
        // tab 1 must differ, so the state-dependent indicator has to change.
        assertFalse(tabs.getChildTabViewAt(0).getBackground().getCurrent() == tabs.getChildTabViewAt(1).getBackground().getCurrent());
    }

    @Test
    public void thePagersOwnPagingMovesOneCategoryAtATime() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        HomeFragment home = home(activity);
        // ViewPager pages by itself (keyboard, accessibility) from its raw position plus one
        for (int i = 1; i <= 2; i++) {
            // This returns true only if the pager handled the scroll. Two passes must land on
            // positions 1 and then 2, one category per step.
            assertTrue(home.pager.performAccessibilityAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
            Screens.settle();
            assertEquals(i, home.pager.getCurrentItem());
        }
    }

    /** The end of a pull on the list: the pull-to-refresh layout calls its refresh listener. */
    private static void pull(HomeListFragment page) throws Exception {
        // The private listener field of SwipeRefreshLayout is read by reflection and called
        // directly, which stands in for the end of a pull gesture.
        java.lang.reflect.Field field = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field.get(page.pullToRefreshList)).onRefresh();
    }

    @Test
    public void loadMoreAppendsTheNextPageAndPullToRefreshReplacesTheList() throws Exception {
        server.stop();
        // Twenty-three items: the first page shows 20 and the load-more action stays visible; the
        // click then fetches the remaining 3.
        server = StandInServer.start(data(23));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        HomeListFragment top = page(home(activity));
        assertEquals(20, top.homeAdapter.getCount());
        assertEquals(android.view.View.VISIBLE, top.loadMoreAction.getVisibility());

        top.loadMoreAction.performClick();
        Screens.settle();
        assertEquals(23, top.homeAdapter.getCount());
        assertTrue(Screens.texts(top.getView()).contains("トップの記事23"));

        // After dropping item 1, the server holds 22 items. Refresh must show a count of 20, the
        // first page of those 22, rather than 43 from appending, so the list is replaced.
        server.data.getAsJsonObject("top").getAsJsonArray("1").remove(0);
        pull(top);
        Screens.settle();
        assertEquals(20, top.homeAdapter.getCount());
        assertFalse(Screens.texts(top.getView()).contains("トップの記事1"));
    }

    @Test
    public void anHourAfterTheLastRefreshTheHomeTabFetchesTheTopItemsAgain() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        // Only the server's copy is retitled after the first load, so the new title shows up only
        // if a refetch happens.
        server.data.getAsJsonObject("top").getAsJsonArray("1").get(0).getAsJsonObject().addProperty("title", "新しい記事");
        controller.pause().stop();
        // within the hour nothing is fetched again
        controller.restart().start().resume();
        Screens.settle();
        assertFalse(Screens.texts(page(home(controller.get())).getView()).contains("新しい記事"));

        controller.pause().stop();
        // Moving the stored last-refresh time back 61 minutes passes the one-hour limit, so the
        // resume should refetch and show the new title.
        jp.quatenex.welsalio.android.viewer.App.getPreferenceRepository().setHomeLastRefreshTime(System.currentTimeMillis() - 61 * 60 * 1000L);
        controller.restart().start().resume();
        Screens.settle();
        assertTrue(Screens.texts(page(home(controller.get())).getView()).contains("新しい記事"));
    }

    @Test
    public void aTapOnAnItemOpensItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ListView list = page(home(activity)).listView;
        // Row 1 is the second item, missionId 102, whose url is odai/102; the started intent's url
        // must end with that path.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WelsalioWebViewFacadeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("/odai/102"));
    }

    @Test
    public void theOverflowMenuOpensTheHistoryAndRefreshesThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        HomeFragment home = home(activity);
        home.moreButton.performClick();
        assertTrue(home.menuPopup.isShowing());
        // Menu item 0 opens the history, and item 1 refreshes the page.
        home.menuPopup.performItemClick(0);
        assertEquals(VisitPageHistoryActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The request count is taken before the refresh, so exactly one new category-1 request,
        // asking for page 1, must follow it.
        int fetched = topRequests().size();
        home.moreButton.performClick();
        home.menuPopup.performItemClick(1);
        Screens.settle();
        assertEquals(fetched + 1, topRequests().size());
        assertEquals("1", topRequests().get(fetched).query.get("pages"));
    }

    /** The requests for category 1's top items. */
    private List<StandInServer.Received> topRequests() {
        List<StandInServer.Received> list = server.receivedOn("GET", "/api/v2/top");
        // Keeps only top requests whose ids query is "1", dropping those for other categories such
        // as 101.
        list.removeIf(r -> !r.query.get("ids").equals("1"));
        return list;
    }

    @Test
    public void theFirstHomeLoadShowsTheHomeTutorialOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        // Runs main-looper work queued within the next second, so the tutorial can start after the
        // home load.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent tutorial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        HomeTutorialActivity shown = Robolectric.buildActivity(HomeTutorialActivity.class, tutorial).setup().get();
        assertTrue(Screens.texts(shown.getWindow().getDecorView()).contains(shown.getString(R.string.home_tutorial_message)));

        // A second activity launch must start nothing, so the tutorial shows only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void categoriesCanBeLoadedAgainAfterAFailedLoad() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(
                Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager());
        // The task is created on the adapter but its lifecycle methods are called by hand. The
        // error is set before onPostExecute so that the post-execute step sees a failed load.
        CategoryPagerAdapter.CategoryLoadTask failed = adapter.new CategoryLoadTask();
        failed.onPreExecute();
        failed.error = new java.io.IOException("no categories");
        failed.onPostExecute(new app.task.category.CategorySyncTask.CategoryResult());
        // After the failure, reload must still start a load, and the categories the server returns
        // must then fill the adapter.
        assertTrue(adapter.reload());
        Screens.settle();
        assertEquals(14, adapter.getRealCount());
    }
}
