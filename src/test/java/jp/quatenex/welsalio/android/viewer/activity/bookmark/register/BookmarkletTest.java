/*
 * Robolectric tests of text shared from another app, as an ACTION_SEND with type text/plain
 * resolved to BookmarkletReceiverActivity. Without a session the receiver starts LoginActivity for
 * result. Once that result comes back it finishes and starts BookmarkRegisterMainActivity, which
 * crawls the shared URL and reports completion in a dialog. Text without a URL gets a refusal
 * dialog: the receiver then finishes without starting anything or crawling.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import standin.StandInServer;
import testing.Requests;
import testing.Screens;

/** Text shared from another app (ACTION_SEND, text/plain), as the system delivers it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkletTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(JsonParser.parseString("{"
                + "\"pages\": {"
                + "  \"https://example.com/garden\": {\"type\": \"LINK\", \"title\": \"春の庭づくり\", \"description\": \"花壇の作り方\"},"
                + "  \"https://example.com/cooking\": {\"type\": \"LINK\", \"title\": \"料理の基本\"}},"
                + "\"accounts\": [{\"session\": \"s1\"}]"
                + "}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The activity of this app that takes the shared text, created from the intent. */
    private Activity share(String text) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(send, 0).activityInfo.name;
        assertEquals(BookmarkletReceiverActivity.class.getName(), name);
        return Robolectric.buildActivity(BookmarkletReceiverActivity.class, send).setup().get();
    }

    @Test
    public void aSharedUrlIsRegisteredAfterTheUserLogsIn() throws Exception {
        Activity receiver = share("https://example.com/garden");
        ShadowActivity.IntentForResult login = Shadows.shadowOf(receiver).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is requested with request code 1000.
        assertEquals(1000, login.requestCode);

        // the login screen logs the user in and returns
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        // The result is delivered with RESULT_OK and no data. The session stored just before is
        // all the receiver gets, after which it finishes and queues the form on the application.
        Shadows.shadowOf(receiver).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(receiver.isFinishing());
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        BookmarkRegisterMainActivity form = Robolectric.buildActivity(BookmarkRegisterMainActivity.class, next).setup().get();
        Requests.run();

        List<String> texts = Screens.texts(form.getWindow().getDecorView());
        // The form opened from a share shows its heading and the crawled title, and has no テキスト
        // label.
        assertTrue(texts.toString(), texts.contains("お気に入りに保存"));
        assertTrue(texts.toString(), texts.contains("春の庭づくり"));
        assertTrue(texts.toString(), !texts.contains("テキスト"));
        form.doneButton.performClick();
        Requests.run();

        // Here success is a dialog, not a toast. The bookmark is stored before the dialog is
        // dismissed, and only the dismissal finishes the form.
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("お気に入りに登録しました", Shadows.shadowOf(finished).getMessage().toString());
        JsonObject bookmark = server.data.getAsJsonArray("bookmarks").get(0).getAsJsonObject();
        assertEquals("https://example.com/garden", bookmark.getAsJsonObject("detail").get("url").getAsString());
        finished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void sharedTextWithoutAUrlIsRefused() throws Exception {
        // With a session already stored, the receiver checks the text itself instead of asking for
        // a login.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        Activity receiver = share("庭の花が咲きました");
        Screens.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal's wording is the dialog's title, not its message.
        assertEquals("URLを含む内容のみ登録できます", Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(receiver.isFinishing());
        // Nothing was queued on the application and no crawl was requested, so the text was
        // refused before any network step.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertTrue(server.receivedOn("GET", "/api/bm/v2/crawl").isEmpty());
    }
}
