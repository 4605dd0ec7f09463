/*
 * Exercises both home-screen widget providers against a StandInServer that holds top items and
 * their images. place binds a widget id and sends the update broadcast to one provider. pages
 * reads the drawn RemoteViews back as flipper pages of item views. The tests then check thumbnail
 * files in the app's files directory, the alarm set after a failed load, the configure activity's
 * colour choice, and clean-up when a widget is deleted. Each test starts its own server, and
 * stopServer stops it afterwards.
 */
package jp.quatenex.welsalio.android.provider.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow binds widget ids and gives back the views drawn for them.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private StandInServer server;

    /**
     * Robolectric hands an explicit broadcast to every manifest receiver whose filter takes its
     * action, so an update sent to one widget class reached both; a device hands it to the named
     * receiver only, which is what the widget providers' emptied filters leave.
     */
    @Before
    public void deliverExplicitBroadcastsAsADeviceDoes() {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof AppWidgetProvider) {
                // An empty filter matches no action, so a provider is reached only by broadcasts
                // that name it as the component. Receivers that are not providers keep their
                // filters.
                receiver.intentFilter = new IntentFilter();
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Top items 1..count of category 1; all but the last have a thumbnail on the image server. */
    private static JsonObject topItems(int count) {
        // Builds {"top": {"1": [...]}, "images": {...}}. For count 3 the missionIds are
        // 1000000010, 1000000020 and 1000000030, and only items 1 and 2 get thumbnails. A count of
        // 0 gives an empty list and no images.
        JsonArray items = new JsonArray();
        JsonObject images = new JsonObject();
        for (int i = 1; i <= count; i++) {
            JsonObject item = new JsonObject();
            // ids as long as the site's: the tap's request code takes their 8th and 9th digits
            item.addProperty("missionId", 1000000000L + i * 10);
            item.addProperty("title", "ウィジェットのまとめ " + i);
            item.addProperty("url", "odai/" + (1000000000L + i * 10));
            if (i < count) {
                item.addProperty("thumbnailUrl", "http://localhost:" + StandInServer.PORT + "/img/" + i + ".png");
                JsonObject image = new JsonObject();
                image.addProperty("width", 120);
                image.addProperty("height", 60);
                image.addProperty("color", "#3366cc");
                images.add("img/" + i + ".png", image);
            }
            items.add(item);
        }
        JsonObject top = new JsonObject();
        top.add("1", items);
        JsonObject data = new JsonObject();
        data.add("top", top);
        data.add("images", images);
        return data;
    }

    /** The home screen places a widget, and the system asks its provider to draw it. */
    private void place(Class<? extends AppWidgetProvider> provider, int id) {
        // Binding first makes the id known to the manager, so the provider's drawing can be read
        // back by pages.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider));
        // The explicit component, together with the emptied filters, keeps this update away from
        // the other provider.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        Screens.settle();
    }

    /** The widget's flipper pages, each the item views it holds. */
    private List<List<View>> pages(int id) {
        // Finds the flipper in the view last drawn for the id.
        ViewGroup flipper = shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_flipper);
        List<List<View>> pages = new ArrayList<>();
        for (int p = 0; p < flipper.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) flipper.getChildAt(p);
            List<View> items = new ArrayList<>();
            for (int i = 0; i < page.getChildCount(); i++) {
                // Only children with the widgetItem id are counted; any other views on a page are
                // left out of the item list.
                if (page.getChildAt(i).getId() == R.id.widgetItem) {
                    items.add(page.getChildAt(i));
                }
            }
            pages.add(items);
        }
        return pages;
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theListWidgetPagesThroughTheTopItemsKeepsThumbnailsAsFilesAndOpensATappedItem() throws Exception {
        // Six items: five with thumbnails and the sixth without.
        server = StandInServer.start(topItems(6));
        place(WelsalioListAppWidget.class, 7);

        // four items a page, and the last two on a page of their own
        List<List<View>> pages = pages(7);
        assertEquals(2, pages.size());
        assertEquals(4, pages.get(0).size());
        assertEquals(2, pages.get(1).size());
        assertEquals("ウィジェットのまとめ 1", title(pages.get(0).get(0)));
        assertEquals("ウィジェットのまとめ 6", title(pages.get(1).get(1)));

        // the thumbnails are files that the launcher reads through the image provider
        for (int row = 0; row < 5; row++) {
            assertTrue(new File(app.getFilesDir(), "appwidget_welsalio_7_" + row + ".png").length() > 0);
        }
        assertFalse(new File(app.getFilesDir(), "appwidget_welsalio_7_5.png").exists());
        // The provider path is widget id then row; here that is widget 7, row 4, the fifth item's
        // thumbnail.
        Uri thumbnail = Uri.parse("content://" + app.getString(R.string.app_widget_image_provider) + "/7/4");
        try (ParcelFileDescriptor file = app.getContentResolver().openFileDescriptor(thumbnail, "r")) {
            assertTrue(file.getStatSize() > 0);
        }

        // a tap sends the PendingIntent that RemoteViews keeps on the item (Robolectric does not
        // follow the IntentSender of a click on a RemoteViews view)
        ((PendingIntent) pages.get(1).get(0).getTag(com.android.internal.R.id.pending_intent_tag)).send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WelsalioWebViewFacadeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(WelsalioUrls.WELSALIO_BASE_URL + "odai/1000000050", opened.getStringExtra("url"));
        // Building the facade from that intent routes the list URL on to the list-page screen.
        Robolectric.buildActivity(WelsalioWebViewFacadeActivity.class, opened).setup();
        Screens.settle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WelsalioListWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WelsalioUrls.WELSALIO_BASE_URL + "odai/1000000050", page.getStringExtra("url"));
    }

    @Test
    public void afterAFailedLoadBothWidgetsShowTheErrorAndReloadTenMinutesLater() throws Exception {
        // topItems(0) serves an empty list, which both widgets show as a load error.
        server = StandInServer.start(topItems(0));
        place(WelsalioWidget.class, 3);
        place(WelsalioListAppWidget.class, 4);
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(3).findViewById(R.id.error_text).getVisibility());
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(4).findViewById(R.id.error_text).getVisibility());

        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is measured from now, so the window is above 9 and at most 10 minutes, to
        // allow for time passed since the alarm was set.
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(delay), delay > 9 * 60 * 1000 && delay <= 10 * 60 * 1000);

        // the server has items again when the alarm goes off
        server.data.add("top", topItems(3).get("top"));
        server.data.add("images", topItems(3).get("images"));
        // Firing the alarm's PendingIntent reloads both widgets. Widget 3, a WelsalioWidget, then
        // shows one item a page, giving three pages. Widget 4, the list widget, holds up to four a
        // page, giving one page of three.
        alarm.operation.send();
        Screens.settle();
        assertEquals(3, pages(3).size());
        assertEquals("ウィジェットのまとめ 3", title(pages(3).get(2).get(0)));
        assertEquals(1, pages(4).size());
        assertEquals(3, pages(4).get(0).size());
    }

    @Test
    public void theConfigureActivitySavesBlackTextAndRedrawsItsWidget() throws Exception {
        server = StandInServer.start(topItems(2));
        // The id is only bound and no update is sent, so the drawing checked below comes from the
        // configure activity.
        shadowOf(manager).bindAppWidgetId(5, new ComponentName(app, WelsalioListAppWidget.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, WelsalioListAppWidgetConfigureActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        WelsalioListAppWidgetConfigureActivity activity =
                Robolectric.buildActivity(WelsalioListAppWidgetConfigureActivity.class, configure).setup().get();

        // Choosing black saves the colour, redraws widget 5 and finishes with RESULT_OK and the
        // widget id.
        activity.findViewById(R.id.appwidget_text_color_black).performClick();
        Screens.settle();

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        TextView title = pages(5).get(0).get(1).findViewById(R.id.title);
        assertEquals("ウィジェットのまとめ 2", title.getText().toString());
        // 0xff000000 is opaque black in ARGB.
        assertEquals(0xff000000, title.getCurrentTextColor());
    }

    @Test
    public void removingOneWidgetDeletesItsOwnThumbnailsAndColourOnly() throws Exception {
        server = StandInServer.start(topItems(3));
        place(WelsalioWidget.class, 8);
        place(WelsalioListAppWidget.class, 9);
        // Colours are stored in welsalio_pref under appwidget.text.color followed by the widget
        // id. One is set for widget 8 so that its removal can be checked.
        app.getSharedPreferences("welsalio_pref", 0).edit().putInt("appwidget.text.color.8", 0).commit();

        // Only widget 8 is deleted. Widget 9 of the other provider must keep its files for rows 0
        // and 1, the two of three items that have thumbnails.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WelsalioWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
        Screens.settle();

        assertFalse(new File(app.getFilesDir(), "appwidget_welsalio_8_0.png").exists());
        assertFalse(app.getSharedPreferences("welsalio_pref", 0).contains("appwidget.text.color.8"));
        assertTrue(new File(app.getFilesDir(), "appwidget_welsalio_9_0.png").exists());
        assertTrue(new File(app.getFilesDir(), "appwidget_welsalio_9_1.png").exists());
    }
}
