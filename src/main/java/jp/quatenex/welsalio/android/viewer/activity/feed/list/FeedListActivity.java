/*
 * Shows the feeds for one tag in a pull-to-refresh list, under a custom action bar whose title
 * reloads the list and whose badge follows a count from FeedUpdateScheduler. onCreate builds the
 * views, wires the adapter's listeners and creates the scheduler. onStart then reads the tag id
 * and name from the intent, hands the id to the scheduler and the adapter, and loads the first
 * page if the adapter is empty. Item taps open a web view or an image detail fragment, and a swipe
 * closes the activity. The two bookmark tasks share bookmarkPending, bookmarkingFeed and the
 * adapter's forced-favorite fields; a successful add opens the tag edit fragment.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.bookmark.util.BookmarkUtils;
import app.navigation.arg.NavigationArg;
import ui.dialog.ChoiceDialogFragment;
import app.share.dialog.ShareDialogFragment;
import app.media.ImageDetailFragment;
import app.media.TagEditFragment;
import feed.list.adapter.FeedListAdapter;
import app.task.bookmark.AddBookmarksTask;
import app.task.bookmark.DeleteBookmarksTask;
import ui.widget.SwipeGestureDetector;
import feed.FeedUpdateScheduler;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksResponse;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksResponse;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

/**
 * Of the three callback interfaces, only onTagEditRequested does any work here; the share and
 * choice dialog callbacks have empty bodies.
 */
public class FeedListActivity extends AppCompatActivity implements TagEditFragment.OnTagEditListener, ShareDialogFragment.Listener, ChoiceDialogFragment.Callback {

    public static final String TAG = FeedListActivity.class.getSimpleName();

    /**
     * Read from the intent in onStart, with 0 when the extra is missing, and copied to
     * feedLoader.startId and adapter.requestId.
     */
    public long tagId;
    public String tag;
    /**
     * Receives every touch from dispatchTouchEvent while no image detail is visible; a detected
     * swipe finishes the activity through SwipeBackListener.
     */
    public SwipeGestureDetector swipeBackDetector;
    public View actionBarView;
    /**
     * Scrolling goes through listView, the refreshable view inside this wrapper, while refresh
     * modes are set on the wrapper.
     */
    public PullToRefreshListView pullToRefreshListView;
    public TextView titleText;
    public View feedCountBadge;

    public ListView listView;
    public FeedListAdapter adapter;
    public View emptyView;
    public View errorView;
    public View progressBar;
    /**
     * footerView is added to the list once in onCreate; setFooterVisible changes both it and the
     * inner footerLayout together.
     */
    public ViewGroup footerView;
    public View footerLayout;
    public boolean bookmarkEnabled;

    /**
     * Last count reported by countListener; the title click reloads the list only while this is
     * above zero.
     */
    public long feedCount;
    /**
     * Built with this activity as owner at construction, and attached to feedLoader in onCreate.
     */
    public final FeedUpdateScheduler.UpdateListener countListener = new FeedCountListener(this);
    /**
     * Created in onCreate and stopped in onDestroy, so its updates only reach this activity
     * between those two calls.
     */
    public FeedUpdateScheduler feedLoader;
    /**
     * Set by the adapter when a load starts: true when it started on an empty list.
     */
    public boolean isInitialLoad;

    /**
     * The adapter's load listener; the adapter reaches the activity's views through it.
     */
    public class LoadHandler implements FeedListAdapter.LoadListener {
        /**
         * Gives adapter-side code a reference to the enclosing activity instance.
         */
        public final FeedListActivity activity = FeedListActivity.this;
    }

    /**
     * The adapter's item listener: read-more taps open the detail and photo taps the image view,
     * through onFeedClick and onImageClick.
     */
    public abstract class ItemActionHandler implements FeedListAdapter.ItemActionListener {
        public final FeedListActivity activity = FeedListActivity.this;

        /**
         * Both helpers forward to the abstract callbacks, which itemListener implements.
         */
        public void openDetail(Feed feed, int position) {
            onFeedClick(feed, position);
        }

        public void openPhoto(Feed feed, ImageView image, int position, String url) {
            onImageClick(feed, image, position, url);
        }
    }

    /**
     * Static, taking the activity as an argument; it restarts loading with loadFeeds(true) and
     * makes the list the only one of the list, empty and error views shown. The title click,
     * pull-to-refresh and the retry button all use it.
     */
    public static void showList(FeedListActivity view) {
        view.adapter.loadFeeds(true);

        // set view
        view.pullToRefreshListView.setVisibility(View.VISIBLE);
        view.emptyView.setVisibility(View.GONE);
        view.errorView.setVisibility(View.GONE);
    }

    /**
     * Attached as adapter.loadListener in onCreate.
     */
    public final FeedListAdapter.LoadListener emptyListener = new LoadHandler();

    public final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a count of 0 the tap does nothing; any positive count, such as 3, reloads from
            // the start.
            if (feedCount > 0) {
                showList(FeedListActivity.this);
            }
        }
    };

    public final FeedListAdapter.ItemActionListener itemListener = new ItemActionHandler() {
        @Override
        public void onFeedClick(Feed item, int pos) {
            // Any open tag edit fragment is closed first. LINK items open their own URL and every
            // other type opens its endpoint URL, both in the web view activity.
            setTagEditVisible(false);
            String url = null;
            if (Feed.FeedItemType.LINK.equals(item.getFeedItemType())) {
                url = item.getUrl();
            } else {
                url = item.getEndpointUrl();
            }
            Intent intent = WelsalioWebViewFacadeActivity.createIntent(getApplicationContext(), url);
            startActivity(intent);
            return;
        }

        @Override
        public void onImageClick(Feed item, ImageView image,
                                 int index, String url) {
            // A ScalingNetworkImageView is ignored until its linkedViewVisible flag is set; any
            // other ImageView passes straight through.
            if (image instanceof ScalingNetworkImageView) {
                ScalingNetworkImageView networkImage = (ScalingNetworkImageView)image;
                if (!networkImage.linkedViewVisible) {
                    return;
                }
            }
            FragmentManager fm = getSupportFragmentManager();
            ImageDetailFragment frg = (ImageDetailFragment) fm
                    .findFragmentByTag("imageDetailFragment");
            // Only one detail fragment exists at a time: if a fragment tagged
            // "imageDetailFragment" is already present, the tap does nothing.
            if (frg == null) {
                frg = new ImageDetailFragment();

                Drawable drawable = image.getDrawable();
                Bitmap imageBitmap = null;
                int imageWidth = 0;
                int imageHeight = 0;
                // The bitmap and its size are passed only for a BitmapDrawable with a bitmap and a
                // positive width and height; otherwise the fragment gets null and 0x0.
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
                    imageBitmap = bmpDrawable.getBitmap();
                    imageWidth = bmpDrawable.getIntrinsicWidth();
                    imageHeight = bmpDrawable.getIntrinsicHeight();
                }
                if (imageBitmap != null && imageWidth > 0 && imageHeight > 0) {
                    frg.setSourceImage(image, url, null, imageBitmap, imageWidth, imageHeight);
                } else {
                    frg.setSourceImage(image, url, null, null, 0, 0);
                }

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.image_detail_fragment_container, frg,
                        "imageDetailFragment");
                // Putting it on the back stack lets Back remove the detail and return to the list.
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    };

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // Any press on an item closes tag edit, and returning false leaves the event to the
            // item's normal handling.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                setTagEditVisible(false);
            }
            return false;
        }
    };

    public final PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            showList(FeedListActivity.this);
        }
    };
    public final PullToRefreshBase.OnLastItemVisibleListener lastItemListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
        }
    };

    public final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedListActivity.showList(FeedListActivity.this);
        }
    };

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only key-down events are taken, and only while the volume setting is on; key-up events
        // and every other key go to the default dispatch.
        if (App.getPreferenceRepository().getSettingVolumeEnable() && event.getAction() == KeyEvent.ACTION_DOWN) {
            final boolean reverse = App.getPreferenceRepository().getSettingVolumeReverse();
            switch (event.getKeyCode()) {
                // Without reverse, volume up pages toward the top through scrollByPage, and volume
                // down scrolls forward by one list height over 1000 ms; reverse swaps the two.
                // Returning true consumes the key.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (reverse) {
                        int dist = listView.getHeight();
                        listView.smoothScrollBy(dist, 1000);
                    } else {
                        scrollByPage();
                    }
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (reverse) {
                        scrollByPage();
                    } else {
                        int dist = listView.getHeight();
                        listView.smoothScrollBy(dist, 1000);
                    }
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe detector sees touches only while no image detail fragment is visible, so
        // swipes inside the image viewer do not close the activity; super always receives the
        // event.
        boolean imageVisible = false;
        final FragmentManager manager = getSupportFragmentManager();
        final ImageDetailFragment pager = (ImageDetailFragment) manager.findFragmentByTag("imageDetailFragment");
        if (pager != null && pager.isVisible()) {
            imageVisible = true;
        }

        if (!imageVisible) {
            swipeBackDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hiding pops the back stack through the entry named after TagEditFragment, if that fragment
     * exists. Showing puts a new TagEditFragment, with its animations, in the container under that
     * name and back stack entry. commitAllowingStateLoss avoids an exception when this is called
     * after state has been saved, for example from a task callback.
     */
    public void setTagEditVisible(boolean visible) {
        String backstackTag = TagEditFragment.class.getSimpleName();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!visible) {
            Fragment editFragment = fm
                    .findFragmentByTag(backstackTag);
            if (editFragment != null) {
                fm.popBackStack(backstackTag,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        if (visible) {
            TagEditFragment editFragment = new TagEditFragment();
            ft.setCustomAnimations(
                    R.anim.tag_edit_fragment_enter,
                    R.anim.tag_edit_fragment_exit,
                    R.anim.tag_edit_fragment_enter,
                    R.anim.tag_edit_fragment_exit);
            ft.replace(R.id.tag_edit_fragment_layout, editFragment,
                    backstackTag);
            ft.addToBackStack(backstackTag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any findViewById below.
        setContentView(R.layout.feed_list_activity);

        // set custom actionbar
        ActionBar ab = getSupportActionBar();
        BookmarkUtils.setupCustomActionBar(ab, getLayoutInflater().inflate(R.layout.feed_list_action_bar, null));

        actionBarView = ab.getCustomView();

        actionBarView.setOnClickListener(new ScrollToTopListener());
        titleText = (TextView)actionBarView.findViewById(R.id.title_text);
        titleText.setOnClickListener(titleClickListener);
        findViewById(R.id.title_text_prefix).setOnClickListener(titleClickListener);
        findViewById(R.id.title_text_suffix1).setOnClickListener(titleClickListener);
        findViewById(R.id.title_text_suffix2).setOnClickListener(titleClickListener);
        feedCountBadge = actionBarView.findViewById(R.id.feed_count_badge);
        // The badge stays hidden until countListener reports a nonzero count.
        feedCountBadge.setVisibility(View.GONE);
        feedCountBadge.setOnClickListener(titleClickListener);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        listView = pullToRefreshListView.getRefreshableView();

        footerView = (ViewGroup) inflater.inflate(R.layout.feed_list_footer, null, false);
        footerLayout = footerView.findViewById(R.id.feed_list_footer_layout);

        // The footer is added before setAdapter, since older ListView versions reject footers
        // added after an adapter is set.
        listView.addFooterView(footerView);

        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnLastItemVisibleListener(lastItemListener);

        // All three listeners are attached before the adapter goes to the list, so the first
        // callbacks already find them.
        adapter = new FeedListAdapter(this);
        adapter.itemActionListener = itemListener;
        adapter.touchListener = touchListener;
        adapter.loadListener = emptyListener;
        pullToRefreshListView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty);
        errorView = findViewById(R.id.error);
        errorView.findViewById(R.id.retry_button).setOnClickListener(retryListener);
        progressBar = findViewById(R.id.progress_bar);
        // The progress bar is shown only while a bookmark task runs, and the footer starts hidden.
        setProgressVisible(false);
        setFooterVisible(View.GONE);

        // set view
        pullToRefreshListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        swipeBackDetector = SwipeGestureDetector.create(this, new SwipeBackListener(), getResources().getDisplayMetrics().density);

        // The scheduler's start id is only assigned in onStart, once the intent has been read.
        feedLoader = new FeedUpdateScheduler(this);
        // The count is asked without the total; the feed id is set in onStart, once tagId is read.
        feedLoader.pendingRefresh = false;
        feedLoader.listener = countListener;
    }

    public final class ScrollToTopListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap anywhere on the custom action bar scrolls the list back to its first position.
            listView.smoothScrollToPosition(0);
        }
    }

    public class SwipeBackListener implements SwipeGestureDetector.OnSwipeListener {
        @Override
        public void onSwipe() {
            // Reports the analytics event before finish, which also plays the slide-out animation.
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_FEED_BACK_SWIPE);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The scheduler is stopped before super.onDestroy so countListener does not touch views
        // after destruction.
        feedLoader.stop();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_FEED);

        Intent intent;

        // initialize values
        intent = getIntent();
        // onStart runs each time the activity returns to the foreground, so the id and title are
        // reread from the intent every time.
        tagId = intent.getLongExtra(NavigationArg.TAG_ID.value, 0);
        feedLoader.startId = tagId;

        tag = intent.getStringExtra(NavigationArg.TAG.value);
        titleText.setText(tag);

        // Loading only when the adapter is empty keeps the already loaded list and its position
        // when returning from the web view.
        if (adapter.getCount() == 0) {
            adapter.requestId = tagId;
            adapter.loadFeeds(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        App.getGoogleAnalytics().reportActivityStop(this);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setFooterVisible(int visibility) {
        footerLayout.setVisibility(visibility);
        footerView.setVisibility(visibility);
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private final class FeedCountListener implements FeedUpdateScheduler.UpdateListener {

        final FeedListActivity owner;

        private FeedCountListener(FeedListActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onUpdated(long feedCount, long latest,
                              boolean notification) {
            owner.feedCount = feedCount;
            // 0 hides the badge, and any other value, negative included, shows it.
            if (feedCount == 0) {
                owner.feedCountBadge.setVisibility(View.GONE);
            } else {
                owner.feedCountBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide animation replaces the default exit animation for
        // every finish, the swipe included.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    /**
     * Pages toward the top. With one header view, first visible positions 0 and 1 jump to position
     * 1, the first item after the headers. Any later position scrolls up by one list height over
     * 1000 ms with pull-to-refresh disabled, so reaching the top does not start a refresh. The
     * earlier mode is restored after the same 1000 ms, unless it was already DISABLED.
     */
    public void scrollByPage() {
        int dist = listView.getHeight();
        if (listView.getFirstVisiblePosition() < 1 + listView.getHeaderViewsCount()) {
            listView.smoothScrollToPosition(listView.getHeaderViewsCount());
        } else {
            final PullToRefreshBase.Mode mode = pullToRefreshListView.getMode();
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.smoothScrollBy(- dist, 1000);
            if (mode != PullToRefreshBase.Mode.DISABLED) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshListView.setMode(mode);
                    }
                }, 1000);
            }
        }
    }


    @Override
    public void onTagEditRequested() {
        // tagEditFeed is the feed stored by the last successful add; the tag list opens for its
        // bookmark id, and the tag edit fragment is closed.
        startActivity(TagListActivity.createBookmarkIntent(this, tagEditFeed.getBookmarkId()));
        setTagEditVisible(false);
    }

    @Override
    public void onDialogShown(ShareDialogFragment dialogFragment) {
    }

    @Override
    public void onDialogHidden(ShareDialogFragment dialogFragment) {

    }

    @Override
    public void onDialogClick(ChoiceDialogFragment dialogFragment, int id) {
    }


    @Override
    public void onDialogCancel(ChoiceDialogFragment dialogFragment) {
    }

    /**
     * Shared by both bookmark tasks: set in onPreExecute and cleared in onPostExecute on success
     * and on error alike.
     */
    public boolean bookmarkPending;
    public Feed bookmarkingFeed;
    public AddBookmarkTask addBookmarkTask;
    public DeleteBookmarkTask deleteBookmarkTask;
    public Feed tagEditFeed;

    /**
     * The caller sets addFeed before executing the task.
     */
    public class AddBookmarkTask extends AddBookmarksTask {

        public Feed addFeed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            Feed feed = addFeed;
            setProgressVisible(true);
            bookmarkPending = true;
            bookmarkingFeed = feed;
            // While the request runs, the adapter draws this feed with its favorite indicator
            // forced to true; the delete task forces it to false.
            adapter.forceFavoriteFeed = feed;
            adapter.forceFavoriteIndicator = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPostExecute(AddBookmarksResponse result) {
            super.onPostExecute(result);

            // The feed comes from bookmarkingFeed, stored from addFeed in onPreExecute.
            final Feed feed = bookmarkingFeed;
            bookmarkPending = false;
            bookmarkingFeed = null;
            setProgressVisible(false);
            adapter.forceFavoriteFeed = null;
            adapter.forceFavoriteIndicator = false;
            adapter.notifyDataSetChanged();
            // On success, the first result's bookmark id is stored on the feed, the list is
            // redrawn and tag edit opens for that feed. On error only the pending state is
            // cleared, and the feed keeps its old bookmark id.
            if (!hasError()) {
                feed.setBookmarkId(result.getResult().getResults()[0].getBookmark().getBookmarkId());
                adapter.notifyDataSetChanged();

                // show tag list
                tagEditFeed = addFeed;
                setTagEditVisible(true);
            }
        }
    }

    public class DeleteBookmarkTask extends DeleteBookmarksTask {

        public Feed deleteFeed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            Feed feed = deleteFeed;
            setProgressVisible(true);
            bookmarkPending = true;
            bookmarkingFeed = feed;
            adapter.forceFavoriteFeed = feed;
            adapter.forceFavoriteIndicator = false;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPostExecute(DeleteBookmarksResponse result) {
            super.onPostExecute(result);

            final Feed feed = bookmarkingFeed;
            bookmarkPending = false;
            bookmarkingFeed = null;
            setProgressVisible(false);
            adapter.forceFavoriteFeed = null;
            adapter.forceFavoriteIndicator = false;
            adapter.notifyDataSetChanged();
            if (!hasError()) {
                // 0 is the bookmark id this class stores after a successful delete.
                feed.setBookmarkId(0L);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
