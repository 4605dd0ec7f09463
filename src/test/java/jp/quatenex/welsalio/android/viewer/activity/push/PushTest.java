/*
 * Drives the push feature end to end in Robolectric against a StandInServer that starts empty on a
 * fixed local port before each test and stops after it. The settings screen's checkbox registers
 * or unregisters a token, which the tests check both in the preference repository and in the push
 * state the server keeps in its data. A GCM receive intent fed to PushListenerService sets off a
 * chain of activity starts: the dialog, then OpenFromPushActivity, then the target screen.
 * nextStarted walks that chain one step at a time, and each started intent is built into its
 * activity before the next step is read.
 */
package jp.quatenex.welsalio.android.viewer.activity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.push2.PushPopupFragment;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.service.push.PushListenerService;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Recreated for each test; the port is fixed, so stopServer must run or the next start cannot
     * bind it.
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
     * The push state the server stores: "tokens" holds the registered device tokens and "opened"
     * counts the openings per push id.
     */
    private JsonObject push() {
        return server.data.getAsJsonObject("notice").getAsJsonObject("push");
    }

    /**
     * Starts that come after background work or a delay get up to 10 rounds, each a settle plus
     * 300 ms of main-looper time, and the loop stops at the first start found. The test fails if
     * none turns up. Each call takes that start off the application's queue, so successive calls
     * return the chain's steps in order.
     */
    private static Intent nextStarted() {
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) {
            Screens.settle();
            // OpenFromPushActivity goes on after 300 ms
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    @Test
    public void pushSettingTurnsPushOnAndOffAtTheServer() {
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class,
                PushSettingActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertFalse(activity.checkBox.isChecked());

        activity.checkBox.setChecked(true);
        Screens.settle();
        String token = App.getPreferenceRepository().getGcmRegistrationId();
        assertNotNull(token);
        // A one-element JSON array: with the token t, the server's tokens print as ["t"].
        assertEquals("[\"" + token + "\"]", push().get("tokens").toString());
        assertTrue(activity.checkBox.isChecked());
        assertFalse(activity.requesting);

        activity.checkBox.setChecked(false);
        Screens.settle();
        assertNull(App.getPreferenceRepository().getGcmRegistrationId());
        assertEquals("[]", push().get("tokens").toString());
        // Exactly one unregistration call, so turning push off did not repeat it.
        assertEquals(1, server.receivedOn("POST", "/api/v2/notification/status/off").size());
    }

    @Test
    public void pushTurnedOnStaysOnWhenTheHomeTabLoads() {
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class,
                PushSettingActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        activity.checkBox.setChecked(true);
        Screens.settle();
        String token = App.getPreferenceRepository().getGcmRegistrationId();

        // The main screen starts only after registering, to check that its home tab's start-up
        // steps leave the token both stored and registered.
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        // the home tab's steps after its pages load run 500 ms later
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.settle();
        assertEquals(token, App.getPreferenceRepository().getGcmRegistrationId());
        assertEquals("[\"" + token + "\"]", push().get("tokens").toString());
    }

    @Test
    public void aPushMessageShowsThePopupAndOpeningItIsReportedOnceAndGoesToItsTarget() {
        // Screen off is what lets the popup show; withTheScreenOnThePopupDoesNotShow leaves it
        // alone and the dialog finishes at once.
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Intent message = new Intent(GcmListenerService.ACTION_RECEIVE)
                .putExtra("from", "000000000000").putExtra("title", "新着").putExtra("message", "週末の旅行先まとめ")
                .putExtra("pid", "p-1").putExtra("tType", "MIS").putExtra("tId", "12");
        // Delivers the message as a start command; the service's reaction is the first activity
        // start that nextStarted collects.
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);

        PushDialogActivity dialog = Robolectric.buildActivity(PushDialogActivity.class, nextStarted()).setup().get();
        PushPopupFragment popup = (PushPopupFragment) dialog.getSupportFragmentManager().findFragmentByTag(PushDialogActivity.dialogTag);
        // The popup's title view shows the message text, not the "title" extra.
        assertEquals("週末の旅行先まとめ", ((TextView) popup.getView().findViewById(R.id.title)).getText().toString());
        popup.getView().findViewById(R.id.positive).performClick();

        Intent open = nextStarted();
        // Building the started intent runs OpenFromPushActivity, and its own start of the target
        // is what the next nextStarted call picks up.
        Robolectric.buildActivity(OpenFromPushActivity.class, open).setup();
        Intent target = nextStarted();
        assertEquals(WelsalioWebViewFacadeActivity.class.getName(), target.getComponent().getClassName());
        // tType MIS with tId 12 leads to the web view on a url ending odai/12; the url doubles as
        // the failure message.
        assertTrue(target.getStringExtra("url"), target.getStringExtra("url").endsWith("odai/12"));
        assertEquals(1, push().getAsJsonObject("opened").get("p-1").getAsInt());

        // opened again: not reported again; a category push goes to the home tab's category
        Robolectric.buildActivity(OpenFromPushActivity.class,
                OpenFromPushActivity.createIntent(RuntimeEnvironment.getApplication(), "p-1", "101", "GEN")).setup();
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(101L, home.getLongExtra("category", 0));
        // One counter call across both openings of p-1, which matches the single opened count.
        assertEquals(1, server.receivedOn("GET", "/api/v2/notification/counter").size());
    }

    @Test
    public void withTheScreenOnThePopupDoesNotShow() {
        Intent message = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("title", "新着").putExtra("message", "本文");
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
        PushDialogActivity dialog = Robolectric.buildActivity(PushDialogActivity.class, nextStarted()).setup().get();
        assertTrue(dialog.isFinishing());
    }
}
