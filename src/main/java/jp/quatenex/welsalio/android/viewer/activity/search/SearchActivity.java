/*
 * Builds a search screen whose text box sits in a custom action bar and whose body holds two
 * stacked containers, one per fragment. Each text change runs showKeyword, which toggles the
 * containers and the clear button and asks the suggestion fragment for matches. A keyword reaches
 * onKeywordSelected from the keyboard's search action or through the listener interface this
 * screen implements; it is stored in the history, the results page is started and this screen
 * finishes. The back button, a swipe and a selected keyword all leave through finish, which hides
 * the keyboard and plays the slide-out animation.
 */
package jp.quatenex.welsalio.android.viewer.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;
import app.search.ui.OnKeywordSelectedListener;
import app.search.ui.SearchHistoryFragment;
import app.search.ui.SearchSuggestFragment;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioSearchWebViewActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.data.search.SearchItem;
import jp.quatenex.welsalio.android.viewer.repository.search.AddSearchHistoryRequest;
import jp.quatenex.welsalio.android.viewer.repository.search.SearchRepository;
import ui.widget.SwipeGestureDetector;

/**
 * Keyword input. While the box is empty the search history shows; while it holds text the
 * suggestions for that text show. A chosen keyword is added to the history and its results page
 * opens.
 */
public class SearchActivity extends AppCompatActivity implements OnKeywordSelectedListener {

    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * The tags let onCreate find fragments restored after a recreation and let showKeyword look up
     * the suggestion fragment.
     */
    public static final String TAG_HISTORY = TAG + ".tag.history";
    public static final String TAG_SUGGEST = TAG + ".tag.suggest";

    public EditText keywordEditText;
    public View clearButton;
    public View historyContainer;
    public View suggestContainer;
    /**
     * Fed every touch by dispatchTouchEvent before the views see it; a swipe is reported to
     * SwipeBackListener.
     */
    public SwipeGestureDetector swipeDetector;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        ActionBar actionBar = getSupportActionBar();
        // The back button, text box and clear button live in this custom view, so they are looked
        // up in the action bar view, not in the content layout.
        BookmarkUtils.setupCustomActionBar(actionBar, getLayoutInflater().inflate(R.layout.search_activity_action_bar, null));
        View actionBarView = actionBar.getCustomView();
        actionBarView.findViewById(R.id.search_activity_back).setOnClickListener(new BackClickListener());
        keywordEditText = (EditText) actionBarView.findViewById(R.id.search_activity_edittext);
        keywordEditText.addTextChangedListener(new KeywordWatcher());
        keywordEditText.setOnEditorActionListener(new KeywordActionListener());
        clearButton = actionBarView.findViewById(R.id.search_activity_clear);
        clearButton.setOnClickListener(new ClearClickListener());

        historyContainer = findViewById(R.id.search_activity_history_container);
        suggestContainer = findViewById(R.id.search_activity_suggest_container);

        FragmentManager fm = getSupportFragmentManager();
        // Only the history tag is checked: both fragments are added in one transaction, so after a
        // recreation both come back together and adding them again would stack duplicates.
        if (fm.findFragmentByTag(TAG_HISTORY) == null) {
            fm.beginTransaction()
                    .add(R.id.search_activity_history_container, new SearchHistoryFragment(), TAG_HISTORY)
                    .add(R.id.search_activity_suggest_container, new SearchSuggestFragment(), TAG_SUGGEST)
                    .commit();
        }

        // The detector is given the display width, the x of the display size.
        swipeDetector = SwipeGestureDetector.create(this, new SwipeBackListener(), BookmarkUtils.getDisplaySize(this).x);

        // Focus together with SOFT_INPUT_STATE_VISIBLE opens the keyboard on arrival, so typing
        // can start at once.
        keywordEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SEARCH);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeDetector != null) {
            swipeDetector.onTouchEvent(ev);
        }
        // The detector only observes: every event still reaches the views, so taps and scrolls in
        // the lists keep working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The keyboard was forced visible in onCreate, so it is hidden before the screen closes.
        BookmarkUtils.setSoftInputVisible(keywordEditText, false);
        super.finish();
        // overridePendingTransition must come right after finish to replace the closing animation.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    /**
     * The history shows for an empty box, the suggestions for the text typed so far.
     */
    public final void showKeyword(String keyword) {
        // The keyword arrives trimmed from KeywordWatcher, so a box holding only spaces, such as "
        // ", still shows the history.
        if (TextUtils.isEmpty(keyword)) {
            // INVISIBLE rather than GONE keeps the button's space in the action bar layout.
            clearButton.setVisibility(View.INVISIBLE);
            suggestContainer.setVisibility(View.GONE);
            historyContainer.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.GONE);
            suggestContainer.setVisibility(View.VISIBLE);
            SearchSuggestFragment suggestFragment =
                    (SearchSuggestFragment) getSupportFragmentManager().findFragmentByTag(TAG_SUGGEST);
            // Before the suggestion fragment exists or has built its adapter, the request is
            // skipped; the next text change asks again.
            if (suggestFragment != null && suggestFragment.adapter != null) {
                suggestFragment.fetchSuggestions(keyword);
            }
        }
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // Null or blank keywords are ignored, so nothing empty is stored in the history or
        // searched.
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        // A keyword from the keyboard arrives trimmed; one from other callers is stored as given.
        SearchRepository.addSearchHistory(new AddSearchHistoryRequest(new SearchItem(keyword)));
        startActivity(WelsalioSearchWebViewActivity.createIntent(this, keyword));
        // Closing this screen means going back from the results page skips the search box.
        finish();
    }

    public class KeywordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming here keeps leading or trailing spaces alone from switching to the
            // suggestions.
            showKeyword(s.toString().trim());
        }
    }

    public class KeywordActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the keyboard's search action and a hardware Enter count; for Enter only
            // ACTION_DOWN matches, so its up event does not search a second time.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                String keyword = v.getText().toString().trim();
                if (keyword.length() > 0) {
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SEARCH_INPUT);
                    onKeywordSelected(keyword);
                }
                // The action is consumed even for an empty box, so the keyboard does nothing
                // further with it.
                return true;
            }
            return false;
        }
    }

    public class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Empty text fires KeywordWatcher, which brings back the history and hides this
            // button.
            keywordEditText.setText("");
        }
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    public class SwipeBackListener implements SwipeGestureDetector.OnSwipeListener {
        @Override
        public void onSwipe() {
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SEARCH_BACK_SWIPE);
            finish();
        }
    }
}
