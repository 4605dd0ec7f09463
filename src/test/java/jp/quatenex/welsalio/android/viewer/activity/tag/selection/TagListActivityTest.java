/*
 * Checks TagListActivity, which sets the tags on one or more bookmarks, against a StandInServer
 * seeded with three tags and two bookmarks. Each test opens the screen either through the app's
 * own screens or with createIntent. It then taps tags by their text with Taps.tap, runs the queued
 * requests, and reads the result back from the server data with tagsOf and serverTagNames. The
 * cases cover tags picked for a page just starred in the browser, merging tags across several
 * bookmarks, and undoing a tag added here when the changes are discarded.
 */
package jp.quatenex.welsalio.android.viewer.activity.tag.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.bookmark.tag.list.BookmarkTags;
import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import standin.StandInServer;
import testing.Requests;
import testing.Screens;
import testing.Taps;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Bookmark 5 has 庭 and bookmark 6 has 庭 and 花; unlike the tag edit seed, the tags carry no
        // sortOrder.
        server = StandInServer.start(JsonParser.parseString("{"
                + "\"tags\": [{\"tagId\": 11, \"tagName\": \"庭\"}, {\"tagId\": 12, \"tagName\": \"花\"}, {\"tagId\": 13, \"tagName\": \"料理\"}],"
                + "\"bookmarks\": ["
                + "  {\"bookmarkId\": 5, \"bookmarkType\": \"LINK\", \"detail\": {\"url\": \"https://example.com/garden\"},"
                + "   \"bookmarkTags\": [{\"tagId\": 11, \"tagName\": \"庭\"}]},"
                + "  {\"bookmarkId\": 6, \"bookmarkType\": \"LINK\", \"detail\": {\"url\": \"https://example.com/rose\"},"
                + "   \"bookmarkTags\": [{\"tagId\": 11, \"tagName\": \"庭\"}, {\"tagId\": 12, \"tagName\": \"花\"}]}],"
                + "\"accounts\": [{\"session\": \"s1\"}]"
                + "}").getAsJsonObject());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        App.getPreferenceRepository().setBookmarkTutorialDisplayFlag(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        // An explicit intent names its class, while an implicit one, like the deep link, is
        // resolved through the package manager to the activity the manifest declares;
        // Class.forName throws if the name is unknown.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
    }

    /** The names of the tags on a bookmark, as the server keeps them. */
    private String tagsOf(int bookmark) {
        // Collects the tag names of each bookmark with that id and gives "[]" when none matches.
        List<String> names = new ArrayList<>();
        JsonArray bookmarks = server.data.getAsJsonArray("bookmarks");
        for (int i = 0; i < bookmarks.size(); i++) {
            JsonObject b = bookmarks.get(i).getAsJsonObject();
            if (b.get("bookmarkId").getAsInt() == bookmark) {
                b.getAsJsonArray("bookmarkTags").forEach(t -> names.add(t.getAsJsonObject().get("tagName").getAsString()));
            }
        }
        return names.toString();
    }

    private TagListActivity open(BookmarkTags... bookmarks) {
        // Requests.run() lets the screen's loads finish before the test taps anything.
        TagListActivity tags = Robolectric.buildActivity(TagListActivity.class, TagListActivity.createIntent(app, bookmarks)).setup().get();
        Requests.run();
        return tags;
    }

    private static BookmarkTags bookmark(long id, Long... tagIds) {
        // Only the server ids are set; the tag ids are boxed Longs, so callers write 11L.
        BookmarkTags bookmark = new BookmarkTags();
        bookmark.serverBookmarkId = id;
        bookmark.serverTagIds = tagIds;
        return bookmark;
    }

    @Test
    public void tagsChosenForAPageJustBookmarkedInTheBrowserAreSavedOnTheServer() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welsalio://launch?url="
                + URLEncoder.encode(WelsalioUrls.WELSALIO_BASE_URL + "odai/11", "UTF-8"))).setPackage(app.getPackageName());
        Activity browser = launch(link);
        Intent next;
        // Builds each started activity in turn until none is left, so browser ends as the last
        // screen of the deep-link chain.
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            browser = launch(next);
            Screens.settle();
        }
        // The star bookmarks the page, and its tag button then starts TagListActivity.
        browser.findViewById(R.id.action_bar_item_star).performClick();
        Screens.settle();
        browser.findViewById(R.id.media_tag_edit_button).performClick();
        TagListActivity tags = (TagListActivity) launch(Shadows.shadowOf(app).getNextStartedActivity());
        Requests.run();

        List<String> texts = Screens.texts(tags.getWindow().getDecorView());
        // If a tag is missing, the failure message lists every text found.
        assertTrue(texts.toString(), texts.containsAll(List.of("庭", "花", "料理")));
        Taps.tap(tags.getWindow().getDecorView(), "花");
        Taps.tap(tags.getWindow().getDecorView(), "料理");
        tags.completeButton.performClick();
        Requests.run();

        // The starred page became bookmark 7, one above the seed's highest id of 6.
        assertEquals("[花, 料理]", tagsOf(7));
        assertTrue(tags.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(tags).getResultCode());
    }

    @Test
    public void aTagOnSomeCheckedBookmarksGoesOnAllAndAnUncheckedOneComesOffAll() {
        // 花 is on bookmark 6 only, and 庭 is on both.
        TagListActivity tags = open(bookmark(5, 11L), bookmark(6, 11L, 12L));
        // Done stays disabled until something is changed.
        assertTrue(!tags.completeButton.isEnabled());
        // Tapping a tag that only some bookmarks have puts it on all, and tapping one they all
        // have takes it off all, so both end with 花 only.
        Taps.tap(tags.getWindow().getDecorView(), "花");
        Taps.tap(tags.getWindow().getDecorView(), "庭");
        assertTrue(tags.completeButton.isEnabled());
        tags.completeButton.performClick();
        Requests.run();

        assertEquals("[花]", tagsOf(5));
        assertEquals("[花]", tagsOf(6));
        assertTrue(tags.isFinishing());
    }

    @Test
    public void aTagAddedHereIsDeletedAgainWhenTheChangesAreDiscarded() {
        TagListActivity tags = open(bookmark(5, 11L), bookmark(6, 11L));
        // A name typed in the search field and added becomes a tag on the server at once, before
        // anything is confirmed.
        tags.searchEditText.setText("野菜");
        tags.addButton.performClick();
        Requests.run();
        assertTrue(server.data.getAsJsonArray("tags").toString().contains("野菜"));
        assertTrue(Screens.texts(tags.getWindow().getDecorView()).contains("野菜"));

        // Closing with changes pending asks for confirmation, and confirming discards them.
        tags.findViewById(R.id.close).performClick();
        Screens.settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("タグの変更を破棄してよろしいですか？", Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Requests.run();

        // 野菜 is gone again, and bookmark 5 keeps its tag.
        assertEquals("[庭, 花, 料理]", serverTagNames());
        assertEquals("[庭]", tagsOf(5));
        assertTrue(tags.isFinishing());
    }

    /**
     * Names in array order, unsorted.
     */
    private String serverTagNames() {
        List<String> names = new ArrayList<>();
        server.data.getAsJsonArray("tags").forEach(t -> names.add(t.getAsJsonObject().get("tagName").getAsString()));
        return names.toString();
    }
}
