/*
 * Drives the search screen the way a user reaches it, from the home tab's search button, against a
 * StandInServer whose keyword list feeds the suggestions. Typing fills the suggestion list, and a
 * chosen keyword opens the results web page and finishes the search screen. Each keyword chosen or
 * sent is kept in a history; a later opening of the screen lists it newest first until it is
 * deleted after a confirmation. The server is restarted for each test, so request logs start
 * empty.
 */
package jp.quatenex.welsalio.android.viewer.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import app.home.category.HomeFragment;
import app.search.ui.SearchHistoryFragment;
import app.search.ui.SearchSuggestFragment;
import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioSearchWebViewActivity;
import standin.StandInServer;
import testing.Screens;
import ui.dialog.ChoiceDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(JsonParser.parseString(
                "{\"keywords\": [\"春の新作\", \"春服コーデ\", \"秋の味覚\"]}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The search screen, opened from the home tab's search button. */
    private SearchActivity openSearch() {
        // A fresh MainActivity is built on every call, so a test can call this again to see what a
        // new search screen shows, such as the kept history.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TabType.Home.name()))
                .searchButton.performClick();
        // Robolectric records the started intent instead of starting the activity, so the search
        // screen is built from it here with whatever extras the home tab put in it.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Screens.settle();
        return search;
    }

    private static <T> T fragment(SearchActivity search, String tag) {
        // The cast is unchecked: a wrong T or an absent tag fails only where the caller uses the
        // result.
        return (T) search.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void typingShowsSuggestionsAndAChosenOneOpensItsResultsAndIsKept() {
        SearchActivity search = openSearch();
        search.keywordEditText.setText("春");
        Screens.settle();
        SearchSuggestFragment suggest = fragment(search, SearchActivity.TAG_SUGGEST);
        assertEquals(View.VISIBLE, search.suggestContainer.getVisibility());
        assertEquals("春", server.receivedOn("GET", "/ac").get(0).query.get("q"));
        // Of the server's three keywords only the two starting with the typed text are expected,
        // followed by a row for the typed text itself and its "で検索" label.
        assertEquals(List.of("春の新作", "春服コーデ", "春", "で検索"), Screens.texts(suggest.listView));

        // Position 1 is the second suggestion, "春服コーデ", which must become both the results page
        // title and a history entry.
        suggest.listView.performItemClick(suggest.listView.getChildAt(1), 1, 1);
        Intent results = Shadows.shadowOf(search).getNextStartedActivity();
        assertTrue(search.isFinishing());
        WelsalioSearchWebViewActivity page = Robolectric.buildActivity(WelsalioSearchWebViewActivity.class, results).setup().get();
        // The results page loads the site's search path with the keyword in q, and its custom
        // action bar title shows the chosen keyword.
        assertTrue(page.webView.getUrl().startsWith(WelsalioUrls.WELSALIO_BASE_URL + "m/search?q="));
        assertEquals("春服コーデ", ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());

        // a keyword typed and sent from the keyboard is kept too, newest first
        search = openSearch();
        search.keywordEditText.setText("紅葉 名所");
        // Sending from the keyboard with IME_ACTION_SEARCH is expected to keep the typed keyword
        // just as choosing a suggestion does.
        search.keywordEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search = openSearch();
        SearchHistoryFragment history = fragment(search, SearchActivity.TAG_HISTORY);
        assertEquals(View.VISIBLE, search.historyContainer.getVisibility());
        assertTrue(Screens.texts(history.listView).toString(),
                Screens.texts(history.listView).containsAll(List.of("紅葉 名所", "春服コーデ")));
        assertEquals("紅葉 名所", Screens.texts(history.listView).get(0));
    }

    @Test
    public void textTypedOnBeforeTheSuggestionsCameShowsOnlyItsOwn() {
        SearchActivity search = openSearch();
        // The first text's request is still unsettled when the second is typed; the expected list
        // holds only the second text's match, so a late reply for the first must not replace it.
        search.keywordEditText.setText("秋");
        search.keywordEditText.setText("春の");
        Screens.settle();
        SearchSuggestFragment suggest = fragment(search, SearchActivity.TAG_SUGGEST);
        assertEquals(List.of("春の新作", "春の", "で検索"), Screens.texts(suggest.listView));
    }

    @Test
    public void theHistoryIsClearedAfterConfirming() {
        SearchActivity search = openSearch();
        // onKeywordSelected is called directly, storing two keywords without going through the
        // suggestion list.
        search.onKeywordSelected("鍋");
        search.onKeywordSelected("温泉");
        search = openSearch();
        SearchHistoryFragment history = fragment(search, SearchActivity.TAG_HISTORY);
        assertEquals(View.VISIBLE, history.getView().getVisibility());

        history.deleteAllButton.performClick();
        Screens.settle();
        // The confirm dialog lives in the history fragment's child fragment manager, so it is
        // looked up there by its tag rather than in the activity's.
        ChoiceDialogFragment confirm = (ChoiceDialogFragment) history.getChildFragmentManager()
                .findFragmentByTag("deleteAllHistoriesConfirmDialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(0, history.adapter.getCount());
        // Once the adapter is empty, the whole history view is hidden rather than shown as an
        // empty list.
        assertEquals(View.GONE, history.getView().getVisibility());
    }
}
