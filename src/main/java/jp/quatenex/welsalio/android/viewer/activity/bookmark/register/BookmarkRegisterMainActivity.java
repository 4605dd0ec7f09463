/*
 * Runs the screen for adding one bookmark from six tab types: link, photo, video, quote, tweet and
 * text. It works either as a normal form or in bookmarklet mode, where the text comes from the
 * launching intent and the text tab is left out. Input goes through submitFragment, which
 * validates it and then either sends a crawl request (code 4112) or builds the data locally. The
 * crawl reply arrives in onRequestPartial, which caches per-tab data and may switch tabs.
 * changeScreen moves the current tab's fragment between form, confirm and error states. submit
 * posts the register request (code 4106), whose reply lands in onRequestSucceeded or the failure
 * callbacks.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import app.welsalio.activity.RequestActivity;
import app.welsalio.crawl.ActivityRequestCallback;
import app.welsalio.crawl.CrawlRequestHandler;
import app.welsalio.crawl.CrawledData;
import app.welsalio.crawl.CrawledDataParser;
import app.welsalio.crawl.CrawledType;
import app.welsalio.crawl.CrawlerException;
import app.bookmark.register.model.AppType;
import app.bookmark.register.model.BookmarkRequestCallbacks;
import app.bookmark.register.model.BookmarkRequestListener;
import app.bookmark.register.model.ShowQuoteFormRunnable;
import app.bookmark.register.fragment.BookmarkRegisterFragment;
import app.bookmark.register.fragment.BookmarkRegisterFragment.ScreenState;
import app.bookmark.register.fragment.LinkRegisterFragment;
import app.bookmark.register.fragment.PhotoRegisterFragment;
import app.bookmark.register.fragment.QuoteRegisterFragment;
import app.bookmark.register.fragment.TextRegisterFragment;
import app.bookmark.register.fragment.TwitterRegisterFragment;
import app.bookmark.register.fragment.VideoRegisterFragment;
import app.social.oauth.ProviderId;
import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.api.bookmarktag.BookmarkTagApi;
import app.sync.model.SyncRecord;
import app.sync.result.SyncResultCode;
import request.RequestKeys;
import ui.dialog.ChoiceDialogFragment;
import app.bookmark.util.BookmarkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.crawling.CrawlingRequestKey;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.fragment.GuideBookmarkletFragment;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.RegisterBookmarksKey;
import jp.quatenex.welsalio.android.viewer.ui.tab.WelsalioTabHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the request host for both request families and picks their listeners in
 * createRequestListener. screenState, currentTab and the crawled-data fields are the shared state
 * that every path reads; changeScreen(FORM) is the one place that clears all of it at once.
 */
public class BookmarkRegisterMainActivity extends RequestActivity implements
        BookmarkRegisterFragment.RegisterFragmentCallbacks, MenuBarFragment.MenuBarListener, CrawlRequestHandler,
        BookmarkRequestCallbacks, ChoiceDialogFragment.Callback {

    public static final String TAG = BookmarkRegisterMainActivity.class.getSimpleName();
    public static final String MESSAGE_TAG = TAG + ".message";
    /**
     * Dialogs shown under this tag or UNKNOWN_TAG end the activity when they are cancelled or
     * clicked. Dialogs under MESSAGE_TAG are ignored by onDialogCancel and onDialogClick, so the
     * screen stays open after them.
     */
    public static final String NOT_SUPPORTED_TAG = MESSAGE_TAG + ".fail.NotSupported";
    public static final String UNKNOWN_TAG = MESSAGE_TAG + ".fail.Unknown";
    /**
     * Tag that onRequestSucceeded uses to find an earlier finish dialog and replace it, so at most
     * one is attached.
     */
    public static final String FINISH_DIALOG_TAG = TAG + ".finishDialogTag";

    /**
     * Shown after a successful registration in bookmarklet mode. Its positive button closes this
     * activity; its negative button opens the main screen on the bookmark tab.
     */
    public static class FinishDialogFragment extends DialogFragment {

        public DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        };

        public DialogInterface.OnClickListener openMainListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passing zero for both animations makes the jump to the main activity happen
                // without a transition.
                getActivity().overridePendingTransition(0, 0);
                App.startMainActivity(getActivity(), MainActivity.TabType.Bookmark);
            }
        };

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setMessage(R.string.bookmarklet_register_common_finish_dialog_message);
            // The message and both button texts come from string resources; each button's listener
            // is one of the two fields above, so the dialog's actions depend on getActivity()
            // still being attached when clicked.
            builder.setPositiveButton(R.string.bookmarklet_register_common_finish_dialog_positive_button_text, this.closeListener);
            builder.setNegativeButton(R.string.bookmarklet_register_common_finish_dialog_negative_button_text, this.openMainListener);
            return builder.create();
        }
    }

    /**
     * Describes one tab. tag is both the tab tag and the fragment tag that findRegisterFragment
     * looks up. crawledType is sent to the crawler and is null for QUOTE and TEXT. index is the
     * tab's position in the widget, matching the addTab order in onCreate.
     */
    public enum RegisterType implements Serializable {
        LINK("link", CrawledType.LINK, 0),
        PHOTO("photo", CrawledType.IMAGE, 1),
        VIDEO("video", CrawledType.VIDEO, 2),
        QUOTE("quote", null, 3),
        TWEET("tweet", CrawledType.TWEET, 4),
        /**
         * The many ordinal switches in this class depend on this declaration order: LINK 0, PHOTO
         * 1, VIDEO 2, QUOTE 3, TWEET 4, TEXT 5. Reordering the constants would change which case
         * each switch takes.
         */
        TEXT("text", null, 5);

        public final String tag;
        public final CrawledType crawledType;
        public final int index;

        RegisterType(String tag, CrawledType crawledType, int index) {
            this.tag = tag;
            this.crawledType = crawledType;
            this.index = index;
        }
    }

    public class TweetListener implements BookmarkRegisterFragment.RegisterListener {

        @Override
        public void onTweet() {
            // Back from connecting Twitter: the providers are loaded again, and hideProgress then
            // redraws the tab with the new authorisation.
            BookmarkRegisterMainActivity.this.menuBarFragment.resetShareState();
        }
    }

    public class TabChangeListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(final String tabTag) {
            // The work is posted to the main looper, so it runs on a later pass of the message
            // loop rather than inside the tab host's own callback.
            new Handler(getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Maps the tab tag back to its RegisterType by comparing it with each
                        // type's tag in declaration order.
                        RegisterType foundType = null;
                        for (RegisterType type : RegisterType.values()) {
                            if (type.tag.equals(tabTag)) {
                                foundType = type;
                                break;
                            }
                        }
                        BookmarkRegisterMainActivity.this.currentTab = foundType;
                        final BookmarkRegisterFragment fragment = (BookmarkRegisterFragment) BookmarkRegisterMainActivity.this.getSupportFragmentManager().findFragmentByTag(tabTag);
                        // Sends an analytics event for every tab selection, including switches
                        // made in code by onRequestPartial.
                        App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventAddItemSelect(bookmarkletMode, BookmarkRegisterMainActivity.this.currentTab));
                        if (RegisterType.TWEET.equals(BookmarkRegisterMainActivity.this.currentTab)) {
                            // On the TWEET tab the fragment is told when Twitter may have been
                            // connected.
                            fragment.listener = new TweetListener();
                        }
                        // While the form is showing, switching tabs only redraws the empty form
                        // for the new tab; nothing is crawled and no confirm screen appears.
                        if (ScreenState.FORM.equals(BookmarkRegisterMainActivity.this.screenState)) {
                            BookmarkRegisterMainActivity.this.changeScreen(ScreenState.FORM, false);
                            return;
                        }
                        // A tab without crawled data of its own has to be crawled again
                        boolean needsCrawl = false;
                        RegisterType current = BookmarkRegisterMainActivity.this.currentTab;
                        if (current != null) {
                            // The cases are RegisterType ordinals; QUOTE (3) and TEXT (5) have no
                            // cached data, so for them needsCrawl stays false. For example, after
                            // a link crawl onRequestPartial fills linkData, videoData and
                            // tweetData but leaves photos unset. Moving from the link confirm
                            // screen to PHOTO therefore crawls again, while moving to VIDEO goes
                            // straight to CONFIRM.
                            switch (current.ordinal()) {
                            case 0:
                                needsCrawl = BookmarkRegisterMainActivity.this.linkData == null;
                                break;
                            case 1:
                                needsCrawl = BookmarkRegisterMainActivity.this.photos == null;
                                break;
                            case 2:
                                needsCrawl = BookmarkRegisterMainActivity.this.videoData == null;
                                break;
                            case 4:
                                needsCrawl = BookmarkRegisterMainActivity.this.tweetData == null;
                                break;
                            }
                        }
                        if (needsCrawl) {
                            // submitFragment validates the current input again before it sends the
                            // crawl request for the new tab.
                            BookmarkRegisterMainActivity.this.submitFragment(fragment);
                        } else if (BookmarkRegisterMainActivity.this.bookmarkletMode
                                && RegisterType.QUOTE.equals(BookmarkRegisterMainActivity.this.currentTab)) {
                            BookmarkRegisterMainActivity.this.changeScreen(ScreenState.FORM2, false);
                            EditText inputText = BookmarkRegisterMainActivity.this.inputText;
                            BookmarkRegisterMainActivity.this.setSubmitEnabled(BookmarkRegisterMainActivity.this.hasInputText());
                            BookmarkRegisterMainActivity.this.guideFragment.setGuideVisibility(View.GONE);
                        } else {
                            BookmarkRegisterMainActivity.this.changeScreen(ScreenState.CONFIRM, false);
                        }
                    }
                }
            );
        }
    }

    /**
     * Close button in the custom action bar; it records an analytics event and then finishes,
     * which also plays the slide-out animation set in finish().
     */
    public class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventAddItemClose(BookmarkRegisterMainActivity.this.bookmarkletMode));
            BookmarkRegisterMainActivity.this.finish();
        }
    }

    /**
     * Called by the text watcher when the input field has just been emptied. It disables submit,
     * then posts ShowQuoteFormRunnable so that it runs after the current text-change callback
     * returns.
     */
    public static void onInputStarted(BookmarkRegisterMainActivity register, EditText text) {
        register.setSubmitEnabled(false);
        new Handler(register.getMainLooper()).post(new ShowQuoteFormRunnable(register));
    }

    /**
     * Called for every other text change. Submit is enabled exactly when hasInputText finds
     * non-blank text, and the guide is hidden as soon as the user types.
     */
    public static void onInputChanged(BookmarkRegisterMainActivity register, EditText text) {
        register.setSubmitEnabled(register.hasInputText());
        register.guideFragment.setGuideVisibility(View.GONE);
    }

    public static void showInputKeyboard(BookmarkRegisterMainActivity bookmarkRegisterMainActivity) {
        bookmarkRegisterMainActivity.focusAndShowKeyboard();
    }

    /**
     * Keys for onSaveInstanceState and onRestoreInstanceState. No key exists for photos, so after
     * the activity is recreated photos is null, and selecting the photo tab sends a new crawl.
     */
    private static final String SAVEDSTATE_fromSavedInstanceState = "SAVEDSTATE_fromSavedInstanceState";
    private static final String SAVEDSTATE_viewMode = "SAVEDSTATE_viewMode";
    private static final String SAVEDSTATE_currentTabType = "SAVEDSTATE_currentTabType";
    private static final String SAVEDSTATE_crawledItem = "SAVEDSTATE_crawledItem";
    private static final String SAVEDSTATE_crawledItemLink = "SAVEDSTATE_crawledItemLink";
    private static final String SAVEDSTATE_crawledItemVideo = "SAVEDSTATE_crawledItemVideo";
    private static final String SAVEDSTATE_crawledItemTweet = "SAVEDSTATE_crawledItemTweet";
    private static final String SAVEDSTATE_inputText = "SAVEDSTATE_inputText";
    private static final String SAVEDSTATE_inputSource = "SAVEDSTATE_inputSource";
    private static final String SAVEDSTATE_showBookmarklet = "SAVEDSTATE_showBookmarklet";
    private static final String SAVEDSTATE_isBookmarkletMode = "SAVEDSTATE_isBookmarkletMode";
    private static final String SAVEDSTATE_targetText = "SAVEDSTATE_targetText";
    /**
     * Extras written by createIntent and read in onCreate. Without them the activity opens in
     * normal mode with no target text.
     */
    private static final String EXTRA_Param_BookmarkletMode = "EXTRA_Param_BookmarkletMode";
    private static final String EXTRA_Param_BookmarkletTargetText = "EXTRA_Param_BookmarkletTargetText";

    public View footerOptionForm2;
    public TextView footerOptionForm2Text;
    /**
     * Receives the replies of the code 4112 crawl requests; createRequestListener returns it for
     * that code.
     */
    public ActivityRequestCallback crawlCallback;
    /**
     * Receives the replies of the code 4106 register requests built in submit.
     */
    public BookmarkRequestListener registerListener;
    /**
     * Set in submit just before a register request is sent. It is cleared in onRequestSucceeded,
     * onRequestFailed(Request, Bundle) and onRequestDone; while it is set, submit sends no second
     * request.
     */
    public boolean registering;
    public View actionBarView;
    public TextView confirmButton;
    public TextView doneButton;
    public View titleLayout;
    public View titleLayoutBookmarklet;
    /**
     * Read from the launching intent and overridden by the saved state. It changes validation, the
     * available tabs, error screens and the success path.
     */
    public boolean bookmarkletMode;
    /**
     * The text to bookmark in bookmarklet mode; validateInput and submitFragment use it in place
     * of the input field.
     */
    public String targetText;
    public RegisterType currentTab;
    /**
     * Last crawl or local result that changeScreen binds into the fragment. mergeCrawledData folds
     * its parts into the next crawl, and FORM sets it to null.
     */
    public CrawledData crawledData;
    /**
     * Per-tab caches taken from crawledData. A null entry makes the tab change listener crawl
     * again when that tab is selected.
     */
    public CrawledData.LinkData linkData;
    public List<CrawledData.PhotoData> photos;
    public CrawledData.VideoData videoData;
    public CrawledData.TweetData tweetData;
    public WelsalioTabHost tabHost;
    public MenuBarFragment menuBarFragment;
    public GuideBookmarkletFragment guideFragment;
    public View loadingView;
    /**
     * Filled by onActivityResult or updateTags. submit puts these tag ids in front of each posted
     * item's own tag ids.
     */
    public List<BookmarkTagPairEntry> selectedTags;
    public EditText inputText;
    public EditText sourceText;
    public View footerOption;
    /**
     * Only saved and restored by this class.
     */
    public boolean showBookmarklet = true;
    /**
     * The state that changeScreen last applied. onRequestPartial also sets it directly to CONFIRM
     * just before switching tabs.
     */
    public ScreenState screenState = ScreenState.FORM;

    /**
     * Builds the launch intent for bookmarklet mode, carrying the text to bookmark.
     */
    public static Intent createIntent(Context context, String text) {
        Intent intent = new Intent(context, BookmarkRegisterMainActivity.class);
        intent.putExtra(EXTRA_Param_BookmarkletMode, true);
        intent.putExtra(EXTRA_Param_BookmarkletTargetText, text);
        return intent;
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
    }

    /**
     * In bookmarklet mode the link fragment being ready triggers submit at once, so the target
     * text is processed without user action.
     */
    @Override
    public void onFragmentReady(Fragment fragment) {
        if (fragment instanceof LinkRegisterFragment && this.bookmarkletMode) {
            submit();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        boolean fromSavedInstanceState = false;
        // onSaveInstanceState writes this flag. It lets onCreate skip resetting the menu bar's
        // share state when the activity is recreated rather than started fresh.
        if ((state != null) && (state.getBoolean(SAVEDSTATE_fromSavedInstanceState))) {
            fromSavedInstanceState = true;
        }
        Intent intent = getIntent();
        // Defaults to false when the extra is missing, i.e. when the activity is started without
        // createIntent.
        this.bookmarkletMode = intent.getBooleanExtra(EXTRA_Param_BookmarkletMode, false);
        if (intent.hasExtra(EXTRA_Param_BookmarkletTargetText)) {
            this.targetText = intent.getStringExtra(EXTRA_Param_BookmarkletTargetText);
        }
        this.crawlCallback = new ActivityRequestCallback(this);
        this.registerListener = new BookmarkRequestListener(this);
        View actionBarContentLayout = getLayoutInflater().inflate(R.layout.bookmark_register_main, null);
        setContentView(actionBarContentLayout);
        this.loadingView = actionBarContentLayout.findViewById(R.id.loading_progress);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Replaces the action bar content with a custom layout. The confirm, done and close
        // buttons and the two title layouts below are all looked up inside it, so they exist only
        // after this call.
        BookmarkUtils.setupCustomActionBar(actionBar, getLayoutInflater().inflate(R.layout.bookmark_register_main_action_bar, null));
        this.actionBarView = actionBar.getCustomView();
        this.confirmButton = ((TextView)this.actionBarView.findViewById(R.id.register_btn_confirm));
        confirmButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventAddItemConfirm(bookmarkletMode));
                    BookmarkRegisterMainActivity.this.submit();
                }
            }
        );
        this.doneButton = ((TextView)this.actionBarView.findViewById(R.id.register_btn_done));
        doneButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventAddItemDone(BookmarkRegisterMainActivity.this.bookmarkletMode));
                    BookmarkRegisterMainActivity.this.submit();
                }
            }
        );
        CloseClickListener closeClickListener = new CloseClickListener();
        this.actionBarView.findViewById(R.id.close).setOnClickListener(closeClickListener);
        this.titleLayout = this.actionBarView.findViewById(R.id.register_title_layout);
        this.titleLayoutBookmarklet = this.actionBarView.findViewById(R.id.register_title_layout_bookmarklet);
        // Starts with the form layout: the confirm button is visible and the done button is
        // hidden.
        updateButtons(ScreenState.FORM);
        if (this.bookmarkletMode) {
            this.titleLayout.setVisibility(View.GONE);
            this.titleLayoutBookmarklet.setVisibility(View.VISIBLE);
        } else {
            this.titleLayout.setVisibility(View.VISIBLE);
            this.titleLayoutBookmarklet.setVisibility(View.GONE);
        }
        // Submit stays disabled until the text watcher or changeScreen finds input.
        setSubmitEnabled(false);
        FragmentManager manager = getSupportFragmentManager();
        this.menuBarFragment = ((MenuBarFragment)manager.findFragmentById(R.id.menubar));
        if (!fromSavedInstanceState) {
            this.menuBarFragment.resetShareState();
        }
        // The share menu bar starts hidden; changeScreen shows it for the confirm and error
        // screens and hides it for both forms.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(this.menuBarFragment);
        transaction.commit();
        this.guideFragment = ((GuideBookmarkletFragment)manager.findFragmentById(R.id.guide_bookmarklet));
        tabHost = (WelsalioTabHost) findViewById(android.R.id.tabhost);
        // The tab host has to be set up with the fragment manager before addTab, which reads its
        // fragmentManager and stateRestored fields.
        tabHost.setup(this, manager, android.R.id.tabcontent);
        addTab(tabHost, RegisterType.LINK.tag, R.string.bookmark_register_link_type, R.drawable.bookmarklet_register_link_type_button, LinkRegisterFragment.class);
        addTab(tabHost, RegisterType.PHOTO.tag, R.string.bookmark_register_photo_type, R.drawable.bookmarklet_register_photo_type_button, PhotoRegisterFragment.class);
        addTab(tabHost, RegisterType.VIDEO.tag, R.string.bookmark_register_video_type, R.drawable.bookmarklet_register_video_type_button, VideoRegisterFragment.class);
        addTab(tabHost, RegisterType.QUOTE.tag, R.string.bookmark_register_quote_type, R.drawable.bookmarklet_register_quote_type_button, QuoteRegisterFragment.class);
        addTab(tabHost, RegisterType.TWEET.tag, R.string.bookmark_register_tweet_type, R.drawable.bookmarklet_register_tweet_type_button, TwitterRegisterFragment.class);
        // The text tab exists only outside bookmarklet mode, so in that mode the widget has five
        // tab views. updateTabWidgets, which touches index 5, is called from changeScreen only
        // when not in bookmarklet mode.
        if (!this.bookmarkletMode) {
            addTab(tabHost, RegisterType.TEXT.tag, R.string.bookmark_register_text_type, R.drawable.bookmarklet_register_text_type_button, TextRegisterFragment.class);
        }
        tabHost.setOnTabChangedListener(new TabChangeListener());
        tabHost.getTabWidget().setDividerDrawable(null);
        this.currentTab = RegisterType.LINK;
        this.inputText = ((EditText)actionBarContentLayout.findViewById(R.id.register_input_text));
        // The input field gets the key, focus and text listeners. The source field gets no text
        // watcher, so editing it never changes whether submit is enabled.
        setupInputListeners(this.inputText, true, true, true);
        this.sourceText = ((EditText)actionBarContentLayout.findViewById(R.id.register_footer_option_txt));
        setupInputListeners(this.sourceText, true, true, false);
        this.footerOption = actionBarContentLayout.findViewById(R.id.register_footer_option);
        this.footerOptionForm2 = actionBarContentLayout.findViewById(R.id.register_footer_option_form2);
        this.footerOptionForm2Text = ((TextView)actionBarContentLayout.findViewById(R.id.register_footer_option_form2_txt));
        // Applies the LINK hint and footer visibility to match the starting tab.
        updateInputForType(this.currentTab);
    }

    /**
     * Android calls this after onCreate and onStart, so the views and fragments set up in onCreate
     * already exist. Saved values override those read from the intent. The screen is redrawn only
     * if the current tab's fragment has been restored; fromCreate true keeps changeScreen from
     * changing the share target.
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            this.showBookmarklet = (state.getBoolean(SAVEDSTATE_showBookmarklet, this.showBookmarklet));
            this.bookmarkletMode = (state.getBoolean(SAVEDSTATE_isBookmarkletMode, this.bookmarkletMode));
            if (state.containsKey(SAVEDSTATE_targetText)) {
                this.targetText = state.getString(SAVEDSTATE_targetText);
            }
            // The screen state is restored before currentTab, but changeScreen below reads both,
            // so it needs both in place.
            this.screenState = ((ScreenState)state.getSerializable(SAVEDSTATE_viewMode));
            if (state.containsKey(SAVEDSTATE_inputText)) {
                this.inputText.setText(state.getString(SAVEDSTATE_inputText));
            }
            if (state.containsKey(SAVEDSTATE_inputSource)) {
                this.sourceText.setText(state.getString(SAVEDSTATE_inputSource));
            }
            this.currentTab = ((RegisterType)state.getSerializable(SAVEDSTATE_currentTabType));
            this.crawledData = ((CrawledData)state.getSerializable(SAVEDSTATE_crawledItem));
            this.linkData = ((CrawledData.LinkData)state.getSerializable(SAVEDSTATE_crawledItemLink));
            this.videoData = ((CrawledData.VideoData)state.getSerializable(SAVEDSTATE_crawledItemVideo));
            this.tweetData = ((CrawledData.TweetData)state.getSerializable(SAVEDSTATE_crawledItemTweet));
            if (findRegisterFragment(this.currentTab.tag) != null) {
                changeScreen(this.screenState, true);
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the bundle so that onCreate can tell recreation from a fresh start.
        outState.putBoolean(SAVEDSTATE_fromSavedInstanceState, true);
        outState.putBoolean(SAVEDSTATE_showBookmarklet, this.showBookmarklet);
        outState.putBoolean(SAVEDSTATE_isBookmarkletMode, this.bookmarkletMode);
        outState.putString(SAVEDSTATE_targetText, this.targetText);
        outState.putSerializable(SAVEDSTATE_viewMode, this.screenState);
        // The field texts are stored as plain strings and written back with setText on restore.
        // Restoring them fires the input field's text watcher like any other edit.
        outState.putString(SAVEDSTATE_inputText, this.inputText.getText().toString());
        outState.putString(SAVEDSTATE_inputSource, this.sourceText.getText().toString());
        outState.putSerializable(SAVEDSTATE_currentTabType, this.currentTab);
        outState.putSerializable(SAVEDSTATE_crawledItem, this.crawledData);
        outState.putSerializable(SAVEDSTATE_crawledItemLink, this.linkData);
        outState.putSerializable(SAVEDSTATE_crawledItemVideo, this.videoData);
        outState.putSerializable(SAVEDSTATE_crawledItemTweet, this.tweetData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_REGISTERBOOKMARK);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }

    /**
     * Every close path goes through here, so each one plays the same slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.translate_above_in,
                R.anim.translate_below_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 only re-shows the keyboard, 100 ms later through the input view's message
        // queue. Any other request code with RESULT_OK is read as a tag-selection result.
        if (requestCode == 1) {
            this.inputText.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        showInputKeyboard(BookmarkRegisterMainActivity.this);
                    }
                },
                100L
            );
        } else if (resultCode == RESULT_OK) {
            JSONObject result = TagListActivity.parseResult(data);
            long addTagId = TagListActivity.NO_ID;
            try {
                // On a JSON error selectedTags keeps its earlier value and a toast reports that
                // tagging failed.
                this.selectedTags = TagListActivity.parseAddedTags(result, addTagId);
            } catch (JSONException e) {
                result.toString();
                Toast.makeText(this, getResources().getString(R.string.bookmark_register_fail_tagging), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routes replies by the request's code: 4106 is the register request from submit and 4112 the
     * crawl request from submitFragment. Any other code throws, so a new request type needs its
     * own case here.
     */
    @Override
    public RequestManager.RequestListener createRequestListener(Request request) {
        switch (request.a) {
        case 4106:
            return this.registerListener;
        case 4112:
            return this.crawlCallback;
        default:
            throw new RuntimeException("invalid request");
        }
    }

    @Override
    public void onRequestCompleted(Request request) {
        // Both completion callbacks are treated as crawl errors: the progress view is hidden and
        // the crawl-failure message is shown.
        showCrawlError();
    }

    @Override
    public void onRequestCompletedWithBundle(Request request, Bundle resultData) {
        showCrawlError();
    }

    /**
     * Crawl request failure. In bookmarklet mode the fragment switches to the network error
     * screen; otherwise a message dialog is shown and the form stays as it was.
     */
    @Override
    public void onRequestFailed(final Request request, int resultCode) {
        setLoading(false);
        if (bookmarkletMode) {
            changeScreen(ScreenState.ERROR_NETWORK, false);
        } else {
            showMessageDialog(R.string.bookmark_register_fail_crawling, MESSAGE_TAG);
        }
    }

    /**
     * Register request error. Unlike the Bundle variant of onRequestFailed, this one leaves
     * registering set.
     */
    @Override
    public void onRequestError(final Request request, int resultCode) {
        setLoading(false);
        showMessageDialog(R.string.bookmark_register_fail_register_network, MESSAGE_TAG);
    }

    @Override
    public void onRequestFailed(Request request, Bundle resultData) {
        registering = false;
        setLoading(false);
        showMessageDialog(R.string.bookmark_register_fail_register, MESSAGE_TAG);
    }

    /**
     * Handles a crawl reply: it parses the JSON, merges it with earlier data and fills the per-tab
     * caches. It then either shows the confirm screen, switches to the tab that fits the crawled
     * type, or shows a dialog or error screen.
     */
    @Override
    public void onRequestPartial(Request request, Bundle resultData) {
        setLoading(false);
        BookmarkTagApi.Response data = (BookmarkTagApi.Response)resultData.getSerializable(RequestKeys.EXTRA_RESULT_DATA);
        // A missing response gives a null crawledJson. It passes into the parser, and for
        // non-quote tabs it also leaves resultCode null.
        JSONObject crawledJson = data == null ? null : data.originalData;
        String resultCode = null;
        if (crawledJson != null) {
            resultCode = crawledJson.optString("resultCode", null);
        }
        // The quote tab ignores parse errors. If no link was found, it builds one whose title is
        // the source field; the description is always taken from the input field.
        if (currentTab.equals(RegisterType.QUOTE)) {
            try {
                CrawledData parseCrawledData = CrawledDataParser.parseCrawledData(crawledJson);
                parseCrawledData = mergeCrawledData(parseCrawledData);
                this.crawledData = parseCrawledData;
            } catch (JSONException e1) {

            }
            if (this.crawledData == null || this.crawledData.link == null) {
                this.crawledData = new CrawledData();
                this.crawledData.link = this.crawledData.new LinkData();
                this.crawledData.link.title = sourceText.getText().toString();
            }
            this.crawledData.link.description = this.inputText.getText().toString();
        } else {
            CrawledData parseCrawledData;
            try {
                // A null or non-numeric resultCode makes Integer.valueOf throw. That shows the
                // crawl error dialog, but parsing below still goes on. For example, a reply
                // without resultCode shows the dialog and can still reach the confirm screen.
                int errorCode = Integer.valueOf(resultCode).intValue();
                if (SyncResultCode.CRAWL_RESTRICTED.code.equals(resultCode)) {
                    changeScreen(ScreenState.ERROR_PRIVATE_TWEET, false);
                    return;
                } else if ((errorCode >= Integer.valueOf(SyncResultCode.CRAWL_FAILED.code).intValue()) && (errorCode <= Integer.valueOf(SyncResultCode.CRAWL_FAILED_MAX.code).intValue())) {
                    showCrawlError();
                    return;
                }
            } catch (Exception e) {
                showCrawlError();
            }
            try {
                parseCrawledData = CrawledDataParser.parseCrawledData(crawledJson);
                parseCrawledData = mergeCrawledData(parseCrawledData);
                this.crawledData = parseCrawledData;
                // A parsed reply without a crawled type is handled like unreadable JSON: a network
                // error screen in bookmarklet mode, or a toast otherwise.
                if (this.crawledData.crawledType == null) {
                    throw new JSONException("crawledItem is null.");
                }
            } catch (JSONException notImportant) {
                if (bookmarkletMode) {
                    changeScreen(ScreenState.ERROR_NETWORK, false);
                } else {
                    Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.bookmark_register_fail_crawling), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        CrawledType newTabType;

        // When this flag is set, a not-supported dialog is shown on both paths; bookmarklet mode
        // also switches to the error screen first. onDialogClick then finishes the activity, after
        // first opening the crawled URL in the web view outside bookmarklet mode.
        if (this.crawledData.welsalioBookmarkSupported) {
            setLoading(false);
            FragmentManager fm = getSupportFragmentManager();
            if (bookmarkletMode) {
                changeScreen(ScreenState.ERROR, false);
                Bundle args = new Bundle();
                args.putCharSequence("message", getText(R.string.bookmark_register_fail_not_supported));
                args.putCharSequence("positiveButton", getText(android.R.string.ok));
                ChoiceDialogFragment dialog = new ChoiceDialogFragment();
                dialog.setArguments(args);
                dialog.setCancelable(args.getBoolean("cancelable", true));
                dialog.show(fm, NOT_SUPPORTED_TAG);
            } else {
                Bundle args = new Bundle();
                args.putCharSequence("message", getText(R.string.bookmark_register_fail_not_supported));
                args.putCharSequence("positiveButton", getText(android.R.string.ok));
                ChoiceDialogFragment dialog = new ChoiceDialogFragment();
                dialog.setArguments(args);
                dialog.setCancelable(args.getBoolean("cancelable", true));
                dialog.show(fm, NOT_SUPPORTED_TAG);
            }
            return;
        } else if ((!currentTab.equals(RegisterType.QUOTE)) && (!currentTab.equals(RegisterType.TEXT))) {
            this.linkData = (this.crawledData.link == null ? this.crawledData.new LinkData() : this.crawledData.link);
            if (currentTab.equals(RegisterType.PHOTO)) {
                this.photos = (this.crawledData.photos == null ? new ArrayList<CrawledData.PhotoData>() : this.crawledData.photos);
            }
            this.videoData = (this.crawledData.video == null ? this.crawledData.new VideoData() : this.crawledData.video);
            this.tweetData = (this.crawledData.tweet == null ? this.crawledData.new TweetData() : this.crawledData.tweet);
        }
        // The footer shows the prefix plus the crawled link title. Any exception here, such as a
        // missing link, leaves the footer text unchanged.
        if (this.bookmarkletMode) {
            try {
                String source = getResources().getString(
                        R.string.bookmark_register_label_quote_source_prefix)
                        + this.crawledData.link.title;
                this.footerOptionForm2Text.setText(source);
            } catch (Exception ignorable) {
            }
        }
        // A crawl from the link tab that found a different type moves to that type's tab.
        // screenState is set to CONFIRM first, so the tab change listener takes its confirm path
        // instead of redrawing the form. The switch cases are CrawledType ordinals.
        if (RegisterType.LINK.equals(this.currentTab)
            && ((this.crawledData.crawledType == null) || (!this.crawledData.crawledType.equals(this.currentTab.crawledType)))) {
            newTabType = this.crawledData.crawledType;
            this.screenState = ScreenState.CONFIRM;
            // Switching the tab lets the tab change listener show the result
            switch (newTabType.ordinal()) {
            case 1:
                tabHost.setCurrentTabByTag(CrawledType.IMAGE.typeName);
                break;
            case 0:
                tabHost.setCurrentTabByTag(CrawledType.LINK.typeName);
                break;
            case 2:
                tabHost.setCurrentTabByTag(CrawledType.VIDEO.typeName);
                break;
            case 4:
                tabHost.setCurrentTabByTag(CrawledType.TWEET.typeName);
                break;
            }
            return;
        }
        // Reached when the crawled type matches the tab, or when the tab is not LINK.
        changeScreen(ScreenState.CONFIRM, false);
    }

    /**
     * Treated as a register failure: the busy flag is cleared and the generic failure message is
     * shown.
     */
    @Override
    public void onRequestDone(Request request) {
        registering = false;
        setLoading(false);
        showMessageDialog(R.string.bookmark_register_fail_register, MESSAGE_TAG);
    }

    /**
     * Handles a register reply. It picks one dialog (generic failure, or duplicate when a
     * duplicate code is found) or the success path. In bookmarklet mode success shows the finish
     * dialog; otherwise it returns RESULT_OK and finishes with a toast.
     */
    @Override
    public void onRequestSucceeded(Request request, Bundle resultData) {
        Bundle args;
        ChoiceDialogFragment dialog = null;
        registering = false;
        setLoading(false);
        // Starts as true, so a missing reply counts as a failure. For example, a null resultData
        // leaves resultJson null, no result is scanned, and the generic failure dialog is shown.
        boolean hasErrors = true;
        JSONObject resultJson = null;
        if (resultData != null) {
            BookmarkTagApi.Response data = (BookmarkTagApi.Response)resultData.getSerializable(RequestKeys.EXTRA_RESULT_DATA);
            if (data != null) {
                resultJson = data.result;
                if (resultJson == null) {
                    args = new Bundle();
                    args.putCharSequence("message", getText(R.string.bookmark_register_fail_register));
                    args.putCharSequence("positiveButton", getText(android.R.string.ok));
                    dialog = new ChoiceDialogFragment();
                    dialog.setArguments(args);
                    dialog.setCancelable(args.getBoolean("cancelable", true));
                } else {
                    // A result without a hasErrors field is also treated as a failure.
                    hasErrors = resultJson.optBoolean("hasErrors", true);
                }
            }
        }
        if (dialog == null && hasErrors) {
            JSONArray results = resultJson == null ? null : resultJson.optJSONArray("results");
            boolean hasDuplication = false;
            // Scans the per-item results. The first duplicate or already-existing code switches
            // the message to the duplicate text and ends the scan; items without a code count as
            // success.
            for (int i = 0; results != null && i < results.length(); i++) {
                try {
                    JSONObject item = results.getJSONObject(i);
                    if (item != null) {
                        String code = item.optString("resultCode", SyncResultCode.SUCCESS.code);
                        if ((SyncResultCode.DUPLICATION_ERROR.code.equals(code)) || (SyncResultCode.BOOKMARK_ALREADY_EXIST.code.equals(code))) {
                            hasDuplication = true;
                            args = new Bundle();
                            args.putCharSequence("message", getText(R.string.bookmark_register_fail_register_duplicated));
                            args.putCharSequence("positiveButton", getText(android.R.string.ok));
                            dialog = new ChoiceDialogFragment();
                            dialog.setArguments(args);
                            dialog.setCancelable(args.getBoolean("cancelable", true));
                            break;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // If errors were reported but no item had a duplicate code, the generic failure
            // message is used.
            if (!hasDuplication) {
                args = new Bundle();
                args.putCharSequence("message", getText(R.string.bookmark_register_fail_register));
                args.putCharSequence("positiveButton", getText(android.R.string.ok));
                dialog = new ChoiceDialogFragment();
                dialog.setArguments(args);
                dialog.setCancelable(args.getBoolean("cancelable", true));
            }
        }
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), MESSAGE_TAG);
        } else if (bookmarkletMode) {
            // Any earlier finish dialog is dismissed and removed before a new one is shown under
            // the same tag.
            FinishDialogFragment fragment = (FinishDialogFragment) getSupportFragmentManager().findFragmentByTag(FINISH_DIALOG_TAG);
            if (fragment != null) {
                fragment.dismiss();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
            fragment = new FinishDialogFragment();
            fragment.show(getSupportFragmentManager(), FINISH_DIALOG_TAG);
        } else {
            // The result is set before finish, so the calling activity receives RESULT_OK. The
            // toast uses this activity's context after finish has been called.
            setResult(RESULT_OK);
            finish();
            Toast.makeText(this,
                    getResources().getString(
                            R.string.bookmark_register_success_register),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancelling the not-supported or unknown dialog closes the screen; cancelling other dialogs
     * leaves it open.
     */
    @Override
    public void onDialogCancel(ChoiceDialogFragment dialog) {
        String tag = dialog.getTag();
        if ((NOT_SUPPORTED_TAG.equals(tag)) || (UNKNOWN_TAG.equals(tag))) {
            finish();
        }
    }

    @Override
    public void onDialogClick(ChoiceDialogFragment dialog, int which) {
        String tag = dialog.getTag();
        // For the not-supported dialog outside bookmarklet mode, the crawled URL is opened in the
        // web view before this activity finishes.
        if (NOT_SUPPORTED_TAG.equals(tag)) {
            if (!bookmarkletMode) {
                Intent webIntent = WelsalioWebViewFacadeActivity.createIntent(this, this.crawledData.url);
                startActivity(webIntent);
            }
        } else if (!UNKNOWN_TAG.equals(tag)) {
            return;
        }
        finish();
    }

    @Override
    public void onCancel() {
        // Both fragment callbacks go through onBackPressed, so they follow its state rules rather
        // than closing directly.
        onBackPressed();
    }

    @Override
    public void onSubmit() {
        onBackPressed();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        setLoading(visible);
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        doneButton.setEnabled(enabled);
    }

    /**
     * In FORM state it redraws the form only if the current tab's fragment exists. In any other
     * state it sends the current tab through submitFragment again.
     */
    @Override
    public void hideProgress() {
        if (ScreenState.FORM.equals(this.screenState)) {
            BookmarkRegisterFragment fragment = (BookmarkRegisterFragment) getSupportFragmentManager().findFragmentByTag(currentTab.tag);
            if (fragment == null) {
                return;
            }
            changeScreen(this.screenState, false);
        } else {
            BookmarkRegisterFragment fragment = findRegisterFragment(this.currentTab.tag);
            submitFragment(fragment);
        }
    }

    @Override
    public void submitCurrentFragment() {
        submitFragment(findRegisterFragment(this.currentTab.tag));
    }

    /**
     * Returns null while no fragment with that tag is attached, for example before its tab has
     * been created.
     */
    public final BookmarkRegisterFragment findRegisterFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        BookmarkRegisterFragment fragment = (BookmarkRegisterFragment)fm.findFragmentByTag(tag);
        return fragment;
    }

    @Override
    public List<BookmarkTagPairEntry> getSelectedTags() {
        return this.selectedTags;
    }

    @Override
    public void updateTags(List<BookmarkTagPairEntry> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public void setSubmitEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        doneButton.setEnabled(enabled);
    }

    /**
     * Returns the application context, not this activity.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Both form states show confirm, and CONFIRM shows done. The error states leave both buttons
     * as they were.
     */
    public void updateButtons(ScreenState s) {
        if (s.equals(ScreenState.FORM) || s.equals(ScreenState.FORM2)) {
            confirmButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        } else if (s.equals(ScreenState.CONFIRM)) {
            confirmButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the tab's indicator from the indicator layout, icon and title. When the host restored
     * its state, the fragment restored under the same tag is hidden, so that only the current
     * tab's fragment ends up visible. The TabInfo is added to the host's list before the tab
     * itself.
     */
    public final void addTab(WelsalioTabHost tabHost, String tag, int titleRes, int iconRes, Class<?> clazz) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View indicator = inflater.inflate(R.layout.bookmark_register_tab_indicator, null, false);
        ((ImageView)indicator.findViewById(R.id.register_tab_image)).setImageDrawable(getResources().getDrawable(iconRes));
        ((TextView)indicator.findViewById(R.id.register_tab_text)).setText(titleRes);
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(new WelsalioTabHost.TabContentFactory(tabHost.context));
        String tabTag = tabSpec.getTag();
        WelsalioTabHost.TabInfo tabInfo = new WelsalioTabHost.TabInfo(tabTag, clazz, null);
        if (tabHost.stateRestored) {
            tabInfo.fragment = tabHost.fragmentManager.findFragmentByTag(tabTag);
            if ((tabInfo.fragment != null) && (!tabInfo.fragment.isHidden())) {
                FragmentTransaction ft = tabHost.fragmentManager.beginTransaction();
                ft.hide(tabInfo.fragment);
                ft.commit();
            }
        }
        tabHost.tabs.add(tabInfo);
        tabHost.addTab(tabSpec);
    }

    /**
     * Applies a screen state to the current tab's fragment and to the shared views. FORM2, CONFIRM
     * and ERROR bind crawledData into the fragment. The two network and tweet error states only
     * switch the fragment. FORM clears all crawled data and every fragment's result.
     */
    public void changeScreen(ScreenState state, boolean fromCreate) {
        BookmarkRegisterFragment fragment = findRegisterFragment(this.currentTab.tag);
        CrawledData extractedResult = this.crawledData;
        RegisterType type = this.currentTab;
        if (fragment != null) {
            // Copies the menu bar's Twitter authorisation into the fragment before anything is
            // bound or drawn.
            fragment.twitterAuthorized = menuBarFragment.twitterAuthorized;
        }
        if (!ScreenState.FORM.equals(state)) {
            if (ScreenState.FORM2.equals(state) || ScreenState.CONFIRM.equals(state) || ScreenState.ERROR.equals(state)) {
                // The keyboard is hidden for CONFIRM and ERROR; FORM2 keeps it, because the user
                // can still edit the quote.
                if ((ScreenState.CONFIRM.equals(state)) || (ScreenState.ERROR.equals(state))) {
                    hideKeyboard();
                }
                setSubmitEnabled(true);
                if (!this.bookmarkletMode) {
                    // Restricts the tabs to those that fit the current type, for example only
                    // QUOTE while a quote is being confirmed.
                    updateTabWidgets(type);
                }
                // bindResult failures disable submit. A CrawlerException sets the fragment to
                // ERROR. A JSONException sets ERROR in bookmarklet mode, but only shows a toast
                // otherwise.
                boolean failed = true;
                try {
                    fragment.bindResult(extractedResult);
                    if (!fromCreate) {
                        // The share target is left unchanged when called from
                        // onRestoreInstanceState.
                        menuBarFragment.updateShareTarget(fragment.getMenuBarType());
                    }
                    fragment.setScreenState(state);
                    failed = false;
                } catch (CrawlerException ce) {
                    fragment.setScreenState(ScreenState.ERROR);
                } catch (JSONException e) {
                    if (this.bookmarkletMode) {
                        fragment.setScreenState(ScreenState.ERROR);
                        setSubmitEnabled(false);
                    } else {
                        Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.bookmark_register_fail_crawling), Toast.LENGTH_SHORT).show();
                    }
                }
                if (failed) {
                    setSubmitEnabled(false);
                }
                guideFragment.setGuideVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // FORM2 hides the share menu bar; CONFIRM and ERROR show it.
                if (ScreenState.FORM2.equals(state)) {
                    transaction.hide(this.menuBarFragment);
                } else {
                    transaction.show(this.menuBarFragment);
                }
                // commitAllowingStateLoss lets this run from request callbacks even after the
                // activity's state has been saved, where a plain commit would throw.
                transaction.commitAllowingStateLoss();
                this.screenState = state;
                // Writes back the snapshot taken at the start, so data bound to the fragment and
                // crawledData stay the same object.
                this.crawledData = extractedResult;
                if (ScreenState.FORM2.equals(state)) {
                    updateInputForType(type);
                } else {
                    hideFormFields();
                }
            } else if (ScreenState.ERROR_NETWORK.equals(state)) {
                setSubmitEnabled(false);
                guideFragment.setGuideVisibility(View.GONE);
                fragment.setScreenState(ScreenState.ERROR_NETWORK);
                hideFormFields();
                this.screenState = state;
            } else if (ScreenState.ERROR_PRIVATE_TWEET.equals(state)) {
                setSubmitEnabled(false);
                guideFragment.setGuideVisibility(View.GONE);
                tabHost.setEnabled(false);
                fragment.setScreenState(ScreenState.ERROR_PRIVATE_TWEET);
                hideFormFields();
                this.screenState = state;
            }
        } else {
            // The guide shows only on an empty form for a non-quote tab; any text, even on the
            // quote tab, hides it.
            if (hasInputText()) {
                setSubmitEnabled(true);
                guideFragment.setGuideVisibility(View.GONE);
            } else {
                setSubmitEnabled(false);
                if (!this.currentTab.equals(RegisterType.QUOTE)) {
                    guideFragment.setGuideVisibility(View.VISIBLE);
                } else {
                    guideFragment.setGuideVisibility(View.GONE);
                }
            }
            if (!this.bookmarkletMode) {
                updateTabWidgets(null);
            }
            fragment.setScreenState(ScreenState.FORM);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(this.menuBarFragment);
            transaction.commitAllowingStateLoss();
            this.screenState = state;
            // Leaving for the form drops every cache and clears each existing fragment's result.
            // Selecting a crawlable tab afterwards therefore crawls again.
            this.crawledData = null;
            this.linkData = null;
            this.photos = null;
            this.videoData = null;
            this.tweetData = null;
            for (RegisterType tabType : RegisterType.values()) {
                fragment = (BookmarkRegisterFragment)getSupportFragmentManager().findFragmentByTag(tabType.tag);
                if (fragment != null) {
                    fragment.clearResult();
                }
            }
            // Uses the type captured at the start, which is the current tab, to restore that tab's
            // input field and hint; then the keyboard is opened on the input field.
            updateInputForType(type);
            focusAndShowKeyboard();
        }
        updateButtons(state);
    }

    /**
     * Gives the input field focus and asks the input method to show the keyboard for it.
     */
    public final void focusAndShowKeyboard() {
        this.inputText.requestFocus();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.inputText, 0);
    }

    /**
     * Does nothing when no view has focus, since the window token is taken from the focused view.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if ((imm != null) && (getCurrentFocus() != null)) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Hides the input field and both footers; updateInputForType makes them visible again for the
     * form screens.
     */
    public final void hideFormFields() {
        this.inputText.setVisibility(View.GONE);
        this.footerOption.setVisibility(View.GONE);
        this.footerOptionForm2.setVisibility(View.GONE);
    }

    /**
     * Sets the input hint and footers for one tab type; the cases are RegisterType ordinals. The
     * bookmarklet quote case returns early, so the second-form footer stays visible. Every other
     * case falls through to hiding it.
     */
    public final void updateInputForType(RegisterType t) {
        switch (t.ordinal()) {
        case 2:
            this.inputText.setVisibility(View.VISIBLE);
            this.inputText.setHint(getResources().getString(R.string.bookmark_register_label_video_hint_url));
            this.footerOption.setVisibility(View.GONE);
            break;
        case 0:
            this.inputText.setVisibility(View.VISIBLE);
            this.inputText.setHint(getResources().getString(R.string.bookmark_register_label_link_hint_url));
            this.footerOption.setVisibility(View.GONE);
            break;
        case 1:
            this.inputText.setVisibility(View.VISIBLE);
            this.inputText.setHint(getResources().getString(R.string.bookmark_register_label_photo_hint_url));
            this.footerOption.setVisibility(View.GONE);
            break;
        case 3:
            this.inputText.setVisibility(View.VISIBLE);
            this.inputText.setHint(getResources().getString(R.string.bookmark_register_label_quote_hint_quote));
            if (this.bookmarkletMode) {
                this.footerOption.setVisibility(View.GONE);
                this.footerOptionForm2.setVisibility(View.VISIBLE);
                return;
            } else {
                this.footerOption.setVisibility(View.VISIBLE);
            }
            break;
        case 4:
            // The tweet tab shows the input field only after Twitter has been authorised in the
            // menu bar; until then the field and the guide are hidden.
            if (this.menuBarFragment.twitterAuthorized) {
                this.inputText.setVisibility(View.VISIBLE);
            } else {
                this.inputText.setVisibility(View.GONE);
                this.guideFragment.setGuideVisibility(View.GONE);
            }
            this.inputText.setHint(getResources().getString(R.string.bookmark_register_label_tweet_hint_url));
            this.footerOption.setVisibility(View.GONE);
            break;
        case 5:
            this.inputText.setVisibility(View.VISIBLE);
            this.inputText.setHint(getResources().getString(R.string.bookmark_register_label_text_hint_text));
            this.footerOption.setVisibility(View.GONE);
            break;
        default:
            return;
        }
        this.footerOptionForm2.setVisibility(View.GONE);
    }

    /**
     * null enables every tab. TEXT enables only itself, and QUOTE enables only itself. The crawled
     * types (LINK, PHOTO, VIDEO, TWEET) enable one another but disable QUOTE and TEXT. Index 5
     * exists only when the text tab was added.
     */
    public final void updateTabWidgets(RegisterType type) {
        if (type == null) {
            setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.LINK.index), true);
            setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.PHOTO.index), true);
            setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.VIDEO.index), true);
            setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.QUOTE.index), true);
            setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TWEET.index), true);
            setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TEXT.index), true);
        } else {
            switch (type.ordinal()) {
            case 5:
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.LINK.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.PHOTO.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.VIDEO.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.QUOTE.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TWEET.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TEXT.index), true);
                break;
            case 0:
            case 1:
            case 2:
            case 4:
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.LINK.index), true);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.PHOTO.index), true);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.VIDEO.index), true);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.QUOTE.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TWEET.index), true);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TEXT.index), false);
                break;
            case 3:
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.LINK.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.PHOTO.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.VIDEO.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.QUOTE.index), true);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TWEET.index), false);
                setViewEnabled(tabHost.getTabWidget().getChildTabViewAt(RegisterType.TEXT.index), false);
            }
        }
    }

    /**
     * Casts the tab view to RelativeLayout and expects an ImageView at child 0 and a TextView at
     * child 1. The tab indicator layout must keep that order, or these casts throw
     * ClassCastException.
     */
    public final void setViewEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
        RelativeLayout layout = (RelativeLayout)v;
        ((ImageView)layout.getChildAt(0)).setEnabled(enabled);
        ((TextView)layout.getChildAt(1)).setEnabled(enabled);
    }

    public final void setLoading(boolean loading) {
        this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a ready-made error dialog for the given type, or null when the input passes. The
     * input is targetText in bookmarklet mode and the input field otherwise. LINK, PHOTO, VIDEO
     * and TWEET use the URL rules, QUOTE the quote rules plus the source length, and TEXT checks
     * for empty and too long.
     */
    public final ChoiceDialogFragment validateInput(RegisterType t) {
        ChoiceDialogFragment dialog = null;
        String inputStr = null;
        if (this.bookmarkletMode) {
            inputStr = this.targetText;
        } else {
            inputStr = this.inputText.getText().toString();
        }
        String sourceStr = this.sourceText.getText().toString();
        Bundle args;
        switch (t.ordinal()) {
        case 2:
        case 0:
            dialog = validateUrl(inputStr);
            break;
        case 1:
            dialog = validateUrl(inputStr);
            break;
        case 3:
            dialog = validateQuote(inputStr);
            if (dialog != null) {
                break;
            }
            // The source field may be empty. Only a non-empty source longer than the resource
            // limit is rejected, and the limit is shown in the message through String.format.
            if ((!BookmarkUtils.isNullOrEmpty(sourceStr)) &&
                (sourceStr.length() > getResources().getInteger(R.integer.bookmark_register_validate_source_maxlength))) {
                args = new Bundle();
                args.putCharSequence(
                        "message",
                        String.format(
                            getResources().getString(R.string.bookmark_register_validate_source_maxlength),
                            Integer.valueOf(getResources().getInteger(R.integer.bookmark_register_validate_source_maxlength))
                        )
                );
                args.putCharSequence("positiveButton", getText(android.R.string.ok));
                dialog = new ChoiceDialogFragment();
                dialog.setArguments(args);
                dialog.setCancelable(args.getBoolean("cancelable", true));
                break;
            }
            break;
        case 4:
            dialog = validateUrl(inputStr);
            break;
        case 5:
            if (BookmarkUtils.isNullOrEmpty(inputStr)) {
                args = new Bundle();
                args.putCharSequence("message", getText(R.string.bookmark_register_validate_text_empty));
                args.putCharSequence("positiveButton", getText(android.R.string.ok));
                dialog = new ChoiceDialogFragment();
                dialog.setArguments(args);
                dialog.setCancelable(args.getBoolean("cancelable", true));
            } else if (inputStr.length() > getResources().getInteger(R.integer.bookmark_register_validate_text_maxlength)) {
                args = new Bundle();
                args.putCharSequence(
                        "message",
                        String.format(
                            getResources().getString(R.string.bookmark_register_validate_text_maxlength),
                            Integer.valueOf(getResources().getInteger(R.integer.bookmark_register_validate_text_maxlength))
                        )
                );
                args.putCharSequence("positiveButton", getText(android.R.string.ok));
                dialog = new ChoiceDialogFragment();
                dialog.setArguments(args);
                dialog.setCancelable(args.getBoolean("cancelable", true));
            }
        }
        return dialog;
    }

    /**
     * Checks in this order: empty, longer than the resource limit, then contains a line break. The
     * format check looks only for a newline. For example, a one-line text that is not a URL passes
     * here and is left for the crawler to reject.
     */
    public final ChoiceDialogFragment validateUrl(String input) {
        ChoiceDialogFragment dialog = null;
        Bundle args;
        if (BookmarkUtils.isNullOrEmpty(input)) {
            args = new Bundle();
            args.putCharSequence("message", getText(R.string.bookmark_register_validate_url_empty));
            args.putCharSequence("positiveButton", getText(android.R.string.ok));
            dialog = new ChoiceDialogFragment();
            dialog.setArguments(args);
            dialog.setCancelable(args.getBoolean("cancelable", true));
        } else if (input.length() > getResources().getInteger(R.integer.bookmark_register_validate_url_maxlength)) {
            args = new Bundle();
            args.putCharSequence(
                    "message",
                    String.format(
                        getResources().getString(R.string.bookmark_register_validate_url_maxlength),
                        Integer.valueOf(getResources().getInteger(R.integer.bookmark_register_validate_url_maxlength))
                    )
            );
            args.putCharSequence("positiveButton", getText(android.R.string.ok));
            dialog = new ChoiceDialogFragment();
            dialog.setArguments(args);
            dialog.setCancelable(args.getBoolean("cancelable", true));
        } else if (input.contains("\n")) {
            args = new Bundle();
            args.putCharSequence("message", getText(R.string.bookmark_register_validate_url_format));
            args.putCharSequence("positiveButton", getText(android.R.string.ok));
            dialog = new ChoiceDialogFragment();
            dialog.setArguments(args);
            dialog.setCancelable(args.getBoolean("cancelable", true));
        }
        return dialog;
    }

    /**
     * Quote rules: the quote must not be empty and must not exceed its own length limit; it may
     * contain line breaks.
     */
    public final ChoiceDialogFragment validateQuote(String input) {
        ChoiceDialogFragment dialog = null;
        Bundle args;
        if (BookmarkUtils.isNullOrEmpty(input)) {
            args = new Bundle();
            args.putCharSequence("message", getText(R.string.bookmark_register_validate_quote_empty));
            args.putCharSequence("positiveButton", getText(android.R.string.ok));
            dialog = new ChoiceDialogFragment();
            dialog.setArguments(args);
            dialog.setCancelable(args.getBoolean("cancelable", true));
        } else if (input.length() > getResources().getInteger(R.integer.bookmark_register_validate_quote_maxlength)) {
            args = new Bundle();
            args.putCharSequence(
                    "message",
                    String.format(
                        getResources().getString(R.string.bookmark_register_validate_quote_maxlength),
                        Integer.valueOf(getResources().getInteger(R.integer.bookmark_register_validate_quote_maxlength))
                    )
            );
            args.putCharSequence("positiveButton", getText(android.R.string.ok));
            dialog = new ChoiceDialogFragment();
            dialog.setArguments(args);
            dialog.setCancelable(args.getBoolean("cancelable", true));
        }
        return dialog;
    }

    /**
     * The cases are ordinals of the fragment's ScreenState. The first two fall back to the default
     * back action. For the next two, a bookmarklet quote returns to the second form, other
     * bookmarklet tabs use the default back action, and normal mode returns to the form. Other
     * states do nothing.
     */
    @Override
    public void onBackPressed() {
        BookmarkRegisterFragment fragment = findRegisterFragment(this.currentTab.tag);
        switch (fragment.state.ordinal()) {
        case 0:
        case 1:
            super.onBackPressed();
            break;
        case 2:
        case 3:
            if (this.bookmarkletMode) {
                if (RegisterType.QUOTE.equals(this.currentTab)) {
                    changeScreen(ScreenState.FORM2, false);
                } else {
                    super.onBackPressed();
                }
            } else {
                changeScreen(ScreenState.FORM, false);
            }
            focusAndShowKeyboard();
        }
    }

    /**
     * In bookmarklet mode only a quote is validated, using the input field rather than targetText;
     * in normal mode validateInput checks the current tab. A failed check shows its dialog and
     * stops. Otherwise the fragment's state ordinal picks the step: rebind and confirm, crawl, or
     * register.
     */
    public void submit() {
        BookmarkRegisterFragment fragment = findRegisterFragment(this.currentTab.tag);
        DialogFragment dialog = null;
        if (this.bookmarkletMode) {
            switch (this.currentTab.ordinal()) {
            case 3:
                dialog = validateQuote(this.inputText.getText().toString());
            }
            if (dialog != null) {
                dialog.show(getSupportFragmentManager(), MESSAGE_TAG);
                return;
            }
        } else {
            dialog = validateInput(this.currentTab);
            if (dialog != null) {
                dialog.show(getSupportFragmentManager(), MESSAGE_TAG);
                return;
            }
        }
        switch (fragment.state.ordinal()) {
        case 1:
            // Copies the typed text into the crawled link's description and binds it again;
            // binding errors are ignored and the confirm screen is shown anyway.
            this.crawledData.link.description = this.inputText.getText().toString();
            try {
                fragment.bindResult(this.crawledData);
            } catch (Exception ignorable) {

            }
            changeScreen(ScreenState.CONFIRM, false);
            break;
        case 0:
            submitFragment(fragment);
            break;
        case 2:
            if (!this.registering) {
                BookmarkRegisterFragment currentFragment = findRegisterFragment(currentTab.tag);
                // If the fragment reports existing content, the duplicate message is shown and no
                // request is sent.
                if (currentFragment.hasContent()) {
                    Bundle args = new Bundle();
                    args.putCharSequence("message", getText(R.string.bookmark_register_fail_register_duplicated));
                    args.putCharSequence("positiveButton", getText(android.R.string.ok));
                    ChoiceDialogFragment duplicatedDialog = new ChoiceDialogFragment();
                    duplicatedDialog.setArguments(args);
                    duplicatedDialog.setCancelable(args.getBoolean("cancelable", true));
                    duplicatedDialog.show(getSupportFragmentManager(), MESSAGE_TAG);
                    return;
                }
                registering = true;
                ArrayList<ProviderId> shareProviderIds = new ArrayList<ProviderId>();
                // Share targets come from the menu bar check boxes; each checked box adds its
                // provider once.
                if (menuBarFragment.twitterCheckBox.isChecked()) {
                    shareProviderIds.add(ProviderId.PROVIDER_ID_TWITTER);
                }
                if (menuBarFragment.hatenaCheckBox.isChecked()) {
                    shareProviderIds.add(ProviderId.PROVIDER_ID_HATENA_BOOKMARK);
                }
                setLoading(true);
                BookmarkRequestListener listener = this.registerListener;
                List<SyncRecord> postItems = currentFragment.getPostItems();
                AppType appType = AppType.APP_ADD;
                List<BookmarkTagPairEntry> tags = this.selectedTags;
                // Adds the selected tag ids to the tag ids of every posted item
                if (tags != null && tags.size() > 0) {
                    ArrayList<Long> tagIds = new ArrayList<Long>();
                    for (BookmarkTagPairEntry tag : tags) {
                        tagIds.add(Long.valueOf(tag.getTagId()));
                    }
                    // For example, selected tags 7 and 9 and an item already tagged 3 give the
                    // item the ids 7, 9, 3, in that order.
                    for (SyncRecord item : postItems) {
                        ArrayList<Long> itemIds = new ArrayList<Long>(tagIds);
                        long[] itemTagIds = item.tagIds;
                        if (itemTagIds != null) {
                            for (long id : itemTagIds) {
                                itemIds.add(Long.valueOf(id));
                            }
                        }
                        Long[] boxedIds = itemIds.toArray(new Long[itemIds.size()]);
                        long[] ids;
                        if (boxedIds == null) {
                            ids = null;
                        } else {
                            int length = boxedIds.length;
                            ids = new long[length];
                            for (int i = 0; i < length; i++) {
                                ids[i] = boxedIds[i];
                            }
                        }
                        item.tagIds = ids;
                    }
                }
                Request request = new Request(4106);
                // An empty provider list is sent as null, not as an empty array.
                ProviderId[] providers = shareProviderIds.size() > 0
                        ? shareProviderIds.toArray(new ProviderId[shareProviderIds.size()]) : null;
                request.a("BOOKMARK_RegisterBookmarksKey", new RegisterBookmarksKey(postItems, appType, providers));
                request.b_4 = true;
                // The request is run through the register listener's callbacks and added to their
                // request list, which is the same pattern used for crawling in submitFragment.
                listener.callbacks.getRequestManager().execute(request, listener);
                listener.callbacks.getRequests().add(request);
                break;
            }
        }
    }

    /**
     * Hides the keyboard and validates the current tab. A failed check shows its dialog and
     * disables submit. Otherwise LINK, PHOTO, VIDEO and TWEET always crawl, and QUOTE crawls only
     * when a source is given. TEXT, and a quote without a source, build crawledData locally and go
     * straight to the next screen.
     */
    public final void submitFragment(BookmarkRegisterFragment fragment) {
        hideKeyboard();
        String inputTextStr = null;
        String sourceTextStr = null;
        if (BookmarkUtils.isNullOrEmpty(null)) {
            // In bookmarklet mode targetText is what gets crawled. In normal mode a quote with a
            // non-empty source crawls the source text instead of the quote.
            if (this.bookmarkletMode) {
                inputTextStr = this.targetText;
            } else {
                inputTextStr = this.inputText.getText().toString();
                if ((RegisterType.QUOTE.equals(this.currentTab)) &&
                    (BookmarkUtils.isNotEmpty(this.sourceText.getText().toString()))) {
                    inputTextStr = this.sourceText.getText().toString();
                }
            }
        }
        // validateInput reads the input again by itself, so its check and the crawled string can
        // differ; for a quote with a source, the quote is validated but the source is crawled.
        DialogFragment dialog = validateInput(this.currentTab);
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), MESSAGE_TAG);
            setSubmitEnabled(false);
        } else {
            boolean crawlingNeeded = false;
            switch (this.currentTab.ordinal()) {
            case 2:
            case 0:
            case 1:
                crawlingNeeded = true;
                break;
            case 3:
                crawlingNeeded = !BookmarkUtils.isNullOrEmpty(this.sourceText.getText().toString());
                break;
            case 4:
                crawlingNeeded = true;
            }
            if (crawlingNeeded) {
                setLoading(true);
                ActivityRequestCallback requestCallback = this.crawlCallback;
                CrawledType crawledType = this.currentTab.crawledType;
                Request request = new Request(4112);
                // The crawl key carries the input text and the tab's crawled type name; for a tab
                // without a crawled type, sourceTextStr is sent instead.
                request.a("CRAWLING_CrawlingDataKey", new CrawlingRequestKey(inputTextStr, crawledType != null ? crawledType.typeName : sourceTextStr));
                request.b_4 = true;
                requestCallback.activity.getRequestManager().execute(request, requestCallback);
                requestCallback.activity.getRequests().add(request);
            } else {
                // Local data: a quote stores its text as the description and the source as the
                // title, while text stores only the description.
                this.crawledData = new CrawledData();
                CrawledData.LinkData quoteData = this.crawledData.new LinkData();
                switch (this.currentTab.ordinal()) {
                case 3:
                    quoteData.description = this.inputText.getText().toString();
                    quoteData.title = this.sourceText.getText().toString();
                    break;
                case 5:
                    quoteData.description = this.inputText.getText().toString();
                }
                this.crawledData.link = quoteData;
                // A bookmarklet quote goes to the second form; every other locally built entry
                // goes to the confirm screen.
                this.changeScreen((bookmarkletMode && RegisterType.QUOTE.equals(currentTab)) ? ScreenState.FORM2 : ScreenState.CONFIRM, false);
            }
        }
    }

    public final void showCrawlError() {
        setLoading(false);
        // Bookmarklet mode shows the crawl-failure text; normal mode shows the URL-format message,
        // because there the input came from the user.
        showMessageDialog(bookmarkletMode ? R.string.bookmark_register_fail_crawling : R.string.bookmark_register_validate_url_format, MESSAGE_TAG);
    }

    /**
     * Adds the dialog through a transaction with commitAllowingStateLoss, so it can be shown from
     * request callbacks after the activity's state has been saved.
     */
    public final void showMessageDialog(int resId, String tag) {
        Bundle args = new Bundle();
        args.putCharSequence("message", getText(resId));
        args.putCharSequence("positiveButton", getText(android.R.string.ok));
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        dialog.setArguments(args);
        dialog.setCancelable(args.getBoolean("cancelable", true));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Trims, then strips leading and trailing spaces, ideographic spaces and control characters.
     * For example, a text made of a tab, a space and "abc" becomes "abc" and counts as input,
     * while a text of only ideographic spaces counts as empty.
     */
    public final boolean hasInputText() {
        try {
            String source = this.inputText.getText().toString().trim().replaceAll("^[ 　\\x00-\\x1F]*", "");
            String currentText = source.replaceAll("[ 　\\x00-\\x1F]*$", "");
            return BookmarkUtils.isNotEmpty(currentText);
        } catch (Exception ignorable) {
            return BookmarkUtils.isNotEmpty(this.inputText.getText().toString());
        }
    }

    /**
     * Parts already held in crawledData replace the freshly parsed ones, so the first crawl's
     * link, photos and video win over later crawls. A tweet carries over only when it is marked
     * valid. With no earlier data, or a null parse, the input is returned unchanged.
     */
    public final CrawledData mergeCrawledData(CrawledData data) {
        if ((this.crawledData != null) && (data != null)) {
            if (this.crawledData.link != null) {
                data.link = this.crawledData.link;
            }
            if (this.crawledData.photos != null) {
                data.photos = this.crawledData.photos;
            }
            if (this.crawledData.video != null) {
                data.video = this.crawledData.video;
            }
            if ((this.crawledData.tweet != null) && (this.crawledData.tweet.valid)) {
                data.tweet = this.crawledData.tweet;
            }
        }
        return data;
    }

    /**
     * Attaches the chosen listeners to one field; onCreate gives the source field only the key and
     * focus listeners.
     */
    public final void setupInputListeners(final EditText input, boolean addKeyListener, boolean addFocusListener, boolean addTextWatcher) {
        if (addKeyListener) {
            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are handled (ACTION_DOWN is 0), so each key press
                    // triggers at most one submit.
                    if (event.getAction() != 0) {
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter inserts a line in the quote and text fields. On the URL tabs it
                        // submits through submitFragment and consumes the key.
                        switch (currentTab.ordinal()) {
                        case 3:
                        case 5:
                            return false;
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            String tag = currentTab.tag;
                            BookmarkRegisterMainActivity.this.submitFragment((BookmarkRegisterFragment) getSupportFragmentManager().findFragmentByTag(tag));
                            return true;
                        default:
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        if (addFocusListener) {
            input.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus asks the input method to hide the keyboard for this field's
                        // window.
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        if (!hasFocus) {
                            imm.hideSoftInputFromInputMethod(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            );
        }
        if (addTextWatcher) {
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // An empty text reached by deleting from the start calls onInputStarted; every
                // other real change calls onInputChanged. For example, clearing "abc" gives start
                // 0, before 3 and count 0, leaving length 0, so onInputStarted runs. Typing "a"
                // into an empty field gives count 1, so onInputChanged runs.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int removingCount = before - start;
                    int currentLength = s == null ? 0 : s.length();
                    // A change with all counts zero does nothing.
                    if ((start == 0) && (before == 0) && (count == 0) && (removingCount == 0)) {
                        //nop
                    } else if ((start == 0) && (before > 0) && (count == 0) && (removingCount > 0) && (currentLength == 0)) {
                        onInputStarted(BookmarkRegisterMainActivity.this, input);
                    } else {
                        onInputChanged(BookmarkRegisterMainActivity.this, input);
                    }
                }
            });
        }
    }

}
