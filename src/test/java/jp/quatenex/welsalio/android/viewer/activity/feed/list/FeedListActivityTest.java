/*
 * Robolectric tests of FeedListActivity. They cover paging through /api/bm/v2/feeds, the new-feed
 * badge polled from /feedsCount, expandable rows with favourite and share actions, the image
 * overlay and its edge swipe, video links, volume-key scrolling, and the error and empty views.
 * setUp starts a local HttpServer that returns one 40x30 PNG for every path and records the paths
 * asked for, then a StandInServer holding the feeds built by data. The tall screen qualifier lays
 * out many rows at once, so holder can reach them without scrolling. All timestamps derive from
 * now, taken once, so the expected relative dates and query values can be computed from it.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.media.ImageDetailFragment;
import app.media.TagEditFragment;
import app.navigation.arg.NavigationArg;
import app.share.dialog.ShareDialogFragment;
import app.viewer.callback.ViewHost;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.FeedItemViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.MediaViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import standin.StandInServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class FeedListActivityTest {

    /**
     * Feed i gets TYPES[(i - 1) % 8], so positions 0 to 7 hold each type once and feed 9 starts
     * again at LINK.
     */
    private static final String[] TYPES = {"LINK", "PHOTO", "VIDEO", "TWEET", "QUOTE", "TEXT", "MISSION_ON_TOPIC", "MISSION_ON_CURATOR"};
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3_600_000L;

    private StandInServer server;
    /** The image host the thumbnails come from; it keeps the paths asked for. */
    private HttpServer images;
    private final List<String> imagePaths = new ArrayList<>();
    /**
     * Taken before data(25) is built, so feed timestamps and expected query values share one base.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 takes a free port; feed reads it back with getAddress().getPort() to build
        // thumbnail URLs.
        images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/", exchange -> {
            imagePaths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        now = System.currentTimeMillis();
        server = StandInServer.start(data(25));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("NEO_SES", "NEO_SES=s1").commit();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        server.stop();
        images.stop(0);
    }

    /**
     * count feeds of tag 2, of the eight types in turn, feed i an hour older than feed i - 1; two of
     * tag 5: tag 2's last, and an older one of its own.
     */
    private JsonObject data(int count) {
        JsonArray tag2 = new JsonArray();
        for (int i = 1; i <= count; i++) {
            // Feed 1 is now minus 1 hour minus 60 s, and feed 25 is now minus 25 hours minus 60 s.
            // The extra minute keeps each age just past a whole hour, so position p shows p + 1
            // hours.
            tag2.add(feed(i, TYPES[(i - 1) % TYPES.length], now - i * HOUR - 60_000L));
        }
        JsonArray tag5 = new JsonArray();
        // deepCopy puts a separate copy of feed 25 in tag 5. It is tag 5's newest, at now minus 25
        // hours minus 60 s, which is the start the badge poll sends.
        tag5.add(tag2.get(count - 1).deepCopy());
        // Feed 501 is 100 hours old, so it sorts after all of tag 2's feeds in a merged list.
        tag5.add(feed(501, "LINK", now - 100 * HOUR));
        JsonObject feeds = new JsonObject();
        feeds.add("2", tag2);
        feeds.add("5", tag5);
        JsonObject data = new JsonObject();
        data.add("feeds", feeds);
        data.add("accounts", JsonParser.parseString("[{\"session\": \"s1\"}]"));
        return data;
    }

    /**
     * Every field is filled whatever the type. VIDEO gets a YouTube watch URL with id video plus
     * i, tweet media is a youtu.be link with id tweet plus i, and each thumbnail is /img/i.png on
     * the local image server.
     */
    private JsonObject feed(int i, String type, long timestamp) {
        JsonObject f = new JsonObject();
        f.addProperty("commonId", i);
        f.addProperty("timestamp", timestamp);
        f.addProperty("feedItemType", type);
        f.addProperty("title", "フィード " + i);
        f.addProperty("welsalioTitle", "まとめ " + i);
        f.addProperty("endpointUrl", "odai/" + i + "/item");
        f.addProperty("url", type.equals("VIDEO") ? "https://www.youtube.com/watch?v=video" + i : "odai/" + i);
        f.addProperty("thumbnail", "http://localhost:" + images.getAddress().getPort() + "/img/" + i + ".png");
        f.addProperty("topicName", "話題 " + i);
        f.addProperty("curatorName", "まとめ人 " + i);
        f.addProperty("userId", "user" + i);
        f.addProperty("userName", "ユーザー " + i);
        f.addProperty("tweetMediaType", "V");
        f.addProperty("tweetMediaUrl", "https://youtu.be/tweet" + i);
        return f;
    }

    /**
     * Appends a LINK feed to server.data, which the next feeds or feedsCount request sees.
     */
    private void addFeed(String tag, int i, long timestamp) {
        server.data.getAsJsonObject("feeds").getAsJsonArray(tag).add(feed(i, "LINK", timestamp));
    }

    /** The intent that the bookmark tab's feed button sends, from MainActivity. */
    private static Intent feedButtonIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.settle();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        Screens.settle();
        View actionBar = ((ViewHost) main.getSupportFragmentManager().findFragmentByTag("Bookmark")).getActionBarView();
        actionBar.findViewById(R.id.bookmark_main_top_menu_feed_button_text).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private static FeedListActivity open(Intent intent) {
        FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        Screens.settle();
        return activity;
    }

    /**
     * Passes the tag id and name under the NavigationArg keys, as callers of the activity do.
     */
    private static FeedListActivity open(long tagId, String tag) {
        return open(new Intent(RuntimeEnvironment.getApplication(), FeedListActivity.class)
                .putExtra(NavigationArg.TAG_ID.value, tagId).putExtra(NavigationArg.TAG.value, tag));
    }

    /**
     * The list view holds children for visible rows only, so the position is offset by the first
     * visible position; the row's tag is its FeedItemViewHolder.
     */
    private static FeedItemViewHolder holder(FeedListActivity activity, int position) {
        View row = activity.listView.getChildAt(position - activity.listView.getFirstVisiblePosition());
        return (FeedItemViewHolder) row.getTag();
    }

    /**
     * Reads from the adapter, so it also works for rows not on screen.
     */
    private static String title(FeedListActivity activity, int position) {
        return activity.adapter.getItem(position).getTitle();
    }

    /**
     * A single event at y = 300 with the given action and x, timestamped now.
     */
    private static void touch(FeedListActivity activity, int action, float x) {
        activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0));
    }

    /** A quick swipe to the right, from x to x + 200. */
    private static void swipe(FeedListActivity activity, float x) {
        touch(activity, MotionEvent.ACTION_DOWN, x);
        touch(activity, MotionEvent.ACTION_MOVE, x + 100);
        touch(activity, MotionEvent.ACTION_UP, x + 200);
    }

    @Test
    public void theFeedButtonOpensTheFeedsOfEveryTagNewestFirstPageByPageEachOnce() {
        // The feed button opens tagId 1, so both tags merge. The second request's end is the
        // timestamp of item 19, so the first page held 20 feeds. The second page adds feeds 21 to
        // 25 and 501, and feed 25, present in both tags, appears once, making 26 with hasNext
        // false.
        FeedListActivity activity = open(feedButtonIntent());

        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("すべて", "の新着", "まとめ 1", "フィード 1", "まとめ 2")));
        assertTrue(texts.toString(), texts.indexOf("フィード 1") < texts.indexOf("まとめ 2"));
        // drawing the rows asks for the next page, which ends the list
        assertEquals(26, activity.adapter.getCount());
        assertEquals("フィード 25", title(activity, 24));
        assertEquals("フィード 501", title(activity, 25));
        List<StandInServer.Received> pages = server.receivedOn("GET", "/api/bm/v2/feeds");
        assertEquals(2, pages.size());
        assertEquals("0", pages.get(0).query.get("start"));
        assertEquals(String.valueOf(activity.adapter.getItem(19).getTimestamp()), pages.get(1).query.get("end"));
        assertEquals("1", pages.get(1).query.get("tagId"));
        assertFalse(activity.adapter.hasNext);
    }

    @Test
    public void theBadgeShowsNewFeedsPolledEachMinuteAndAReloadShowsThem() {
        // Tag 5 starts with two feeds, so the badge is hidden. Feed 100 at now + 1000 is newer
        // than the shown newest, and one 60 s idle makes the poll find it.
        FeedListActivity activity = open(5, "旅行");
        assertEquals(View.GONE, activity.feedCountBadge.getVisibility());

        addFeed("5", 100, now + 1000);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Screens.settle();
        assertEquals(View.VISIBLE, activity.feedCountBadge.getVisibility());
        List<StandInServer.Received> polls = server.receivedOn("GET", "/api/bm/v2/feedsCount");
        assertEquals("5", polls.get(polls.size() - 1).query.get("tagId"));
        assertEquals(String.valueOf(now - 25 * HOUR - 60_000L), polls.get(polls.size() - 1).query.get("start"));

        // a tap on the title reloads from the newest
        activity.titleText.performClick();
        Screens.settle();
        assertEquals("フィード 100", title(activity, 0));

        // a pull reloads too, and the poll starts again from the newest feed shown
        addFeed("5", 101, now + 2000);
        // setRefreshing plus a direct call to the listener acts as a pull. After reloading, the
        // indicator is off and the badge hidden, since feed 101 is now the newest shown.
        activity.pullToRefreshListView.setRefreshing(true);
        activity.refreshListener.onRefresh(activity.pullToRefreshListView);
        Screens.settle();
        assertEquals("フィード 101", title(activity, 0));
        assertFalse(activity.pullToRefreshListView.isRefreshing());
        assertEquals(View.GONE, activity.feedCountBadge.getVisibility());
    }

    @Test
    public void favouriteAddsTheBookmarkThenTheTagPanelOpensTheTagListAndUnfavouriteDeletesIt() {
        // Tapping the row expands its footer, and favourite posts a LINK bookmark whose URL ends
        // with the endpointUrl path. The returned id is stored on the adapter item and selects the
        // heart. The TagEditFragment panel's button starts TagListActivity with the same extras as
        // createBookmarkIntent for that id.
        FeedListActivity activity = open(1, "すべて");
        holder(activity, 0).mHeldView.performClick();
        holder(activity, 0).mCommonFooterFavoriteActionView.performClick();
        Screens.settle();

        StandInServer.Received add = server.receivedOn("POST", "/api/bm/v2/bookmarks").get(0);
        assertTrue(add.body, add.body.contains("\"bookmarkType\":\"LINK\"") && add.body.contains("/odai/1/item\""));
        long bookmarkId = activity.adapter.getItem(0).getBookmarkId();
        assertTrue(bookmarkId > 0);
        assertTrue(holder(activity, 0).mCommonFooterFavoriteActionView.isSelected());
        TagEditFragment panel = (TagEditFragment) activity.getSupportFragmentManager().findFragmentByTag("TagEditFragment");
        panel.getView().findViewById(R.id.media_tag_edit_button).performClick();
        Intent tags = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals(TagListActivity.createBookmarkIntent(activity, bookmarkId).getExtras().toString(), tags.getExtras().toString());

        // A second tap posts the id to the delete endpoint, resets the item's id to 0 and
        // deselects the heart.
        holder(activity, 0).mCommonFooterFavoriteActionView.performClick();
        Screens.settle();
        StandInServer.Received delete = server.receivedOn("POST", "/api/bm/v2/bookmarks/delete").get(0);
        assertTrue(delete.body, delete.body.contains("[" + bookmarkId + "]"));
        assertEquals(0L, activity.adapter.getItem(0).getBookmarkId());
        assertFalse(holder(activity, 0).mCommonFooterFavoriteActionView.isSelected());
    }

    @Test
    public void shareOpensTheShareDialogWithTheFeedsTitleAndPage() {
        FeedListActivity activity = open(1, "すべて");
        holder(activity, 1).mHeldView.performClick();
        holder(activity, 1).mCommonFooterShareActionView.performClick();
        Screens.settle();

        // The dialog's arguments carry row 1's title and its endpointUrl path.
        ShareDialogFragment dialog = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
        assertTrue(dialog.getArguments().toString(), dialog.getArguments().toString().contains("フィード 2"));
        assertTrue(dialog.getArguments().toString(), dialog.getArguments().toString().contains("/odai/2/item"));
    }

    @Test
    public void aPhotoOpensTheOverlayInWhichSwipesDoNotGoBackAndAnEdgeSwipeGoesBack() {
        FeedListActivity activity = open(1, "すべて");
        // the image loader hands out its answers in batches, 100 ms apart
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((MediaViewHolder) holder(activity, 1)).mMediaThumbView.performClick();
        Screens.settle();
        ImageDetailFragment overlay = (ImageDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("imageDetailFragment");
        assertTrue(overlay.isVisible());
        assertEquals(activity.adapter.getItem(1).getUrl(), overlay.originalImageUrl);
        swipe(activity, 0);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Screens.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("imageDetailFragment"));
        // only a swipe from the left edge goes back
        swipe(activity, 100);
        assertFalse(activity.isFinishing());
        swipe(activity, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void volumeKeysScrollTheListOnlyWhenTheOptionIsOn() {
        FeedListActivity activity = open(1, "すべて");
        // With the option off, volume down is not consumed and the list stays at row 0.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, activity.listView.getFirstVisiblePosition());

        // The option is turned on after the activity opened, and the next key press honours it, so
        // the setting is read when a key arrives.
        App.getPreferenceRepository().setSettingVolumeEnable(true);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int down = activity.listView.getFirstVisiblePosition();
        assertTrue(down > 0);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.listView.getFirstVisiblePosition() < down);
    }

    @Test
    public void theEightRowTypesExpandAndCollapseWithRelativeDatesAndThumbnails() {
        FeedListActivity activity = open(1, "すべて");
        for (int position = 0; position < TYPES.length; position++) {
            FeedItemViewHolder holder = holder(activity, position);
            assertEquals(TYPES[position], holder.getData().getFeedItemType().name());
            assertEquals((position + 1) + "時間前", holder.mCommonHeaderDateView.getText().toString());
            assertEquals(View.GONE, holder.mCommonFooterView.getVisibility());
            holder.mHeldView.performClick();
            assertEquals(View.VISIBLE, holder.mCommonFooterView.getVisibility());
            holder.mHeldView.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, holder.mCommonFooterView.getVisibility());
        }
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("話題 7", "トピック", "まとめ人 8", "キュレーター", "@user4", "ユーザー 4")));
        // photo, video, tweet, topic and curator rows load their thumbnails
        assertTrue(imagePaths.toString(), imagePaths.containsAll(List.of("/img/2.png", "/img/3.png", "/img/4.png", "/img/7.png", "/img/8.png")));
        assertNotNull(((MediaViewHolder) holder(activity, 1)).mMediaThumbView.getDrawable());
    }

    @Test
    public void videosPlayInThePlayerAndOtherVideoLinksGoOutside() {
        FeedListActivity activity = open(1, "すべて");
        ((MediaViewHolder) holder(activity, 2)).mMediaThumbView.performClick();
        Intent video = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        assertEquals(List.of("video3"), Screens.texts(player.getWindow().getDecorView()));

        // the tweet's video, a youtu.be link
        View tweetThumb = holder(activity, 3).mHeldView.findViewById(R.id.feed_list_item_media_thumb);
        // The tweet row's youtu.be media link sends the id tweet4 as the VideoId extra.
        tweetThumb.performClick();
        assertEquals("tweet4", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("VideoId"));

        // A video URL on any other host leaves the app as an ACTION_VIEW for that exact URL.
        activity.adapter.getItem(2).url = "https://video.example.com/v/3";
        ((MediaViewHolder) holder(activity, 2)).mMediaThumbView.performClick();
        Intent outside = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://video.example.com/v/3", outside.getDataString());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryShowsTheList() throws Exception {
        // With the server stopped before opening, every load fails. Settling up to ten times gives
        // the retries time to end in the error view, with the list hidden.
        server.stop();
        FeedListActivity activity = open(1, "すべて");
        // the feed client tries three times for its token
        for (int i = 0; i < 10 && activity.errorView.getVisibility() != View.VISIBLE; i++) {
            Screens.settle();
        }
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(View.GONE, activity.pullToRefreshListView.getVisibility());

        // A new server with three feeds answers the retry, so the list shows feeds 1 and 3 and the
        // error view goes away.
        server = StandInServer.start(data(3));
        activity.errorView.findViewById(R.id.retry_button).performClick();
        Screens.settle();
        assertEquals(View.GONE, activity.errorView.getVisibility());
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("フィード 1", "フィード 3")));
    }

    @Test
    public void aTagWithoutFeedsShowsTheEmptyView() {
        // Tag 7 has no feeds in the data, so the empty view shows, naming the tag.
        FeedListActivity activity = open(7, "旅行");
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("旅行"));
    }
}
