/*
 * Drives the app's content provider through the Robolectric application's ContentResolver,
 * checking that top categories are kept one row per id and that top items are kept one row per
 * category and mission pair. Rows go in through the column helpers' toContentValues and come back
 * through fromCursor, so both tests also depend on those two helpers agreeing.
 */
package jp.quatenex.welsalio.android.viewer.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.visitpage.data.DatabaseHelper;
import app.visitpage.data.TopCategoryColumns;
import app.visitpage.data.TopItemColumns;
import jp.quatenex.welsalio.android.viewer.data.category.TopCategory;
import jp.quatenex.welsalio.android.viewer.data.top.TopItem;

@RunWith(RobolectricTestRunner.class)

public class WelsalioProviderTest {

    /**
     * The counts asserted below assume that each test starts with empty tables.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Fixed nick and view count; the URL ends in the mission id, e.g. mission 12 gives a URL
     * ending in /odai/12.
     */
    private static TopItem item(long categoryId, long missionId, String title) {
        TopItem item = new TopItem();
        item.setCategoryId(categoryId);
        item.setMissionId(missionId);
        item.setTitle(title);
        item.setUserNick("nick");
        item.setTotalViewCount(10);
        item.setUrl("https://example.invalid/odai/" + missionId);
        return item;
    }

    private static TopCategory category(long id, String name) {
        TopCategory category = new TopCategory();
        category.setId(id);
        category.setName(name);
        category.setUrl("https://example.invalid/" + id);
        return category;
    }

    @Test
    public void keepsTopCategoriesOnePerIdAndUpdatesThem() {
        resolver.insert(TopCategoryColumns.CONTENT_URI, TopCategoryColumns.toContentValues(new ContentValues(), category(101, "ニュース")));
        resolver.insert(TopCategoryColumns.CONTENT_URI, TopCategoryColumns.toContentValues(new ContentValues(), category(102, "エンタメ")));
        // Id 101 a second time: the test expects this to replace the first row rather than add a
        // third.
        resolver.insert(TopCategoryColumns.CONTENT_URI, TopCategoryColumns.toContentValues(new ContentValues(), category(101, "速報")));

        ContentValues dirty = new ContentValues();
        dirty.put(DatabaseHelper.TopCategoryTable.COL_IS_DIRTY, 1);
        // A null selection matches every row, so 2 here shows the repeated id 101 did not add a
        // row.
        assertEquals(2, resolver.update(TopCategoryColumns.CONTENT_URI, dirty, null, null));

        // The single row for id 101 must carry the later name and the dirty flag set by the update
        // above.
        try (Cursor c = resolver.query(TopCategoryColumns.CONTENT_URI, null, "id = ?", new String[] {"101"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            TopCategory read = TopCategoryColumns.fromCursor(c);
            assertEquals("速報", read.getName());
            assertTrue(read.getIsDirty());
        }
    }

    @Test
    public void storesTopItemsPerCategoryAndDeletesOneOrAll() {
        // The returned row URI is kept so that exactly this row can be deleted later.
        Uri first = resolver.insert(TopItemColumns.CONTENT_URI, TopItemColumns.toContentValues(new ContentValues(), item(1, 11, "a")));
        resolver.insert(TopItemColumns.CONTENT_URI, TopItemColumns.toContentValues(new ContentValues(), item(1, 12, "b")));
        resolver.insert(TopItemColumns.CONTENT_URI, TopItemColumns.toContentValues(new ContentValues(), item(2, 11, "c")));
        // the same item in the same category replaces the row
        resolver.insert(TopItemColumns.CONTENT_URI, TopItemColumns.toContentValues(new ContentValues(), item(1, 12, "b2")));

        // Category 1 holds missions 11 and 12; mission 11 in category 2 is a different pair and is
        // not counted.
        try (Cursor c = resolver.query(TopItemColumns.CONTENT_URI, null, "category_id = ?", new String[] {"1"}, null)) {
            assertEquals(2, c.getCount());
            // No sort order is given, so reading the replaced row last rests on the provider's
            // default row order.
            c.moveToLast();
            assertEquals("b2", TopItemColumns.fromCursor(c).getTitle());
        }

        // Deleting by the row URI removes only that row, 1 of the 3.
        assertEquals(1, resolver.delete(first, null, null));
        // The base URI with no selection removes the remaining two rows, mission 12 in category 1
        // and mission 11 in category 2.
        assertEquals(2, resolver.delete(TopItemColumns.CONTENT_URI, null, null));
        try (Cursor c = resolver.query(TopItemColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
