/*
 * Robolectric tests of BookmarkRegisterMainActivity opened from the bookmark tab's add button:
 * crawl a URL or enter text, pick tags or photos, then post with the done button. A StandInServer
 * is seeded with crawlable pages keyed by URL, three tags, one existing bookmark and one account.
 * The tests judge the outcome from server.receivedOn (the POST bodies) and server.data (the stored
 * bookmarks), as well as from the form's dialogs, toasts and finishing state. Requests.run after
 * each step lets the form's pending requests complete before anything is asserted.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import manager.DataRequestManager;
import standin.StandInServer;
import testing.Requests;
import testing.Screens;
import testing.Taps;

@RunWith(RobolectricTestRunner.class)
public class BookmarkRegisterTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // the request manager is a process-wide singleton: each test's process starts without one
        DataRequestManager.instance = null;
        // The pages cover LINK, PHOTO with three photos, and TWEET, plus a LINK under
        // WELSALIO_BASE_URL. The cooking page is already in bookmarks, so registering it again is
        // refused, and every new bookmark is appended after it. Account s1 has a linked twitter
        // provider, which the Twitter checkbox relies on.
        server = StandInServer.start(JsonParser.parseString("{"
                + "\"pages\": {"
                + "  \"https://example.com/garden\": {\"type\": \"LINK\", \"title\": \"春の庭づくり\", \"description\": \"花壇の作り方\"},"
                + "  \"https://example.com/sakura\": {\"type\": \"PHOTO\", \"title\": \"桜の写真\", \"photos\": ["
                + "    {\"url\": \"http://localhost:18080/img/1.jpg\", \"title\": \"夜桜\"},"
                + "    {\"url\": \"http://localhost:18080/img/2.jpg\", \"title\": \"花見\"},"
                + "    {\"url\": \"http://localhost:18080/img/3.jpg\", \"title\": \"散り際\"}]},"
                + "  \"https://example.com/cooking\": {\"type\": \"LINK\", \"title\": \"料理の基本\"},"
                + "  \"https://twitter.com/hana/status/1\": {\"type\": \"TWEET\", \"tweet\": {\"url\": \"https://twitter.com/hana/status/1\","
                + "    \"twitterFullname\": \"はな\", \"twitterAccount\": \"hana\", \"text\": \"庭に花が咲きました\", \"twitterPosted\": \"2015-06-01 12:30:00\"}},"
                + "  \"" + WelsalioUrls.WELSALIO_BASE_URL + "odai/11\": {\"type\": \"LINK\", \"title\": \"まとめ\"}},"
                + "\"tags\": [{\"tagId\": 11, \"tagName\": \"庭\"}, {\"tagId\": 12, \"tagName\": \"花\"}, {\"tagId\": 13, \"tagName\": \"料理\"}],"
                + "\"bookmarks\": [{\"bookmarkId\": 5, \"bookmarkType\": \"LINK\", \"detail\": {\"url\": \"https://example.com/cooking\"}, \"bookmarkTags\": []}],"
                + "\"accounts\": [{\"session\": \"s1\", \"social\": [{\"providerId\": \"twitter\", \"connectOauth\": true, \"linkService\": true}]}]"
                + "}").getAsJsonObject());
        // The session value ends in s1, the session of the seeded account. The tutorial flag is
        // set to true before every test, so each form opens in the same state.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        App.getPreferenceRepository().setBookmarkTutorialDisplayFlag(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The next activity the app started of this class, created as the system would. */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                lastIntent = intent;
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /**
     * The intent that started the activity last built by started, kept so a child's result can be
     * delivered back with the request that opened it.
     */
    private Intent lastIntent;

    /** The register form, opened with the add button of the bookmark tab. */
    private BookmarkRegisterMainActivity openForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.settle();
        main.findViewById(R.id.bookmark_main_new_bookmark_button).performClick();
        BookmarkRegisterMainActivity form = started(BookmarkRegisterMainActivity.class);
        Requests.run();
        return form;
    }

    /**
     * Puts a URL, or in the text tab the text itself, into the input and confirms. Requests.run
     * applies the crawl answer before the caller checks the screen.
     */
    private void crawl(BookmarkRegisterMainActivity form, String url) {
        form.inputText.setText(url);
        form.confirmButton.performClick();
        Requests.run();
    }

    /**
     * Reads the bookmarks array of the most recent POST to the bookmarks endpoint, or an empty
     * array when none was sent, so the assertions can compare its toString.
     */
    private JsonArray registered() {
        List<StandInServer.Received> posts = server.receivedOn("POST", "/api/bm/v2/bookmarks");
        return posts.isEmpty() ? new JsonArray()
                : JsonParser.parseString(posts.get(posts.size() - 1).body).getAsJsonObject().getAsJsonArray("bookmarks");
    }

    /**
     * The last stored bookmark; with one seeded entry, this is the one the test just added.
     */
    private JsonObject lastBookmark() {
        JsonArray bookmarks = server.data.getAsJsonArray("bookmarks");
        return bookmarks.get(bookmarks.size() - 1).getAsJsonObject();
    }

    private static String message(AlertDialog dialog) {
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aPageIsCrawledTaggedAndRegisteredWithATweetFromTheBookmarkTab() {
        BookmarkRegisterMainActivity form = openForm();
        crawl(form, "https://example.com/garden");
        List<String> texts = Screens.texts(form.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("春の庭づくり"));
        assertTrue(texts.toString(), texts.contains("登録"));

        // In the tag list, 庭 and 料理 are tapped, tagIds 11 and 13. The list's result code and
        // intent are then handed to the form with receiveResult, paired with tagIntent, and the
        // tag button turns selected.
        form.menuBarFragment.tagEditButton.performClick();
        TagListActivity tags = started(TagListActivity.class);
        Intent tagIntent = lastIntent;
        Requests.run();
        Taps.tap(tags.getWindow().getDecorView(), "庭");
        Taps.tap(tags.getWindow().getDecorView(), "料理");
        tags.completeButton.performClick();
        assertTrue(tags.isFinishing());
        Shadows.shadowOf(form).receiveResult(tagIntent, Shadows.shadowOf(tags).getResultCode(), Shadows.shadowOf(tags).getResultIntent());
        assertTrue(form.menuBarFragment.tagEditButton.isSelected());

        // Checking Twitter works because the account's twitter provider is linked. It adds
        // socialPost ["twitter"] to the POST, along with from app_add.
        form.menuBarFragment.twitterCheckBox.performClick();
        Screens.settle();
        assertTrue(form.menuBarFragment.twitterCheckBox.isChecked());
        form.doneButton.performClick();
        Requests.run();

        JsonObject body = JsonParser.parseString(server.receivedOn("POST", "/api/bm/v2/bookmarks").get(0).body).getAsJsonObject();
        assertEquals("[\"twitter\"]", body.get("socialPost").toString());
        assertEquals("app_add", body.get("from").getAsString());
        JsonObject bookmark = lastBookmark();
        assertEquals("LINK", bookmark.get("bookmarkType").getAsString());
        // The stored detail carries the crawled title and description, not only the URL typed in.
        assertEquals("{\"url\":\"https://example.com/garden\",\"title\":\"春の庭づくり\",\"description\":\"花壇の作り方\"}",
                bookmark.get("detail").toString());
        assertEquals("[{\"tagId\":11,\"tagName\":\"庭\"},{\"tagId\":13,\"tagName\":\"料理\"}]", bookmark.get("bookmarkTags").toString());
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
        assertEquals("お気に入りに登録しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkToAPhotoPageMovesToThePhotoTabAndRegistersEachCheckedPhoto() {
        BookmarkRegisterMainActivity form = openForm();
        crawl(form, "https://example.com/sakura");
        // A PHOTO page switches the form to the PHOTO tab. populateItems creates the grid's
        // children so they can be clicked. Checking children 0 and 2 posts photos 1 and 3 only,
        // and the store grows from 1 to 3 bookmarks.
        assertEquals(BookmarkRegisterMainActivity.RegisterType.PHOTO, form.currentTab);
        GridView grid = form.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        Shadows.shadowOf(grid).populateItems();
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        form.doneButton.performClick();
        Requests.run();

        assertEquals("[{\"bookmarkType\":\"PHOTO\",\"url\":\"http://localhost:18080/img/1.jpg\",\"title\":\"夜桜\"},"
                + "{\"bookmarkType\":\"PHOTO\",\"url\":\"http://localhost:18080/img/3.jpg\",\"title\":\"散り際\"}]", registered().toString());
        assertEquals(3, server.data.getAsJsonArray("bookmarks").size());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aTweetPostedByItsUrlShowsInTheBookmarkTabWithItsCrawledTextAndDate() {
        BookmarkRegisterMainActivity form = openForm();
        crawl(form, "https://twitter.com/hana/status/1");
        form.doneButton.performClick();
        Requests.run();
        // The tweet is posted with its type and URL only. The bookmark tab, built afterwards with
        // createIntentForTab, shows the crawled name, @hana, the text and the date, reformatted
        // from 2015-06-01 12:30:00 to 2015.06.01 12:30.
        assertEquals("[{\"bookmarkType\":\"TWEET\",\"url\":\"https://twitter.com/hana/status/1\"}]", registered().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntentForTab(app, MainActivity.TabType.Bookmark)).setup().get();
        Requests.run();
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("はな", "@hana", "庭に花が咲きました", "2015.06.01 12:30")));
    }

    @Test
    public void textIsRegisteredWithoutACrawl() {
        BookmarkRegisterMainActivity form = openForm();
        // In the TEXT tab the crawl helper's input is the text itself. No crawl GET is sent, and
        // the POST carries a TEXT entry with that text.
        form.tabHost.setCurrentTabByTag(BookmarkRegisterMainActivity.RegisterType.TEXT.tag);
        Screens.settle();
        crawl(form, "今日は庭の草取りをした");
        assertTrue(server.receivedOn("GET", "/api/bm/v2/crawl").isEmpty());
        assertTrue(Screens.texts(form.getWindow().getDecorView()).contains("今日は庭の草取りをした"));
        form.doneButton.performClick();
        Requests.run();

        assertEquals("[{\"bookmarkType\":\"TEXT\",\"text\":\"今日は庭の草取りをした\"}]", registered().toString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aPageThatCantBeCrawledOrIsBookmarkedAlreadyOrIsTheServicesOwnIsNotRegistered() {
        BookmarkRegisterMainActivity form = openForm();
        // An uncrawlable URL, a URL already bookmarked (refused when done is pressed) and the
        // service's own odai/11 page each raise an AlertDialog. Only the last one finishes the
        // form once dismissed. No POST is sent, so the store still holds its single seeded
        // bookmark.
        crawl(form, "https://example.com/missing");
        assertEquals("URLの形式が正しくありません", message(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        crawl(form, "https://example.com/cooking");
        form.doneButton.performClick();
        Screens.settle();
        assertEquals("すでに登録されています", message(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.onBackPressed();
        Screens.settle();

        crawl(form, WelsalioUrls.WELSALIO_BASE_URL + "odai/11");
        assertEquals("このページは登録できません", message(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(form.isFinishing());
        assertTrue(server.receivedOn("POST", "/api/bm/v2/bookmarks").isEmpty());
        assertEquals(1, server.data.getAsJsonArray("bookmarks").size());
    }
}
