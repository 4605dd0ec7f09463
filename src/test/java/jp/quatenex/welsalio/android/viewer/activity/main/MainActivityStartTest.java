/*
 * Launches the app through its launcher intent and checks three things: the main screen has three
 * tabs, it shows the titles listed under "1", and it asked the server for "101". The StandInServer
 * it runs against is seeded with top items under those two keys. The server is started before each
 * test and stopped after it, so every test sees fresh data and no requests left over from another.
 */
package jp.quatenex.welsalio.android.viewer.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Only the titles under "1" are asserted as shown; "101" is checked only as a requested
        // id, never as displayed text.
        server = StandInServer.start(JsonParser.parseString("{\"top\": {"
                + "\"1\": [{\"missionId\": 11, \"title\": \"春の新作まとめ\", \"userNick\": \"a\", \"totalViewCount\": 5, \"url\": \"odai/11\"},"
                + "        {\"missionId\": 12, \"title\": \"週末の旅行先\", \"userNick\": \"b\", \"totalViewCount\": 7, \"url\": \"odai/12\"}],"
                + "\"101\": [{\"missionId\": 21, \"title\": \"秋のコーデ\", \"userNick\": \"c\", \"totalViewCount\": 9, \"url\": \"odai/21\"}]"
                + "}}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theLauncherShowsThreeTabsAndTheHomeTabShowsTheServersTopItems() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity picks the activity the package registers for MAIN plus LAUNCHER, so this
        // proves MainActivity is the entry point before it is built with that same intent.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Texts and the request log are read only after settling, since the asserted titles come
        // from the server's response rather than from the layout.
        Screens.settle();

        FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals(3, tabHost.getTabWidget().getTabCount());

        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("トップ"));
        assertTrue(texts.toString(), texts.contains("ガールズ"));
        assertTrue(texts.toString(), texts.contains("春の新作まとめ"));
        assertTrue(texts.toString(), texts.contains("週末の旅行先"));
        // The count folds to 1 if any GET /api/v2/top request carried "101" in its ids parameter
        // and to 0 otherwise, so one matching request or several (a count of 2 still gives 1) pass
        // and none fails.
        assertEquals(1, server.receivedOn("GET", "/api/v2/top").stream()
                .filter(r -> r.query.get("ids").contains("101")).count() > 0 ? 1 : 0);
    }
}
