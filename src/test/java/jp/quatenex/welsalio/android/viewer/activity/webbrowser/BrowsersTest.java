/*
 * Covers the app's web browser screens as reached by deep links. It tests the star that adds and
 * deletes a page's bookmark, the login detour when logged out, a failed bookmark check, sharing,
 * the more menu, which screen a link leads to, events sent over the JavaScript bridge, and the
 * works page filter. deepLink() builds LaunchWebViewActivity and follows each started intent with
 * next() to the screen that shows the URL. The WebPage shadow lets a test load a page, answer a
 * script call and follow a link. Bookmark changes are read from the server's data or from the
 * requests it received.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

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
import org.robolectric.annotation.Config;

import app.media.TagEditFragment;
import app.web.PageType;
import app.welsalio.fetch.WorksFilterFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
import app.share.dialog.ShareDialogFragment;
import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.visitpagehistory.VisitPageHistoryActivity;
import jp.quatenex.welsalio.android.viewer.activity.intentfiltering.LaunchWebViewActivity;
import standin.StandInServer;
import testing.Screens;
import testing.WebPage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.class)
public class BrowsersTest {

    private static final String LIST = WelsalioUrls.WELSALIO_BASE_URL + "odai/301";

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // One account, two pages and one bookmark with id 7, so a bookmark added by a test is the
        // array's second element, with id 8.
        server = StandInServer.start(JsonParser.parseString("{\"accounts\": [{\"session\": \"s1\"}],"
                + "\"odai\": {\"301\": {\"name\": \"京都の紅葉まとめ\", \"imageUrl\": \"https://img.example/301.jpg\"},"
                + "           \"302\": {\"name\": \"冬の鍋レシピ\"}},"
                + "\"bookmarks\": [{\"bookmarkId\": 7, \"bookmarkType\": \"LINK\", \"detail\": {\"url\": \"https://example.com/a\"}}]"
                + "}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The session as the login stores it. */
    private void logIn() {
        // Stores both the session and the check value; the session matches the server's one
        // account.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("NEO_SES", "NEO_SES=s1").putString("NEO_CHK", "NEO_CHK=c1").commit();
    }

    /** Builds the activity that the given one (or the app) started last. */
    private Activity next(Activity from) throws Exception {
        // Settling first lets pending starts happen; an intent started by the activity itself is
        // taken first, otherwise the app's queue is checked.
        Screens.settle();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        // asSubclass throws if the named class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private Activity deepLink(String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("welsalio://launch?url=" + Uri.encode(url)));
        // Two hops: the launch screen starts the facade, which starts the screen chosen for the
        // URL.
        return next(next(Robolectric.buildActivity(LaunchWebViewActivity.class, intent).setup().get()));
    }

    @Test
    public void theStarAddsChecksAndDeletesThePagesBookmark() throws Exception {
        logIn();
        WelsalioListWebViewActivity list = (WelsalioListWebViewActivity) deepLink(LIST);
        assertEquals(LIST, list.webView.getUrl());
        // Opening the screen put the stored session into the cookie for the site's root URL.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(WelsalioUrls.WELSALIO_ROOT_URL).contains("NEO_SES=s1"));
        WebPage.load(list.webView);
        // WebPage.answer replies to the script the screen ran on load; after this reply the star
        // is unchecked and enabled.
        WebPage.answer(list.webView, "true");
        Screens.settle();
        assertFalse(list.favoriteCheckBox.isChecked());
        assertTrue(list.favoriteCheckBox.isEnabled());

        list.favoriteCheckBox.performClick();
        Screens.settle();
        assertTrue(list.favoriteCheckBox.isChecked());
        // The added bookmark is appended after the seed's one and carries the page URL.
        JsonObject added = server.data.getAsJsonArray("bookmarks").get(1).getAsJsonObject();
        assertEquals(LIST, added.getAsJsonObject("detail").get("url").getAsString());
        // After adding, the spacer shows and the tag editor fragment is attached.
        assertEquals(View.VISIBLE, list.findViewById(list.dummySpaceId).getVisibility());
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag(TagEditFragment.class.getSimpleName()));

        // the page is checked again when it loads anew
        WebPage.load(list.webView);
        Screens.settle();
        assertTrue(list.favoriteCheckBox.isChecked());

        list.favoriteCheckBox.performClick();
        Screens.settle();
        assertFalse(list.favoriteCheckBox.isChecked());
        // Unstarring deletes the added bookmark, leaving only the seed's.
        assertEquals(1, server.data.getAsJsonArray("bookmarks").size());
    }

    /** The class of the activity that the given one started last. */
    private static String started(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void loggedOutTheStarLeadsToLoginAndAddsOnItsReturnThenTheTagEditorOpensTheTags() throws Exception {
        WelsalioListWebViewActivity list = (WelsalioListWebViewActivity) deepLink(LIST);
        WebPage.load(list.webView);
        Screens.settle();
        list.favoriteCheckBox.performClick();
        // Logged out, the star stays unchecked and starts the bookmark guide for a result.
        assertFalse(list.favoriteCheckBox.isChecked());
        Intent guide = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkStartUpActivity",
                guide.getComponent().getClassName());

        logIn();
        // The result arriving after login makes the screen add the bookmark it could not add
        // before.
        Shadows.shadowOf(list).receiveResult(guide, Activity.RESULT_OK, null);
        Screens.settle();
        assertTrue(list.favoriteCheckBox.isChecked());
        long id = server.data.getAsJsonArray("bookmarks").get(1).getAsJsonObject().get("bookmarkId").getAsLong();
        // 8 is one above the seed's id 7.
        assertEquals(8, id);

        // The tag button in the attached editor starts TagListActivity.
        list.getSupportFragmentManager().findFragmentByTag(TagEditFragment.class.getSimpleName())
                .getView().findViewById(R.id.media_tag_edit_button).performClick();
        Intent tags = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity", tags.getComponent().getClassName());
    }

    @Test
    public void aFailedCheckWhileLoggedInDisablesTheStarAndAStarWithoutABookmarkIdStaysUsable() throws Exception {
        logIn();
        WelsalioBrandWebViewActivity brand = (WelsalioBrandWebViewActivity) deepLink(WelsalioUrls.WELSALIO_BASE_URL + "bp/shop");
        // the app has fetched its API token before the server goes away
        App.getSecondaryApiClient().configure(new java.net.URL(WelsalioUrls.WELSALIO_BASE_URL).openConnection());
        // Stopping the server makes the bookmark check on the next load fail.
        server.stop();
        WebPage.load(brand.webView);
        Screens.settle();
        // A failed check while logged in disables the star and leaves no bookmark id.
        assertFalse(brand.favoriteCheckBox.isEnabled());
        assertEquals(null, brand.bookmarkId);

        // A new server starts from the same data, kept in server.data.
        server = StandInServer.start(server.data);
        // deleting a bookmark known only by its id, with none known, leaves the star usable
        brand.toggleFavorite(false);
        // Adding then sends exactly one POST to the bookmarks endpoint.
        brand.toggleFavorite(true);
        Screens.settle();
        assertEquals(1, server.receivedOn("POST", "/api/bm/v2/bookmarks").size());

        // the next page's check, with the server back, makes the star usable again
        WebPage.load(brand.webView);
        Screens.settle();
        // The check succeeds with the server back, re-enabling the star.
        assertTrue(brand.favoriteCheckBox.isEnabled());
    }

    @Test
    public void shareSendsThePagesTitleAndUrlToTheChosenTarget() throws Exception {
        WelsalioItemWebViewActivity item = (WelsalioItemWebViewActivity) deepLink(WelsalioUrls.WELSALIO_BASE_URL + "odai/301/5");
        WebPage.load(item.webView);
        // The share click asks the page for its title and URL, and the answer below is that reply.
        item.shareButton.performClick();
        WebPage.answer(item.webView, "紅葉の名所#+=jfesTac6TkJeV#4=https://short.example/x");
        Screens.settle();
        ShareDialogFragment dialog = (ShareDialogFragment) item.getSupportFragmentManager().findFragmentByTag("tag.dialog.share");
        // The share button is selected while the share dialog is shown.
        assertTrue(item.shareButton.isSelected());

        // Menu item 7 is the target that sends through the system chooser.
        dialog.listener.onMenuItemSelected(dialog.adapter.getItem(7));
        Intent chooser = Shadows.shadowOf(item).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the title and the URL from the answer are sent, joined by a space.
        assertEquals("紅葉の名所 https://short.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMoreMenuReloadsOrLeavesForTheOtherScreens() throws Exception {
        WelsalioCuratorWebViewActivity curator = (WelsalioCuratorWebViewActivity) deepLink(WelsalioUrls.WELSALIO_BASE_URL + "profile/hana");
        curator.moreButton.performClick();
        // Each button click shows the six-item popup again; item 4 reloads the page once.
        assertEquals(6, curator.moreMenuPopup.getListView().getCount());
        curator.moreMenuPopup.performItemClick(4);
        assertEquals(1, WebPage.of(curator.webView).getReloadInvocations());

        curator.moreButton.performClick();
        curator.moreMenuPopup.performItemClick(2);
        // Item 2 opens the history screen.
        assertEquals(VisitPageHistoryActivity.class.getName(), started(curator));

        curator.moreButton.performClick();
        // Item 1 goes to MainActivity on its Bookmark tab and closes this screen.
        curator.moreMenuPopup.performItemClick(1);
        Intent main = Shadows.shadowOf(curator).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Bookmark", main.getStringExtra("tab"));
        assertTrue(curator.isFinishing());
    }

    @Test
    public void otherSitesOpenInTheOtherBrowserWithBackForwardReloadAndAStarById() throws Exception {
        logIn();
        // A URL outside the site opens OtherWebViewActivity, showing that URL.
        OtherWebViewActivity other = (OtherWebViewActivity) deepLink("https://example.com/b");
        assertEquals(View.VISIBLE, other.webView.getVisibility());
        assertEquals("https://example.com/b", other.webView.getUrl());
        WebPage.load(other.webView);
        Screens.settle();
        assertFalse(other.starCheckBox.isChecked());

        other.starCheckBox.performClick();
        Screens.settle();
        assertTrue(other.starCheckBox.isChecked());
        // The new bookmark's id, 8, is kept on the screen.
        assertEquals(Long.valueOf(8), other.bookmarkId);
        other.starCheckBox.performClick();
        Screens.settle();
        assertFalse(other.starCheckBox.isChecked());
        // The regex keeps only the bookmarkIds array from the first delete request's body, so a
        // body holding "bookmarkIds":[8] gives "[8]".
        assertEquals("[8]", server.receivedOn("POST", "/api/bm/v2/bookmarks/delete").get(0).body.replaceAll(".*\"bookmarkIds\":(\\[[0-9,]*\\]).*", "$1"));

        // With history to go back to, the back button goes back and the refresh footer item
        // reloads, once each.
        WebPage.of(other.webView).setCanGoBack(true);
        other.prevButton.performClick();
        other.findViewById(R.id.footer_item_reflesh).performClick();
        assertEquals(1, WebPage.of(other.webView).getGoBackInvocations());
        assertEquals(1, WebPage.of(other.webView).getReloadInvocations());
        // With no history left, back closes the screen.
        WebPage.of(other.webView).setCanGoBack(false);
        other.prevButton.performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void aLinkFromAnotherSiteToACategoryReloadsItInPlaceAndAnotherCategoryOpensTheHomeTab() throws Exception {
        OtherWebViewActivity other = (OtherWebViewActivity) deepLink("https://example.com/b?x=1");
        WebPage.load(other.webView);
        // A link to the site's m/news/ category gives true and is loaded with nat=true added,
        // joined by & because the URL already has a query.
        assertTrue(WebPage.follow(other.webView, WelsalioUrls.WELSALIO_BASE_URL + "m/news/?a=1"));
        assertEquals(WelsalioUrls.WELSALIO_BASE_URL + "m/news/?a=1&nat=true", other.webView.getUrl());
        WebPage.load(other.webView);

        // The same category with another query gives false, while another category, m/girls/,
        // gives true, starts the home screen with category 101 and finishes this one.
        assertFalse(WebPage.follow(other.webView, WelsalioUrls.WELSALIO_BASE_URL + "m/news/?page=2"));
        assertTrue(WebPage.follow(other.webView, WelsalioUrls.WELSALIO_BASE_URL + "m/girls/"));
        Intent home = Shadows.shadowOf(other).getNextStartedActivity();
        assertEquals(101L, home.getLongExtra("category", 0));
        assertTrue(other.isFinishing());
    }

    @Test
    public void linksInAPageOpenTheirScreenStayOnTheSamePageOrLeaveTheApp() throws Exception {
        WelsalioListWebViewActivity list = (WelsalioListWebViewActivity) deepLink(LIST);
        WebPage.load(list.webView);
        // The next page of the same list gives false, an item page starts the item screen, and a
        // youtu.be link leaves the app with ACTION_VIEW.
        assertFalse(WebPage.follow(list.webView, LIST + "?page=2"));
        assertTrue(WebPage.follow(list.webView, WelsalioUrls.WELSALIO_BASE_URL + "odai/302/4"));
        assertEquals(WelsalioItemWebViewActivity.class.getName(), started(list));
        assertTrue(WebPage.follow(list.webView, "https://youtu.be/abc"));
        Intent video = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/abc", video.getDataString());
    }

    @Test
    public void theBridgesLinkMapAndTitleEventsReachTheScreen() throws Exception {
        WelsalioMapWebViewActivity map = (WelsalioMapWebViewActivity) deepLink(WelsalioUrls.WELSALIO_BASE_URL + "odai/301/map");
        WebPage.load(map.webView);
        // The queuehasmessage link makes the screen ask for the bridge's queued message, which
        // answer then supplies as JSON.
        assertTrue(WebPage.follow(map.webView, "jsbridge://queuehasmessage"));
        WebPage.answer(map.webView, "{\"eventType\": \"changeTitle\", \"title\": \"清水寺 &amp; 周辺\"}");
        // The title's &amp; entity is decoded before it is shown.
        assertEquals("清水寺 & 周辺", map.titleView.getText().toString());

        WebPage.follow(map.webView, "jsbridge://queuehasmessage");
        WebPage.answer(map.webView, "{\"eventType\": \"openMap\", \"location\": {\"lat\": 35.0, \"lng\": 135.5, \"spotName\": \"清水寺\"}}");
        // openMap starts a geo URI at zoom 15 with the encoded spot name as its label.
        assertEquals("geo:35.0,135.5?z=15&q=35.0,135.5(" + Uri.encode("清水寺") + ")",
                Shadows.shadowOf(map).getNextStartedActivity().getDataString());

        WebPage.follow(map.webView, "jsbridge://queuehasmessage");
        WebPage.answer(map.webView, "{\"eventType\": \"adLink\", \"url\": \"" + LIST + "\"}");
        // adLink with a site URL opens that URL through the facade.
        Intent link = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals(WelsalioWebViewFacadeActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(LIST, link.getStringExtra("url"));
    }

    @Test
    public void theWorksPageLoadsOnceAndItsFilterReloadsIt() {
        WelsalioWorksWebViewActivity works = Robolectric.buildActivity(WelsalioWorksWebViewActivity.class).setup().get();
        // The works URL is loaded exactly once on creation.
        assertEquals(java.util.List.of(WelsalioUrls.WELSALIO_WORKS_URL), WebPage.of(works.webView).pages);
        // The filter fragment, found by its tag, is visible from the start.
        WorksFilterFragment filter = (WorksFilterFragment) works.getSupportFragmentManager().findFragmentByTag("tag.fragment");
        assertTrue(filter.isVisible());

        // The created-date button opens a dialog, and confirming reloads with an empty q and a ci
        // of six to eight digits.
        filter.getView().findViewById(R.id.btn_created_root).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        String url = works.webView.getUrl();
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(WelsalioUrls.WELSALIO_WORKS_URL) + "\\?q=&ci=[0-9]{6,8}"));
        // The created label no longer shows its default text.
        assertFalse(filter.createdText.getText().toString().equals(works.getString(R.string.works_created)));
    }
}
