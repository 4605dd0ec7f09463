/*
 * Exercises TagEditActivity under Robolectric against a StandInServer seeded with three tags and
 * one tagged bookmark, both as a tag picker and as an editor. Each test builds the screen and lets
 * Requests.run() finish its server calls. It then compares the adapter's row names from rows()
 * with the tag order the server holds, read by serverTags(). The picker test reaches the screen
 * from MainActivity's bookmark tab and hands the result back, and the editor test drives moves,
 * adds, renames and deletes through touch events and dialogs. The last test checks that a failed
 * load leaves the screen working.
 */
package jp.quatenex.welsalio.android.viewer.activity.tag.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import app.navigation.arg.NavigationArg;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import standin.StandInServer;
import testing.Requests;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class TagEditActivityTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // sortOrder gives 花 1, 庭 2, 料理 3, so sorted lists read 花, 庭, 料理 whatever their order in
        // this array; bookmark 5 carries 庭, which the delete step checks later.
        server = StandInServer.start(JsonParser.parseString("{"
                + "\"tags\": [{\"tagId\": 11, \"tagName\": \"庭\", \"sortOrder\": 2}, {\"tagId\": 12, \"tagName\": \"花\", \"sortOrder\": 1},"
                + "          {\"tagId\": 13, \"tagName\": \"料理\", \"sortOrder\": 3}],"
                + "\"bookmarks\": [{\"bookmarkId\": 5, \"bookmarkType\": \"LINK\", \"detail\": {\"url\": \"https://example.com/garden\"},"
                + "                 \"bookmarkTags\": [{\"tagId\": 11, \"tagName\": \"庭\"}]}],"
                + "\"accounts\": [{\"session\": \"s1\"}]"
                + "}").getAsJsonObject());
        // commit() writes synchronously, so this session value, matching the one account's session
        // in the data, is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        App.getPreferenceRepository().setBookmarkTutorialDisplayFlag(true);
    }

    @After
    public void stopServer() {
        // startServer runs before every test, so each test gets a fresh server from the same seed.
        server.stop();
    }

    /**
     * Requests.run() lets the tag list load finish before the screen is returned, so rows() sees
     * the loaded tags.
     */
    private TagEditActivity open() {
        TagEditActivity edit = Robolectric.buildActivity(TagEditActivity.class, TagEditActivity.createIntent(app, 1, "すべて")).setup().get();
        Requests.run();
        return edit;
    }

    /**
     * Names in adapter order with the fixed rows included, such as すべて and タグなし, plus the add row
     * 新しいタグ追加 while in edit mode.
     */
    private static List<String> rows(TagEditActivity edit) {
        List<String> rows = new ArrayList<>();
        for (TagEditActivity.TagItem item : edit.adapter.items) {
            rows.add(item.tagName);
        }
        return rows;
    }

    /**
     * Gives -1 when no row has the name.
     */
    private static int row(TagEditActivity edit, String name) {
        return rows(edit).indexOf(name);
    }

    /**
     * Sorts the server's tag objects by sortOrder, compared as doubles, so the result follows the
     * order the server keeps rather than array position; the seed gives [花, 庭, 料理].
     */
    private static List<String> serverTags(StandInServer server) {
        List<JsonElement> tags = new ArrayList<>();
        server.data.getAsJsonArray("tags").forEach(tags::add);
        tags.sort((a, b) -> Double.compare(a.getAsJsonObject().get("sortOrder").getAsDouble(), b.getAsJsonObject().get("sortOrder").getAsDouble()));
        List<String> names = new ArrayList<>();
        tags.forEach(t -> names.add(t.getAsJsonObject().get("tagName").getAsString()));
        return names;
    }

    private static void tapRow(TagEditActivity edit, String name) {
        int position = row(edit, name);
        // The view is null; only the position and the adapter's id for it reach the list's item
        // click listener.
        edit.listView.performItemClick(null, position, edit.adapter.getItemId(position));
    }

    /** Types the name into the dialog on screen and confirms it. */
    private static void enterName(String name) {
        // The dialog's view must be the EditText itself, or the cast fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTagPickedFromTheServersListFiltersTheBookmarkTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Settling after the switch to tab 1 lets the bookmark tab's views exist before its filter
        // button is clicked.
        Screens.settle();
        main.findViewById(R.id.bookmark_main_tag_filtering_button).performClick();
        // The intent main started is reused to build the screen, so the screen gets the same
        // extras, including the selected tag すべて.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("すべて", intent.getStringExtra("mSelectedTag"));
        TagEditActivity edit = Robolectric.buildActivity(TagEditActivity.class, intent).setup().get();
        Requests.run();

        // Two fixed rows come first, then the tags by sortOrder.
        assertEquals("[すべて, タグなし, 花, 庭, 料理]", rows(edit).toString());
        tapRow(edit, "庭");
        assertTrue(edit.isFinishing());
        Intent result = Shadows.shadowOf(edit).getResultIntent();
        // 11 is 庭's tagId in the seed.
        assertEquals("[11]", result.getSerializableExtra(NavigationArg.TAG_IDS.value).toString());
        // Handing back the started intent with the result delivers it to main as the answer to
        // that request.
        Shadows.shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        Screens.settle();
        assertEquals("庭", ((TextView) main.findViewById(R.id.bookmark_main_action_bar_tag_title_text)).getText().toString());
    }

    @Test
    public void inEditModeTagsAreMovedAddedRenamedAndDeletedOnTheServer() {
        TagEditActivity edit = open();
        edit.findViewById(R.id.btn_edit).performClick();
        // Edit mode inserts the 新しいタグ追加 row after the fixed rows.
        assertEquals("[すべて, タグなし, 新しいタグ追加, 花, 庭, 料理]", rows(edit).toString());

        // 料理 is row 5 and 花 row 3, so the drag moves two rows up, and the server's order becomes
        // 料理, 花, 庭.
        drag(edit, row(edit, "料理"), row(edit, "花"));
        Requests.run();
        assertEquals("[料理, 花, 庭]", serverTags(server).toString());
        assertEquals("[すべて, タグなし, 新しいタグ追加, 料理, 花, 庭]", rows(edit).toString());

        tapRow(edit, "新しいタグ追加");
        enterName("野菜");
        Requests.run();
        tapRow(edit, "料理");
        // Item 0 of the row's menu opens the name dialog that enterName then fills.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        enterName("献立");
        Requests.run();
        tapRow(edit, "庭");
        // Item 1 deletes 庭, with no further dialog in this test.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Requests.run();

        assertEquals("[野菜, 献立, 花]", serverTags(server).toString());
        // Deleting 庭 also took it off bookmark 5, whose only tag it was.
        assertEquals("[]", server.data.getAsJsonArray("bookmarks").get(0).getAsJsonObject().get("bookmarkTags").toString());
        // The new tag 野菜 is listed first, and 献立 keeps 料理's place.
        assertEquals("[すべて, タグなし, 新しいタグ追加, 野菜, 献立, 花]", rows(edit).toString());
    }

    @Test
    public void aListThatCantBeLoadedLeavesTheScreenUsable() {
        // With the server stopped before the screen opens, the list load fails.
        server.stop();
        TagEditActivity edit = open();
        // busy is cleared after the failure, so edit mode can still be entered.
        assertFalse(edit.busy);
        edit.findViewById(R.id.btn_edit).performClick();
        assertTrue(edit.editMode);
        assertEquals("タグを編集", edit.titleView.getText().toString());
    }

    /**
     * Drags the row onto the place of another row, as a finger would: a long press on its handle
     * (Robolectric doesn't resolve the handle's id, written "@id/..." in the layout, so the list
     * starts the drag on the long press), moves, and the release.
     */
    private static void drag(TagEditActivity edit, int from, int to) {
        View list = edit.listView;
        // Idling first lets the list lay out its rows so their positions and sizes are known.
        ShadowLooper.idleMainLooper();
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one.
        View row = edit.listView.getChildAt(from - edit.listView.getFirstVisiblePosition());
        View handle = row.findViewById(R.id.img_arrow);
        // x and y are the handle's centre in list coordinates: the row's offset plus the handle's
        // offset within it.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Negative for an upward drag: from row 5 to row 3 with rows h pixels high gives -2h.
        float distance = (to - from) * row.getHeight();
        // Every event of the gesture shares this down time, which marks them as one gesture.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // 700 ms passes the platform's default long-press timeout, so the long press that starts
        // the drag fires.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 8; step++) {
            // Eight equal steps; step k moves y by distance times k over 8.
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * step / 8, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Drawing into a bitmap after each move runs the list's drawing code between moves, as
            // a screen would.
            list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // The release lands exactly on the target offset.
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        // Lets timed work after the release finish before the final draw.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }
}
