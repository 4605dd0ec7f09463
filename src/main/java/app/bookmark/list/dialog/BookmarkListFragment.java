/*
 * Runs a bookmark screen made of a view pager of tab fragments, one per media type, with a tag
 * filter, a shared search text and a bottom menu for selected bookmarks. Bookmark data moves
 * through DataDroid requests (fetch, sync, delete and per-type counts) that executeRequest sends
 * and records in pendingRequests; the onRequest callbacks handle only requests still recorded
 * there, remove them, and reload the tab fragments they find by pager tag. A loader supplies a
 * cursor of bookmark–tag pair rows plus a CacheHolder mapping each bookmark server id to row
 * positions, and getBookmarksForTag reads both. onCreate sets up the request manager and pending
 * list, onCreateView builds the views and applies the tag filter, and onResume sends a fetch that
 * may sync and restarts the loader; most methods expect that order.
 */
package app.bookmark.list.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpActivity;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.main.TouchPropagatingViewPager;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.edit.TagEditActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;
import jp.quatenex.welsalio.android.viewer.ui.widget.animator.SlidingLinearLayout;
import jp.quatenex.welsalio.android.viewer.ui.widget.scrollingtab.SelectionIndicator;
import jp.quatenex.welsalio.android.viewer.ui.widget.scrollingtab.TabBarGallery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.viewer.callback.ItemListener;
import app.viewer.callback.ViewHost;
import app.bookmark.list.tab.TabIndicatorAdapter;
import app.bookmark.list.touch.HideKeyboardTouchListener;
import app.bookmark.imagepreview.BookmarkImageDetailFragment;
import app.bookmark.imagepreview.SetModeRunnable;
import app.bookmark.adapter.BookmarkListAdapter;
import e.c.b.a.b.c.b.d.type.ListItemType;
import bookmark.db.contract.BookmarkContract;
import app.alvalio.login.AlvaLioLogin;
import app.api.bookmarktag.BookmarkTagApi;
import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.bookmark.db.entry.TagEntry;
import app.bookmark.loader.QueryLoader;
import app.bookmark.loader2.BookmarkQuery;
import app.bookmark.loader2.CacheHolder;
import manager.DataRequestManager;
import request.RequestKeys;
import feed.FeedUpdateScheduler;
import app.navigation.arg.NavigationArg;
import ui.dialog.ChoiceDialogFragment;
import app.fragment.workaround.WorkaroundFragment;
import app.navigation.animation.AnimationSequencer.Source;
import app.navigation.animation.AnimationSequencer.TabAction;
import app.navigation.animation.AnimationSequencer.TabState;
import app.bookmark.util.BookmarkUtils;
import common.graphics.animation.AnimatorFactory;
import common.graphics.animation.TabAnimator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * ブックマークタブ
 * 
 * ブックマークタブにブックマーク画像群、タグ選択、メニューがある。
 * タブのDataKeyがmediaTypeを持っている。
 * ブックマークタブにタブがあって、そのタブがタブの変更を聞いている。
 * タブ配下にタブのページがある。
 *
 */
public class BookmarkListFragment extends WorkaroundFragment implements ViewHost, LoaderManager.LoaderCallbacks,
        RequestManager.RequestListener, ChoiceDialogFragment.Callback {
    public static final String TAG3 = BookmarkListFragment.class.getSimpleName();
    
	/**
	 * Tag id 1 with the fixed name すべて is the starting filter and the id buildDataKey falls back
	 * to when tagId is null; fetchBookmarks never looks up its name in the database.
	 */
	private static final int INITIAL_TAG_ID = 1;
	private static final String INITIAL_TAG_NAME = "すべて";
	/**
	 * Id under which the bookmark–tag pair loader is started; it is also used as a key in
	 * loadingTabs to mark the initial load before any tab has reported.
	 */
	private static final int BOOKMARK_LOADER_ID = 219;
	/**
	 * Codes passed to the Request constructor; onRequestFinished, completeRequest and the three
	 * error callbacks choose their branch by comparing against them.
	 */
	private static final int BOOKMARK_FETCH = 4098;
	private static final int BOOKMARK_DELETE_BY_IDS = 4105;
	private static final int BOOKMARK_SYNC = 4113;
	private static final int TAG_TYPE_WITH_COUNTS = 4114;
    /**
     * Server id of the first visible bookmark of the current tab; onSaveInstanceState sets it and
     * onCreateView passes it to the pager adapter.
     */
    public Long bookmarkId = 0L;
    public Long tagId = (long) INITIAL_TAG_ID;
    public String tagName = INITIAL_TAG_NAME;

    /**
     * Media type id of the tab to select; onSaveInstanceState overwrites it with the type of the
     * tab shown at that moment.
     */
    public int filterType = ListItemType.ALL.id;

    /**
     * Search text shared by every tab; buildDataKey trims it, and updateSearchText copies it into
     * each tab's search box.
     */
    public String searchText = "";
    public DataRequestManager requestManager;
    /**
     * Requests sent and not yet answered; stays null until onCreate runs for a logged-in user.
     * executeRequest adds to it, each callback removes from it, and callbacks ignore any request
     * not found in it.
     */
    public ArrayList<Request> pendingRequests;
    /**
     * Used as a set, since every value put is 1: media type ids of tabs still loading, plus
     * BOOKMARK_LOADER_ID from onCreate until the first bookmarks response; the center progress is
     * hidden once it is empty.
     */
    public final TreeMap<Integer, Integer> loadingTabs = new TreeMap<Integer, Integer>();
    /**
     * Media type ids of tabs loading a further page; the bottom progress shows only while the
     * current tab's type is present.
     */
    public final TreeMap<Integer, Integer> progressTabs = new TreeMap<Integer, Integer>();
    /**
     * 次回の取得時に同期リクエストを出すかどうかのフラグ。
     */
    public boolean syncNeeded = true;
    /**
     * Read from preferences in onCreateView; while it equals Long.MIN_VALUE, each finished sync
     * also reloads the first tab.
     */
    public long syncHistoryId = Long.MIN_VALUE;
    /**
     * Search text of the most recent fetch request.
     */
    public String lastFetchKey = "";
    /**
     * Created lazily in onCreateLoader; it turns the loader's cursor into the position cache and
     * applies loader results.
     */
    public TagCursorCallback cursorCallback;
    
    /**
     * Cursor of bookmark–tag pair rows currently held; getBookmarksForTag reads it by row position
     * and clearCache closes it.
     */
    public Cursor bookmarkTagCursor;
    public TouchPropagatingViewPager viewPager;
    public BookmarkPagerAdapter pagerAdapter;
    public TabIndicatorAdapter tabAdapter;
    public TabBarGallery tabBarGallery;
    public View actionBarView;
    public ImageButton feedButton;
    public TextView tagTitleText;
    public View centerProgress;
    public View bottomProgress;
    public SlidingLinearLayout bottomMenu;
    public int pagerId;
    public SelectionIndicator selectionIndicator;
    /**
     * Map from bookmark server id to row positions in bookmarkTagCursor; both must describe the
     * same cursor for getBookmarksForTag to return the right rows.
     */
    public CacheHolder bookmarkCache;
    public TextView bottomMenuCountText;
    public ViewGroup rootView;
    public HideKeyboardTouchListener viewTouchListener;
    public TabAnimator showAnimator;
    public TabAnimator hideAnimator;
    /**
     * When set, the next result for request code 1000 is consumed once without opening the home
     * tab.
     */
    public boolean ignoreHomeResult;
    /**
     * Set whenever a fetch or sync starts; the first response carrying bookmarks restarts the tag
     * pair loader and clears it, so tag pairs are reread after new data arrives.
     */
    public boolean loaderRestartPending;
    /**
     * Created in onCreateView, started in onResume and whenever the tag id changes, and stopped in
     * onPause and onDestroy.
     */
    public FeedUpdateScheduler syncManager;
    /**
     * Opens the tag editor for the current tag with request code 0; onActivityResult reads the
     * chosen tag from that result.
     */
    public final View.OnClickListener tagFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        	App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_BOOKMARKTAG_LIST_CLICK);
            Intent tagEditIntent = TagEditActivity.createIntent(getActivity(), tagId, tagName);
            new StringBuilder("parent fragment: ").append(getParentFragment().getTag())
                    .append(getParentFragment().getId()).append("pp ").append(getParentFragment().getParentFragment())
                    .append(" mine: ").append(getId()).append(", ").append(getTag()).toString();
           
            startActivityForResult(tagEditIntent, 0);
        }
    };
    /**
     * Shows sync activity on the feed button through the drawable level: 0 when the reported start
     * is 0, 1 otherwise.
     */
    public final FeedUpdateScheduler.UpdateListener syncProgressListener = new FeedUpdateScheduler.UpdateListener() {
    	@Override
    	public void onUpdated(long start, long end, boolean force) {
	    	if (feedButton != null) {
	    		feedButton.getDrawable().setLevel(start == 0 ? 0 : 1);
	    	}
    	}
    };

    /**
     * Starts loading for the key and returns whether any load was sent. With syncBookmarks and
     * syncNeeded both set, it sends a type-count request and a sync with history id 0, then clears
     * syncNeeded until a sync response or error sets it again. A call in that window sends a plain
     * fetch only if the key has conditions or a non-empty range, otherwise it returns false.
     * Without syncBookmarks it always sends a plain fetch. Afterwards it looks up the stored name
     * of any tag other than 0 and INITIAL_TAG_ID in the background.
     */
    public boolean fetchBookmarks(BookmarkDataKey keyForFetch, boolean syncBookmarks) {
        
    	new StringBuilder("requestSyncIfNeed ").append(syncNeeded)
    			.append(keyForFetch).append(syncBookmarks).toString();
        // Set before any request goes out so the first response with bookmarks restarts the tag
        // pair loader.
        loaderRestartPending = true;
        boolean needsLoading = true;
        if (syncBookmarks) {
            if (syncNeeded) {
                syncNeeded = false;
                requestTypeCounts(keyForFetch);
                Request syncRequest = new Request(BOOKMARK_SYNC);
                syncRequest.a("BOOKMARK_BookamrkDataKey", keyForFetch);
                syncRequest.a("historyId", 0L);
                executeRequest(syncRequest);
            } else if ((keyForFetch.hasConditions() || !keyForFetch.isRangeEmpty())) {
                fetchWithoutSync(keyForFetch);
            } else {
                needsLoading = false;
            }
        } else {
            fetchWithoutSync(keyForFetch);
        }
    	// Tag ids 0 and INITIAL_TAG_ID skip the database lookup; INITIAL_TAG_ID's name is fixed.
    	if (tagId == INITIAL_TAG_ID || tagId == 0) {}
    	else {
    		// Selects the tag row whose server id equals tagId, passed as the single query
    		// argument.
    		String selection = BookmarkContract.TagTable.TagColumn.SERVER_ID.columnName + " = ?";
			String sortOrder = null;
    		 new AsyncTask<Long, Void, TagEntry>() {
    		    	@Override
    		    	protected TagEntry doInBackground(Long... params) {
    		    		TagEntry entry = null;
    	    			// Runs off the main thread; a null cursor or no matching row yields a null
    	    			// entry, and any returned cursor is closed before returning.
    	    			Cursor cursor = App.getInstance().getApplicationContext().getContentResolver().query(
    	    		    			BookmarkContract.TagTable.TAG_URI, BookmarkContract.TagTable.PROJECTION,
    	    		    			selection, new String[] { Long.toString(params[0]) }, sortOrder);
    	    		    	if (cursor != null) {
    	    		    		if (cursor.moveToFirst()) {
    	    		    			int idIndex = cursor.getColumnIndex(BookmarkContract.TagTable.TagColumn.ID
    			    							.columnName);
    	    		    			int tagServerIdColumnIndex = cursor
    			    							.getColumnIndex(BookmarkContract.TagTable.TagColumn.SERVER_ID
    			    									.columnName);
    	    		    			entry = AlvaLioLogin.cursorToRecord(cursor);
    	    		    		}
    	    		    		cursor.close();
    	    		    	}
    	    		    	return entry;
    		    	}
    		    	@Override
    		    	protected void onPostExecute(TagEntry entry) {
    		    		super.onPostExecute(entry);
    		    		if (entry != null) {
	    		    		// The stored name is applied only while tagId still equals the
	    		    		// looked-up tag's server id, so a tag chosen while the query ran is
	    		    		// not overwritten; an empty stored name leaves the current name in
	    		    		// place.
	    		    		if (tagId != null && tagId.equals(entry.serverId) &&
	    		    				BookmarkUtils.isNotEmpty(entry.text)) {
	    		    			tagName = entry.text;
	    		    			if (tagTitleText != null) {
	    		    				tagTitleText.setText(tagName);
	    		    			}
	    		    		}
    		    		}
    	    	}
    	    	
    	    }.execute(tagId);
    	}
        return needsLoading;
    }

    /**
     * タグが変更された。
     * 
     */
    public final boolean applyTagFilter(long newTagId, String newTagName, String newSearchText) {
        boolean changed = false;
        if (newTagId != -1 && newTagName != null) {
            boolean searchTextChanged = newSearchText != null && !newSearchText.equals(searchText);

            if (searchTextChanged) {
                searchText = newSearchText;
            }

            // All three comparisons are taken before the fields are overwritten below.
            boolean tagIdChanged = tagId.longValue() != newTagId;
            boolean tagNameChanged = !tagName.equals(newTagName);
            tagId = newTagId;
            tagName = newTagName;
            tagTitleText.setText(newTagName);
            
            if (tagIdChanged) {
            	// Points the feed scheduler at the new tag with a refresh pending, then restarts
            	// it.
            	syncManager.startId = newTagId;
            	syncManager.pendingRefresh = true;
            	syncManager.start();
            }

            if (tagIdChanged || tagNameChanged || searchTextChanged) {
            	// Type counts are requested here only while syncNeeded is false, that is after
            	// fetchBookmarks has sent a sync and before its response or an error sets the flag
            	// again.
            	if (!syncNeeded) {
            		requestTypeCounts(buildDataKey());
            	}
        		reloadTabs();
        		// 各タブの検索ボックスも更新する。
            	updateSearchText();
            }
            if (tagIdChanged || searchTextChanged) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Refreshes every tab's adapter, then asks each tab fragment present to reload if it has a
     * reload pending; only the tab at page position 0 is also refreshed with refresh(true).
     */
    public void reloadTabs() {
    	if (pagerAdapter != null) {
	        int pageCount = pagerAdapter.getCount();
	        refreshAllTabs();
	        FragmentManager fm = getChildFragmentManager();
	        for (int i = 0; i < pageCount; i++) {
	            int tabIndex = pagerAdapter.getMediaTypeAt(i);
	            final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm.findFragmentByTag(tabFragmentTag(viewPager.getId(), tabIndex));
	            if (f != null) {
		            if (i == 0) {
		                // first
		                f.reloadIfPending();
		                f.refresh(true);
		            } else {
		                f.reloadIfPending();
		            }
	            }
	        }
    	}
    }

    /**
     * 現在のタグと検索テキストからDataKeyを構築する。
     * @return
     */
    public BookmarkDataKey buildDataKey() {
        // Trims the search text so surrounding spaces do not make a different key.
        String searchKeyword = searchText;
        if (searchKeyword != null) {
            searchKeyword = searchKeyword.trim();
        }
        Long idForTag = tagId;
        // Falls back to INITIAL_TAG_ID so the key never carries a null tag.
        if (idForTag == null) {
            idForTag = (long) INITIAL_TAG_ID;
        }
        // The key always asks for all media types with no range, using the current tag and the
        // trimmed search text.
        BookmarkDataKey dataKeyForFetch = new BookmarkDataKey(ListItemType.ALL, null,
                null, idForTag, searchKeyword);
        return dataKeyForFetch;
    }

    /**
     * Builds the position cache from the loader's cursor and applies finished loads to the held
     * cursor and the tab adapters.
     */
    public class TagCursorCallback implements QueryLoader.CursorConverter {
        @Override
        public Object convert(Cursor tagCursor) {
            CacheHolder result = null;
            if (tagCursor != null && !tagCursor.isClosed()) {
                result = new CacheHolder();
                if (tagCursor.moveToFirst()) {
                    do {
                        // 列1: BOOKMARK_SERVER_ID
                        long bookmarkServerId = tagCursor.getLong(1);
                        List<Integer> positions = result.cache.get(bookmarkServerId);
                        if (positions == null) {
                            positions = new ArrayList<Integer>();
                        }
                        positions.add(tagCursor.getPosition());
                        result.cache.put(bookmarkServerId, positions);
                        if (result.cache.size() >= 2048) {
                            break;
                        }
                    } while (tagCursor.moveToNext());
                }
            }
            return result;
        }

        /**
         * Ignores a null or closed cursor. A null cache evicts the held entries; otherwise the new
         * cache replaces the held one and, when the cursor differs from the held cursor,
         * clearCache closes the old cursor and evicts the entries of bookmarkCache as it now
         * stands. The new cursor is then held and each attached tab's adapter is notified so its
         * rows are bound again.
         */
        public void onLoadFinished(Cursor cursor, CacheHolder cache) {
	        if (cursor == null || cursor.isClosed()) {
	        } else {
	        	if (cache == null) {
	                bookmarkCache.cache.evictAll();
	        	} else {
	        		bookmarkCache = cache;
                    if (cursor != bookmarkTagCursor) {
                    	clearCache();
                    }
	        	}
	        	bookmarkTagCursor = cursor;
	        	List<Integer> adapters = new LinkedList<Integer>();
	            if (pagerAdapter != null) {
	                int pageCount = pagerAdapter.getCount();
	
	                FragmentManager fm = getChildFragmentManager();
	                for (int i = 0; i < pageCount; i++) {
	                    int tabIndex = pagerAdapter.getMediaTypeAt(i);
	                    final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm
	                            .findFragmentByTag(tabFragmentTag(viewPager.getId(),
	                                    tabIndex));
	                    if (f != null && f.isAdded()) {
	                        if (f.adapter != null) {
	                            f.adapter.notifyDataSetChanged();
	                        }
	                        adapters.add(i);
	                    }
	                }
	            }
	            new StringBuilder(" refresh adapter for ").append(adapters).append(" if not null fa ").append(pagerAdapter).toString();
	        }
        }
    }

    /**
     * encode the pager id and the tab index into the tag name of the fragment of the tab.
     * @param pagerId
     * @param tabIndex
     * @return
     */
    public static String tabFragmentTag(int pagerId, int tabIndex) {
        return "android:switcher:" + pagerId + ":" + tabIndex;
    }

    /**
     * タグごとのタイプ別件数を要求する。
     * @param dataKeyForFetch
     */
    private void requestTypeCounts(BookmarkDataKey dataKeyForFetch) {
    	dataKeyForFetch.toString();
        long tag = dataKeyForFetch.tagId;
        Request request = new Request(TAG_TYPE_WITH_COUNTS);
        request.a("tagId", tag);
        executeRequest(request);
    }

    /**
     * Sends a plain fetch for the key and records its search text; fetchBookmarkData does the
     * same.
     */
    public final void fetchWithoutSync(BookmarkDataKey dataKeyForFetch) {
        new StringBuilder("fetch without sync ").append(dataKeyForFetch).toString();
        Request request = new Request(BOOKMARK_FETCH);
        request.a("BOOKMARK_BookamrkDataKey", dataKeyForFetch);
        lastFetchKey = dataKeyForFetch.getSearchText();
        executeRequest(request);
    }

    public final void fetchBookmarkData(BookmarkDataKey dataKeyForFetch) {
        Request request = new Request(BOOKMARK_FETCH);
        request.a("BOOKMARK_BookamrkDataKey", dataKeyForFetch);
        lastFetchKey = dataKeyForFetch.getSearchText();
        executeRequest(request);
    }

    /**
     * Reissues a fetch with the data key stored in another request; the error callbacks use it to
     * fall back from a failed sync.
     */
    public final void fetchFromRequest(Request request) {
        fetchBookmarkData((BookmarkDataKey) request.e_3.getParcelable("BOOKMARK_BookamrkDataKey"));
    }

    /**
     * Drops the request when there is no request manager, which happens when onCreate ran without
     * a logged-in user, and when an equal request is already pending, so the same request is not
     * sent twice. onCreate sets the manager and pendingRequests together, so the list is non-null
     * past the first check.
     */
    public final void executeRequest(Request request) {
    	new StringBuilder("executeRequest").append(BookmarkUtils.describeRequest(request))
    			.append(requestManager).toString();
        if (requestManager == null) {
            return;
        }
        if (pendingRequests != null && pendingRequests.contains(request)) {
        	BookmarkUtils.describeRequest(request);
            return;
        }
        requestManager.execute(request, this);
        pendingRequests.add(request);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
    	new StringBuilder("onRequestFinished ").append(BookmarkUtils.describeRequest(request))
    			.append(" in? ").append(pendingRequests).toString();
        if (!pendingRequests.contains(request)) {
            return;
        }
        switch (request.a) {
        case BOOKMARK_FETCH:
            // completeRequest runs first, so the tab is told its key finished even when the
            // response below cannot be parsed.
            completeRequest(request);
            try {
                final BookmarkDataKey dataKeyForFetch = (BookmarkDataKey) request.e_3.getParcelable("BOOKMARK_BookamrkDataKey");
                BookmarkTagApi.Response response = (BookmarkTagApi.Response) resultData
                        .getSerializable(RequestKeys.EXTRA_RESULT_DATA);
                JSONObject result = response.result;

                if (result != null && result.has("bookmarks")) {
                    JSONArray bookmarks = result.getJSONArray("bookmarks");
                    // Only a first-page response, with an empty range and at least one bookmark,
                    // triggers reloads: an all-types key reloads every attached tab, any other key
                    // only its own tab.
                    if (dataKeyForFetch.isRangeEmpty() && bookmarks != null && bookmarks.length() > 0) {
	                    if (dataKeyForFetch.requestMediaType == ListItemType.ALL) {
	                    	notifyTabsChanged();
	                    } else {
	    	                app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = getTabFragment(dataKeyForFetch);
	    	                if (f != null) {
	    	                    f.reloadIfPending();
	    	                }
	                    }
                    	// An IllegalStateException from restartLoader leaves the flag set, so a
                    	// later response retries the restart.
                    	if (loaderRestartPending) {
                    		try {
                    			getLoaderManager().restartLoader(BOOKMARK_LOADER_ID, null, this);
                    			loaderRestartPending = false;
                    		} catch (IllegalStateException e) {
                    		}
                    	}
                    }
                    // Clears the initial-load marker whenever the response held a bookmarks entry.
                    loadingTabs.remove((BOOKMARK_LOADER_ID));
                }
                // For a later page, a response whose search text and tag still match the current
                // filter and whose hasNext is false marks its tab fully loaded; a response for an
                // older filter is ignored here.
                if (!dataKeyForFetch.isRangeEmpty()) {
	                BookmarkDataKey now = buildDataKey();
	                if (dataKeyForFetch.getSearchText().equals(now.getSearchText()) && 
		                	dataKeyForFetch.tagId == now.tagId) {
		                if (result != null && result.has("hasNext")) {
		                	boolean hasNext = result.getBoolean("hasNext");
			                if (!hasNext) {
			                    app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = getTabFragment(dataKeyForFetch);
			                    if (f != null) {
			                        f.initialized = true;
			                    }
			                }
		                }
	                }
                }

            } catch (Exception e) {
            }
            break;
        case BOOKMARK_SYNC:
        	// Lets the next fetchBookmarks call send a sync again.
        	syncNeeded = true;
            try {
                BookmarkTagApi.Response response = (BookmarkTagApi.Response) resultData
                        .get(RequestKeys.EXTRA_RESULT_DATA);
                JSONObject result = response.result;
                final BookmarkDataKey dataKeyForFetch = (BookmarkDataKey) request.e_3.getParcelable("BOOKMARK_BookamrkDataKey");

                if (result != null && result.has("bookmarks")) {
                    JSONArray bookmarks = result.getJSONArray("bookmarks");
                    if (bookmarks != null && bookmarks.length() > 0) {
                    	notifyTabsChanged();
                    	if (loaderRestartPending) {
                    		try {
                    			getLoaderManager().restartLoader(BOOKMARK_LOADER_ID, null, this);
                    			loaderRestartPending = false;
                    		} catch (IllegalStateException e) {
                    		}
                    	}
                    	loadingTabs.remove((BOOKMARK_LOADER_ID));
                    }
                }

                // With the fetch-after-history entry present and true, the sync is removed and a
                // fetch follows, with the default key if the sync key had no conditions and with
                // the same key otherwise; present and false, the sync completes. Without the
                // entry, a key with search text gets a fetch and one without completes.
                if (resultData.get(RequestKeys.EXTRA_FETCH_AFTER_HISTORY_REQUIRED) != null) {
                    boolean needsFetch = resultData.getBoolean(RequestKeys.EXTRA_FETCH_AFTER_HISTORY_REQUIRED);
                    if (needsFetch) {
                        if (!dataKeyForFetch.hasConditions()) {
                            pendingRequests.remove(request);
                            fetchBookmarkData(BookmarkDataKey.createDefault());
                        } else {
                            pendingRequests.remove(request);
                            fetchBookmarkData(dataKeyForFetch);
                        }
                    } else {
                        completeRequest(request);
                    }
                } else {
                    if (dataKeyForFetch.isSearchTextEmpty()) {
                        completeRequest(request);
                    } else {
                        pendingRequests.remove(request);
                    	fetchBookmarkData(dataKeyForFetch);
                    }
                }
                if (syncHistoryId == Long.MIN_VALUE) {
                	// 同期履歴がない場合は先頭タブを再読み込みする。
                	final int tabIndex = pagerAdapter.getMediaTypeAt(0);
                    final FragmentManager fm = getChildFragmentManager();
                    if (fm != null) {
                        final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm.findFragmentByTag(BookmarkListFragment.tabFragmentTag(
                                viewPager.getId(), tabIndex));
                        if (f != null) {
                        	if (f.isAdded()) {
                        		f.firstLoad = true;
                                f.reloadIfPending();
                        	}
                        }
                    }
                }
                // Every path above already removed the request, so the removal below runs only
                // when parsing threw.
                return;
            } catch (JSONException e) {
            } catch (NullPointerException e) {
            }
            pendingRequests.remove(request);
            break;
        case BOOKMARK_DELETE_BY_IDS:
            try {
                BookmarkTagApi.Response response = (BookmarkTagApi.Response) resultData
                        .get(RequestKeys.EXTRA_RESULT_DATA);
                JSONObject result = response.result;
                int deletedCount = 0;
                int failCount = 0;
                // A null result throws NullPointerException here, which ends in the failure toast.
                if (result.has("success")) {
                    JSONArray deleted = result.getJSONArray("success");
                    deletedCount += deleted == null ? 0 : deleted.length();
                }
                if (result.has("error")) {
                    JSONArray fails = result.getJSONArray("error");
                    failCount += fails == null ? 0 : fails.length();
                }
                // Example: 3 successes and 1 error show the partial message, 0 and 2 the failure
                // message, 3 and 0 the success message; 0 and 0 show no toast.
                if (deletedCount > 0 && failCount > 0) {
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.bookmark_list_response_deletion_success_partial),
                            Toast.LENGTH_LONG).show();
                } else if (deletedCount <= 0 && failCount > 0) {
                    Toast.makeText(getActivity(),
                            getString(R.string.bookmark_list_response_deletion_failure),
                            Toast.LENGTH_LONG).show();
                } else if (deletedCount > 0 && failCount <= 0) {
                    Toast.makeText(getActivity(),
                            getString(R.string.bookmark_list_response_deletion_success),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(),
                        getString(R.string.bookmark_list_response_deletion_failure),
                        Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                Toast.makeText(getActivity(),
                        getString(R.string.bookmark_list_response_deletion_failure),
                        Toast.LENGTH_LONG).show();
            }
            // The tabs are refreshed whether or not the deletion succeeded.
            pendingRequests.remove(request);
            refreshAllTabs();
            break;
        case TAG_TYPE_WITH_COUNTS:
        	try {
        		BookmarkTagApi.Response response = (BookmarkTagApi.Response) resultData
        				.get(RequestKeys.EXTRA_RESULT_DATA);
				JSONObject result = response.result;
				// Starts from every tab index and removes each type whose count in the result is 0
				// or less, except the type of the tab now shown; a type missing from the result
				// keeps its tab.
				if (result != null && viewPager != null && pagerAdapter != null) {
					final ListItemType[] all = ListItemType.values();
					TreeSet<Integer> newIndices = BookmarkPagerAdapter.createAllIndices();
					int position = viewPager.getCurrentItem();
					int mediaTypeId = pagerAdapter.getMediaTypeAt(position);
					for (ListItemType listItem : all) {
						if(result.has(listItem.label)) {
							if (result.getInt(listItem.label) <= 0) {
								// 表示中のタブは件数が0でも残す
								if (listItem.id != mediaTypeId) {
									newIndices.remove(listItem.id);
								}
							}
						}
					}
					// The tab indicator is rebuilt only when the enabled set actually changed.
					boolean changed = pagerAdapter.setEnabledIndices(newIndices);
					new StringBuilder("finished _TYPES ").append(newIndices).append(changed).toString();
					if (changed) {
						tabAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
			} catch (NullPointerException e) {
			} catch (IllegalStateException e) {
				new StringBuilder(" activity has been destroyed? ").append(e).toString();
			}
        	pendingRequests.remove(request);
        	break;
        default:
            BookmarkUtils.describeRequest(request);
            pendingRequests.remove(request);
            break;
        }
    }

    /**
     * Removes the request and, for a fetch or sync, tells the tab for the key's media type that
     * the key finished, but only when that tab's own index equals the media type id; other
     * requests are only removed.
     */
    public final void completeRequest(Request request) {
        pendingRequests.remove(request);
        switch (request.a) {
        case BOOKMARK_FETCH:
        case BOOKMARK_SYNC:
        	BookmarkDataKey keyDone = (BookmarkDataKey) request.e_3.getParcelable("BOOKMARK_BookamrkDataKey");
        	app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment fg = getTabFragment(keyDone);
            if (fg != null) {
            	if (fg.getTabIndex() == keyDone.requestMediaType.id) {
            		fg.onKeyLoadFinished(keyDone);
            	}
            } else {
            	int mediaTypeId = keyDone.requestMediaType.id;
            }
            break;
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        BookmarkUtils.describeRequest(request);
        try {
	        if (pendingRequests.contains(request)) {
	            switch (request.a) {
	            case BOOKMARK_FETCH:
	                completeRequest(request);
	                loadingTabs.remove((BOOKMARK_LOADER_ID));
	                Toast.makeText(getActivity(), getResources().getString(R.string.bookmark_list_error_network), Toast.LENGTH_SHORT).show();
	                break;
	            case BOOKMARK_DELETE_BY_IDS:
	                pendingRequests.remove(request);
	                Toast.makeText(getActivity(),
	                        getString(R.string.bookmark_list_response_deletion_failure),
	                        Toast.LENGTH_LONG).show();
	                break;
	            case BOOKMARK_SYNC:
	                syncNeeded = true;
	                // The fallback fetch is sent while the sync request is still pending; the
	                // default branch below then removes the sync.
	                fetchFromRequest(request);
	                // fall through
	            default:
	                pendingRequests.remove(request);
	                break;
	            }
	        }
		} catch (IllegalStateException e) {
			pendingRequests.remove(request);
		}
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        BookmarkUtils.describeRequest(request);
        if (pendingRequests.contains(request)) {
            switch (request.a) {
            case BOOKMARK_FETCH:
                completeRequest(request);
                loadingTabs.remove((BOOKMARK_LOADER_ID));
                break;
            case BOOKMARK_SYNC:
                syncNeeded = true;
                fetchFromRequest(request);
                // fall through
            default:
                pendingRequests.remove(request);
                break;
            }
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        BookmarkUtils.describeRequest(request);
        try {
	        if (pendingRequests.contains(request) && pendingRequests.contains(request)) {
	            switch (request.a) {
	            case BOOKMARK_FETCH:
	                completeRequest(request);
	                loadingTabs.remove((BOOKMARK_LOADER_ID));
	                Toast.makeText(getActivity(),
	                        getResources().getString(R.string.common_api_fetch_data_error),
	                        Toast.LENGTH_SHORT).show();
	                break;
	            case BOOKMARK_DELETE_BY_IDS:
	                pendingRequests.remove(request);
	                Toast.makeText(getActivity(),
	                        getString(R.string.bookmark_list_response_deletion_failure),
	                        Toast.LENGTH_LONG).show();
	                break;
	            case BOOKMARK_SYNC:
	                syncNeeded = true;
	                fetchFromRequest(request);
	                // fall through
	            default:
	                pendingRequests.remove(request);
	                break;
	            }
	        }
		} catch (IllegalStateException e) {
			pendingRequests.remove(request);
		}
    }

    /**
     * Shows the bottom menu with the selection count while at least one bookmark is selected, and
     * hides it when the set is null or empty. Nothing changes while any child image detail
     * fragment is shown. The share button is enabled only when exactly one id is checked and
     * exactly one is selected, and checkedIds is read only when the share button exists.
     */
    public void updateBottomMenu(Set<Long> serverIds, final Set<Long> checkedIds) {
        if (bottomMenu == null) {
            return;
        }
        boolean delayed = false;
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        for(Fragment f2 : fragments) {
        	if (f2 instanceof BookmarkImageDetailFragment) {
        		BookmarkImageDetailFragment f = ((BookmarkImageDetailFragment) f2);
        		if(f.isShown) {
        			delayed = true;
        			break;
        		}
        	}
        }
        if (delayed) {
        	return;
        }
        new StringBuilder("bottom menu animation for ")
    			.append(serverIds).append(" when ")
    			.append(bottomMenu.getVisibility()).toString();
        if (serverIds != null && serverIds.size() > 0) {
        	
            if (bottomMenuCountText != null) {
            	bottomMenuCountText.setText("" + serverIds.size());
            }
            
            View shareButton = bottomMenu.findViewById(R.id.bookmark_bottom_menu_share_button);
            if (shareButton != null) {
                // 1つしか選択していない時のみシェアボタンを活性化
                if (checkedIds.size() == 1 && serverIds.size() == 1) {
                    shareButton.setEnabled(true);
                } else {
                    shareButton.setEnabled(false);
                }
            }

            setBottomMenuVisible(true);
        } else {
            setBottomMenuVisible(false);
        }
    }

    /**
     * Closes the held cursor and evicts the position cache; from then on getBookmarksForTag
     * returns null until the loader delivers a new cursor.
     */
    public final void clearCache() {
        if (bookmarkTagCursor != null && !bookmarkTagCursor.isClosed()) {
            bookmarkTagCursor.close();
            bookmarkTagCursor = null;
        }
        if (this.bookmarkCache != null) {
            this.bookmarkCache.cache.evictAll();
        }
    }

    /**
     * Copies searchText into each attached tab's search box and resets the tab's initialized flag
     * and sets firstLoad. Each tab's parent is cast to this class, so every tab must be a child of
     * this fragment.
     */
    public void updateSearchText() {
    	BookmarkDataKey key = buildDataKey();
    	new StringBuilder("key is saved on memory. ").append(key).toString();
        if (pagerAdapter != null) {
            int pageCount = pagerAdapter.getCount();
            FragmentManager fm = getChildFragmentManager();
            for (int i = 0; i < pageCount; i++) {
                int tabIndex = pagerAdapter.getMediaTypeAt(i);
                final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm.findFragmentByTag(tabFragmentTag(viewPager.getId(), tabIndex));
                if (f != null) {
                    if (f.isAdded()) {
	                    BookmarkListFragment parent = (BookmarkListFragment) f.getParentFragment();
	                    EditText t = f.searchEditText;
	                    if (t != null) {
	                    	t.setText(parent.searchText);
	                    }
	                    f.initialized = false;
	                    f.firstLoad = true;
                    }
                }
            }
        }
    }

    /**
     * Scrolls the current tab's list down by one list height over 1000 ms.
     */
    public final void scrollDown() {
    	app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = getCurrentTabFragment();
    	if (f != null) {
    		ListView lv = (ListView) f.pullToRefreshList.getRefreshableView();
    		lv.smoothScrollBy(lv.getHeight(), 1000);
    	}
	}

	/**
	 * When the first visible row is at most the header count, it scrolls to the first row after
	 * the headers; example: with 1 header and row 1 first visible, 1 < 2, so it goes to position
	 * 1. Otherwise it scrolls up one list height with pull-to-refresh disabled and restores the
	 * previous mode after the same 1000 ms, so reaching the top during the scroll cannot start a
	 * refresh.
	 */
	public final void scrollUp() {
    	app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = getCurrentTabFragment();
    	if (f != null) {
    		ListView lv = (ListView) f.pullToRefreshList.getRefreshableView();
    		int height = lv.getHeight();
    		if (lv.getFirstVisiblePosition() < lv.getHeaderViewsCount() + 1) {
    			lv.smoothScrollToPosition(lv.getHeaderViewsCount());
    		} else {
	    		PullToRefreshBase.Mode mode = f.pullToRefreshList.getMode();
	    		f.pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	    		lv.smoothScrollBy(-height, 1000);
	    		if (mode != PullToRefreshBase.Mode.DISABLED) {
	    			lv.postDelayed(new SetModeRunnable(f, mode), 1000);
	    		}
    		}
    	}
	}

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   new StringBuilder("onActivityResult ").append(requestCode).append(", ").append(resultCode).append(" with ").append(data).toString();
			if (requestCode == 1000 && App.getInstance().isLoggedIn()) {
				if (ignoreHomeResult) {
					ignoreHomeResult = false;
					return;
				}
				App.startMainActivity(getActivity(), MainActivity.TabType.Home);
			} else {
			   if (requestCode == 0) {
				   if (data != null && 
						   data.getSerializableExtra(NavigationArg.TAG_IDS.value) != null &&
						   data.getSerializableExtra(NavigationArg.TAGS.value) != null) {
					   final ArrayList<Long> tagIds = (ArrayList<Long>) data.getSerializableExtra(NavigationArg.TAG_IDS.value);
					   final ArrayList<String> tags = (ArrayList<String>) data.getSerializableExtra(NavigationArg.TAGS.value);
					   new StringBuilder("onActivityResult: ").append(tagIds).append(", ").append(tags).toString();
					   if(tagIds != null && tagIds.size() >= 1) {
						   if (tags != null && tags.size() >= 1) {
							   final Long tagId = tagIds.get(0);
							   final String tagName = tags.get(0);
							   // On cancel the returned tag is applied only if its name differs
							   // from the one shown.
							   if (resultCode == Activity.RESULT_OK) {
								   applyTagFilter(tagId, tagName, null);
								} else if (resultCode == Activity.RESULT_CANCELED) {
									if (BookmarkUtils.isNotEmpty(tagName) && !this.tagName.equals(tagName)) {
										applyTagFilter(tagId, tagName, null);
									}
								}
						   }
					   }
				   }
			   } else if(requestCode == 10112) {
				   if (resultCode == Activity.RESULT_OK) {
					   loaderRestartPending = true;
				   }
			   } else if(requestCode == 10113) {
				   if (resultCode == Activity.RESULT_OK) {
					   if (viewPager != null) {
						   viewPager.setCurrentItem(0);
					   }
					   // applyTagFilter reloads tabs on its own when something changed; when it
					   // reports no id or search change, the tabs are reloaded here.
					   if (!applyTagFilter(INITIAL_TAG_ID, getString(R.string.tags_title_all) , "")) {
						   reloadTabs();
					   }
				   }
			   }
		   }
   }

    @Override
    public Loader onCreateLoader(int arg0, Bundle arg1) {
        if (cursorCallback == null) {
            cursorCallback = new TagCursorCallback();
        }
        return BookmarkQuery.createTagPairCacheLoader(getActivity(), cursorCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionBarView = inflater.inflate(R.layout.bookmark_main_pager_action_bar, null);
        long setBookmarkId = bookmarkId;
        long setTagId = tagId;
        String setTagName = tagName;
        int setFilterType = filterType;
        String setSearchText = searchText;
        int position = 0;
        TreeSet<Integer> indices = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(NavigationArg.BOOKMARK_ID.value)) {
            setBookmarkId = savedInstanceState.getLong(NavigationArg.BOOKMARK_ID.value, 0L);
            if (savedInstanceState.containsKey(NavigationArg.TAG_ID.value)) {
                setTagId = savedInstanceState.getLong(NavigationArg.TAG_ID.value);
            }
            if (savedInstanceState.containsKey(NavigationArg.TAG.value)) {
                String s1 = savedInstanceState.getString(NavigationArg.TAG.value);
                if (BookmarkUtils.isNotEmpty(s1)) {
                    setTagName = s1;
                }
            }
            if (savedInstanceState.containsKey(NavigationArg.FILTER.value)) {
                setFilterType = savedInstanceState
                        .getInt(NavigationArg.FILTER.value);
            }
            if (savedInstanceState.containsKey(NavigationArg.POSITION.value)) {
                position = savedInstanceState
                        .getInt(NavigationArg.POSITION.value);
            }
            if (savedInstanceState.containsKey(NavigationArg.SEARCH_TEXT.value)) {
                String s = savedInstanceState.getString(NavigationArg.SEARCH_TEXT.value);
                if (BookmarkUtils.isNotEmpty(s)) {
                    setSearchText = s;
                }
            }
            if (savedInstanceState.containsKey("Bmpf.savedStateEnabledPositions")) {
            	indices = new TreeSet<Integer>();
            	int [] array = savedInstanceState.getIntArray("Bmpf.savedStateEnabledPositions");
            	for (int i = 0; i < array.length; i++) {
            		indices.add(array[i]);
            	}
            }
        }
        
        new StringBuilder("onCreateView savedInstanceState ").append(indices).toString();
        rootView = (ViewGroup) inflater.inflate(R.layout.bookmark_main_scrollingtab,
                null);

		if (viewPager != (ViewPager) rootView.findViewById(R.id.pager)) {
			new StringBuilder("onCreateView findViewById required? ").append(viewPager).append(" != ")
					.append((ViewPager) rootView.findViewById(R.id.pager)).toString();
		}
		viewPager = (TouchPropagatingViewPager) rootView.findViewById(R.id.pager);

        if (pagerAdapter == null || indices != null) {
            pagerAdapter = new BookmarkPagerAdapter(getChildFragmentManager(), getActivity(), viewPager.getId(), setFilterType, setBookmarkId, position, indices);
        }

        viewPager.setAdapter(pagerAdapter);

        tabAdapter = new TabIndicatorAdapter(
                getActivity(), viewPager);

        tabBarGallery = (TabBarGallery) rootView.findViewById(R.id.tab_indicator_gallery);
       
        tabBarGallery.setAdapter(tabAdapter);
        tabBarGallery.setTabSelectionObserver(this);
        tabBarGallery.setOnItemSelectedListener(tabBarGallery);
        tabBarGallery.setCallbackDuringFling(false);
        
        ImageButton mainTabRight = (ImageButton) rootView.findViewById(R.id.bookmark_main_new_bookmark_button);
        mainTabRight.setOnClickListener(new BookmarkAddClickListener(this));
        tabBarGallery.setLeftFloatingButton(mainTabRight);

        viewPager.setOnPageChangeListener(new TabPageChangeListener(this, tabBarGallery));

        tagTitleText = (TextView) actionBarView.findViewById(R.id.bookmark_main_action_bar_tag_title_text);
        
        BookmarkFeedClickListener l = new BookmarkFeedClickListener(this);
        feedButton = (ImageButton) actionBarView.findViewById(R.id.bookmark_main_top_menu_feed_button_text);
   	 	feedButton.setOnClickListener(l);
        
        selectionIndicator = (SelectionIndicator) rootView.findViewById(R.id.selection_indicator);
        // The selection indicator starts with the first page's title and its on icon.
        TabIndicatorAdapter.TabIndicatorItem info = pagerAdapter.createPageInfo(0);
        String title = info.title;
        int iconResId = info.onIcon;
        selectionIndicator.mode = 2;
        selectionIndicator.indicatorImage.setImageResource(iconResId);
        selectionIndicator.indicatorText.setText(title);

        bottomMenu = (SlidingLinearLayout) rootView.findViewById(R.id.f_footer);
        bottomMenu.setOnTouchListener(viewTouchListener);
        bottomMenuCountText = (TextView) bottomMenu.findViewById(R.id.bookmark_bottom_menu_count_text);
        bottomMenu.findViewById(R.id.bookmark_bottom_menu_reset_button).setOnClickListener(
                new CancelClickListener(this, viewPager, pagerAdapter, viewPager.getId()));
        bottomMenu.findViewById(R.id.bookmark_bottom_menu_delete_button).setOnClickListener(
                new DeleteClickListener(this));
        bottomMenu.findViewById(R.id.bookmark_bottom_menu_tag_button).setOnClickListener(
                new TagClickListener(this, viewPager, pagerAdapter, viewPager.getId()));
        bottomMenu.findViewById(R.id.bookmark_bottom_menu_share_button).setOnClickListener(
                new ShareClickListener(this, viewPager, pagerAdapter, viewPager.getId()));

        centerProgress = rootView.findViewById(R.id.bookmark_main_center_progress);
        bottomProgress = rootView.findViewById(R.id.bookmark_main_bottom_progress);
        syncManager = new FeedUpdateScheduler(getActivity());
        // The scheduler is set up for the current tag with a refresh pending; onResume starts it.
        syncManager.pendingRefresh = true;
        syncManager.startId = tagId;
        syncManager.listener = syncProgressListener;
        applyTagFilter(setTagId, setTagName, setSearchText);
        
        // Selects the page of the restored media type among the enabled tab indices.
        int pagerIndex = pagerAdapter.indexOf(setFilterType, pagerAdapter.enabledIndices);
        viewPager.setCurrentItem(pagerIndex, true);
        syncHistoryId = App.getPreferenceRepository().getBookmarkSyncHistoryId();

        View tagFilteringButton = actionBarView.findViewById(R.id.bookmark_main_tag_filtering_button);
        View tagFilteringButton2 = actionBarView.findViewById(R.id.bookmark_main_tag_filtering_button2);
        if (tagFilteringButton != null) {
            tagFilteringButton.setOnClickListener(tagFilterClickListener);
        }
        if (tagFilteringButton2 != null) {
            tagFilteringButton2.setOnClickListener(tagFilterClickListener);
        }

        showAnimator = (TabAnimator) AnimatorFactory.create(inflater.getContext(), R.anim.main_activity_tab_host_show);
        showAnimator.setTarget(bottomMenu);
        hideAnimator = (TabAnimator) AnimatorFactory.create(inflater.getContext(), R.anim.main_activity_tab_host_hide);
        hideAnimator.setTarget(bottomMenu);
        // The menu starts at fraction 1, and the animators targeting it are registered with the
        // host's state machine for the show and hide actions; the host must be a MainActivity.
        bottomMenu.setFractionY(1);
        ((MainActivity) getActivity()).stateMachine.register(TabAction.ShowBookmarkListMenu, showAnimator);
        ((MainActivity) getActivity()).stateMachine.register(TabAction.HideBookmarkListMenu, hideAnimator);
        return rootView;
    }

    @Override
    public void onDestroy() {
    	if (syncManager != null) {
    		syncManager.stop();
    	}
        rootView = null;
        clearCache();
        super.onDestroy();
    }

	@Override
	public void onDialogClick(ChoiceDialogFragment choiceDialogFragment, int which) {
		switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment tab = getCurrentTabFragment();
            Set<Long> checked = tab.adapter == null ? null : tab.adapter.checkedIds;
            new StringBuilder("delete bookmarks ").append(checked).toString();
            if (checked != null && checked.size() > 0) {
                Long[] bookmarkIdS = checked.toArray(new Long[] {});
                Request request = new Request(
                        BOOKMARK_DELETE_BY_IDS);
                request.a("BOOKMARK_BookmarkIds",
                        BookmarkUtils.longArrayToString(bookmarkIdS));
                executeRequest(request);
            }
            break;
        default:
            break;
        }
	}

	@Override
	public void onDialogCancel(ChoiceDialogFragment choiceDialogFragment) {
	    	
	}
	
	/**
	 * Showing makes the menu view visible first; hiding leaves its visibility to the state change.
	 * Either way the new state goes to the host activity, which must implement ItemListener.
	 */
	public final void setBottomMenuVisible(boolean visible) {
		ItemListener listener = (ItemListener) getActivity();
		TabState state;
        if (visible) {
            if (bottomMenu.getVisibility() != View.VISIBLE) {
                bottomMenu.setVisibility(View.VISIBLE);
            }
            state = TabState.BookmarkListMenuShown;
        } else {
        	state = TabState.MainTabShown;
        }
        listener.update(state, Source.BookmarkMain, false);
	}

	@Override
	public void onLoadFinished(Loader arg0, Object arg1) {
		@SuppressWarnings("unchecked")
		Pair<Cursor, CacheHolder> pair = (Pair<Cursor, CacheHolder>) arg1;
		if (pair != null) {
        	Cursor cursor = pair.first;
        	CacheHolder cache = pair.second;
        	int count = -1;
        	if (cursor != null) {
        		count = cursor.getCount();
        	}
			new StringBuilder("onLoadFinished ").append(cursor).append(" !=? ").append(bookmarkTagCursor).append(count).toString();
        	cursorCallback.onLoadFinished(cursor, cache);
        }
	}

	@Override
	public void onLoaderReset(Loader loader) {
		new StringBuilder("onLoaderReset ").append(loader).toString();
		clearCache();
	}

	/**
	 * After refreshing all tabs: with visible true, a tab with no rows (null or empty adapter)
	 * whose empty text is INVISIBLE gets it shown, while tabs with rows are left alone; with
	 * false, each tab's empty text that is VISIBLE or GONE becomes INVISIBLE.
	 */
	public final void updateEmptyViews(boolean visible) {
		if (pagerAdapter != null) {
			int pageCount = pagerAdapter.getCount();
			refreshAllTabs();
			FragmentManager fm = getChildFragmentManager();
			for (int i = 0; i < pageCount; i++) {
				int tabIndex = pagerAdapter.getMediaTypeAt(i);
				final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm
						.findFragmentByTag(tabFragmentTag(
								viewPager.getId(), tabIndex));
				if (f != null) {
					if (visible) {
						if (f.adapter == null || (f != null && f.emptyTextView != null && f.emptyTextView.getVisibility() == View.INVISIBLE)) {
							if (f.adapter != null && f.adapter.getCount() > 0) {
							} else {
								if (f.emptyTextView != null && f.emptyTextView.getVisibility() == View.INVISIBLE) {
									f.emptyTextView.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						if (f.emptyTextView != null) {
							if (f.emptyTextView.getVisibility() == View.VISIBLE
							 || f.emptyTextView.getVisibility() == View.GONE) {
								f.emptyTextView.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps the pager's current position to its media type and finds that tab; returns null when
	 * the tab is not in the child fragment manager.
	 */
	public app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment getCurrentTabFragment() {
		int position = viewPager.getCurrentItem();
		final int tabIndex = pagerAdapter.getMediaTypeAt(position);
		app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = getTabFragment(tabIndex);
		return f;
	}

	private app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment getTabFragment(int tabIndex) {
		final FragmentManager fm = getChildFragmentManager();
		if (fm == null) {
			return null;
		} else {
			app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm
					.findFragmentByTag(getTabTag(tabIndex));
			return f;
		}
	}

	public app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment getTabFragment(BookmarkDataKey dataKeyForFetch) {
		return getTabFragment(dataKeyForFetch.requestMediaType.id);
	}

    /**
     * Refreshes pagerId from the pager when one exists, so the last known id is used while the
     * pager is null.
     */
    public final String getTabTag(int tabIndex) {
        if (this.viewPager != null) {
            this.pagerId = this.viewPager.getId();
        }
        return tabFragmentTag(this.pagerId, tabIndex);
    }

    /**
     * タブが変更された。
     */
	public void onTabItemSelected(int position) {
		final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = getCurrentTabFragment();
		new StringBuilder("tabBarItemSelected ").append(position).append(f).toString();
		if (f != null) {
			f.refreshAdapter(true);
		}
		if (f != null && f.getView() != null) {
			HideKeyboardTouchListener t = new HideKeyboardTouchListener(getActivity(), f.getView().findViewById(R.id.bookmark_main_search_edittext_list));
			viewTouchListener = t;
			viewPager.setOnTouchListener(t);
			tagTitleText.setOnTouchListener(viewTouchListener);
			bottomMenu.setOnTouchListener(viewTouchListener);
		}
    	viewPager.setCurrentItem(position);
        updateMainBottomProgress();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(NavigationArg.TAG_ID.value, tagId);
		outState.putString(NavigationArg.TAG.value, tagName);
		outState.putString(NavigationArg.SEARCH_TEXT.value, searchText);
		if (viewPager != null && pagerAdapter != null) {
			int position = viewPager.getCurrentItem();
			int mediaType = pagerAdapter.getMediaTypeAt(position);
			filterType = mediaType;
			outState.putInt(NavigationArg.FILTER.value, filterType);
			final FragmentManager fm = getChildFragmentManager();
			if (fm != null) {
				Fragment f = fm.findFragmentByTag(getTabTag(filterType));
				if (f != null) {
					app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment bf = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) f;
					int firstVisiblePosition = 0;
					if (bf.pullToRefreshList != null && bf.pullToRefreshList.getRefreshableView() != null) {
						ListView lv = (ListView) bf.pullToRefreshList.getRefreshableView();
						firstVisiblePosition = lv.getFirstVisiblePosition();
					}
					BookmarkListAdapter adapter = bf.adapter;
					Long bmark = adapter == null ? null : adapter.getItemId(firstVisiblePosition);
					if (bmark != null) {
						bookmarkId = bmark;
						outState.putLong(NavigationArg.BOOKMARK_ID.value, bookmarkId);
					}
					outState.putInt(NavigationArg.POSITION.value, firstVisiblePosition);
				}
			}
			Integer [] indices = pagerAdapter.enabledIndices.toArray(new Integer[] {});
			if (indices != null) {
				int[] array = new int[indices.length];
				for (int i = 0, len = indices.length; i < len; i++) {
					array[i] = indices[i];
				}
				outState.putIntArray("Bmpf.savedStateEnabledPositions", array);
			}
		}
	}
	
	/**
	 * ブックマークに付いたタグの組を返す。カーソル上の位置はキャッシュする。
	 */
	public List<BookmarkTagPairEntry> getBookmarksForTag(Long bookmarkServerId) {
		if (bookmarkCache == null) {
			return null;
		}
		
		if (bookmarkTagCursor == null || bookmarkTagCursor.isClosed()) {
			return null;
		}
		List<BookmarkTagPairEntry> objects = new ArrayList<BookmarkTagPairEntry>();
		if (bookmarkServerId != null) {
			List<Integer> positions = bookmarkCache.cache.get(bookmarkServerId);
			if (positions != null) {
				if (bookmarkTagCursor.moveToFirst()) {
					for (Integer tagPosition : positions) {
						if (tagPosition < bookmarkTagCursor.getCount()) {
							// moveToFirst followed by move(n) lands on row n, counting from 0.
							bookmarkTagCursor.moveToFirst();
							bookmarkTagCursor.move(tagPosition);
							objects.add(new BookmarkTagPairEntry(bookmarkTagCursor));
						} else {
							new StringBuilder("out of range of tagPosition:").append(tagPosition)
									.append(" cursorCount:").append(bookmarkTagCursor.getCount()).toString();
						}
					}
				}
				if (objects.size() <= 0) {
					new StringBuilder("cache hit. no tags for this bookmark ").append(bookmarkServerId).toString();
				}
			} else {
				ArrayList<Integer> found = new ArrayList<Integer>();
				if (bookmarkTagCursor.moveToFirst()) {
					int index = 0;
					do {
						// 列1: BOOKMARK_SERVER_ID
						if (bookmarkTagCursor.getLong(1) == bookmarkServerId.longValue()) {
							objects.add(new BookmarkTagPairEntry(bookmarkTagCursor));
							found.add(index);
						}
						index++;
					} while (bookmarkTagCursor.moveToNext());
				} else {
					new StringBuilder("No bookmarkTagPairCursor available.").append(bookmarkTagCursor).toString();
				}
				bookmarkCache.cache.put(bookmarkServerId, found);
			}
		}
		return objects;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (bookmarkCache == null) {
        	bookmarkCache = new CacheHolder();
		}
		boolean showLogin = !App.getInstance().isLoggedIn();
		if (showLogin) {
			App.getInstance().isLoggedIn();
			return;
		}
		
		if (!App.getPreferenceRepository().getBookmarkTutorialDisplayFlag()) {
			Intent intent = new Intent(getActivity(), BookmarkLpActivity.class);
			startActivity(intent);
			App.getPreferenceRepository().setBookmarkTutorialDisplayFlag(true);
		}

        if (pendingRequests != null) {
            // Walks a copy, so changes to pendingRequests while tracking cannot disturb the loop.
            for (Request req : new ArrayList<Request>(pendingRequests)) {
                if (req.a == BOOKMARK_FETCH) {
                    BookmarkDataKey key = (BookmarkDataKey) req.e_3.getParcelable("BOOKMARK_BookamrkDataKey");
                    app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = getTabFragment(key);
                    if (f != null && f.isAdded()) {
                    	if (f.getTabIndex() == key.requestMediaType.id) {
                    		f.trackLoad(key);
                    	}
                    }
                }
            }
        }

        // The default key narrowed to the current tag.
        BookmarkDataKey dataKey = BookmarkDataKey.createDefault();
        dataKey.tagId = tagId;
		fetchBookmarks(dataKey, true);

		getLoaderManager().restartLoader(BOOKMARK_LOADER_ID, null, this);
		// Set after the restart, so the first response carrying bookmarks restarts the loader once
		// more with the new data.
		loaderRestartPending = true;
		if (syncManager != null) {
			syncManager.start();
		}
		refreshAllTabs();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (syncManager != null) {
			syncManager.stop();
		}
	}

	/**
	 * 各タブのアダプターを更新する。
	 */
	public final void refreshAllTabs() {
    	// Tabs not yet created are skipped.
    	if (pagerAdapter != null) {
	        int pageCount = pagerAdapter.getCount();
	
	        FragmentManager fm = getChildFragmentManager();
	        for (int i = 0; i < pageCount; i++) {
	            int tabIndex = pagerAdapter.getMediaTypeAt(i);
	            final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm.findFragmentByTag(tabFragmentTag(viewPager.getId(), tabIndex));
	            if (f != null) {
	            	f.refreshAdapter(true);
	            }
	        }
    	}
	}

	/**
	 * Asks each attached tab to reload if it has a reload pending; unlike refreshAllTabs it also
	 * skips tabs that exist but are not added.
	 */
	public final void notifyTabsChanged() {
    	if (pagerAdapter != null) {
	        int pageCount = pagerAdapter.getCount();
	        FragmentManager fm = getChildFragmentManager();
	        for (int i = 0; i < pageCount; i++) {
	            int tabIndex = pagerAdapter.getMediaTypeAt(i);
	            final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) fm.findFragmentByTag(tabFragmentTag(viewPager.getId(), tabIndex));
	            if (f != null) {
	            	if (f.isAdded()) {
	            		f.reloadIfPending();
	            	}
	            }
	        }
    	}
	}
	
	/**
	 * Removes the tab's type from loadingTabs. Once none remain, empty views are shown and the
	 * center progress hidden; the progress is also hidden when this tab is being pulled to
	 * refresh. Example: with BOOKMARK_LOADER_ID and type 2 loading, finishing type 2 leaves the
	 * progress up; it hides on the next finish after the first bookmarks response removes the
	 * loader entry.
	 */
	public void onFragmentLoadFinished(final int mediaType) {
		new StringBuilder("onFragmentLoadFinished ")
				.append(mediaType).append(" --> ")
				.append(loadingTabs).append(pendingRequests == null ? 0 : pendingRequests.size())
				.toString();
        if (loadingTabs != null && centerProgress != null) {
            loadingTabs.remove(mediaType);
            boolean refreshing = false;
            app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) getChildFragmentManager().findFragmentByTag(getTabTag(mediaType));
            if (f != null) {
            	if (f.pullToRefreshList != null) {
            		refreshing = f.pullToRefreshList.isRefreshing();
            	}
            }
        	new StringBuilder("pull to refreshing? ")
        			.append(refreshing).append(f).toString();

            if (loadingTabs.size() <= 0) {
            	updateEmptyViews(true);
            }

            if (loadingTabs.size() <= 0 || refreshing) {
                if (centerProgress.getVisibility() == View.VISIBLE) {
                	centerProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
	}

	public void onFragmentLoadStarted(final int mediaType) {
		if (loadingTabs != null && centerProgress != null) {
			// Marks the tab's type as loading.
			loadingTabs.put(mediaType, 1);
			boolean refreshing = false;
			app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment f = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) getChildFragmentManager().findFragmentByTag(getTabTag(mediaType));
			if (f != null && f.pullToRefreshList != null) {
				refreshing = f.pullToRefreshList.isRefreshing();
			}
			// A tab being pulled to refresh shows its own indicator, so the center progress stays
			// hidden for it.
			if (!refreshing && centerProgress.getVisibility() != View.VISIBLE) {
				centerProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Records a further-page load for the type; the bottom progress shows only if it is the
	 * current tab's type.
	 */
	public void onFragmentFetchMoreStarted(final int mediaType) {
		progressTabs.put(mediaType, 1);
		updateMainBottomProgress();
	}

	public void onFragmentFetchMoreFinished(final int mediaType) {
		progressTabs.remove(mediaType);
		updateMainBottomProgress();
	}

    /**
     * Example: with progressTabs {3}, the bottom progress shows while the current tab's type is 3
     * and hides after switching to another tab.
     */
    private void updateMainBottomProgress() {
        new StringBuilder("updateMainBottomProgress ").append(progressTabs).toString();
        if (progressTabs != null && bottomProgress != null) {
            if (viewPager == null || pagerAdapter == null) {
                return;
            }
            int position = this.viewPager.getCurrentItem();
            int tabType = pagerAdapter.getMediaTypeAt(position);
            if (progressTabs.containsKey(tabType)) {
                if (bottomProgress.getVisibility() != View.VISIBLE) {
                    bottomProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (bottomProgress.getVisibility() == View.VISIBLE) {
                    bottomProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

	@Override
	public View getActionBarView() {
		return this.actionBarView;
	}
	
	@Override
	public void dismiss() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean volumeKeyEnable = App.getPreferenceRepository().getSettingVolumeEnable();
		
		if (volumeKeyEnable && event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean reverse = App.getPreferenceRepository().getSettingVolumeReverse();
			switch(event.getKeyCode()) 
			{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (reverse) {
					scrollDown();
				} else {
					scrollUp();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (reverse) {
					scrollUp();
				} else {
					scrollDown();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new StringBuilder("onCreate keep going.").append(savedInstanceState).toString();
		if (bookmarkCache == null) {
			bookmarkCache = new CacheHolder();
		}
        if (!App.getInstance().isLoggedIn()) {
        	return;
        }
        requestManager = DataRequestManager.getInstance(getActivity());
        pendingRequests = new ArrayList<Request>();
        loadingTabs.put((BOOKMARK_LOADER_ID), 1);
        setHasOptionsMenu(true);
        fetchBookmarks(BookmarkDataKey.createDefault(), false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_FAVORITE_LIST);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Deletes all stored bookmarks, removes the saved sync history id and clears the
	 * fresh-fetch-done flag, working on the application context.
	 */
	public static void resetSyncState(Context context) {
		context = context.getApplicationContext();
		BookmarkQuery.clearAllBookmarks(context);
		App.getPreferenceRepository().removeBookmarkSyncHistoryId();
		App.getPreferenceRepository().setBookmarkFetchFreshFromScratchDone(false);
	}
	
	/**
	 * Selects the bookmark main source on the host, which must implement ItemListener, before the
	 * superclass destroys the view.
	 */
	@Override
	public void onDestroyView() {
        ((ItemListener) getActivity()).select(Source.BookmarkMain);
		super.onDestroyView();
	}
	
}
