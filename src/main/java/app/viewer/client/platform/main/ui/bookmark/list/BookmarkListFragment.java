/*
 * Shows one tab of a bookmark list, filtered by the media type at its tab index. It relies on its
 * parent fragment (cast to app.bookmark.list.dialog.BookmarkListFragment) to build data keys,
 * fetch pages and show progress. Local rows arrive through loader 0. BookmarkCursorMapper turns
 * the cursor into a server-id-to-position map plus min and max ids, and onLoadFinished hands both
 * to the adapter and keeps the ids as paging bounds. Pull-to-refresh, first empty loads and
 * reaching the last item send keys to the parent's fetchBookmarks; trackLoad records them in two
 * key sets, and onKeyLoadFinished or clearLoadingState empty those sets and stop the progress
 * indicators. The search header trims input before storing it on the parent, and the scroll
 * listener shows or hides the host's chrome.
 */
package app.viewer.client.platform.main.ui.bookmark.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ui.dialog.ChoiceDialogFragment;
import app.share.dialog.ShareDialogFragment;
import app.navigation.animation.AnimationSequencer;
import bookmark.db.contract.BookmarkContract;
import app.bookmark.loader.QueryLoader;
import app.bookmark.loader2.BookmarkQuery;
import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.bookmark.adapter.BookmarkListAdapter;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.list.dialog.SearchTextWatcher;
import app.viewer.callback.ItemListener;
import app.bookmark.tag.list.BookmarkTags;
import app.bookmark.util.BookmarkUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.Range;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;

/**
 * 마이북마크 Fragment을 표시하기 위한 클래스입니다.
 */
public class BookmarkListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, LoaderManager.LoaderCallbacks, PullToRefreshBase.OnLastItemVisibleListener, ShareDialogFragment.Listener, ChoiceDialogFragment.Callback {

    public static final String TAG = BookmarkListFragment.class.getSimpleName();

    /**
     * Indexed by tabIndex, in the same order as TAB_VIEW_IDS and the media type string array used
     * for the search hint. Index 0 is ALL, and a tab index of 10 or more fails here.
     */
    public static final ListItemType[] MEDIA_TYPES = new ListItemType[]{
            ListItemType.ALL,// 전체
            ListItemType.WELSALIO_LIST,
            ListItemType.WELSALIO_TOPIC, // 토픽
            ListItemType.WELSALIO_CURATOR, // 사람
            ListItemType.LINK, // 텍스트링크
            ListItemType.PHOTO, // 사진
            ListItemType.VIDEO, // 비디오
            ListItemType.QUOTE, // 인용
            ListItemType.TWEET, // 트위터
            ListItemType.TEXT,
    };

    /**
     * Gives each tab's list container its own view id, picked by tabIndex in onCreateView.
     */
    public static final int[] TAB_VIEW_IDS = new int[]{
            R.id.bookmark_viewpager_item_all_id, // 전체
            R.id.bookmark_viewpager_item_welsalio_id,
            R.id.bookmark_viewpager_item_topic_id, // 토픽
            R.id.bookmark_viewpager_item_curator_id, // 사람
            R.id.bookmark_viewpager_item_link_id, // 텍스트링크
            R.id.bookmark_viewpager_item_photo_id, // 사진
            R.id.bookmark_viewpager_item_video_id, // 비디오
            R.id.bookmark_viewpager_item_quote_id, // 인용
            R.id.bookmark_viewpager_item_tweet_id, // 트위터
            R.id.bookmark_viewpager_item_text_id,
    };

    /**
     * Set from the activity in onAttach and cleared in onDetach; setHostVisibility sends
     * visibility changes to it.
     */
    public ItemListener host;
    public PullToRefreshListView pullToRefreshList;
    public TextView emptyTextView;

    /**
     * Kept across view recreation: onCreateView builds a new adapter only when this is null.
     */
    public BookmarkListAdapter adapter = null;

    public BookmarkDataKey dataKey = null;

    /**
     * Stays -1 until getTabIndex resolves it from the arguments, in onCreate or in an earlier
     * setUserVisibleHint call.
     */
    public int tabIndex = -1;

    /**
     * Highest and lowest server ids in the current cursor, set by onPostExecute and cleared by
     * resetPagingCursor; minId is where the next page range starts.
     */
    public Long maxId = null;
    public Long minId = null;

    /**
     * Set when a refresh is due but must wait until the tab is visible and resumed; refresh clears
     * it.
     */
    public boolean needsRefresh = false;
    /**
     * Set when a loader restart must wait until the tab is visible and resumed; onResume and
     * setUserVisibleHint clear it before restarting.
     */
    public boolean pendingRestart = false;
    /**
     * While true, loadNextPage returns at once; resetState sets it back to false.
     */
    public boolean initialized = false;
    /**
     * Allows the empty-result and short-result handling in onLoadFinished to run only once per
     * reset.
     */
    public boolean firstLoad = true;

    /**
     * Scroll target read from the arguments after a load; the lookup runs only while this is null.
     */
    public Long previousBookmarkId;
    public Integer previousPosition;

    /**
     * Server id to adapter position, capped at 512 entries; onPostExecute replaces it with the
     * mapper's map.
     */
    public LruCache<Long, Integer> positionCache = new LruCache<Long, Integer>(512);
    /**
     * Keys of paging fetches whose range is not empty; while it has entries the parent's
     * fetch-more indicator stays shown.
     */
    public Set<BookmarkDataKey> loadedKeys = new HashSet<BookmarkDataKey>();
    /**
     * Keys of fetches whose range is empty; while it has entries the pull indicator stays shown.
     */
    public Set<BookmarkDataKey> loadingKeys = new HashSet<BookmarkDataKey>();
    /**
     * Last tab index and item count that analytics was sent for. Neither starting value can match
     * a real tab or count, so the first page always sends.
     */
    public int lastTabIndex = -1;
    public int lastCount = -2;
    public EditText searchEditText;
    public ViewGroup listContainer;
    /**
     * When the query loader is cancelled, the pull indicator and the parent's loading state are
     * finished so no spinner is left running.
     */
    public QueryLoader.CancelListener loadListener = new QueryLoader.CancelListener() {
        @Override
        public void onCancel() {
            refreshPullState();
        }
    };

    /**
     * Created lazily in onCreateLoader and reused across loader restarts.
     */
    public BookmarkCursorMapper cursorMapper;

    /**
     * Unless forced, this does nothing when the fragment is not its parent's current tab, or when
     * the adapter has checked items. Hiding the chrome therefore never happens while items are
     * selected.
     */
    public static void setHostVisibility(BookmarkListFragment fragment, boolean visibility, boolean force) {
        if (!force) {
            if (fragment.getParentFragment() != null) {
                final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) fragment.getParentFragment();
                final Fragment curentTabFragment = parentFragment.getCurrentTabFragment();
                if (!fragment.equals(curentTabFragment)) {
                    return;
                }
            }

            final BookmarkListAdapter theAdapter = fragment.adapter;
            if (theAdapter != null && theAdapter.checkedIds != null && theAdapter.checkedIds.size() > 0) {
                return;
            }
        }

        fragment.host.setState(visibility, AnimationSequencer.Source.BookmarkMain, force);
    }

    /**
     * Clears the adapter's checked items on the main thread, posting there when called from
     * elsewhere, because the adapter and its views belong to the UI thread. With notifyParent, the
     * parent's bottom menu is updated with the now-empty selections.
     */
    public void refreshAdapter(final boolean notifyParent) {
        if (adapter == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adapter.clearChecked();
            if (notifyParent) {
                final app.bookmark.list.dialog.BookmarkListFragment fragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
                fragment.updateBottomMenu(adapter.checkedServerIds, adapter.checkedIds);
            }
        } else {
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.clearChecked();
                    if (notifyParent) {
                        final app.bookmark.list.dialog.BookmarkListFragment fragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
                        fragment.updateBottomMenu(adapter.checkedServerIds, adapter.checkedIds);
                    }
                }
            });
        }
    }

    /**
     * Tells the parent that fetching more for this tab has ended; without a parent this does
     * nothing.
     */
    public final void hideFetchProgress() {
        if (getParentFragment() != null) {
            final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
            parentFragment.onFragmentFetchMoreFinished(tabIndex);
        }
    }

    /**
     * Builds one BookmarkTags for each checked id, holding its server id and tag ids, so the array
     * length equals the number of checked ids. Returns null without a parent or adapter. Each
     * checked id is looked up as a server id through getCursorById, and a missing row throws
     * RuntimeException.
     */
    public BookmarkTags[] buildListItems() {
        final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
        if (parentFragment == null || adapter == null) {
            return null;
        }
        final Set<Long> checkedIds = adapter.checkedIds;
        BookmarkTags[] items = new BookmarkTags[checkedIds.size()];
        int i = 0;
        for (Long positionId : checkedIds) {
            Cursor cursor = getCursorById(positionId);
            if (cursor == null) {
                throw new RuntimeException();
            }
            cursor.getLong(0);
            Long serverId = cursor.getLong(1);
            String title = cursor.getString(2);

            // Thumbnail / Preview
            final String faviconUrl = cursor.getString(3);
            final String linkUrl = cursor.getString(4);
            final String redirectLinkUrl = cursor.getString(5);
            final String originalImageUrl = cursor.getString(6);
            final String thumbnailUrl = cursor.getString(7);
            String description = cursor.getString(8);

            long createdDateLong = cursor.getLong(13);
            Date createdDate = new Date(createdDateLong);

            // User
            String userNick = cursor.getString(9);
            String source = cursor.getString(10);
            String userProfileUrl = cursor.getString(11);

            String snippet = cursor.getString(12);

            final long updatedDateLong = cursor.getLong(14);
            Date updatedDate = new Date(updatedDateLong);

            final int typeCode = cursor.getInt(15);
            final String endPageUrl = cursor.getString(16);

            // Twitter
            String twitterFullName = cursor.getString(18);
            String twitterUserProfileUrl = cursor.getString(20);

            String twitterAccount = cursor.getString(17);
            String twitterContentType = cursor.getString(21);

            long twitterPostedInt = cursor.getLong(19);
            Date twitterPosted = new Date(twitterPostedInt);

            String mediaOriginalUrl = cursor.getString(22);
            String videoDuration = cursor.getString(23);

            long lastSyncDateLong = cursor.getLong(24);
            Date lastSyncDate = new Date(lastSyncDateLong);

            // official info
            final String officialInfoJson = cursor.getString(26);
            final String officialInfoSourceUrl = cursor.getString(27);
            final String officialInfoType = cursor.getString(28);

            // location
            final double latitude = cursor.getDouble(29);
            final double longitude = cursor.getDouble(30);
            final String spotName = cursor.getString(31);
            final String address = cursor.getString(32);
            final int locationZoom = cursor.getInt(33);

            final String note = cursor.getString(34);

            final String welsalioTitle = cursor.getString(35);
            final long hasDetailLong = cursor.getLong(36);
            boolean hasDetail;
            // -1 means no detail; otherwise only a value of exactly 1 gives true. For example 0
            // gives false, 1 gives true and 2 gives false.
            if (hasDetailLong == -1L) {
                hasDetail = false;
            } else {
                hasDetail = hasDetailLong < 1L ? false : hasDetailLong == 1L ? true : false;
            }

            BookmarkTags t = new BookmarkTags();
            t.serverBookmarkId = serverId;
            // Tag ids are copied from the parent's tag pairs for this server id; a null list gives
            // an empty array.
            List<BookmarkTagPairEntry> bookmarksForTag = parentFragment.getBookmarksForTag(t.serverBookmarkId);
            Long[] ts = bookmarksForTag != null ? new Long[bookmarksForTag.size()] : new Long[0];
            if (bookmarksForTag != null) {
                int x = 0;
                for (BookmarkTagPairEntry tb : bookmarksForTag) {
                    ts[x] = tb.getTagId();
                    ++x;
                }
            }
            t.serverTagIds = ts;

            items[i++] = t;
        }
        return items;
    }

    /**
     * Fetches the page after the oldest loaded row. The key comes from the parent with this tab's
     * media type and a Range built from minId (0 before any rows are loaded) and 50. With search
     * text, the offset is the list position of the minId row, or 0 if it is not found; for
     * example, minId 1200 at position 49 gives offset 49.
     */
    public final void loadNextPage() {
        if (initialized || getActivity() == null) {
            return;
        }
        final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
        BookmarkDataKey k = parentFragment.buildDataKey();
        k.setRequestMediaType(MEDIA_TYPES[tabIndex]);
        long rangeMinId = minId != null ? minId : 0L;
        Range range = new Range(rangeMinId, 50);
        k.range = range;
        if (!k.isSearchTextEmpty()) {
            Integer offset = getPositionById(rangeMinId);
            k.setOffset(offset != null ? offset : 0);
        }
        int localCount = adapter.getCount();

        // 탭이나 항목 수가 바뀌었을 때만 ANALYTICS 보내기
        if (lastTabIndex != tabIndex || lastCount != adapter.getCount()) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventBookmarkTabPaging(tabIndex, adapter.getCount()));
            lastTabIndex = tabIndex;
            lastCount = adapter.getCount();
        }

        // The key is tracked only when the parent reports that a fetch was started.
        if (parentFragment.fetchBookmarks(k, false)) {
            trackLoad(k);
        }
    }

    /**
     * Tells the parent that a load began for this tab; without a parent this does nothing.
     */
    public final void showLoadProgress() {
        if (getParentFragment() != null) {
            final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
            parentFragment.onFragmentLoadStarted(tabIndex);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        BookmarkDataKey key = createDataKey();
        if (cursorMapper == null) {
            cursorMapper = new BookmarkCursorMapper();
        }
        return BookmarkQuery.createDataLoader(getActivity(), key, cursorMapper, loadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listContainer = (ViewGroup) inflater.inflate(R.layout.bookmark_list_listview, container, false);
        // tabIndex must already be resolved here, which onCreate does before the view is created.
        listContainer.setId(TAB_VIEW_IDS[tabIndex]);
        adapter = adapter == null ? new BookmarkListAdapter(BookmarkListFragment.this, getActivity()) : adapter;
        pullToRefreshList = (PullToRefreshListView) listContainer.findViewById(R.id.bookmark_list_listview);
        // Only pulling from the top refreshes; further pages load through onLastItemVisible.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        emptyTextView = (TextView) listContainer.findViewById(R.id.list_empty_text_view);
        final ListView listView = (ListView) pullToRefreshList.getRefreshableView();
        final View headerView = inflater.inflate(R.layout.area_bookmark_list_search_edittext, container, false);
        if (getActivity() != null) {
            // padding을 줄 수 있는 dump view 추가
            View dumpView = new View(getActivity());
            dumpView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bookmark_list_dummy_footer_height)));
            // The spacer footer is added as non-selectable, so it cannot be clicked as a row.
            listView.addFooterView(dumpView,null,false);

            // CacheColorRule
            listView.setCacheColorHint(Color.WHITE);

            // 검색바 헤더 추가
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.addHeaderView(headerView, null, true);
            headerView.setVisibility(View.VISIBLE);
            searchEditText = ((EditText) headerView.findViewById(R.id.bookmark_main_search_edittext));
            // The header's edit text is given the list-specific id once it has been looked up.
            searchEditText.setId(R.id.bookmark_main_search_edittext_list);

            // Tabs other than 0 add ": " and the type name from the string array at the same index
            // to the hint; for example tabIndex 6 adds ": " plus array[6], and tab 0 adds nothing.
            String umediType = "";
            if (tabIndex > 0) {
                String[] tabTypeArray = getResources().getStringArray(R.array.bookmark_main_media_type_array);
                umediType = new StringBuilder(": ").append(tabTypeArray[tabIndex]).toString();
            }
            searchEditText.setHint(getResources().getString(R.string.bookmark_main_search_hint_text, umediType));

        }
        pullToRefreshList.setAdapter(adapter);
        pullToRefreshList.setOnRefreshListener(BookmarkListFragment.this);
        pullToRefreshList.setOnLastItemVisibleListener(BookmarkListFragment.this);

        // 검색 리스너 설정
        final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();

        // 검색 취소 리스너
        View.OnClickListener searchCancelClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked before the text is cleared: tabs reload only when the parent's last
                // fetch key is not empty, so cancelling an unused search just clears the field and
                // hides the keyboard.
                final boolean needsRefresh = BookmarkUtils.isNotEmpty(parentFragment.lastFetchKey);
                EditText searchEditText = BookmarkListFragment.this.searchEditText;
                searchEditText.setText("");
                parentFragment.searchText = "";
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                if (needsRefresh) {
                    parentFragment.updateSearchText();
                    parentFragment.reloadTabs();
                }
            }
        };

        // 검색 실행 리스너
        TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or to an Enter key-down event from a hardware
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String s = v.getText() != null ? v.getText().toString() : "";
                    // Trims characters at or below 0x20 and U+3000 from both ends, taking a
                    // substring only when something was trimmed. "  abc" becomes "abc"; text made
                    // only of such characters moves start to the end and becomes "".
                    if (!BookmarkUtils.isNullOrEmpty(s)) {
                        int length = s.length();
                        int start = 0;
                        for (; start < length; start++) {
                            char c = s.charAt(start);
                            if (c > 0x20 && c != 0x3000) { // 0x3000은 전각 공백
                                // 공백이 아닌 문자, 일단 정지!
                                break;
                            }
                        }

                        int end = length;
                        for (; start < end; end--) {
                            char c = s.charAt(end - 1);
                            if (c > 0x20 && c != 0x3000) { // 0x3000은 전각 공백
                                // 공백이 아닌 문자, 일단 정지!
                                break;
                            }
                        }
                        if (start > 0 || end < s.length()) {
                            s = s.substring(start, end);
                        }
                    }
                    // Empty or fully blank input shows an error toast and starts no search.
                    if (s.length() == 0) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.bookmark_main_no_search_text_error), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // The search text is stored on the parent before reloadTabs so the reload uses
                    // it; the keyboard is hidden and the parent's search text display is updated
                    // afterwards.
                    parentFragment.searchText = s;
                    parentFragment.reloadTabs();

                    // 키보드 숨기기
                    if (parentFragment.viewTouchListener != null) {
                        parentFragment.viewTouchListener.hideKeyboard();
                    } else {
                        BookmarkUtils.setSoftInputVisible(v, false);
                    }
                    parentFragment.updateSearchText();
                }
                // Returns false on every path, so the event is never marked as consumed.
                return false;
            }
        };

        // cancelButton 관련
        ImageButton cancelButton = (ImageButton) headerView.findViewById(R.id.bookmark_main_search_cancel_button);
        cancelButton.setOnClickListener(searchCancelClickListener);

        TextWatcher textWatcher = new SearchTextWatcher(cancelButton);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(searchEditorActionListener);
        // Finishes any pull or fetch-more indicator that is still showing for this tab when its
        // view is created.
        refreshPullState();
        hideFetchProgress();
        return listContainer;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The loader result is a pair of cursor and position map; a null result only clears the
        // loading state.
        Pair<Cursor, BookmarkIdPositionMap> pair = (Pair<Cursor, BookmarkIdPositionMap>) result;
        if (pair == null) {
            // 결과가 없으면 로딩 상태만 정리
            clearLoadingState();
            return;
        }
        Cursor newCur = pair.first;
        BookmarkIdPositionMap posMap = pair.second;
        app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
        parentFragment.onFragmentLoadFinished(tabIndex);
        if (adapter != null && newCur != null) {
            // The first empty result resets paging and marks a refresh as due. It refreshes at
            // once if the tab is visible; otherwise onResume or setUserVisibleHint runs it later.
            // firstLoad then stops this from repeating.
            if (newCur.getCount() <= 0) {
                if (firstLoad) {
                    resetPagingCursor();
                    needsRefresh = true;
                    if (getUserVisibleHint()) {
                        refresh(false);
                    }
                    firstLoad = false;
                }
            } else {
                // A first result with fewer than 3 rows requests the next page straight away.
                if (newCur.getCount() < 3 && firstLoad) {
                    loadNextPage();
                    firstLoad = false;
                }

            }
            // Moves the cursor and paging bounds into the adapter and fields.
            cursorMapper.onPostExecute(posMap, newCur);
            // Reads the saved id and position from the arguments and scrolls to them only while
            // previousBookmarkId is still null.
            if (previousBookmarkId == null) {
                Bundle bundle = getArguments();
                previousBookmarkId = bundle.getLong(EXTRA_PreviousBookmarkId);
                previousPosition = bundle.getInt(EXTRA_PreviousPosition);

                scrollToItemById(previousBookmarkId, previousPosition);
            }
        } else {
            clearLoadingState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
        // Brings the search field in line with the parent's current search text; the scroll
        // listener set here is removed in onPause.
        searchEditText.setText(parentFragment.searchText);
        pullToRefreshList.setOnScrollListener(this.new BookmarkScrollListener());
        // Runs deferred work only for the visible, resumed tab. The loader restart is posted to
        // the decor view's handler rather than run inline.
        if (getUserVisibleHint() && isResumed()) {
            if (needsRefresh) {
                refresh(false);
            }
            if (pendingRestart) {
                pendingRestart = false;
                getActivity().getWindow().getDecorView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        restartLoader();
                    }
                });
            }
        }
    }

    /**
     * Sends the adapter's current checked ids to the parent's bottom menu; does nothing without an
     * adapter.
     */
    public void notifyParentRefresh() {
        if (adapter == null) {
            return;
        }
        final app.bookmark.list.dialog.BookmarkListFragment fragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
        fragment.updateBottomMenu(adapter.checkedServerIds, adapter.checkedIds);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        if (tabIndex < 0) {
            tabIndex = getTabIndex();
        }
        if (isVisible) {
            app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
            if (searchEditText != null && !parentFragment.searchText.equals(searchEditText.getText().toString())) {
                searchEditText.setText(parentFragment.searchText);
            }
            if (isResumed()) {
                if (needsRefresh) {
                    refresh(false);
                }
                if (pendingRestart) {
                    pendingRestart = false;
                    restartLoader();
                }
            }
        }
        super.setUserVisibleHint(isVisible);
    }

    /**
     * Empty-range keys go into loadingKeys and start the parent's load indicator; all others go
     * into loadedKeys and start the fetch-more indicator. Nothing is recorded if the set is null.
     */
    public void trackLoad(BookmarkDataKey key) {
        if (key.isRangeEmpty()) {
            if (loadingKeys != null) {
                loadingKeys.add(key);
                showLoadProgress();
            }
        } else {
            if (loadedKeys != null) {
                loadedKeys.add(key);
                if (getActivity() != null) {
                    final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
                    parentFragment.onFragmentFetchMoreStarted(tabIndex);
                }
            }
        }
    }

    /**
     * Fetches the first page again with Range(0L, 50) and no offset, after clearing the selection.
     * Pull-to-refresh passes true, which is forwarded to fetchBookmarks; false also ends
     * firstLoad.
     */
    public void refresh(boolean newestFirst) {
        final FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }
        if (!newestFirst) {
            firstLoad = false;
        }
        needsRefresh = false;
        refreshAdapter(true);
        app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
        BookmarkDataKey k = parentFragment.buildDataKey();
        k.setRequestMediaType(MEDIA_TYPES[tabIndex]);
        k.range = new Range(0L, 50);
        // The cast selects the Integer overload of setOffset so null can be passed.
        k.setOffset((Integer) null);
        if (parentFragment.fetchBookmarks(k, newestFirst)) {
            trackLoad(k);
        }
    }

    static final String EXTRA_PreviousPosition = "EXTRA_PreviousPosition";
    static final String EXTRA_PagerItemIndex = "EXTRA_PagerItemIndex";
    public static final String EXTRA_PreviousBookmarkId = "EXTRA_PreviousBookmarkId";
    /**
     * Builds the arguments that getTabIndex and onLoadFinished read: the pager index, the saved
     * bookmark id and the saved position.
     */
    public static Bundle createArguments(int index, long itemId, int position) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_PagerItemIndex, index);
        args.putLong(EXTRA_PreviousBookmarkId, itemId);
        args.putInt(EXTRA_PreviousPosition, position);
        return args;
    }

    /**
     * Returns the adapter item at the row holding this server id, or null when no row has it.
     */
    public final Cursor getCursorById(long serverId) {
        Integer pos = getPositionById(serverId);
        return pos != null ? (Cursor) adapter.getItem(pos) : null;
    }

    /**
     * Does nothing when position is past the end of the list. If the row at position still has
     * itemId, that row is selected; otherwise the id's current row is used, falling back to
     * position. For example, an item saved at 10 that is now at 12 selects 12.
     */
    public void scrollToItemById(long itemId, int position) {
        if (position < adapter.getCount()) {
            final ListView listView = (ListView) pullToRefreshList.getRefreshableView();
            if (adapter.getItemId(position) == itemId) {
                final int target = position;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(target);
                    }
                });
            } else {
                Integer p = getPositionById(itemId);
                final int target = p != null ? p : position;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(target);
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull from the top refreshes with newestFirst set to true.
        refresh(true);
    }

    @Override
    public void onDialogCancel(ChoiceDialogFragment dialog) {

    }

    @Override
    public void onDialogClick(ChoiceDialogFragment dialog, int which) {

    }

    @Override
    public void onDialogHidden(ShareDialogFragment dialog) {

    }

    @Override
    public void onDialogShown(ShareDialogFragment dialog) {
    }

    /**
     * First tries the cached position and checks that the row there still has serverId in column
     * 1, dropping a stale entry. It then scans the adapter's cursor from the first row and caches
     * the first match. Returns null when there is no cursor or no match; the scan moves the shared
     * cursor.
     */
    public final Integer getPositionById(long serverId) {
        Integer position = positionCache.get(serverId);
        if (position != null) {
            Cursor cur = (Cursor) adapter.getItem(position);
            if (cur.getLong(1) == serverId) {
                return position;
            } else {
                positionCache.remove(serverId);
                position = null;
            }
        }
        Cursor cur = adapter.getCursor();
        if (cur == null) {
            return null;
        }
        if (cur.moveToFirst()) {
            do {
                long sid = cur.getLong(1);
                if (sid == serverId) {
                    position = cur.getPosition();
                    positionCache.put(serverId, position);
                    break;
                }

            } while (cur.moveToNext());
        }
        return position;
    }

    @Override
    public void onLastItemVisible() {
        // The empty view is GONE only when the last loaded cursor had rows, so an empty tab never
        // pages.
        if (emptyTextView.getVisibility() == View.GONE) {
            loadNextPage();
        }
    }

    /**
     * Removes the key from both sets. The pull indicator ends once loadingKeys is empty and the
     * fetch-more indicator once loadedKeys is empty. A null key, as sent by onPostExecute, removes
     * nothing but still checks both sets.
     */
    public void onKeyLoadFinished(BookmarkDataKey key) {
        if (loadingKeys == null) {
            if (loadingKeys == null) {
                refreshPullState();
            }
            if (loadedKeys == null) {
                hideFetchProgress();
            }
            return;
        }

        if (key != null) {
            loadingKeys.remove(key);
            loadedKeys.remove(key);
        }

        if (loadingKeys.isEmpty()) {
            refreshPullState();
        }
        if (loadedKeys.isEmpty()) {
            hideFetchProgress();
        }
    }

    /**
     * Tells the parent this tab's load finished, while the fragment has an activity, and ends the
     * pull indicator once the list exists.
     */
    public final void refreshPullState() {
        if (getActivity() != null) {
            final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
            parentFragment.onFragmentLoadFinished(tabIndex);
        }
        if (pullToRefreshList != null) {
            pullToRefreshList.onRefreshComplete();
        }
    }

    /**
     * With a parent, the key is the parent's key with this tab's media type, and it is also kept
     * in dataKey. Without one, a key is built from the media type, 1L and nulls.
     */
    public BookmarkDataKey createDataKey() {
        if (getParentFragment() != null) {
            final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) getParentFragment();
            dataKey = parentFragment.buildDataKey();
            dataKey.setRequestMediaType(MEDIA_TYPES[tabIndex]);
            return dataKey;
        } else {
            return new BookmarkDataKey(MEDIA_TYPES[tabIndex], null,null, 1L, null);
        }
    }

    /**
     * Returns the cached index once it is 0 or more; otherwise it reads the arguments, with a
     * missing or negative value becoming 0.
     */
    public int getTabIndex() {
        if (tabIndex >= 0) {
            return tabIndex;
        }

        Bundle args = getArguments();
        int result = args.getInt(EXTRA_PagerItemIndex, -1);
        if (result < 0) {
            result = 0;
        }

        return result;
    }

    public void resetState() {
        // Only tab 0 is marked as needing a refresh after a reset; other tabs wait for a load or
        // an explicit refresh.
        if (tabIndex == 0) {
            needsRefresh = true;
        } else {
            needsRefresh = false;
        }
        pendingRestart = false;
        resetPagingCursor();
        // The saved scroll target is set to 0L and 0, not null.
        previousBookmarkId = 0L;
        previousPosition = 0;
        initialized = false;
        firstLoad = true;
    }

    public final void resetPagingCursor() {
        this.minId = null;
        this.maxId = null;
    }

    /**
     * Drops any deferred restart flag and restarts the loader at once.
     */
    public void reloadIfPending() {
        pendingRestart = false;
        restartLoader();
    }

    public final void restartLoader() {
        // Paging bounds are cleared first so the new cursor's min and max ids replace them.
        resetPagingCursor();
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            Handler h = getActivity().getWindow().getDecorView().getHandler();
            if (h == null || !isAdded()) {
                getLoaderManager().initLoader(0, null, this);
            } else {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getLoaderManager().initLoader(0, null, BookmarkListFragment.this);
                        } catch (IllegalStateException e) {
                            // 상태 오류는 무시한다
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            host = (ItemListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implement " + ItemListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab index and both key sets are set up before resetState, which reads tabIndex.
        tabIndex = getTabIndex();
        loadedKeys = new HashSet<BookmarkDataKey>();
        loadingKeys = new HashSet<BookmarkDataKey>();
        resetState();
    }

    @Override
    public void onDestroyView() {
        resetState();
        if (listContainer != null) {
            listContainer.removeAllViews();
        }
        listContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        try {
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                adapter.changeCursor(null);
            }
        } catch (Throwable t) {
            // 정리 중 오류는 무시한다
        }
        super.onDetach();
        host = null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pullToRefreshList.setOnScrollListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearLoadingState();
    }

    /**
     * Forgets every pending key and ends both the pull and fetch-more indicators.
     */
    public final void clearLoadingState() {
        loadedKeys.clear();
        loadingKeys.clear();
        refreshPullState();
        hideFetchProgress();
    }

    /**
     * Bridges the query loader and the adapter. convert builds a BookmarkIdPositionMap from the
     * cursor, and onPostExecute applies the cursor and that map to the fragment.
     */
    public class BookmarkCursorMapper implements QueryLoader.CursorConverter {

        public BookmarkCursorMapper() {
        }

        @Override
        public Object convert(Cursor cursor) {
            BookmarkIdPositionMap result = new BookmarkIdPositionMap();
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return result;
            }
            int position = 0;
            long miniumumPositionId = Long.MAX_VALUE;
            long maximumPositionId = Long.MIN_VALUE;
            do {
                long serverId = BookmarkQuery.getServerId(cursor);
                // Capped at 512, the same size as the LruCache, so later rows are found by
                // getPositionById's scan.
                if (position < 512) {
                    result.idPositions.put(serverId, position);
                }
                if (serverId > maximumPositionId) {
                    maximumPositionId = serverId;
                }
                if (serverId < miniumumPositionId) {
                    miniumumPositionId = serverId;
                }
                ++position;
            } while (cursor.moveToNext());
            // The starting values are outside any real id, so the bounds are set only when a row
            // was read.
            if (maximumPositionId > Long.MIN_VALUE) {
                result.maxPositionId = maximumPositionId;
            }
            if (miniumumPositionId < Long.MAX_VALUE) {
                result.minPositionId = miniumumPositionId;
            }
            return result;
        }

        // 로드된 커서를 어댑터에 반영하고 페이징 정보를 갱신한다
        void onPostExecute(BookmarkIdPositionMap posMap, Cursor cursor) {
            if (adapter != null && !cursor.isClosed()) {
                if (emptyTextView != null) {
                    if (cursor.getCount() <= 0) {
                        if (getParentFragment() != null) {
                            if (!((app.bookmark.list.dialog.BookmarkListFragment) getParentFragment()).loadingTabs.containsKey(219)) {
                                emptyTextView.setVisibility(View.VISIBLE);
                            } else {
                                emptyTextView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                }
                if (getActivity() != null) {
                    cursor.setNotificationUri(getActivity().getContentResolver(),
                            BookmarkContract.BookmarkTable.buildFilterUri(MEDIA_TYPES[getTabIndex()].label));
                }
                if (posMap == null) {
                    adapter.changeCursor(cursor);
                } else {
                    maxId = posMap.maxPositionId;
                    minId = posMap.minPositionId;
                    positionCache = posMap.idPositions;
                    adapter.changeCursor(cursor);
                    onKeyLoadFinished((BookmarkDataKey) null);
                }
            }
        }
    }

    /**
     * Result of BookmarkCursorMapper.convert: up to 512 id positions and the max and min server
     * ids, each null when no rows were read.
     */
    public static class BookmarkIdPositionMap {
        public LruCache<Long, Integer> idPositions = new LruCache<Long, Integer>(512);
        public Long maxPositionId = null;
        public Long minPositionId = null;

        @Override
        public String toString() {
            return new StringBuilder("BookmarkIdPositionMap ").
                    append(idPositions.size()).append(": ").
                    append(maxPositionId).append(" > ").
                    append(minPositionId).toString();
        }
    }

    /**
     * Works out the scroll direction from changes in the first visible item or in its top offset
     * and counts steps in a row in one direction. Four steps upward show the host's chrome and
     * four downward hide it, calling setHostVisibility on each step from then on; a change of
     * direction restarts the count at 0.
     */
    public class BookmarkScrollListener implements AbsListView.OnScrollListener {
        public int firstVisibleItem;
        public int scrollDelta;
        public int topOffset;

        public BookmarkScrollListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int direction = 0;
            if (view.getChildCount() == 0) {
                return;
            }
            if (firstVisibleItem > this.firstVisibleItem) {
                direction = 1;
            } else if (firstVisibleItem < this.firstVisibleItem) {
                direction = -1;
            } else {
                // Same first item: previous top minus current top is positive when the content
                // moved up, which counts as a downward step.
                int delta = this.topOffset - view.getChildAt(0).getTop();
                if (delta > 0) {
                    direction = 1;
                } else if (delta < 0) {
                    direction = -1;
                } else {
                    direction = 0;
                }
            }

            boolean changeVisibility = false;
            boolean newState = false;
            if (direction == -1) {
                // A change of direction resets the count; for example a count of 2 followed by an
                // upward step becomes 0 and then -1.
                if (this.scrollDelta > 0) {
                    this.scrollDelta = 0;
                }
                --this.scrollDelta;
                if (this.scrollDelta <= -4) {
                    changeVisibility = true;
                    newState = true;
                }
            } else if (direction == 1) {
                if (this.scrollDelta < 0) {
                    this.scrollDelta = 0;
                }
                ++this.scrollDelta;
                if (this.scrollDelta >= 4) {
                    changeVisibility = true;
                    newState = false;
                }
            }

            if (changeVisibility) {
                BookmarkListFragment.setHostVisibility(BookmarkListFragment.this, newState, false);
            }

            // Saves the first item and its top offset for the next call to compare against.
            this.firstVisibleItem = firstVisibleItem;
            this.topOffset = view.getChildAt(0).getTop();
        }
    }
}
