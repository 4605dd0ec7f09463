/*
 * Runs a tag selection screen for one or more bookmarks. It reads the bookmarks and their server
 * tag ids from the launching Intent and hands them to a TagListAdapter shown in a FlowLayout,
 * where the user can filter, sort, add and select tags. onCreate starts a cursor loader and asks a
 * TagListHandler to load tags; onListSuccess restarts the loader so that onLoadFinished swaps the
 * new cursor into the adapter, waiting while a request of type 4100 is still pending. The complete
 * button either sends a request of type 4101, whose onSuccess calls saveTags, or calls saveTags
 * directly when there is no server bookmark; saveTags returns the result as JSON in the
 * "EXTRA_Result" extra, which the static parseResult and parseAddedTags read back. Cancelling
 * after tags were added sends a request of type 4115, and onRenameSuccess then closes the screen;
 * the adapter, the sort state and the saveToServer, tagsLoaded and destroyed flags are shared by
 * all these callbacks.
 */
package jp.quatenex.welsalio.android.viewer.activity.tag.selection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.foxykeep.datadroid.requestmanager.Request;

import app.bookmark.util.BookmarkUtils;
import app.welsalio.activity.RequestActivity;
import app.bookmark.list.touch.HideKeyboardTouchListener;
import app.bookmark.tag.list.BookmarkTags;
import app.bookmark.tag.list.TagListAdapter;
import app.bookmark.tag.list.TagListAdapter.SortOrder;
import app.bookmark.tag.list.TagListAdapter.SortOrder.SortKey;
import app.bookmark.tag.list.TagListAdapter.TagChangeListener;
import app.tagedit.request.RequestForwarder;
import app.tagedit.request.RequestResultListener;
import app.tagedit.request.TagAddCallback;
import app.tagedit.request.TagAddHandler;
import app.tagedit.request.TagListCallback;
import app.tagedit.request.TagListHandler;
import app.tagedit.request.TagRenameCallback;
import app.tagedit.request.TagRenameHandler;
import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.bookmark.db.entry.TagEntry;
import request.RequestKeys;
import app.bookmark.tag.request.FetchAllTagsOperation;
import app.bookmark.tag.request.TagJsonKey;
import ui.dialog.ChoiceDialogFragment;
import ui.dialog.ProgressDialogFragment;
import app.format.EmojiStripper;
import app.alvalio.login.AlvaLioLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkTag;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkTagDataKey;
import jp.quatenex.welsalio.android.viewer.ui.widget.reusable.FlowLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * タグ選択画面の制御クラス.
 */
public class TagListActivity extends RequestActivity implements LoaderManager.LoaderCallbacks<Cursor>, 
                        TagListCallback, TagAddCallback, TagRenameCallback, RequestResultListener, ChoiceDialogFragment.Callback {
    
    /**
     * Ids passed to the support LoaderManager; onCreateLoader builds a loader only for TAG_LIST
     * and returns null for the other two.
     */
    public enum LoaderId {
        TAG_LIST(0),
        BOOKMARK_TAG_PAIR(1),
        ADD_TAG(2)
        ;
        
        /**
         * Value passed to restartLoader and compared against in onCreateLoader.
         */
        public final int id;

        private LoaderId(int id) {
            this.id = id;
        }
    }

    public static final String TAG = TagListActivity.class.getSimpleName();

    /**
     * Bookmark id meaning "no server bookmark": createBookmarkTags writes it for an empty tag
     * list, and onCreate turns off saving to the server when the first bookmark carries it.
     */
    public static final Long NO_ID = 0L;
    /**
     * Fragment tag shared by the upload progress dialog and the tag-limit notice dialog.
     */
    public static final String MESSAGE_TAG = TAG + ".message"; 
    /**
     * Tag of the cancel confirmation dialog; onDialogClick compares it with the dialog's tag to
     * know which dialog was answered.
     */
    public static final String CANCEL_TAG = TAG + ".tagEditCancel";
    
    public View footerView;
    public View emptyView;
    /**
     * Set only in onListSuccess; until then onLoadFinished never shows the empty-list text, even
     * for an empty cursor.
     */
    public boolean tagsLoaded;
    public ToggleButton dateOrderButton;
    public ToggleButton frequencyOrderButton;
    public ToggleButton dictionaryOrderButton;
    public View actionBarView;
    public EditText searchEditText;
    public Button completeButton;
    public Button addButton;
    public TagListAdapter adapter;
    /**
     * Sort keys are added to it one by one in applySortOrder, and it is then handed to the adapter
     * as its sort order.
     */
    public final SortOrder sortState = new SortOrder();
    /**
     * Validates the typed tag name and sends the add request; the results come back through the
     * TagAddCallback methods onAddSuccess, onAddError, onAddCancel and onAddFinish.
     */
    public final TagAddHandler inputHelper = new TagAddHandler(this);
    /**
     * Sends the type 4115 request that removes tags added during this session, used only from the
     * cancel dialog.
     */
    public final TagRenameHandler deleteRequester = new TagRenameHandler(this);
    /**
     * Sends the type 4101 save request from the complete button; its outcome arrives in onSuccess,
     * onError, onFinish and onRequestCancel.
     */
    public final RequestForwarder saveRequester = new RequestForwarder(this);
    /**
     * Cleared in onCreate when the intent has no bookmarks or the first one has NO_ID; when false,
     * the complete button returns the result locally instead of sending a request.
     */
    public boolean saveToServer = true;
    public HideKeyboardTouchListener keyboardHelper;
    /**
     * Last sort key applied; onLoadFinished applies it again after every cursor change so that new
     * data keeps the chosen order.
     */
    public SortKey sortOrder = SortKey.Date;
    public TagListHandler uploadTask;
    /**
     * Created on the first call to showProgress and reused after that; completeClickListener also
     * checks it to ignore taps while an upload is showing.
     */
    public ProgressDialogFragment progressDialog;
    /**
     * Set in onDestroy so that onListSuccess does not add the limit notice dialog to a destroyed
     * activity.
     */
    public boolean destroyed = false;

    /**
     * The array is stored as a serializable extra under "ExtraItems"; onCreate reads it back as
     * Object[] and casts each element separately.
     */
    public static Intent createIntent(Context context, BookmarkTags[] items) {
        Intent intent = new Intent(context, TagListActivity.class);
        intent.putExtra("ExtraItems", items);
        return intent;
    }

    /**
     * ブックマークIDのみ1件セットしたIntentを作成します.
     */
    public static Intent createBookmarkIntent(Context context, long serverBookmarkId) {
        // Only serverBookmarkId is set, so the screen has one bookmark to save to and no tag ids
        // supplied by the caller.
        BookmarkTags bookmark = new BookmarkTags();
        bookmark.serverBookmarkId = serverBookmarkId;
        BookmarkTags[] extra = new BookmarkTags[] {bookmark};
        return createIntent(context, extra);
    }

    /**
     * Reads back the JSON string that saveTags put under "EXTRA_Result"; a null Intent or text
     * that fails to parse as JSON yields null.
     */
    public static JSONObject parseResult(Intent data) {
        if (data == null) {
            return null;
        }
        String resultStr = data.getStringExtra("EXTRA_Result");
        try {
            return new JSONObject(resultStr);
        } catch (JSONException e) {
            // do nothing
        }
        return null;
    }

    /**
     * Turns the "addTags" array into one pair per element, all bound to the given bookmarkId; a
     * null result or a missing array gives an empty list.
     */
    public static List<BookmarkTagPairEntry> parseAddedTags(JSONObject resultParsed, long bookmarkId) throws JSONException {
        List<BookmarkTagPairEntry> addedTags = new ArrayList<BookmarkTagPairEntry>();
        
        if (resultParsed == null) {
            return addedTags;
        }
        
        JSONArray addTagsJsonArray = resultParsed.optJSONArray("addTags");
        if (addTagsJsonArray != null) {
            for (int i = 0; i < addTagsJsonArray.length(); i++) {
                JSONObject currentJsonObject = addTagsJsonArray.optJSONObject(i);
                
                // optLong yields 0 when the key is missing, so such an entry gets tag id 0.
                Long resultTagId = currentJsonObject.optLong("addTagServerTagId");
                String id = currentJsonObject.optString("addTagId");
                String tagText = currentJsonObject.optString("addTagText");
                
                BookmarkTagPairEntry entry = new BookmarkTagPairEntry();
                entry.bookmarkId = bookmarkId;
                entry.tagText = tagText;
                entry.setTagId(resultTagId);
                
                // saveTags always writes "" for "addTagId", so for its own output entry.id is
                // never set here.
                if (BookmarkUtils.isNotEmpty(id)) {
                    entry.id = Long.parseLong(id);
                }
                addedTags.add(entry);
            }
        }
        
        return addedTags;
    }

    /**
     * タグのリストから1件分のBookmarkTagsを作成します.
     * リストが空の場合はブックマークIDにNO_IDをセットします.
     */
    public static BookmarkTags[] createBookmarkTags(List<BookmarkTagPairEntry> entries) {
        // Always returns a one-element array. For example, entries for bookmark 5 with tag ids 10
        // and 11 give serverBookmarkId 5 and serverTagIds [10, 11]; a null or empty list gives
        // serverBookmarkId NO_ID, which makes onCreate turn off server saving. The bookmark id is
        // taken from the first entry only.
        BookmarkTags[] result;
        if (entries != null && entries.size() > 0) {
            result = new BookmarkTags[1];
            BookmarkTags bookmark = new BookmarkTags();
            bookmark.serverBookmarkId = entries.get(0).bookmarkId;
            Long[] tagIds = new Long[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                tagIds[i] = entries.get(i).getTagId();
            }
            bookmark.serverTagIds = tagIds;
            result[0] = bookmark;
        } else {
            result = new BookmarkTags[1];
            BookmarkTags bookmark = new BookmarkTags();
            bookmark.serverBookmarkId = NO_ID;
            result[0] = bookmark;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FlowLayout tagWordWrapListView;

        // Inflated without a parent so that every view can be looked up before setContentView is
        // called at the end of onCreate.
        ViewGroup mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_tag_list, null);
        tagWordWrapListView = (FlowLayout) mainLayout.findViewById(R.id.favorite_taglist_wordwraplist);
        
        ActionBar actionBar = getSupportActionBar();
        // The custom action bar holds the close and complete buttons, which are looked up from
        // actionBarView further down.
        BookmarkUtils.setupCustomActionBar(actionBar, getLayoutInflater().inflate(R.layout.tag_list_action_bar, null));
        actionBarView = actionBar.getCustomView();
        
        tagsLoaded = false;
        emptyView = mainLayout.findViewById(R.id.no_item_text);
        
        // Read as Object[] and cast element by element, because a serialized array extra is not
        // guaranteed to come back with its original array type.
        Object[] extraItems = (Object[]) getIntent().getSerializableExtra("ExtraItems");
        final BookmarkTags[] bookmarks;

        if (extraItems != null) {
            bookmarks = new BookmarkTags[extraItems.length];

            for (int i = 0; i < extraItems.length; i++) {
                BookmarkTags entry = (BookmarkTags) extraItems[i];

                // 重複タグを排除
                if (entry != null && entry.serverTagIds != null) {
                    // A set drops repeated ids, so serverTagIds [3, 3, 7] becomes two ids; the
                    // original order is not kept.
                    HashSet<Long> tagset = new HashSet<>();
                    
                    for (Long id : entry.serverTagIds) {
                        tagset.add(id);
                    }

                    entry.serverTagIds = tagset.toArray(new Long[tagset.size()]);
                }

                bookmarks[i] = entry;
            }
        } else {
            bookmarks = null;
        }
        
        // Any of these three cases means there is no server bookmark to update, so the result is
        // only returned to the caller.
        if (bookmarks == null || bookmarks.length == 0 || bookmarks[0].serverBookmarkId == NO_ID) {
            saveToServer = false;
        }

        // 選択済みのタグをアダプタに渡すためのリストを作成します
        List<BookmarkTagPairEntry> existingItems = null;
        // existingItems stays null when the intent has no items. Otherwise it gets one pair per
        // bookmark and tag id, so a tag shared by two bookmarks yields two pairs.
        if (bookmarks != null) {
            existingItems = new ArrayList<>();
            
            int length1 = bookmarks.length;
            
            for (int i = 0; i < length1; i++) {
                BookmarkTags entity = bookmarks[i];
                
                if (entity == null) continue;

                if (entity.serverTagIds != null) {
                    for (long tagId : entity.serverTagIds) {
                        BookmarkTagPairEntry bt = new BookmarkTagPairEntry();
                        bt.setBookmarkId(entity.serverBookmarkId);
                        bt.setTagId(tagId);
                        existingItems.add(bt);
                    }
                }
            }
        }
        
        //create adapter and tagview
        adapter = new TagListAdapter(this, existingItems, bookmarks);
        // The listener runs updateCompleteButton whenever the adapter reports a change in the
        // selection.
        adapter.tagChangeListener = adapterListener;
        
        tagWordWrapListView.setAdapter(adapter);
        
        // tag list
        getSupportLoaderManager().restartLoader(LoaderId.TAG_LIST.id, null, this);
        
        searchEditText = (EditText) mainLayout.findViewById(R.id.favorite_taglist_search_edittext);
        // The key listener consumes Enter to hide the keyboard, and the watcher re-filters the
        // tags on every edit.
        searchEditText.setOnKeyListener(searchKeyListener);
        searchEditText.addTextChangedListener(searchWatcher);

        View cancelButton = actionBarView.findViewById(R.id.close);
        // Closing either returns at once or asks for confirmation, depending on whether anything
        // changed.
        cancelButton.setOnClickListener(new CancelClickListener());

        keyboardHelper = new HideKeyboardTouchListener(this, searchEditText);
        completeButton = (Button) actionBarView.findViewById(R.id.button_complete);
        completeButton.setOnClickListener(completeClickListener);
        
        addButton = (Button) mainLayout.findViewById(R.id.favorite_taglist_btn_add);
        addButton.setOnClickListener(addClickListener);
        
        //sorting options
        dateOrderButton = (ToggleButton) mainLayout.findViewById(R.id.favorite_taglist_date_order_button);
        frequencyOrderButton = (ToggleButton) mainLayout.findViewById(R.id.favorite_taglist_frequency_order_button);
        dictionaryOrderButton = (ToggleButton) mainLayout.findViewById(R.id.favorite_taglist_dictionary_order_button);
        // Each toggle is bound to a fixed key, and any change of its checked state applies that
        // key.
        dateOrderButton.setOnCheckedChangeListener(new SortCheckListener(SortKey.Date));
        frequencyOrderButton.setOnCheckedChangeListener(new SortCheckListener(SortKey.Frequency));
        dictionaryOrderButton.setOnCheckedChangeListener(new SortCheckListener(SortKey.Dictionary));
        
        // The footer holds the sort buttons; showEmptyState shows either it or the empty text,
        // never both.
        footerView = mainLayout.findViewById(R.id.footer_order);
        
        setContentView(mainLayout);
        // Uses the application context; the results of loadTags come back through the
        // TagListCallback methods onListSuccess and onListError.
        uploadTask = new TagListHandler(this, getApplicationContext());
        uploadTask.loadTags();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Requests still held by RequestActivity mean an upload or deletion is running, so the
        // blocking back panel is shown again.
        if (requests != null && requests.size() > 0) {
            View backPanel = findViewById(R.id.tag_list_progress_backpanel);
            if (backPanel != null) {
                backPanel.setVisibility(View.VISIBLE);
            }
        }
        // The button state is recomputed on each resume from the adapter's current selection.
        updateCompleteButton();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // GA
        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_TAGEDIT);
        
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // GA
        App.getGoogleAnalytics().reportActivityStop(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish(), so every way of closing the screen uses this slide
        // transition.
        overridePendingTransition(R.anim.translate_above_in, R.anim.translate_below_out);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only TAG_LIST is started by this activity; its cursor comes from
        // AlvaLioLogin.createCursorLoader.
        if (id == LoaderId.TAG_LIST.id) {
            return AlvaLioLogin.createCursorLoader(this);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // 実行中のタグ更新リクエストがある場合は待つ
        boolean tagEntryLoading = false;
        
        if (requests != null && requests.size() != 0) {
            int requestLength = requests.size();
            
            for (int i = 0; i < requestLength; i++) {
                Request r = (Request) requests.get(i);
                
                // A pending request of type 4100 means tag entries are still being written, so the
                // cursor is not used yet.
                if (r.getRequestType() == 4100) {
                    tagEntryLoading = true;
                    break;
                }
            }
        }
        
        if (tagEntryLoading) {
            // 読み込み完了を待つ
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFinished(loader, cursor);
                }
            }, 300L);
            
            return;
        }
        
        if (adapter != null) {
            // After the cursor is swapped, the last chosen sort key is applied again, because the
            // new cursor data arrives unsorted.
            adapter.changeCursor(cursor);

            // ソート順をセットします.
            applySortOrder(sortOrder);
        }

        // リストが空の場合、文言を出力します.
        String filterText = searchEditText.getText().toString();
        
        // The empty text appears only after onListSuccess, with an empty cursor and an empty
        // search box; a search that matches nothing keeps the footer visible instead.
        if (tagsLoaded && cursor.getCount() == 0 && (TextUtils.isEmpty(filterText) || filterText.length() == 0)) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    public final void showEmptyState(boolean visible) {
        if (visible) {
            footerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Applies its key on every check change, checked or unchecked, so tapping the active button
     * again still sorts by that key.
     */
    public class SortCheckListener implements CompoundButton.OnCheckedChangeListener {

        public final SortKey sortOrder;

        public SortCheckListener(SortKey sortOrder) {
            super();
            this.sortOrder = sortOrder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            applySortOrder(sortOrder);
        }
    }


    /**
     * For each bookmark, counts how many of its original server tag ids are still in the set from
     * adapter.collectTagIds. A bookmark is unchanged only when all of them remain and the set has
     * no extra ids. With original [1, 2]: selection {1, 2} is unchanged, {1, 2, 3} is changed
     * (size 3), and {1} is changed (count 1). The button is disabled only when every bookmark is
     * unchanged, and it stays enabled when there are no bookmarks. The keyboard is hidden on every
     * call.
     */
    public final void updateCompleteButton() {
        boolean enabled = true;

        BookmarkTags[] serverBookmarks = adapter.bookmarks;

        if (serverBookmarks != null && serverBookmarks.length > 0) {
            int unchangedCount = 0;

            for (BookmarkTags bookmark : serverBookmarks) {
                Set<Long> tagset = adapter.collectTagIds(bookmark, null);
                int serverTagCount = 0;

                if (bookmark != null && bookmark.serverTagIds != null && bookmark.serverTagIds.length > 0) {
                    for (Long tagId : bookmark.serverTagIds) {
                        if (tagset.contains(tagId)) {
                            serverTagCount++;
                        }
                    }
                }

                // サーバー上のタグがすべて選択されたままで、選択されたタグ数も変わっていなければ未変更とみなす

                int serverTagCount2 = 0;
                
                if (bookmark != null && bookmark.serverTagIds != null) {
                    serverTagCount2 = bookmark.serverTagIds.length;
                }
                
                if (serverTagCount2 == serverTagCount && serverTagCount2 == tagset.size()) {
                    unchangedCount++;
                }
            }

            // すべてのブックマークが未変更なら「完了」ボタンを押せない状態にする
            enabled = unchangedCount != adapter.bookmarks.length;
        }

        if (enabled) {
            completeButton.setEnabled(true);
        } else {
            completeButton.setEnabled(false);
        }
        
        if (keyboardHelper != null) {
            keyboardHelper.hideKeyboard();
        }
    }

    public final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Since the inner branch needs start == 0, delta there equals before, so delta > 0
            // just means characters were removed.
            int delta = before - start;

            // 先頭から全文字を削除した場合は追加ボタンを隠す
            if (start != 0 || before != 0 || count != 0 || delta != 0) {
                if (start == 0 && before > 0 && count == 0 && delta > 0) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
            }
            
            // The adapter filters its items by this text and rebuilds them on each keystroke.
            adapter.filterText = s;
            adapter.rebuildTagItems();
            adapter.notifyDataSetChanged();

            String inputText = searchEditText.getText().toString();
            // Emoji are stripped before the duplicate check, just as addClickListener strips them
            // before adding, so the enabled state and the add action agree on the name.
            inputText = EmojiStripper.stripEmoji(inputText);

            if (adapter.containsTagName(inputText)) {
                addButton.setEnabled(false);
            } else {
                addButton.setEnabled(true);
            }

            String tag = TAG;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns true only for the Enter key-down, so Enter does not reach the text field; all other
     * keys are left to the default handling.
     */
    public final View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                if (keyboardHelper != null) {
                    keyboardHelper.hideKeyboard();
                }
                return true;
            }
            return false;
        }
    };

    public final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String inputText;
            // When adapter.tagIdOrder already holds the configured maximum count or more, false is
            // passed to validateTagName; otherwise the adapter's isWithinLimit(null) result is
            // passed.
            int currentCount = adapter.tagIdOrder == null ? 0 : adapter.tagIdOrder.size();
            int maxCount = getResources().getInteger(R.integer.tag_edit_setting_maxcount);

            if (currentCount >= maxCount) {
                inputText = inputHelper.validateTagName(searchEditText.getText().toString(), false);
            } else {
                inputText = inputHelper.validateTagName(searchEditText.getText().toString(), adapter.isWithinLimit(null));
            }

            // A null or empty result from validation means nothing is added.
            if (inputText != null && inputText.length() > 0) {
                inputText = EmojiStripper.stripEmoji(inputText);

                if (adapter.containsTagName(inputText)) {
                    inputHelper.showToast(getString(R.string.tags_api_dupulication_error));
                } else {
                    // The add runs as a request; its success lands in onAddSuccess, which puts the
                    // new tag into the adapter.
                    inputHelper.addTag(inputText);
                }
            }
        }
    };
    
    public final View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long[] bookmarkIds = adapter.getServerBookmarkIds();
            Long[] serverTagIdsSelection;
            // The selected server ids come from the sourceId of each item in adapter.selectedTags;
            // a null map passes null on to the data key.
            if (adapter.selectedTags == null) {
                serverTagIdsSelection = null;
            } else {
                ArrayList<Long> selectedIds = new ArrayList<>();
                for (TagTextItem item : adapter.selectedTags.values()) {
                    selectedIds.add(Long.valueOf(item.sourceId));
                }
                serverTagIdsSelection = selectedIds.toArray(new Long[selectedIds.size()]);
            }
            Long[] tagsExclude = adapter.getExcludedTagIds();
            
            List<BookmarkTagPairEntry> newTags = adapter.buildBookmarkTags();
            
            int maxCount = getResources().getInteger(R.integer.tag_edit_setting_maxcount);
            // The limit check comes before the upload check, so an over-limit selection always
            // shows the formatted maximum count and sends nothing.
            if (!adapter.isWithinLimit(null)) {
                Toast.makeText(TagListActivity.this, String.format(getResources().getString(R.string.tag_edit_setting_maxcount), Integer.valueOf(maxCount)), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // アップロード実行中は処理しない
            if (progressDialog != null && progressDialog.isAdded()) {
                return;
            }
            
            if (saveToServer) {
                showProgress(true);
                ArrayList<BookmarkTag> bookmarkTags = new ArrayList<>();
                if (newTags != null) {
                    for (BookmarkTagPairEntry entry : newTags) {
                        bookmarkTags.add(new BookmarkTag(entry));
                    }
                }
                // The request is recorded in the host's request list, which onResume and
                // onLoadFinished inspect; on success onSuccess reads the selection from the
                // adapter again and calls saveTags.
                Request request = new Request(4101);
                request.put("TAG_TagRequestKey", new BookmarkTagDataKey(bookmarkIds, serverTagIdsSelection, tagsExclude, bookmarkTags));
                saveRequester.host.getRequestManager().execute(request, saveRequester);
                saveRequester.host.getRequests().add(request);
            } else {
                // Without a server bookmark nothing is sent, and the selection is returned to the
                // caller at once.
                saveTags(bookmarkIds, newTags, tagsExclude);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        
        this.destroyed = true;
    }
    
    /**
     * 選択結果をJSONにまとめてActivityの結果にセットし、画面を閉じます.
     * @param bookmarkids 対象のブックマークID
     * @param serverTags 追加するタグ
     * @param exclude 削除するタグID
     */
    public final void saveTags(Long[] bookmarkids, List<BookmarkTagPairEntry> serverTags, Long[] exclude) {
        // Builds the result JSON. For example, bookmarks [5], one new tag 9 named "foo" and
        // exclude [2] give keys bookmarkIds [5], addTags with one object {addTagId "",
        // addTagServerTagId 9, addTagText "foo"}, and removeTagIds [2]. Empty arrays leave their
        // key out. When serverTags is null, the whole block is skipped and the result is an empty
        // object.
        JSONArray addTagsJsonArray = new JSONArray();
        JSONObject data = new JSONObject();
        
        if (serverTags != null) {
            for (BookmarkTagPairEntry entry : serverTags) {
                try {
                    JSONObject jsonObject = new JSONObject()
                        .put("addTagId", "")
                        .put("addTagServerTagId", entry.getTagId())
                        .put("addTagText", entry.tagText);
                    
                    addTagsJsonArray.put(jsonObject);
                } catch (JSONException e) {
                }
            }
            
            try { 
                if (bookmarkids != null && bookmarkids.length > 0) {
                    data.put("bookmarkIds", new JSONArray(Arrays.asList(bookmarkids)));
                }
            
                if (addTagsJsonArray.length() > 0) {
                    data.put("addTags", addTagsJsonArray);
                }
                
                if (exclude != null && exclude.length > 0) {
                    data.put("removeTagIds", new JSONArray(Arrays.asList(exclude)));
                }
            } catch (JSONException e) {
                // A failure here shows a toast and leaves the screen open with no result set.
                showAddFailure();
                return;
            }
            
            data.toString();

        }
            
        Intent intent = new Intent();
        intent.putExtra("EXTRA_Result", data.toString());
            
        // RESULT_OK is set even when the JSON is an empty object, so callers must check the keys
        // themselves.
        setResult(RESULT_OK, intent);
        finish();
    }
    
    public class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Set<Long> addedTagIds = adapter.addedTagIds;
            // The screen closes without asking only when the complete button is disabled
            // (selection unchanged) and no tag was added during this session.
            boolean exitWithoutAsking = !completeButton.isEnabled() && !(addedTagIds != null && addedTagIds.size() > 0);

            // 入力内容に変更がなければ、キャンセルした動きをします.
            if (exitWithoutAsking) {
                finish();
                return;
            }
            
            Bundle args = new Bundle();
            args.putCharSequence("title", getText(R.string.tag_list_cancel_confirm_title));
            args.putCharSequence("message", getText(R.string.tag_list_cancel_confirm_description));
            args.putCharSequence("positiveButton", getText(R.string.tag_list_cancel_confirm_ok));
            args.putCharSequence("negativeButton", getText(R.string.tag_list_cancel_confirm_cancel));
            ChoiceDialogFragment dialog = new ChoiceDialogFragment();
            dialog.setArguments(args);
            // "cancelable" is never put in args, so the dialog is always cancelable.
            dialog.setCancelable(args.getBoolean("cancelable", true));
            dialog.show(getSupportFragmentManager(), CANCEL_TAG);
        }
    }

    @Override
    public void onDialogClick(ChoiceDialogFragment dialog, int which) {
        boolean finish = false;

        // Only the positive button of the cancel dialog does anything; the negative button and
        // other dialogs leave the screen open.
        if (CANCEL_TAG.equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // 追加済みのタグがあれば削除をリクエストし、なければそのまま終了します
                if ((adapter.addedTagIds != null && adapter.addedTagIds.size() > 0)) {
                    Set<Long> addedTagIds = adapter.addedTagIds;
                    Request request = new Request(4115);
                    request.put("TAG_TagRequestKeys", BookmarkUtils.longArrayToString(addedTagIds.toArray(new Long[0])));
                    deleteRequester.showProgress();
                    deleteRequester.host.getRequestManager().execute(request, deleteRequester);
                    deleteRequester.host.getRequests().add(request);
                } else {
                    finish = true;
                }
            }

            if (finish) {
                finish();
            }
        }

    }
    
    @Override
    public void onDialogCancel(ChoiceDialogFragment dialog) {
    }

    /**
     * Clears the selected state of all three buttons, adds the key to sortState, and re-sorts the
     * adapter's items with its comparator when there are any. It then marks the matching button
     * and records the key for onLoadFinished.
     */
    public final void applySortOrder(SortKey accessedIndex) {
        this.dateOrderButton.setSelected(false);
        this.frequencyOrderButton.setSelected(false);
        this.dictionaryOrderButton.setSelected(false);

        sortState.addSortKey(accessedIndex, true);

        adapter.sortOrder = sortState;
        if (adapter.tagItems.size() > 0) {
            Collections.sort(adapter.tagItems, adapter.tagComparator);
            adapter.notifyDataSetChanged();
        }

        switch (accessedIndex) {
        case Date:
            dateOrderButton.setSelected(true);
            sortOrder = SortKey.Date;
            break;

        case Frequency:
            frequencyOrderButton.setSelected(true);
            sortOrder = SortKey.Frequency;
            break;

        case Dictionary:
            dictionaryOrderButton.setSelected(true);
            sortOrder = SortKey.Dictionary;
            break;

        default:
            break;
        }
    }

    /**
     * Keeps the complete button in step with every selection change made in the adapter.
     */
    public final TagChangeListener adapterListener = new TagChangeListener() {
        @Override
        public void onTagChanged() {
            updateCompleteButton();
        }
    };

    @Override
    public Context getContext() {
        // Lets the request handlers, which were given this activity, reach it as a Context.
        return this;
    }

    @Override
    public void onListSuccess(Request request, Bundle resultData) {
        // The notice is shown only when the result carries the over-maximum flag and the activity
        // is not destroyed.
        if (resultData != null 
                && resultData.getBoolean(RequestKeys.EXTRA_NOTICE_OVER_MAX_LENGTH)
                && !destroyed) {
            // タグ登録数が最大値に到達している旨を通知
            String msg = TagListActivity.this.getResources().getString(R.string.tag_edit_setting_limit);
            Bundle args = new Bundle();
            args.putCharSequence("message", String.format(msg, FetchAllTagsOperation.getMaxTagCount()));
            args.putCharSequence("positiveButton", TagListActivity.this.getText(android.R.string.ok));
            ChoiceDialogFragment dialog = new ChoiceDialogFragment();
            dialog.setArguments(args);
            dialog.setCancelable(args.getBoolean("cancelable", true));
            FragmentManager fragmentManager = TagListActivity.this.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, TagListActivity.MESSAGE_TAG);
            // commitAllowingStateLoss lets the notice be added even after the state has been
            // saved, at the risk of losing it on recreation.
            ft.commitAllowingStateLoss();
        }
        
        // Marks the tags as loaded before restarting the loader, so the next onLoadFinished may
        // show the empty text.
        tagsLoaded = true;
        getSupportLoaderManager().restartLoader(LoaderId.TAG_LIST.id, null, this);
    }

    @Override
    public void onListError(Request request, int resultCode) {
        showErrorToast();
    }

    @Override
    public void onError(Request request, int resultCode) {
        showProgress(false);
        showAddFailure();
    }

    @Override
    public void onFinish(Request request, Bundle resultData) {
        showProgress(false);
    }

    /**
     * Success of the 4101 save request: the result is rebuilt from the adapter's current state
     * rather than from the response, and then returned through saveTags.
     */
    @Override
    public void onSuccess(Request request, Bundle resultData) {
        showProgress(false);
        saveTags(adapter.getServerBookmarkIds(), adapter.buildBookmarkTags(), adapter.getExcludedTagIds());
    }

    @Override
    public void onRequestCancel(Request request) {
        showProgress(false);
        showAddFailure();
    }

    @Override
    public void onAddSuccess(Request request, Bundle resultData) {
        // The response's originalData is read along the path result, then success; a missing
        // result object leaves the adapter unchanged.
        BookmarkTagApi.Response result = (BookmarkTagApi.Response) resultData.getSerializable(RequestKeys.EXTRA_RESULT_DATA);
        JSONObject jsonObj = result == null ? null : result.originalData;

        if (jsonObj != null) {
            try {
                JSONObject properties = jsonObj.getJSONObject("result");
                JSONArray added = properties.getJSONArray("success");

                // 追加されたタグ群をアダプタに追加します.
                for (int i = 0; i < added.length(); i++) {
                    JSONObject addResult = added.getJSONObject(i);

                    Date now = new Date();
                    // The local id is the adapter's tag count plus one, so with 12 tags in allTags
                    // the first new entry gets id 13. The bookmark count is used for two
                    // constructor arguments. A JSONException stops the loop, and any remaining
                    // elements are dropped silently.
                    TagEntry entry = new TagEntry(Long.valueOf(adapter.allTags.size() + 1L), 
                            addResult.getLong(TagJsonKey.TAG_ID.jsonKey), 
                            addResult.getString(TagJsonKey.TAG_NAME.jsonKey), 
                            now.getTime(), 
                            addResult.getInt(TagJsonKey.BOOKMARK_COUNT.jsonKey), 
                            addResult.getInt(TagJsonKey.BOOKMARK_COUNT.jsonKey), 
                            now, 
                            addResult.getDouble(TagJsonKey.SORT_ORDER.jsonKey));
                    adapter.addTag(entry);
                }
            } catch (JSONException e) {
                
            }
        }

        String query = searchEditText.getText().toString();

        // Clearing the search box fires searchWatcher, which removes the filter and hides the add
        // button.
        if (BookmarkUtils.isNotEmpty(query)) {
            searchEditText.setText("");
            keyboardHelper.hideKeyboard();
        }

        Toast toast = Toast.makeText(this, "タグを登録しました。", Toast.LENGTH_SHORT);
        toast.show();
        // Newly added tags change the selection state, so the complete button is recomputed.
        updateCompleteButton();
    }

    @Override
    public void onAddError(Request request, int resultCode) {
        showErrorToast();
    }

    /**
     * Also hides the progress dialog, so the list and add failure paths need no separate call.
     */
    public final void showErrorToast() {
        Toast.makeText(this, getResources().getString(R.string.welsalio_error_desc), Toast.LENGTH_SHORT).show();

        showProgress(false);
    }

    @Override
    public void onAddCancel(Request request) {
        showErrorToast();
    }

    /**
     * Showing reuses the single fragment under MESSAGE_TAG. Hiding happens only when the dialog is
     * added and resumed; it is done by calling onDismiss with its dialog, and in any other state
     * the call does nothing.
     */
    public final void showProgress(boolean visible) {
        if (visible) { // 表示
            if (progressDialog == null) {
                String message = getResources().getString(R.string.tag_list_uploading);
                progressDialog = ProgressDialogFragment.newInstance(message);
            }

            progressDialog.show(getSupportFragmentManager(), MESSAGE_TAG);
        } else { // 消去
            if (progressDialog != null && progressDialog.isAdded() && progressDialog.isResumed()) {
                progressDialog.onDismiss(progressDialog.getDialog());
            }
        }
    }

    @Override
    public void onAddFinish(Request request, Bundle resultData) {
        showProgress(false);
    }

    /**
     * Shows only the toast and leaves the progress dialog as it is; callers hide it first when
     * needed.
     */
    public final void showAddFailure() {
        Toast.makeText(this, getString(R.string.tag_addition_failure_general), Toast.LENGTH_SHORT).show();
    }

    /**
     * The added tags were deleted after a confirmed cancel, so the screen closes without setting a
     * result.
     */
    @Override
    public void onRenameSuccess(Request request, Bundle resultData) {
        finish();
    }

    @Override
    public void onRenameError(Request request, int resultCode) {
    }

    @Override
    public void onRenameCancel(Request request) {
    }

    @Override
    public void onRenameFinish(Request request, Bundle resultData) {
    }
}
