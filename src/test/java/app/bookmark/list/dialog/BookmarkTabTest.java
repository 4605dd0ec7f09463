/*
 * Robolectric tests of the bookmark tab against a StandInServer seeded with one account session
 * and three bookmarks: 11 LINK, 12 TEXT, and 13 QUOTE carrying tag 5. Most tests log in by writing
 * the session preference, open MainActivity on its bookmark tab, act through the views, and check
 * the rows laid out, the requests the server received and the stored preferences. settle runs the
 * background work in between: the main looper and DataRequestService, fed with each request
 * intent. The last group calls BookmarkTagApi, the service's operations by request type, and the
 * content provider directly. The tall screen in @Config lets many rows be laid out at once, which
 * row() needs because it only searches laid-out children.
 */
package app.bookmark.list.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.imagepreview.BookmarkImageDetailFragment;
import app.bookmark.list.item.BookmarkTwitterViewHolder;
import app.bookmark.list.item.BookmarkCuratorViewHolder;
import app.bookmark.list.item.BookmarkLinkViewHolder;
import app.bookmark.list.item.BookmarkQuoteViewHolder;
import app.bookmark.list.item.BookmarkTextViewHolder;
import app.bookmark.list.item.BookmarkVideoViewHolder;
import app.bookmark.tag.list.BookmarkTags;
import app.bookmark.tag.list.TagListAdapter;
import bookmark.db.contract.BookmarkContract;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.navigation.arg.NavigationArg;
import app.share.dialog.ShareDialogFragment;
import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpActivity;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkStartUpActivity;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.BookmarkRegisterMainActivity;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.FeedListActivity;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.edit.TagEditActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.VideoPlayerActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.service.data.DataRequestService;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkTagDataKey;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;
import manager.DataRequestManager;
import request.RequestKeys;
import standin.BookmarkRoutes;
import standin.StandInServer;
import testing.Screens;

/**
 * The bookmark tab's jobs, from MainActivity's bookmark tab with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BookmarkTabTest {

    private StandInServer server;
    /**
     * Created by the first imageUrl call of a test, so most tests have none and stopServers checks
     * for null.
     */
    private HttpServer images;
    /**
     * Incremented on the HttpServer's handler thread and read by settle on the test thread, hence
     * volatile.
     */
    private volatile int imageRequests;
    /**
     * A single service instance is built for the first request intent and kept for all later ones,
     * as the system would keep a running service.
     */
    private ServiceController<DataRequestService> service;
    /**
     * Raised before each startCommand, so every delivered request gets a new start id.
     */
    private int startId;
    /**
     * Set by openBookmarkTab. requestsInProgress reads it; before a tab is opened it is null, and
     * settle then does not wait for list requests.
     */
    private MainActivity opened;
    /**
     * Kept so tests can take the activity through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // the request manager is a process-wide singleton: each test's process starts without one
        DataRequestManager.instance = null;
        // The account's session "session" is the one logIn writes. Bookmark 13 is the only one
        // with a tag (5), which the tag tests rely on.
        server = StandInServer.start(JsonParser.parseString("{\"accounts\": [{\"session\": \"session\"}], \"bookmarks\": ["
                + bookmark(11, "LINK", "\"title\": \"旅行の持ち物リスト\", \"url\": \"https://example.com/a\"", "")
                + ", " + bookmark(12, "TEXT", "\"text\": \"買い物メモ\"", "")
                + ", " + bookmark(13, "QUOTE", "\"description\": \"名言の引用\", \"source\": \"本\"",
                        "{\"tagId\": 5, \"tagName\": \"名言\"}")
                + "]}").getAsJsonObject());
    }

    @After
    public void stopServers() {
        // stop(0) closes the image server without waiting for open exchanges.
        server.stop();
        if (images != null) {
            images.stop(0);
        }
    }

    /**
     * Builds one bookmark in the server's JSON form with a fixed creation time. detail is spliced
     * into the detail object and tags into the bookmarkTags array, so an empty tags string gives
     * an empty array.
     */
    static String bookmark(long id, String type, String detail, String tags) {
        return "{\"bookmarkId\": " + id + ", \"bookmarkType\": \"" + type + "\", \"created\": \"2024-01-01 10:00:00\","
                + " \"detail\": {" + detail + "}, \"bookmarkTags\": [" + tags + "]}";
    }

    void addBookmark(String json) {
        // Appends to the server's live data; only requests made after this see the new bookmark.
        server.data.getAsJsonArray("bookmarks").add(JsonParser.parseString(json));
    }

    /** A PNG served on this machine, as the site's image host would serve a thumbnail. */
    String imageUrl(String name) throws Exception {
        // The server is made on the first call only. Later calls share it, and name changes only
        // the path, since every path gets the same 40x30 PNG.
        if (images == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
            final byte[] png = out.toByteArray();
            // Port 0 lets the system pick a free port, which the returned URL reads back from the
            // server's address.
            images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            images.createContext("/", ex -> {
                imageRequests++;
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                ex.close();
            });
            images.start();
        }
        return "http://localhost:" + images.getAddress().getPort() + "/" + name;
    }

    /** The session as the login stores it; the tutorial counts as seen. */
    static void logIn() {
        // The value names the NEO_SES cookie with the session of the seeded account; commit()
        // writes it before the activity opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NEO_SES", "NEO_SES=session").commit();
        // With the flag set the tab does not start the tutorial;
        // theTutorialShowsOnTheFirstVisitOnly clears it to see that start.
        App.getPreferenceRepository().setBookmarkTutorialDisplayFlag(true);
    }

    /**
     * Lets the app's background work finish: runs the main looper, with its clock moving for
     * delayed posts, and the request service for each intent DataRequestManager starts, in one
     * service instance as the system would; returns when nothing has happened for a while.
     */
    void settle() {
        Application app = RuntimeEnvironment.getApplication();
        int quiet = 0;
        int seen = -1;
        // Up to 500 rounds, ending after 10 quiet rounds in a row. At 20 ms of sleep per round,
        // even a quiet run takes at least about 200 ms, and the sleeps are capped at about 10 s.
        for (int i = 0; i < 500 && quiet < 10; i++) {
            ShadowLooper.idleMainLooper();
            boolean started = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Only intents carrying a Request are delivered; any other started service intent
                // is dropped and does not count as activity.
                if (!intent.hasExtra(RequestManager.EXTRA_REQUEST)) {
                    continue;
                }
                started = true;
                if (service == null) {
                    service = Robolectric.buildService(DataRequestService.class, intent).create();
                }
                // the request reaches the service through the system, as a parcel (the result
                // receiver stays in this process)
                Parcel parcel = Parcel.obtain();
                ((Request) intent.getParcelableExtra(RequestManager.EXTRA_REQUEST)).writeToParcel(parcel, 0);
                // The parcel is rewound before it is read back, otherwise createFromParcel would
                // read from its end.
                parcel.setDataPosition(0);
                Intent delivered = new Intent(intent).putExtra(RequestManager.EXTRA_REQUEST, Request.CREATOR.createFromParcel(parcel));
                parcel.recycle();
                // The copy carrying the re-read Request is what the service gets.
                service.withIntent(delivered).startCommand(0, ++startId);
            }
            try {
                // The sleep gives other threads time to run between rounds, such as the feed poll
                // and the image server's handler.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Moves the looper's clock 100 ms, so posts delayed by up to that much run in this
            // round.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            int now = server.received.size() + imageRequests;
            // A round is quiet only when no request was delivered, the count of server and image
            // requests is unchanged and no list request is running. Any activity sets quiet back
            // to 0, so 10 more idle rounds are needed.
            quiet = started || now != seen || requestsInProgress() ? 0 : quiet + 1;
            seen = now;
        }
    }

    /** Whether a request the bookmark list sent through DataRequestManager is still running. */
    boolean requestsInProgress() {
        if (opened == null || DataRequestManager.instance == null) {
            return false;
        }
        BookmarkFragment tab = (BookmarkFragment) opened.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TabType.Bookmark.name());
        // Only the logged-in list keeps pendingRequests. The startup page, or a list that has not
        // sent anything yet, counts as nothing in progress.
        if (tab == null || !(tab.currentFragment instanceof BookmarkListFragment)
                || ((BookmarkListFragment) tab.currentFragment).pendingRequests == null) {
            return false;
        }
        // Any one request still running is enough to keep settle going.
        for (Request request : new ArrayList<>(((BookmarkListFragment) tab.currentFragment).pendingRequests)) {
            if (DataRequestManager.instance.isRequestInProgress(request)) {
                return true;
            }
        }
        return false;
    }

    MainActivity openBookmarkTab() {
        // The intent opens MainActivity straight on the bookmark tab, and setup() takes it through
        // its creation and resume.
        controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntentForTab(RuntimeEnvironment.getApplication(), MainActivity.TabType.Bookmark))
                .setup();
        MainActivity activity = opened = controller.get();
        // Logged out, the tab polls nothing, so there is nothing to wait for before settle.
        if (App.getInstance().isLoggedIn()) {
            awaitFeedPoll();
        }
        settle();
        return activity;
    }

    /**
     * The feed badge polls on its own thread from the tab's start and fetches the API token, which
     * the list's requests then share; the token is stored once that poll's count request is sent.
     * Waiting for it keeps the list's requests, run here on the test's thread, from fetching a
     * second token at the same time.
     */
    void awaitFeedPoll() {
        // Waits at most 250 rounds of 20 ms, about 5 s, and returns without failing when no count
        // request has come.
        for (int i = 0; i < 250 && server.receivedOn("GET", "/api/bm/v2/feedsCount").isEmpty(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static BookmarkListFragment host(MainActivity activity) {
        // The tab's fragment is found by the tab enum's name. The cast fails with a
        // ClassCastException while the tab shows the startup page instead of the list.
        BookmarkFragment tab = (BookmarkFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TabType.Bookmark.name());
        return (BookmarkListFragment) tab.currentFragment;
    }

    /**
     * A different class from this package's BookmarkListFragment: it is the page inside the host's
     * current tab.
     */
    static app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment page(MainActivity activity) {
        return host(activity).getCurrentTabFragment();
    }

    static ListView list(MainActivity activity) {
        return page(activity).pullToRefreshList.getRefreshableView();
    }

    static List<String> listTexts(MainActivity activity) {
        return Screens.texts(list(activity));
    }

    /** Whether a row on screen shows the text. */
    static boolean shows(MainActivity activity, String text) {
        // Matches on contained text, so a row whose text has more around it still counts.
        return listTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /** The row on screen that shows the text. */
    static View row(MainActivity activity, String text) {
        ListView list = list(activity);
        // Only rows currently laid out are searched. A row scrolled off screen fails with the
        // texts that are on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + listTexts(activity));
    }

    static void check(MainActivity activity, String... texts) {
        for (String text : texts) {
            // Each row's checkbox is clicked in the given order, and every text must be on screen.
            row(activity, text).findViewById(R.id.checkbox).performClick();
        }
    }

    List<StandInServer.Received> requests(String path) {
        // A "POST " prefix selects the method, and "/api/" is put in front of the rest. So "POST
        // bm/v2/bookmarks/delete" reads the POSTs to /api/bm/v2/bookmarks/delete, and "apiToken"
        // reads the GETs to /api/apiToken.
        return server.receivedOn(path.startsWith("POST ") ? "POST" : "GET", "/api/" + path.replaceFirst("^POST ", ""));
    }

    /** Finishes the activity the app started for a result with the given result, as that activity would. */
    void answer(Activity activity, Class<?> started, int resultCode, Intent data) {
        // Fails when the activity started for a result is not the expected class. settle
        // afterwards lets the work the result starts finish.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(started.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        settle();
    }

    @Test
    public void loggedOutTheTabShowsTheFavoritesPageWhoseLoginLeadsToTheList() {
        MainActivity activity = openBookmarkTab();
        BookmarkFragment tab = (BookmarkFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TabType.Bookmark.name());
        BookmarkStartupFragment startup = (BookmarkStartupFragment) tab.currentFragment;
        WebView webView = startup.webView;
        // Logged out, the tab's current fragment is the startup page, which loads the favorites
        // page of the site.
        assertEquals(WelsalioUrls.WELSALIO_BASE_URL + "m/favorites", shadowOf(webView).getLastLoadedUrl());

        // the page asks the app to read its queue, and answers through an alert
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jsbridge://queuehasmessage");
        // The bridge URL makes the fragment load a script that alerts with a key in front of the
        // message. The key is the text between "alert('" and "' +", and the 7 skips "alert('".
        String script = shadowOf(webView).getLastLoadedUrl();
        String key = script.substring(script.indexOf("alert('") + 7, script.indexOf("' +"));
        JsResult result = new JsResult(r -> { });
        // The message is the key followed by a login event, which the fragment answers by starting
        // the login for a result.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, webView.getUrl(),
                key + "{\"eventType\": \"login\"}", result));
        // Nothing has been sent to the server while logged out.
        assertTrue(server.received.isEmpty());

        // after the login, the tab shows the user's list
        logIn();
        answer(activity, LoginActivity.class, Activity.RESULT_OK, null);
        // After the login result, the same tab fragment has moved from the startup page to the
        // list.
        assertTrue(tab.currentFragment instanceof BookmarkListFragment);
        assertTrue(listTexts(activity).toString(), shows(activity, "買い物メモ"));
    }

    @Test
    public void theStartUpActivityShowsTheSamePageAndReturnsOkAfterLogin() {
        BookmarkStartUpActivity activity = Robolectric.buildActivity(BookmarkStartUpActivity.class).setup().get();
        settle();
        // The startup activity adds its fragment with the fragment's class name as its tag.
        BookmarkStartupFragment startup = (BookmarkStartupFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BookmarkStartupFragment.class.getName());
        assertEquals(WelsalioUrls.WELSALIO_BASE_URL + "m/favorites", shadowOf(startup.webView).getLastLoadedUrl());

        // Calls the alert handler directly with an empty key and a login event, as the bridge path
        // in the test above would.
        startup.new UrlActionHandler().onResult("", "{\"eventType\": \"login\"}");
        logIn();
        answer(activity, LoginActivity.class, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void loggedInTheListShowsTheServersBookmarksWithATabPerTypeTheyHave() {
        logIn();
        MainActivity activity = openBookmarkTab();

        assertTrue(listTexts(activity).toString(), shows(activity, "旅行の持ち物リスト") && shows(activity, "買い物メモ")
                && shows(activity, "名言の引用"));
        // newest first
        assertEquals(13L, page(activity).adapter.getItemId(0));
        // 4114: the tabs are "all" and the three types the user has
        assertEquals("[0, 4, 7, 9]", host(activity).pagerAdapter.enabledIndices.toString());
        // The types and token requests are each sent once. The list uses the token the feed poll
        // already stored, as awaitFeedPoll arranges.
        assertEquals(1, requests("bm/v2/bookmarks/types").size());
        assertEquals(1, requests("apiToken").size());
        // 4113 stored the server's history id for the next sync
        assertEquals(3L, App.getPreferenceRepository().getBookmarkSyncHistoryId());
    }

    /** Drags the list down from its top, as a pull to refresh. */
    void pull(MainActivity activity) {
        ViewGroup view = page(activity).pullToRefreshList;
        long t = SystemClock.uptimeMillis();
        // One drag: down at y 100, then 20 moves 40 px apart, 10 ms apart, to y 900, then up
        // there.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 900, 0));
        // the spinner's animation, which ends in the refresh, ends in a draw pass, which does not
        // run here: end it as that pass would
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getAnimation() != null) {
                try {
                    // onAnimationEnd is not public on View, so it is reached by reflection and
                    // made accessible.
                    Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                    onAnimationEnd.setAccessible(true);
                    onAnimationEnd.invoke(view.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        settle();
    }

    @Test
    public void pullToRefreshSyncsTheChangesMadeOnTheServer() {
        logIn();
        MainActivity activity = openBookmarkTab();
        // another device deletes one bookmark and adds one
        server.data.getAsJsonArray("bookmarks").remove(0);
        server.data.add("deletedBookmarks", JsonParser.parseString("[{\"bookmarkId\": 11, \"historyId\": 4}]"));
        addBookmark(bookmark(14, "LINK", "\"title\": \"新しいお気に入り\", \"url\": \"https://example.com/n\"", ""));

        pull(activity);

        assertTrue(listTexts(activity).toString(), shows(activity, "新しいお気に入り"));
        assertFalse(shows(activity, "旅行の持ち物リスト"));
        List<StandInServer.Received> history = requests("bm/v2/bookmarks/history");
        // The history request sends the history id stored before the pull, 3, and the pull then
        // stores the server's new id, 5.
        assertEquals("3", history.get(history.size() - 1).query.get("historyId"));
        assertEquals(5L, App.getPreferenceRepository().getBookmarkSyncHistoryId());
    }

    @Test
    public void aTagChosenInTheTagEditorFiltersTheList() {
        logIn();
        MainActivity activity = openBookmarkTab();
        BookmarkListFragment host = host(activity);
        // The filter button starts TagEditActivity for a result, which answer finishes with tag 5
        // and its name.
        host.actionBarView.findViewById(R.id.bookmark_main_tag_filtering_button).performClick();

        Intent chosen = new Intent()
                .putExtra(NavigationArg.TAG_IDS.value, new ArrayList<>(Arrays.asList(5L)))
                .putExtra(NavigationArg.TAGS.value, new ArrayList<>(Arrays.asList("名言")));
        answer(activity, TagEditActivity.class, Activity.RESULT_OK, chosen);

        assertEquals("名言", host.tagTitleText.getText().toString());
        assertTrue(listTexts(activity).toString(), shows(activity, "名言の引用"));
        assertFalse(shows(activity, "買い物メモ"));
        List<StandInServer.Received> lists = requests("bm/v2/bookmarks");
        // After the filter, the list request and the types request both carry the chosen tag id 5.
        assertEquals("5", lists.get(lists.size() - 1).query.get("tagId"));
        List<StandInServer.Received> types = requests("bm/v2/bookmarks/types");
        assertEquals("5", types.get(types.size() - 1).query.get("tagId"));
    }

    @Test
    public void searchTextListsOnlyTheMatchingBookmarks() {
        logIn();
        MainActivity activity = openBookmarkTab();
        // The keyword is sent trimmed, without the spaces around it, and only the bookmark whose
        // text matches stays in the list.
        page(activity).searchEditText.setText(" メモ ");
        page(activity).searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        List<StandInServer.Received> search = requests("bm/v2/bookmarks/search");
        assertEquals("メモ", search.get(0).query.get("keyword"));
        assertTrue(listTexts(activity).toString(), shows(activity, "買い物メモ"));
        assertFalse(shows(activity, "旅行の持ち物リスト"));
    }

    @Test
    public void blankSearchTextIsRefused() {
        logIn();
        MainActivity activity = openBookmarkTab();
        // An ideographic space followed by a space counts as blank: the toast is shown and no
        // search request goes out.
        page(activity).searchEditText.setText("\u3000 ");
        page(activity).searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("検索する文字を入力してください", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("bm/v2/bookmarks/search").isEmpty());
    }

    void addLinks(int count) {
        // Ids run from 101 to 100 plus count, so they are all newer than the seeded ids 11 to 13.
        for (int i = 1; i <= count; i++) {
            addBookmark(bookmark(100 + i, "LINK", "\"title\": \"リンク" + i + "\", \"url\": \"https://example.com/" + i + "\"", ""));
        }
    }

    @Test
    public void reachingTheEndOfTheListLoadsTheNextPage() {
        addLinks(60);
        logIn();
        MainActivity activity = openBookmarkTab();
        app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment page = page(activity);
        // With 60 links, ids 101 to 160, plus the three seeded bookmarks, the first page of 50
        // holds 160 down to 111.
        assertEquals(50, page.adapter.getCount());

        ListView list = list(activity);
        list.smoothScrollToPosition(list.getCount() - 1);
        settle();

        // The next page after 111 brings 110 to 101 and 13, 12 and 11, 13 more, for 63. Its
        // request names 111, the last id loaded.
        assertEquals(63, page.adapter.getCount());
        List<StandInServer.Received> lists = requests("bm/v2/bookmarks");
        assertEquals("111", lists.get(lists.size() - 1).query.get("lastBookmarkId"));
    }

    @Test
    public void volumeKeysScrollTheListOnlyWhenTheOptionIsOn() {
        addLinks(40);
        logIn();
        MainActivity activity = openBookmarkTab();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // With the option off by default, the host does not consume the volume key.
        assertFalse(host(activity).dispatchKeyEvent(down));

        App.getPreferenceRepository().setSettingVolumeEnable(true);
        // With the option on, the activity consumes the key and the list scrolls down by the next
        // settle.
        assertTrue(activity.dispatchKeyEvent(down));
        settle();
        assertTrue(list(activity).getFirstVisiblePosition() > 0);
        // reversed, the same key scrolls back up, with pull to refresh off while it scrolls
        App.getPreferenceRepository().setSettingVolumeReverse(true);
        assertTrue(activity.dispatchKeyEvent(down));
        assertEquals(PullToRefreshBase.Mode.DISABLED, page(activity).pullToRefreshList.getMode());
        settle();
        assertEquals(0, list(activity).getFirstVisiblePosition());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, page(activity).pullToRefreshList.getMode());
    }

    @Test
    public void theFeedButtonShowsNewFeedsAndOpensTheFeedOfTheTag() {
        // Tag 1 has feeds at 200 and 300. With the start stored at 250, only the one at 300 is
        // after it.
        server.data.add("feeds", JsonParser.parseString("{\"1\": [{\"timestamp\": 200}, {\"timestamp\": 300}]}"));
        App.getPreferenceRepository().setFeedStartTimestamp(250);
        logIn();
        MainActivity activity = openBookmarkTab();
        BookmarkListFragment host = host(activity);
        // The badge shows level 1, and the count request sent the stored start, 250.
        assertEquals(1, host.feedButton.getDrawable().getLevel());
        assertEquals("250", requests("bm/v2/feedsCount").get(0).query.get("start"));

        host.feedButton.performClick();
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedListActivity.class.getName(), feed.getComponent().getClassName());
        // The feed button opens FeedListActivity for tag 1, the tag the server's feeds are under.
        assertEquals(1L, feed.getLongExtra(NavigationArg.TAG_ID.value, 0));

        // a feed item favourited there shows when the user comes back
        addBookmark(bookmark(17, "LINK", "\"title\": \"フィードから\", \"url\": \"https://example.com/f\"", ""));
        // Leaving and coming back takes the activity through the whole lifecycle, and the list
        // then shows bookmark 17, added on the server meanwhile.
        controller.pause().stop().restart().start().resume();
        settle();
        assertTrue(listTexts(activity).toString(), shows(activity, "フィードから"));
    }

    @Test
    public void theAddButtonOpensRegistrationAndItsBookmarkShowsAfterwards() {
        logIn();
        MainActivity activity = openBookmarkTab();
        activity.findViewById(R.id.bookmark_main_new_bookmark_button).performClick();
        // the registration adds the bookmark on the server
        addBookmark(bookmark(15, "TEXT", "\"text\": \"登録したテキスト\"", ""));
        answer(activity, BookmarkRegisterMainActivity.class, Activity.RESULT_OK, null);

        assertTrue(listTexts(activity).toString(), shows(activity, "登録したテキスト"));
    }

    @Test
    public void theTutorialShowsOnTheFirstVisitOnly() {
        logIn();
        App.getPreferenceRepository().setBookmarkTutorialDisplayFlag(false);
        MainActivity activity = openBookmarkTab();
        // With the flag cleared, opening the tab starts BookmarkLpActivity and stores the flag as
        // seen.
        assertEquals(BookmarkLpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.getPreferenceRepository().getBookmarkTutorialDisplayFlag());

        controller.pause().resume();
        // After the flag is stored, a pause and resume start nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachTypeHasItsRowAndARowOpensItsPageOrVideo() {
        addBookmark(bookmark(21, "VIDEO", "\"title\": \"料理の動画\", \"url\": \"https://www.youtube.com/watch?v=abc123\"", ""));
        addBookmark(bookmark(22, "TWEET", "\"twitterAccount\": \"someone\", \"snippet\": \"ツイート本文\"", ""));
        addBookmark(bookmark(23, "WELSALIO_CURATOR", "\"userNick\": \"まとめ職人\", \"url\": \"https://example.com/c\"", ""));
        logIn();
        MainActivity activity = openBookmarkTab();

        // Each row view keeps, as its tag, a view holder whose class depends on the bookmark's
        // type.
        assertEquals(BookmarkLinkViewHolder.class, row(activity, "旅行の持ち物リスト").getTag().getClass());
        assertEquals(BookmarkTextViewHolder.class, row(activity, "買い物メモ").getTag().getClass());
        assertEquals(BookmarkVideoViewHolder.class, row(activity, "料理の動画").getTag().getClass());
        // The TWEET row shows the account with an @ in front, and the curator row shows the nick
        // with a suffix, so both are matched by that text.
        assertEquals(BookmarkTwitterViewHolder.class, row(activity, "@someone").getTag().getClass());
        assertEquals(BookmarkCuratorViewHolder.class, row(activity, "まとめ職人さん").getTag().getClass());
        assertEquals(BookmarkQuoteViewHolder.class, row(activity, "名言の引用").getTag().getClass());

        row(activity, "旅行の持ち物リスト").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelsalioWebViewFacadeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/a", page.getStringExtra("url"));

        // Clicking the video row's photo opens the player with the id taken from the video URL's v
        // parameter, abc123.
        row(activity, "料理の動画").findViewById(R.id.photo).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("abc123", video.getStringExtra("VideoId"));
    }

    @Test
    public void anImageOpensThePreviewOverTheBookmarksImages() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Bookmarks 31 to 33, each with an original image and a thumbnail served by the local
            // image server.
            addBookmark(bookmark(30 + i, "PHOTO", "\"title\": \"写真" + i + "\", \"url\": \"" + imageUrl("o" + i + ".png")
                    + "\", \"thumbnailUrl\": \"" + imageUrl("t" + i + ".png") + "\"", ""));
        }
        logIn();
        MainActivity activity = openBookmarkTab();
        ScalingNetworkImageView photo = row(activity, "写真2").findViewById(R.id.photo);
        assertTrue(photo.linkedViewVisible);
        photo.performClick();
        settle();

        BookmarkImageDetailFragment preview = null;
        for (Fragment f : host(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof BookmarkImageDetailFragment) {
                preview = (BookmarkImageDetailFragment) f;
            }
        }
        assertNotNull(preview);
        assertTrue(preview.isShown);
        // the three photos, newest first, opened on the one tapped
        assertEquals(3, preview.pagerAdapter.getCount());
        // Newest first, the pages are 33, 32 and 31, so the tapped photo 2, bookmark 32, is at
        // index 1.
        assertEquals(1, preview.viewPager.getCurrentItem());

        // Tapping the transition view closes the preview, leaving its fragment hidden.
        preview.transitionView.performClick();
        settle();
        assertTrue(preview.isHidden());
    }

    @Test
    public void checkedRowsAreDeletedAfterTheConfirmDialog() {
        logIn();
        MainActivity activity = openBookmarkTab();
        BookmarkListFragment host = host(activity);
        check(activity, "旅行の持ち物リスト", "買い物メモ");
        // Two rows checked: the menu counts 2, and sharing is off, since it needs exactly one
        // checked row, as theShareButtonSharesTheOneCheckedRow shows.
        assertEquals("2", host.bottomMenuCountText.getText().toString());
        assertFalse(host.bottomMenu.findViewById(R.id.bookmark_bottom_menu_share_button).isEnabled());

        host.bottomMenu.findViewById(R.id.bookmark_bottom_menu_delete_button).performClick();
        settle();
        // The delete button asks first, in a dialog fragment tagged with DeleteClickListener.TAG
        // under the host.
        ui.dialog.ChoiceDialogFragment confirm = (ui.dialog.ChoiceDialogFragment) host.getChildFragmentManager()
                .findFragmentByTag(DeleteClickListener.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        JsonObject body = JsonParser.parseString(requests("POST bm/v2/bookmarks/delete").get(0).body).getAsJsonObject();
        JsonArray ids = body.getAsJsonArray("bookmarkIds");
        assertEquals(2, ids.size());
        // The POST body lists both checked ids, 11 and 12. Afterwards the rows are gone and the
        // server keeps only bookmark 13.
        assertTrue(ids.contains(JsonParser.parseString("11")) && ids.contains(JsonParser.parseString("12")));
        assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(activity, "旅行の持ち物リスト") || shows(activity, "買い物メモ"));
        assertEquals(1, server.data.getAsJsonArray("bookmarks").size());
    }

    @Test
    public void theTagButtonOpensTheTagListForTheCheckedRows() {
        logIn();
        MainActivity activity = openBookmarkTab();
        check(activity, "買い物メモ", "名言の引用");
        host(activity).bottomMenu.findViewById(R.id.bookmark_bottom_menu_tag_button).performClick();

        Intent tags = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), tags.getComponent().getClassName());
        // The tag list gets one BookmarkTags per checked row: bookmark 13 with its server tag 5,
        // and bookmark 12 with none.
        Object[] items = (Object[]) tags.getSerializableExtra("ExtraItems");
        assertEquals(2, items.length);
        for (Object item : items) {
            BookmarkTags bookmark = (BookmarkTags) item;
            assertEquals(bookmark.serverBookmarkId == 13 ? "[5]" : "[]", Arrays.toString(bookmark.serverTagIds));
        }
    }

    @Test
    public void theShareButtonSharesTheOneCheckedRow() {
        addBookmark(bookmark(16, "LINK", "\"title\": \"共有するページ\", \"url\": \"https://example.com/s\", \"endpoint\": \"https://example.com/s\"", ""));
        logIn();
        MainActivity activity = openBookmarkTab();
        check(activity, "共有するページ");
        View share = host(activity).bottomMenu.findViewById(R.id.bookmark_bottom_menu_share_button);
        assertTrue(share.isEnabled());
        share.performClick();
        settle();

        // The share dialog is added to the page's own child fragment manager, with the bookmark's
        // title and URL as its arguments.
        ShareDialogFragment dialog = (ShareDialogFragment) page(activity).getChildFragmentManager()
                .findFragmentByTag("shareDialogFragment");
        assertEquals("共有するページ", dialog.getArguments().getString(ShareDialogFragment.ARG_TITLE));
        assertEquals("https://example.com/s", dialog.getArguments().getString(ShareDialogFragment.ARG_LINK));
    }

    // The rules the jobs rest on: the API token, the request types run by the service, the provider.

    @Test
    public void aRefusedApiTokenIsRenewedForOneRetryAndOtherCallsRunOnce() throws Exception {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        BookmarkTagApi api = new BookmarkTagApi();
        // The first call sends one types request and gets all three bookmarks counted under ALL.
        assertEquals(3, api.getBookmarkTypes(app, null, null).result.getInt("ALL"));
        assertEquals(1, requests("bm/v2/bookmarks/types").size());

        // A token the server refuses is stored before the second call, which asks about tag 5
        // only.
        App.getPreferenceRepository().setApiToken("refused");
        assertEquals(1, api.getBookmarkTypes(app, 5L, null).result.getInt("ALL"));
        List<StandInServer.Received> types = requests("bm/v2/bookmarks/types");
        // That call sends three types requests in all: one with the refused token, which fails,
        // then one more after a second apiToken request, carrying the token then stored.
        assertEquals(3, types.size());
        assertEquals("refused", types.get(1).headers.get("Api-Token").get(0));
        assertEquals(App.getPreferenceRepository().getApiToken(), types.get(2).headers.get("Api-Token").get(0));
        assertEquals(2, requests("apiToken").size());
    }

    /**
     * Runs the service's operation for the request type on the test thread, with one parameter
     * added through Request.a, and returns its result Bundle.
     */
    static Bundle run(int requestType, String key, Object value) throws Exception {
        Request request = new Request(requestType);
        if (value instanceof Parcelable) {
            request.a(key, (Parcelable) value);
        } else {
            request.a(key, (String) value);
        }
        return Robolectric.buildService(DataRequestService.class).get().getOperationForType(requestType)
                .execute(RuntimeEnvironment.getApplication(), request);
    }

    static int rows(Uri uri, String selection) {
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aHistoryOverItsLimitEmptiesTheTablesAndAsksForAFullFetch() throws Exception {
        logIn();
        // Type 4098 fills the tables with the three seeded bookmarks.
        run(4098, "BOOKMARK_BookamrkDataKey", BookmarkDataKey.createDefault());
        assertEquals(3, rows(BookmarkContract.BookmarkTable.BOOKMARK_URI, null));
        App.getPreferenceRepository().setBookmarkSyncHistoryId(3);
        addLinks(BookmarkRoutes.HISTORY_LIMIT + 1);

        // With HISTORY_LIMIT plus one changes after history id 3, type 4113 empties the bookmark
        // and tag pair tables and asks for a fetch afterwards. It still stores the server's latest
        // history id, 4 plus HISTORY_LIMIT.
        Bundle result = run(4113, "BOOKMARK_BookamrkDataKey", BookmarkDataKey.createDefault());
        assertTrue(result.getBoolean(RequestKeys.EXTRA_FETCH_AFTER_HISTORY_REQUIRED));
        assertEquals(0, rows(BookmarkContract.BookmarkTable.BOOKMARK_URI, null));
        assertEquals(0, rows(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, null));
        assertEquals(4 + BookmarkRoutes.HISTORY_LIMIT, App.getPreferenceRepository().getBookmarkSyncHistoryId());
    }

    @Test
    public void aSyncWithinItsLimitAfterAFullFetchAsksForNoOtherFetch() throws Exception {
        logIn();
        run(4098, "BOOKMARK_BookamrkDataKey", BookmarkDataKey.createDefault());
        App.getPreferenceRepository().setBookmarkSyncHistoryId(3);
        addLinks(1);

        Bundle result = run(4113, "BOOKMARK_BookamrkDataKey", BookmarkDataKey.createDefault());
        // One change since id 3 is within the limit: no fetch is asked for, and the new link is
        // added, making 4 rows.
        assertFalse(result.getBoolean(RequestKeys.EXTRA_FETCH_AFTER_HISTORY_REQUIRED));
        assertEquals(4, rows(BookmarkContract.BookmarkTable.BOOKMARK_URI, null));
    }

    @Test
    public void taggingABookmarkTheServerNoLongerHasLeavesTheOtherBookmarksTags() throws Exception {
        logIn();
        run(4098, "BOOKMARK_BookamrkDataKey", BookmarkDataKey.createDefault());
        // The only tag pair after the fetch is bookmark 13 with tag 5.
        assertEquals(1, rows(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, null));

        // Type 4101 for bookmark 99, which the server does not have, leaves bookmark 13's tag pair
        // in place.
        run(4101, "TAG_TagRequestKey", new BookmarkTagDataKey(new Long[] {99L}, new Long[0], new Long[] {5L}, null));
        assertEquals(1, rows(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, "bookmarkServerId = 13"));
    }

    @Test
    public void deletedBookmarksLoseTheirTagAndListPairsAndAPartialDeleteFails() throws Exception {
        logIn();
        run(4098, "BOOKMARK_BookamrkDataKey", BookmarkDataKey.createDefault());
        String ofThirteen = "bookmarkServerId = 13";
        assertEquals(1, rows(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, ofThirteen));

        try {
            // The server deletes 13 but not 99, and the operation throws ApiException. The
            // AssertionError is outside that catch, so an operation that returns fails the test.
            run(4105, "BOOKMARK_BookmarkIds", "13,99");
            throw new AssertionError("a delete that the server refused in part succeeded");
        } catch (vendor.datarequest.core.exception.ApiException expected) {
        }
        // Even though the call failed, bookmark 13 has lost its tag and API pairs, and two
        // bookmark rows are left.
        assertEquals(0, rows(BookmarkContract.BookmarkTagPairTable.BOOKMARK_TAG_PAIR_URI, ofThirteen));
        assertEquals(0, rows(BookmarkContract.BookmarkApiPairTable.BOOKMARK_API_PAIR_URI, ofThirteen));
        assertEquals(2, rows(BookmarkContract.BookmarkTable.BOOKMARK_URI, null));
    }

    @Test
    public void theProviderTypesTablesAsDirectoriesAndRowsAsItems() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("vnd.android.cursor.dir/bookmark-bookmark", resolver.getType(BookmarkContract.BookmarkTable.BOOKMARK_URI));
        // A filter URI on the bookmark table still names a directory of bookmarks, while a tag URI
        // with an appended id names one item.
        assertEquals("vnd.android.cursor.dir/bookmark-bookmark",
                resolver.getType(BookmarkContract.BookmarkTable.buildFilterUri(ListItemType.PHOTO.label)));
        assertEquals("vnd.android.cursor.item/bookmark-tag",
                resolver.getType(ContentUris.withAppendedId(BookmarkContract.TagTable.TAG_URI, 7)));
    }

    static void addTag(long serverId, String text) {
        ContentValues values = new ContentValues();
        values.put(BookmarkContract.TagTable.TagColumn.SERVER_ID.columnName, serverId);
        values.put(BookmarkContract.TagTable.TagColumn.TAG_TEXT.columnName, text);
        // Registered date 0 fills the third column along with the server id and text.
        values.put(BookmarkContract.TagTable.TagColumn.REGISTERED_DATE.columnName, 0L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BookmarkContract.TagTable.TAG_URI, values);
    }

    @Test
    public void theTagListFollowsChangesToItsCursorAndKeepsItOpen() {
        Application app = RuntimeEnvironment.getApplication();
        addTag(5, "名言");
        addTag(6, "旅行");
        // Built with nulls besides the context, and given its cursor through changeCursor.
        TagListAdapter adapter = new TagListAdapter(app, null, null);
        adapter.changeCursor(app.getContentResolver().query(BookmarkContract.TagTable.TAG_URI,
                BookmarkContract.TagTable.PROJECTION, null, null, null));
        assertEquals(2, adapter.allTags.size());

        addTag(7, "料理");
        // After a new tag is inserted and the change notified, the looper runs the adapter's
        // update. The adapter then holds three tags and its cursor stays open.
        app.getContentResolver().notifyChange(BookmarkContract.TagTable.TAG_URI, null);
        ShadowLooper.idleMainLooper();
        assertEquals(3, adapter.allTags.size());
        assertFalse(adapter.cursor.isClosed());
    }
}
