/*
 * Tests the history of pages seen in the app's browser, along with the list page's tutorial and
 * its offer to resume. visit() opens a page through the same chain of activities a deep link takes
 * and makes the page load with the WebPage shadow installed by @Config. It then runs the history
 * service on the intents the app queued for it. The history screen is checked for its rows, for
 * reopening a row and for deleting all entries. The list screen is checked for showing its
 * tutorial only on the first visit and for offering a return to the last page seen.
 */
package jp.quatenex.welsalio.android.viewer.activity.visitpagehistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.activity.intentfiltering.LaunchWebViewActivity;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewTutorialActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.service.visithistory.VisitPageHistoryService;
import standin.StandInServer;
import testing.Screens;
import testing.WebPage;
import ui.dialog.ChoiceDialogFragment;
import ui.dialog.ConfirmDialogFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.class)
public class VisitHistoryTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Page 301 has a name and an image URL, page 302 only a name; the history rows show these
        // names.
        server = StandInServer.start(JsonParser.parseString("{\"odai\": {"
                + "\"301\": {\"name\": \"京都の紅葉まとめ\", \"imageUrl\": \"https://img.example/301.jpg\"},"
                + "\"302\": {\"name\": \"冬の鍋レシピ\"}}}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the history service for each intent the app has started it with, as the system would. */
    private void runServices() {
        // One service instance handles each queued start intent in order on the test thread, so
        // history changes are done when this returns; intents for other services are drained and
        // skipped.
        VisitPageHistoryService service = Robolectric.buildService(VisitPageHistoryService.class).create().get();
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            // Each started service intent must be explicit, since getComponent() is null
            // otherwise.
            if (intent.getComponent().getClassName().equals(VisitPageHistoryService.class.getName())) {
                service.onHandleIntent(intent);
            }
        }
    }

    /** Opens a page of the site from a deep link and lets it load; the activity that shows it. */
    private Activity visit(String path) throws Exception {
        // The page URL travels encoded in the link's url parameter, and each later activity in the
        // chain is built from the intent the previous one started.
        Activity launch = Robolectric.buildActivity(LaunchWebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("welsalio://launch?url=" + Uri.encode(WelsalioUrls.WELSALIO_BASE_URL + path)))).setup().get();
        Activity facade = Robolectric.buildActivity(WelsalioWebViewFacadeActivity.class,
                Shadows.shadowOf(launch).getNextStartedActivity()).setup().get();
        // Settles so the facade has started the list screen before its intent is read.
        Screens.settle();
        WelsalioListWebViewActivity list = Robolectric.buildActivity(WelsalioListWebViewActivity.class,
                Shadows.shadowOf(facade).getNextStartedActivity()).setup().get();
        // The page is loaded and settled before runServices, so any history intent the page queued
        // gets handled.
        WebPage.load(list.webView);
        Screens.settle();
        runServices();
        return list;
    }

    @Test
    public void pagesSeenAreListedNewestFirstOpenAgainAndAreDeletedAll() throws Exception {
        // Page 301 is seen twice, on page 2 and then plain, with 302 in between.
        visit("odai/301?page=2");
        visit("odai/302");
        Activity list = visit("odai/301");

        VisitPageHistoryActivity history = Robolectric.buildActivity(VisitPageHistoryActivity.class,
                VisitPageHistoryActivity.createIntent(list)).setup().get();
        Screens.settle();
        List<String> texts = Screens.texts(history.historyList);
        // Newest first, and the two visits to 301 give a single row.
        assertEquals(List.of("京都の紅葉まとめ", "冬の鍋レシピ"), texts);
        assertTrue(history.deleteButton.isEnabled());

        // Row 1 is 302; tapping it starts the facade with that page's URL.
        history.historyList.performItemClick(history.historyList.getChildAt(1), 1, 0);
        Intent open = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(WelsalioWebViewFacadeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(WelsalioUrls.WELSALIO_BASE_URL + "odai/302", open.getStringExtra("url"));

        history.deleteButton.performClick();
        Screens.settle();
        // The confirm dialog is found by its fragment tag.
        ChoiceDialogFragment confirm = (ChoiceDialogFragment) history.getSupportFragmentManager()
                .findFragmentByTag("dialog.tag.deleteHistory.all");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion goes through the service, so the service runs before the list is checked.
        runServices();
        Screens.settle();
        assertTrue(Screens.texts(history.historyList).isEmpty());
        // With the history empty, the delete button is disabled.
        assertFalse(history.deleteButton.isEnabled());
    }

    @Test
    public void aListPageShowsItsTutorialOnceAndOffersToResumeAtTheLastPageSeen() throws Exception {
        visit("odai/301?page=3");
        // The first visit to a list page starts the tutorial.
        assertEquals(WelsalioListWebViewTutorialActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        WelsalioListWebViewActivity again = (WelsalioListWebViewActivity) visit("odai/301");
        // A later visit starts no activity.
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
        // The resume offer appears after a delay, so the looper runs 500 ms ahead.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ConfirmDialogFragment resume = (ConfirmDialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag(WelsalioListWebViewActivity.resumeTag);
        resume.getView().findViewById(R.id.positive).performClick();
        // Confirming returns to the last page of 301 seen, page 3.
        assertEquals(WelsalioUrls.WELSALIO_BASE_URL + "odai/301?page=3", again.webView.getUrl());

        // a list seen only on its first page offers nothing
        WelsalioListWebViewActivity other = (WelsalioListWebViewActivity) visit("odai/302");
        // Same wait as above, so the absence checked next is not just the delay.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(null, other.getSupportFragmentManager().findFragmentByTag(WelsalioListWebViewActivity.resumeTag));
    }
}
