/*
 * Robolectric tests for BookmarkletLpActivity as opened from a settings row and from the register
 * form's banner, checked by the shared assertGuide. In the settings path, a plain activity start
 * is read from the application's queue. In the banner path, BookmarkRegisterMainActivity starts
 * the guide for result. Closing the banner stores a preference flag that hides the banner on later
 * forms. Each test runs against a StandInServer with empty data.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.BookmarkRegisterMainActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import standin.StandInServer;
import testing.Screens;

/** The guide to adding pages from other apps, from the settings and from the register form's banner. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkletLpActivityTest {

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
     * Both entry points must show the same screen: the second text contains 共有 with no literal <b>
     * tag left in the displayed string, and the action bar is hidden.
     */
    private static void assertGuide(BookmarkletLpActivity activity) {
        TextView text = activity.findViewById(R.id.bookmarklet_lp_text2);
        assertTrue(text.getText().toString().contains("共有"));
        assertFalse(text.getText().toString().contains("<b>"));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void theSettingsOpenTheShareGuideWithoutAnActionBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Screens.settle();
        main.findViewById(R.id.app_setting_lp_bookmarklet).performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // From the settings the guide is started on the application, not for result, so it is read
        // with getNextStartedActivity.
        assertEquals(BookmarkletLpActivity.class.getName(), intent.getComponent().getClassName());
        assertGuide(Robolectric.buildActivity(BookmarkletLpActivity.class, intent).setup().get());
    }

    @Test
    public void theRegisterFormsBannerOpensTheGuideUntilItIsClosed() {
        // A stored session lets the register form open its normal screen with the banner.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        BookmarkRegisterMainActivity form = Robolectric.buildActivity(BookmarkRegisterMainActivity.class).setup().get();
        Screens.settle();
        form.findViewById(R.id.register_boolmarklet).performClick();
        // The banner's start is read only after idling the main looper 400 ms, so a start posted
        // with a delay has already run when the for-result queue is checked.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(BookmarkletLpActivity.class.getName(), started.intent.getComponent().getClassName());
        assertGuide(Robolectric.buildActivity(BookmarkletLpActivity.class, started.intent).setup().get());

        // The close button raises getBookmarkletGuideDisplayFlag above 0. A fresh form then lacks
        // the banner's heading text, which shows the flag is read when a form is built.
        form.findViewById(R.id.register_bookmarklet_close).performClick();
        assertTrue(App.getPreferenceRepository().getBookmarkletGuideDisplayFlag() > 0);
        BookmarkRegisterMainActivity again = Robolectric.buildActivity(BookmarkRegisterMainActivity.class).setup().get();
        Screens.settle();
        assertFalse(Screens.texts(again.getWindow().getDecorView()).contains("ブラウザからかんたんに登録する方法"));
    }
}
