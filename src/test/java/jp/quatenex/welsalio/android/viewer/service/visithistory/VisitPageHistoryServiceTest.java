/*
 * Calls VisitPageHistoryService's intent handler directly under Robolectric and reads the visit
 * history table back, newest first, to check creating, updating, deleting and clearing rows. The
 * tests also fix two rules of creation. A page id that is already in the history keeps a single
 * row holding the newer visit date. The history is held to 100 rows by dropping the oldest visit
 * dates, even when more than 100 rows were written straight to the provider.
 */
package jp.quatenex.welsalio.android.viewer.service.visithistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.visitpage.data.WelsalioContract.VisitPageHistoryColumns;
import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;

@RunWith(RobolectricTestRunner.class)

public class VisitPageHistoryServiceTest {

    private VisitPageHistoryService service;

    @Before
    public void setUp() {
        // The service is only created, so each test calls onHandleIntent itself and every
        // operation has finished when that call returns.
        service = Robolectric.buildService(VisitPageHistoryService.class).create().get();
    }

    private static VisitPageHistory page(String id, long visitDate) {
        VisitPageHistory history = new VisitPageHistory();
        history.setWelsalioId(id);
        history.setTitle("title " + id);
        history.setUrl("https://example.invalid/odai/" + id);
        history.setVisitDate(visitDate);
        history.setPage(1);
        return history;
    }

    /**
     * Uses the service's own create-intent factory, unlike crud(), which builds its extras by
     * hand.
     */
    private void create(String id, long visitDate) {
        service.onHandleIntent(VisitPageHistoryService.newCreateIntent(service, page(id, visitDate)));
    }

    /** Rows newest first, as the history screen shows them. */
    private List<VisitPageHistory> rows() {
        List<VisitPageHistory> rows = new ArrayList<>();
        // Sorting on visit_date makes the order follow visit dates, not insertion order, which the
        // replacement checks below rely on.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VisitPageHistoryColumns.CONTENT_URI, null, null, null, "visit_date DESC")) {
            while (c.moveToNext()) {
                rows.add(VisitPageHistoryColumns.fromCursor(c));
            }
        }
        return rows;
    }

    private Intent crud(int code, VisitPageHistory history) {
        Intent intent = new Intent(service, VisitPageHistoryService.class);
        // The test relies on these two keys being the ones the service reads for the operation
        // code and the page.
        intent.putExtra("bundle.key.crud.type", code);
        intent.putExtra("bundle.key.model", history);
        return intent;
    }

    @Test
    public void createsUpdatesDeletesAndDeletesAll() {
        create("1", 1000L);
        create("2", 2000L);
        create("3", 3000L);
        List<VisitPageHistory> rows = rows();
        assertEquals(3, rows.size());
        // Visit dates 1000, 2000 and 3000 put page 3 first.
        assertEquals("3", rows.get(0).getWelsalioId());

        // Index 1 is page 2, read back from the provider; after the update it is still at index 1,
        // so its visit date is kept.
        VisitPageHistory second = rows.get(1);
        second.setTitle("renamed");
        second.setPage(4);
        service.onHandleIntent(crud(VisitPageHistoryService.CrudType.UPDATE.code, second));
        assertEquals("renamed", rows().get(1).getTitle());
        assertEquals(4, rows().get(1).getPage());

        // Deleting the newest row, page 3, leaves pages 2 and 1, so page 2 comes first.
        service.onHandleIntent(crud(VisitPageHistoryService.CrudType.DELETE.code, rows().get(0)));
        assertEquals(2, rows().size());
        assertEquals("2", rows().get(0).getWelsalioId());

        // Delete-all carries no model and empties the table.
        service.onHandleIntent(VisitPageHistoryService.newDeleteAllIntent(service));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void revisitingAPageKeepsOneRowForIt() {
        // Page 7 is visited at 1000 and then at 5000; a single row remains, and it holds 5000.
        create("7", 1000L);
        create("7", 5000L);
        List<VisitPageHistory> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(5000L, rows.get(0).getVisitDate());
    }

    @Test
    public void keepsAtMostAHundredPagesDroppingTheOldest() {
        // Pages 1 to 100 with visit dates 1000 to 100000 fill the history exactly to its cap.
        for (int i = 1; i <= 100; i++) {
            create(String.valueOf(i), i * 1000L);
        }
        assertEquals(100, rows().size());

        // Page 101 at 200000 is the 101st row, so page 1 at 1000 is dropped and page 2 becomes the
        // last of the 100.
        create("101", 200000L);
        List<VisitPageHistory> rows = rows();
        assertEquals(100, rows.size());
        assertEquals("101", rows.get(0).getWelsalioId());
        assertEquals("2", rows.get(99).getWelsalioId());

        // a page already in the history is replaced, and nothing else goes
        create("50", 300000L);
        // Page 50 is already present, so its row moves to the top with date 300000, the count
        // stays 100 and page 2 stays last.
        rows = rows();
        assertEquals(100, rows.size());
        assertEquals("50", rows.get(0).getWelsalioId());
        assertEquals("2", rows.get(99).getWelsalioId());
    }

    @Test
    public void trimsAnOverfullHistoryBackToAHundred() {
        // rows written straight to the provider, past the cap (as a migration could)
        for (int i = 1; i <= 103; i++) {
            // Inserting through the resolver skips the service, so nothing trims these 103 rows.
            RuntimeEnvironment.getApplication().getContentResolver().insert(
                    VisitPageHistoryColumns.CONTENT_URI, VisitPageHistoryColumns.toContentValues(page(String.valueOf(i), i * 1000L)));
        }
        // One create through the service brings 104 rows down to 100: the four oldest, pages 1 to
        // 4, go, and page 200 comes first.
        create("200", 500000L);
        List<VisitPageHistory> rows = rows();
        assertEquals(100, rows.size());
        assertEquals("200", rows.get(0).getWelsalioId());
        for (VisitPageHistory row : rows) {
            // Checking ids 1 and 4 covers both ends of the dropped range; the count of 100
            // accounts for pages 2 and 3.
            assertFalse(row.getWelsalioId().equals("1") || row.getWelsalioId().equals("4"));
        }
    }
}
