package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URLEncoder;

import app.bookmark.list.dialog.BookmarkStartupFragment;
import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import standin.StandInServer;
import testing.Screens;

/** The favorites guide: five pages found by name, from the settings, the bookmark tab and the login guide. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkLpActivityTest {

    /**
     * The first pager page's text, which both content checks look for.
     */
    private static final String FIRST_PAGE = "気になるページをお気に入りに保存できます";

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(JsonParser.parseString("{}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds MainActivity through setup, which runs create, start and resume. It settles, switches
     * the FragmentTabHost tab, and settles again, so the tab's fragment is attached before callers
     * click its views or read the started-activity queue.
     */
    private MainActivity mainOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        Screens.settle();
        return main;
    }

    /**
     * Consumes the queue until it finds an intent whose component names the given class.
     * Non-matching and implicit intents are discarded, so a later call never sees them. It returns
     * null once the queue is empty.
     */
    private Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theGuideFromTheSettingsShowsFivePagesWithTheirDots() {
        MainActivity main = mainOnTab(2);
        main.findViewById(R.id.app_setting_lp_favorite).performClick();
        // The guide is built from the intent MainActivity queued, so it gets the same extras the
        // system would deliver.
        BookmarkLpActivity activity = Robolectric.buildActivity(BookmarkLpActivity.class, nextStarted(BookmarkLpActivity.class)).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        // Five adapter pages and five dot views: one dot per page, with dot 0 selected on open.
        assertEquals(5, pager.getAdapter().getCount());
        TextView text = pager.getChildAt(0).findViewById(R.id.lp_text);
        assertEquals(FIRST_PAGE, text.getText().toString());
        LinearLayout dots = activity.findViewById(R.id.positions);
        assertEquals(5, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // Tapping dot 3 moves the pager to index 3 and moves the selection off dot 0.
        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(dots.getChildAt(3).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBookmarkTabShowsTheGuideTheFirstTimeOnly() {
        // A NEO_SES preference is stored before the tab opens, so both visits see the same
        // session.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        mainOnTab(1);
        // The first visit queues a BookmarkLpActivity start.
        assertTrue(nextStarted(BookmarkLpActivity.class) != null);
        mainOnTab(1);
        // The second mainOnTab builds a new MainActivity in the same process, so the null shows
        // the first visit is remembered beyond one activity instance. The earlier call already
        // drained the queue, so only starts made by this visit are seen.
        assertNull(nextStarted(BookmarkLpActivity.class));
    }

    @Test
    public void theLoginGuideOfTheBrowsersStarShowsTheGuidePagesBeforeItsStartPage() throws Exception {
        // The target URL is URL-encoded into the url parameter, and setPackage limits resolution
        // to this app's activities.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welsalio://launch?url="
                + URLEncoder.encode(WelsalioUrls.WELSALIO_BASE_URL + "odai/11", "UTF-8"))).setPackage(app.getPackageName());
        Activity browser = Robolectric.buildActivity(Activity.class).get();
        Intent next = link;
        // Follows the chain of activities the link sets off. Explicit intents name their class;
        // implicit ones are resolved through the package manager. Each one is built and settled,
        // and its own start is read next. The loop ends when nothing more is queued, leaving
        // browser as the last screen.
        while (next != null) {
            String name = next.getComponent() != null ? next.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
            browser = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
            Screens.settle();
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        browser.findViewById(R.id.action_bar_item_star).performClick();
        // The star click starts BookmarkStartUpActivity for result, so the intent is read from the
        // browser's own for-result queue.
        BookmarkStartUpActivity guide = Robolectric.buildActivity(BookmarkStartUpActivity.class,
                Shadows.shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        Screens.settle();

        assertTrue(Screens.texts(guide.getWindow().getDecorView()).contains(FIRST_PAGE));
        assertFalse(guide.getSupportActionBar().isShowing());
        BookmarkLpPagerFragment pages = (BookmarkLpPagerFragment) guide.getSupportFragmentManager()
                .findFragmentByTag(BookmarkLpPagerFragment.class.getName());
        // positionButtons[4] is the dot of the last page, index 4.
        pages.positionButtons[4].performClick();
        assertEquals(4, pages.pager.getCurrentItem());
        // Here close removes only the pager fragment. The activity stays open, its action bar
        // comes back, and BookmarkStartupFragment is left visible.
        pages.rootView.findViewById(R.id.close).performClick();
        Screens.settle();

        assertNull(guide.getSupportFragmentManager().findFragmentByTag(BookmarkLpPagerFragment.class.getName()));
        assertTrue(guide.getSupportActionBar().isShowing());
        assertTrue(guide.getSupportFragmentManager().findFragmentByTag(BookmarkStartupFragment.class.getName()).isVisible());
        assertFalse(guide.isFinishing());
    }
}
