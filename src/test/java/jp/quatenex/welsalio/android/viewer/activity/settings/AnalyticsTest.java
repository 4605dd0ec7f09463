/*
 * Checks the analytics screens opened from the settings tab: the paged works list, one work's
 * detail per period, the total over all works, and the incentive lists. The detail shows a graph,
 * referrers and search words for the chosen period. data() builds the server's JSON from twelve
 * works plus a few hit records whose sums are asserted below. startServer stores a session
 * matching its one account before each test. Helpers open a settings row, follow each started
 * intent into a built activity, and drag a list to load more.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import c.c.a.a.e.Entry;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private StandInServer server;

    /**
     * Twelve works, views 100..1200 in mixed order, created on January 1..12; the two most viewed
     * (3005, 3010) have hits today, yesterday and 10 days ago.
     */
    static JsonObject data() {
        // Works are added in order of i, so works.get(4) is 3005 and works.get(9) is 3010.
        JsonArray works = new JsonArray();
        for (int i = 1; i <= 12; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("missionId", String.valueOf(3000 + i));
            w.addProperty("title", "まとめ" + (3000 + i));
            w.addProperty("created", String.format("2024-01-%02d", i));
            // The updated day counts down as the created day counts up, so the two orders are
            // reverses of each other.
            w.addProperty("updated", String.format("2024-02-%02d", 13 - i));
            w.addProperty("url", "odai/" + (3000 + i));
            // Since 7 and 12 share no factor, (i*7)%12 hits each of 0..11 once, so each count from
            // 100 to 1200 appears exactly once. i=5 gives 35%12=11, so 1200; i=10 gives 1100; i=7
            // and i=12 give 200 and 100, the two left for the second page.
            w.addProperty("totalViewCount", ((i * 7) % 12 + 1) * 100);
            works.add(w);
        }
        JsonObject w3005 = works.get(4).getAsJsonObject();
        // Gson's parseString is lenient, so unquoted keys and single quotes are accepted. 3005's
        // views are 15 today (12+3), 30 yesterday and 100 ten days ago, 145 over a month.
        w3005.add("views", JsonParser.parseString("[{daysAgo: 0, hour: 9, count: 12}, {daysAgo: 0, hour: 10, count: 3},"
                + " {daysAgo: 1, hour: 20, count: 30}, {daysAgo: 10, hour: 1, count: 100}]"));
        // Today blog.example (9) outranks search.example (7); over the month social.example (40)
        // leads.
        w3005.add("referers", JsonParser.parseString("[{daysAgo: 0, domain: 'search.example', count: 7},"
                + " {daysAgo: 0, domain: 'blog.example', count: 9}, {daysAgo: 10, domain: 'social.example', count: 40}]"));
        // The only search-word entry is from yesterday, so it appears only in the yesterday view.
        w3005.add("queries", JsonParser.parseString("[{daysAgo: 1, query: '春 コーデ', service_name: '検索', count: 5}]"));
        JsonObject w3010 = works.get(9).getAsJsonObject();
        // 3010's 8 views today join 3005's 15 for the total of 23, and its 4 search.example hits
        // join 7 for 11.
        w3010.add("views", JsonParser.parseString("[{daysAgo: 0, hour: 9, count: 8}]"));
        w3010.add("referers", JsonParser.parseString("[{daysAgo: 0, domain: 'search.example', count: 4}]"));
        JsonObject analytics = new JsonObject();
        analytics.addProperty("userNick", "書き手A");
        analytics.addProperty("updated", "2024-05-20 09:30:00");
        analytics.add("works", works);
        // The expect and settle lists hold two entries each, dated as compact digit strings that
        // the screen shows reformatted.
        analytics.add("incentive", JsonParser.parseString("{expect: ["
                + "{summaryDt: '20240519', point: '1200', plainExpAmountPerPoint: '0.05', plainExpAmount: '60'},"
                + "{summaryDt: '20240518', point: '800', plainExpAmountPerPoint: '0.05', plainExpAmount: '40'}],"
                + " settle: [{targetYearmonth: '202404', point: '30000', plainStmtAmountPoint: '0.05', paymentStmtAmount: '1500'},"
                + "{targetYearmonth: '202403', point: '20000', plainStmtAmountPoint: '0.05', paymentStmtAmount: '1000'}]}"));
        JsonObject data = new JsonObject();
        data.add("analytics", analytics);
        // The one account's session equals the NEO_SES value written in startServer.
        data.add("accounts", JsonParser.parseString("[{session: 'writer'}]"));
        return data;
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(data());
        // The session is written before any activity is built, so every screen opened in a test
        // starts with it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NEO_SES", "NEO_SES=writer").putString("NEO_CHK", "NEO_CHK=writer").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static MainActivity settingsTab() {
        // This opens the default tab, then taps the third tab view, index 2, to reach settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        Screens.settle();
        return main;
    }

    /** Starts the activity that the given one has asked for. */
    static Activity follow(Activity from) {
        // Only the next recorded intent is taken; its activity class is loaded by name and built
        // with full setup.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            Activity started = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Screens.settle();
            return started;
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test instead of forcing a checked exception
            // on every caller.
            throw new AssertionError(e);
        }
    }

    static Activity openFromSettings(int row) {
        MainActivity main = settingsTab();
        main.findViewById(row).performClick();
        return follow(main);
    }

    /** A slow finger drag up a view. */
    static void dragUp(View view) {
        // All events share one down time so they form one gesture; x is the view's centre and the
        // drag starts 10 px above its bottom.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float from = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Step i moves to from-(from-10)*i/10, so the tenth step lands at y=10; for a height
            // of 110, from is 100 and step 5 is at 100-90*5/10=55. Each 100 ms idle keeps the drag
            // slow.
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from - (from - 10) * i / 10, 0));
        }
        // The finger holds still for 500 ms before lifting, so the lift follows a pause rather
        // than a fast move.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 10, 0));
        Screens.settle();
    }

    static List<String> titles(SettingsAnalyticsActivity activity) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter, so rows not yet drawn are still included.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            titles.add(activity.adapter.getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void theWorksListShowsTenAPageByViewsThenLoadsMoreRefreshesAndSorts() {
        SettingsAnalyticsActivity activity = (SettingsAnalyticsActivity) openFromSettings(R.id.app_setting_analytics);
        // The first page is ten works by views, 1200 down to 300; 3007 and 3012 (200 and 100) are
        // left for the next page.
        assertEquals(Arrays.asList("まとめ3005", "まとめ3010", "まとめ3003", "まとめ3008", "まとめ3001",
                "まとめ3006", "まとめ3011", "まとめ3004", "まとめ3009", "まとめ3002"), titles(activity));
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("12", "閲覧数が多い順", "まとめ3005", "15")));
        // a tap on the load-more row below the works opens no work
        activity.listView.performItemClick(null, activity.adapter.getCount(), 0);
        // Position adapter.getCount() in the tap above is one past the last work, the load-more
        // row, and no intent may follow it.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());

        // scrolling to the end loads the last two
        dragUp(activity.listView);
        // Two drags are used to reach the list's end and trigger loading the remaining two works.
        dragUp(activity.listView);
        assertEquals(12, activity.adapter.getCount());
        assertEquals("まとめ3012", titles(activity).get(11));
        assertEquals(View.GONE, activity.loadMoreProgress.getVisibility());

        // a pull to refresh starts again from the first page, with the server's new work
        server.data.getAsJsonObject("analytics").getAsJsonArray("works").add(JsonParser.parseString(
                "{missionId: '3013', title: '新しいまとめ', created: '2024-05-01', url: 'odai/3013', totalViewCount: 5000}"));
        // The work added to the server's live data just above gives the refresh thirteen works,
        // its 5000 views putting it first; the refresh listener is called directly instead of
        // pulling the list.
        activity.new WorksListListener().onRefresh(activity.pullToRefresh);
        Screens.settle();
        // The refresh drops the loaded pages, so the count is back to one page of ten.
        assertEquals(10, activity.adapter.getCount());
        assertEquals("新しいまとめ", titles(activity).get(0));

        // a new sort reloads the list in that order
        activity.filterFragment.sortLabel.performClick();
        // Popup item 2 is the created-descending sort: the added work is newest, then 3012 and
        // 3011 by creation day.
        activity.filterFragment.sortPopup.performItemClick(2);
        Screens.settle();
        assertEquals(Arrays.asList("新しいまとめ", "まとめ3012", "まとめ3011"), titles(activity).subList(0, 3));
        assertEquals("作成日が新しい順", activity.filterFragment.sortLabel.getText().toString());
        // The last works request must use the created path with order desc and offset 0, so a sort
        // change reloads from the start.
        List<StandInServer.Received> pages = server.received.stream()
                .filter(r -> r.path.contains("/access/works/")).collect(java.util.stream.Collectors.toList());
        StandInServer.Received last = pages.get(pages.size() - 1);
        assertTrue(last.path.endsWith("/works/created"));
        assertEquals("desc", last.query.get("order"));
        assertEquals("0", last.query.get("offset"));
    }

    @Test
    public void aWorkOpensItsGraphReferersAndSearchWordsForTodayYesterdayAndTheMonth() {
        SettingsAnalyticsActivity list = (SettingsAnalyticsActivity) openFromSettings(R.id.app_setting_analytics);
        // Row 0 is 3005, the most viewed work.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        SettingsAnalyticsDetailActivity detail = (SettingsAnalyticsDetailActivity) follow(list);

        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("作品のアナリティクス", "まとめ3005", "blog.example", "9", "search.example", "7")));
        assertTrue(texts.toString(), texts.indexOf("blog.example") < texts.indexOf("search.example"));
        // Today's graph has 24 points; their values sum to 15, 3005's hits with daysAgo 0.
        assertEquals(24, detail.graph.markerView.xValues.size());
        assertEquals(15f, sum(detail.graph.markerView.lineDataSet.entries), 0f);

        detail.yesterdayOrderButton.performClick();
        Screens.settle();
        texts = Screens.texts(detail.getWindow().getDecorView());
        // The yesterday view shows the search word with its count and no longer lists today's
        // blog.example.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("春 コーデ", "5")));
        assertTrue(texts.toString(), !texts.contains("blog.example"));
        assertEquals(30f, sum(detail.graph.markerView.lineDataSet.entries), 0f);

        detail.monthOrderButton.performClick();
        Screens.settle();
        // The month view has 30 points summing to 145, which includes the hit ten days back, and
        // ranks social.example above blog.example.
        assertEquals(30, detail.graph.markerView.xValues.size());
        assertEquals(145f, sum(detail.graph.markerView.lineDataSet.entries), 0f);
        texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.indexOf("social.example") < texts.indexOf("blog.example"));
        // The month graph is fetched from a path ending in the period length 30 and the work id.
        assertTrue(server.received.stream().anyMatch(r -> r.path.endsWith("/access/graph/30/3005")));
    }

    @Test
    public void theTotalRowOpensTheGraphAndReferersOfAllWorks() {
        SettingsAnalyticsDetailActivity detail = (SettingsAnalyticsDetailActivity) openFromSettings(R.id.app_setting_analytics_total);
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("全体のアナリティクス"));
        // 12 + 3 views of 3005 and 8 of 3010; search.example 7 + 4 across both
        assertEquals(23f, sum(detail.graph.markerView.lineDataSet.entries), 0f);
        // search.example shows 11 summed across both works; the data holds no search words dated
        // today, and a no-data text is expected.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("search.example", "11", "blog.example", "9", "データがありません")));
    }

    @Test
    public void theIncentiveRowShowsTheExpectedAndSettledLists() {
        SettingsAnalyticsIncentiveActivity incentive = (SettingsAnalyticsIncentiveActivity) openFromSettings(R.id.app_setting_analytics_incentive);
        List<String> texts = Screens.texts(incentive.getWindow().getDecorView());
        // The expected list shows its dates with slashes and its point and amount values as given.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("100", "2024/05/19", "1200", "60", "2024/05/18", "40")));
        incentive.settleTab.performClick();
        Screens.settle();
        texts = Screens.texts(incentive.getWindow().getDecorView());
        // The settled tab shows year-month labels and no longer shows the expected list's dates.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2024年4月", "30000", "1500", "2024年3月", "1000")));
        assertTrue(texts.toString(), !texts.contains("2024/05/19"));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewAndRetryLoadsTheList() throws Exception {
        MainActivity main = settingsTab();
        // Stopping the server before the row is tapped makes the screen's first load fail.
        server.stop();
        main.findViewById(R.id.app_setting_analytics).performClick();
        SettingsAnalyticsActivity activity = (SettingsAnalyticsActivity) follow(main);
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(View.GONE, activity.listView.getVisibility());

        // A new server with fresh data is started before the retry.
        server = StandInServer.start(data());
        activity.retryButton.performClick();
        Screens.settle();
        assertEquals(View.GONE, activity.errorView.getVisibility());
        // After the retry the error view is gone and the first page of ten is loaded.
        assertEquals(10, activity.adapter.getCount());
    }

    static float sum(List<Entry> entries) {
        // Entry values are added as floats; with these small whole counts the sums are exact,
        // which the zero delta in the asserts relies on.
        float sum = 0;
        for (Entry e : entries) {
            sum += e.value;
        }
        return sum;
    }
}
