/*
 * Backs the feed list screen: each row is shown by a view holder chosen by the feed item's type
 * code, and more feed pages are fetched as the user scrolls near the end. getView creates or
 * recycles a holder, starts paging, and sends clicks on a row to expand toggling, bookmark add or
 * delete, sharing, detail, photo or video handling. loadFeeds runs one FeedFetchTask at a time,
 * moving the paging cursor oldestTimestamp. On completion it drives the owning activity's
 * progress, footer, error and empty views and the update scheduler. The listeners must be
 * FeedListActivity.ItemActionHandler and FeedListActivity.LoadHandler, because both are cast to
 * those types.
 */
package feed.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import e.c.b.a.b.c.b.d.type.ListItemType;
import app.media.YouTubeLauncher;
import app.share.dialog.ShareDialogFragment;
import app.task.feed.FeedFetchTask;
import app.bookmark.util.BookmarkUtils;
import ui.widget.ArrayListAdapter;
import feed.FeedUpdateScheduler;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.FeedListActivity;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.CuratorViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.FeedItemViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.LinkViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.PhotoViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.QuoteViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.TextViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.TopicViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.TweetViewHolder;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.view.VideoViewHolder;
import jp.quatenex.welsalio.android.viewer.data.bookmark.Bookmark;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarkFrom;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.feed.GetFeedsRequest;
import jp.quatenex.welsalio.android.viewer.repository.feed.GetFeedsResponse;

public class FeedListAdapter extends ArrayListAdapter<Feed> {

    /**
     * Has no methods of its own; the adapter casts it to FeedListActivity.LoadHandler to reach the
     * activity.
     */
    public interface LoadListener {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Paging starts once the row is within LOAD_THRESHOLD of the end: with 60 items, positions
        // 21 to 59 trigger it. With 40 items or fewer, every position does, because 20 - 40 = -20.
        // The loading and hasNext checks keep this to one request and stop it after the last page.
        if (position > getCount() - LOAD_THRESHOLD) {
            if (!loading && this.hasNext) {
                loadFeeds(false);
            }
        }

        Feed feed = getItem(position);

        FeedItemViewHolder viewHolder = null;
        View view = null;
        if (convertView == null) {
            // A holder is created only for a new row view. getItemViewType uses the same type
            // codes, so a recycled convertView always arrives with a holder of the matching class.
            // Each class must have a public constructor taking a Context.
            Class viewHolderClass = VIEW_HOLDER_CLASSES.get(feed.getFeedItemType().getCode());
            try {
                // Reflection failures are only printed, and viewHolder stays null.
                viewHolder = (FeedItemViewHolder) viewHolderClass.getConstructor(Context.class).newInstance(this.context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // The holder is stored as the view's tag so a recycled view, and the click handler,
            // can get it back.
            view = viewHolder.inflate(this.inflater, null);
            view.setTag(viewHolder);
            viewHolder.bindViews();
            // The listener is attached once per new view and may serve many rows after recycling.
            // It therefore uses the position passed to onItemClick, which shadows getView's own
            // position parameter.
            viewHolder.setOnClickListener(new FeedItemViewHolder.OnClickListener() {
                @Override
                public void onItemClick(ClickTarget target, View view, int position) {

                    // Expansion is keyed by the item's timestamp, not by the row, so it follows
                    // the item through recycling and is reapplied in getView. Items sharing a
                    // timestamp share their expanded state.
                    if (target.equals(ClickTarget.ITEM)) {
                        final FeedItemViewHolder viewHolder = (FeedItemViewHolder) view.getTag();
                        final long timestamp = getItem(position).getTimestamp();
                        if (!expandedTimestamps.contains(timestamp)) {
                            expandedTimestamps.add(timestamp);
                            viewHolder.expandView(true);
                        } else {
                            expandedTimestamps.remove(timestamp);
                            viewHolder.expandView(false);
                        }
                    }

                    Feed feed = getItem(position);
                    if (itemActionListener != null) {
                        // Throws ClassCastException if the listener is any other
                        // ItemActionListener implementation.
                        FeedListActivity.ItemActionHandler handler = (FeedListActivity.ItemActionHandler) itemActionListener;
                        if (target.equals(ClickTarget.ITEM)) {
                            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_FEED_FEED);
                        } else if (target.equals(ClickTarget.FAVORITE_BUTTON)) {
                            FeedListActivity activity = handler.activity;
                            activity.setTagEditVisible(false);
                            // Ignore taps while a bookmark request is still in progress
                            if (!activity.bookmarkPending) {
                                // Whether the feed already has a bookmark id decides between
                                // adding and deleting, so one button toggles the bookmark.
                                if (!feed.hasBookmarkId()) {
                                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_FEED_FAVORITE_ON);
                                    AddBookmarksRequest.Bookmark bookmark;
                                    // LINK and both mission types are all saved as a LINK
                                    // bookmark. Each other listed type keeps its own bookmark
                                    // type, and any unlisted type gets no bookmark object.
                                    switch (feed.getFeedItemType()) {
                                        case LINK:
                                        case MISSION_ON_TOPIC:
                                        case MISSION_ON_CURATOR:
                                            bookmark = new AddBookmarksRequest.Bookmark(Bookmark.BookmarkType.LINK, feed.getEndpointUrl());
                                            break;
                                        case PHOTO:
                                            bookmark = new AddBookmarksRequest.Bookmark(Bookmark.BookmarkType.PHOTO, feed.getEndpointUrl());
                                            break;
                                        case VIDEO:
                                            bookmark = new AddBookmarksRequest.Bookmark(Bookmark.BookmarkType.VIDEO, feed.getEndpointUrl());
                                            break;
                                        case TWEET:
                                            bookmark = new AddBookmarksRequest.Bookmark(Bookmark.BookmarkType.TWEET, feed.getEndpointUrl());
                                            break;
                                        case QUOTE:
                                            bookmark = new AddBookmarksRequest.Bookmark(Bookmark.BookmarkType.QUOTE, feed.getEndpointUrl());
                                            break;
                                        case TEXT:
                                            bookmark = new AddBookmarksRequest.Bookmark(Bookmark.BookmarkType.TEXT, feed.getEndpointUrl());
                                            break;
                                        default:
                                            bookmark = null;
                                            break;
                                    }
                                    AddBookmarksRequest request = new AddBookmarksRequest(new AddBookmarksRequest.Bookmark[]{bookmark}, AddBookmarkFrom.APP.name());
                                    // The task is created as an inner class of the activity and
                                    // stored there. addFeed is set before execute so the task
                                    // knows which feed the result belongs to.
                                    FeedListActivity.AddBookmarkTask addTask = activity.new AddBookmarkTask();
                                    activity.addBookmarkTask = addTask;
                                    addTask.addFeed = feed;
                                    addTask.execute(request);
                                } else {
                                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_FEED_FAVORITE_OFF);
                                    // The request carries only this feed's bookmark id, wrapped in
                                    // a one-element array.
                                    DeleteBookmarksRequest request = new DeleteBookmarksRequest(new long[]{feed.getBookmarkId()}, null);
                                    FeedListActivity.DeleteBookmarkTask deleteTask = activity.new DeleteBookmarkTask();
                                    activity.deleteBookmarkTask = deleteTask;
                                    deleteTask.deleteFeed = feed;
                                    deleteTask.execute(request);
                                }
                            }
                        } else if (target.equals(ClickTarget.SHARE_BUTTON)) {
                            FeedListActivity activity = handler.activity;
                            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_FEED_SHARE);
                            activity.setTagEditVisible(false);
                            String title;
                            // Topic missions are shared under their topic name, every other type
                            // under its title.
                            if (Feed.FeedItemType.MISSION_ON_TOPIC.equals(feed.getFeedItemType())) {
                                title = feed.getTopicName();
                            } else {
                                title = feed.getTitle();
                            }
                            String welsalioTitle = feed.getWelsalioTitle();
                            Feed.FeedItemType feedItemType = feed.getFeedItemType();
                            String endpointUrl = feed.getEndpointUrl();
                            String shareText;
                            if (feedItemType == null) {
                                // Without a type, the text is the title plus a space and the URL:
                                // title "News" with a non-empty URL gives "News " followed by the
                                // URL. With an empty URL it is just "News".
                                shareText = title + (BookmarkUtils.isNullOrEmpty(endpointUrl) ? "" : " " + endpointUrl);
                            } else {
                                ListItemType listItemType;
                                switch (feedItemType) {
                                    case LINK:
                                        listItemType = ListItemType.LINK;
                                        break;
                                    case PHOTO:
                                        listItemType = ListItemType.PHOTO;
                                        break;
                                    case VIDEO:
                                        listItemType = ListItemType.VIDEO;
                                        break;
                                    case TWEET:
                                        listItemType = ListItemType.TWEET;
                                        break;
                                    case QUOTE:
                                        listItemType = ListItemType.QUOTE;
                                        break;
                                    case TEXT:
                                        listItemType = ListItemType.TEXT;
                                        break;
                                    case MISSION_ON_TOPIC:
                                        listItemType = ListItemType.WELSALIO_TOPIC;
                                        break;
                                    case MISSION_ON_CURATOR:
                                        listItemType = ListItemType.WELSALIO_CURATOR;
                                        break;
                                    // Any type not listed is shared as a general welsalio list.
                                    default:
                                        listItemType = ListItemType.WELSALIO_LIST;
                                        break;
                                }
                                shareText = BookmarkUtils.buildShareTitle(title, welsalioTitle, listItemType, endpointUrl, true);
                            }
                            ShareDialogFragment.newInstance(title, shareText, feed.getEndpointUrl())
                                    .show(activity.getSupportFragmentManager().beginTransaction(), "shareDialog");
                        } else if (target.equals(ClickTarget.READ_MORE_BUTTON)) {
                            handler.openDetail(feed, position);
                        } else if (target.equals(ClickTarget.PHOTO_THUMBNAIL)) {
                            // openPhoto needs the ImageView that was tapped, so a tap reported
                            // from any other view is ignored. The same check appears on the other
                            // photo targets.
                            if (!(view instanceof ImageView)) return;
                            handler.openPhoto(feed, (ImageView) view, position, feed.getUrl());
                        } else if (target.equals(ClickTarget.VIDEO_THUMBNAIL)) {
                            new YouTubeLauncher(handler.activity).launch(feed.getUrl());
                        } else if (target.equals(ClickTarget.TWEET_PHOTO_THUMBNAIL)) {
                            if (!(view instanceof ImageView)) return;
                            handler.openPhoto(feed, (ImageView) view, position, feed.getTweetMediaUrl());
                        } else if (target.equals(ClickTarget.TWEET_VIDEO_THUMBNAIL)) {
                            new YouTubeLauncher(handler.activity).launch(feed.getTweetMediaUrl());
                        } else if (target.equals(ClickTarget.WHITELIST_PHOTO_THUMBNAIL)) {
                            if (!(view instanceof ImageView)) return;
                            handler.openPhoto(feed, (ImageView) view, position, feed.getWhiteListData().getImageUrl());
                        }
                    }
                }
            });
            // Touches go to the optional touchListener. With none set, false is returned, so the
            // view handles the event as usual.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return (touchListener != null) && touchListener.onTouch(view, event);
                }
            });
        } else {
            view = convertView;
            viewHolder = (FeedItemViewHolder) view.getTag();
            // Clears what the holder showed for its previous row before the new data is bound.
            viewHolder.reuse();
        }
        viewHolder.setPosition(position);
        if (this.forceFavoriteFeed == null) {
            viewHolder.setForceFavoriteIndicator(false, false);
        } else {
            // Only the row where forceFavoriteFeed sits gets the forced indicator, with
            // forceFavoriteIndicator as its state. Every other row has it switched off.
            viewHolder.setForceFavoriteIndicator(getPosition(this.forceFavoriteFeed) == position, this.forceFavoriteIndicator);
        }
        viewHolder.setData(feed);
        // Reapplied on every bind, because a recycled holder may still carry another item's
        // expanded state.
        viewHolder.setExpanded(this.expandedTimestamps.contains(getItem(position).getTimestamp()));
        return view;
    }

    public FeedListAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Starts with no rows expanded; entries are added and removed only by ITEM clicks.
        this.expandedTimestamps = new HashSet<Long>();
    }

    /**
     * Returns false without doing anything while a load is in flight. loading is set in
     * onPreExecute, and the RUNNING check also covers a task started but not yet past that point.
     * A refresh resets the cursor to 0 so the newest page is fetched. The old cursor is kept so a
     * failed request can restore it.
     */
    public boolean loadFeeds(boolean isRefresh) {
        if (this.loading) return false;
        if ((this.loadTask != null) && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING))
            return false;
        this.refreshing = isRefresh;
        final long previousTimestamp = this.oldestTimestamp;
        if (isRefresh) {
            this.oldestTimestamp = 0;
        }
        this.loadTask = new FeedFetchTask() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Set here, on the UI thread, before the background work starts, so
                // scroll-triggered calls in getView see it at once.
                loading = true;
                boolean firstLoad = true;
                if (loadListener != null) {
                    FeedListActivity activity = ((FeedListActivity.LoadHandler) loadListener).activity;
                    // An empty list shows the full progress indicator. Otherwise the footer shows,
                    // and isInitialLoad tells onPostExecute which case this was.
                    if (activity.adapter.getCount() == 0) {
                        activity.setProgressVisible(true);
                    } else {
                        activity.setFooterVisible(View.VISIBLE);
                        firstLoad = false;
                    }
                    activity.isInitialLoad = firstLoad;
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onPostExecute(GetFeedsResponse result) {
                super.onPostExecute(result);
                loading = false;
                if (this.hasError()) {
                    // On failure the list is left untouched and the cursor goes back to its value
                    // before the call, so a failed refresh does not lose the paging position.
                    oldestTimestamp = previousTimestamp;
                    if (loadListener != null) {
                        FeedListActivity activity = ((FeedListActivity.LoadHandler) loadListener).activity;
                        activity.setProgressVisible(false);
                        activity.setFooterVisible(View.GONE);
                        // The full error view replaces the list only when nothing is shown yet;
                        // otherwise a message is shown and the loaded rows stay.
                        if (activity.adapter.getCount() == 0) {
                            activity.pullToRefreshListView.setVisibility(View.GONE);
                            activity.emptyView.setVisibility(View.GONE);
                            activity.errorView.setVisibility(View.VISIBLE);
                        } else {
                            App.getDataManager().showResourceFor(R.string.feed_list_network_error_on_load_next, 0);
                        }
                    }
                    return;
                }
                if (result != null) {
                    if (result.getResult() != null && result.getResult().hasFeeds()) {
                        if (refreshing) {
                            // A refresh replaces the list, but only once new feeds have actually
                            // arrived, so an empty or failed refresh keeps the old rows.
                            clear();
                        }
                        addAll(result.getResult().getFeeds());
                        getItem(0).getTimestamp();
                        // The last item's timestamp becomes the cursor for the next older page, so
                        // items are expected newest first.
                        oldestTimestamp = getItem(getCount() - 1).getTimestamp();
                        hasNext = result.getResult().getHasNext();
                    } else {
                        // A response with no feeds ends paging. A null result leaves hasNext as it
                        // was.
                        hasNext = false;
                    }
                }

                if (loadListener != null) {
                    FeedListActivity activity = ((FeedListActivity.LoadHandler) loadListener).activity;
                    // Only after a first load or a pull-to-refresh, and only with rows present,
                    // the top item's timestamp is passed to the update scheduler. The scheduler is
                    // then started.
                    if ((activity.isInitialLoad || activity.pullToRefreshListView.isRefreshing()) && activity.adapter.getCount() > 0) {
                        long newest = activity.adapter.getItem(0).getTimestamp();
                        FeedUpdateScheduler scheduler = activity.feedLoader;
                        scheduler.context = activity;
                        // Remember the newest timestamp seen so far
                        if (scheduler.lastFeedTimestamp < newest) {
                            scheduler.lastFeedTimestamp = newest;
                            App.getPreferenceRepository().setFeedStartTimestamp(scheduler.lastFeedTimestamp);
                        }
                        activity.feedLoader.start();
                    }
                    // Runs for every successful load, including paging loads, so the refresh
                    // spinner, progress and footer always end up hidden.
                    activity.pullToRefreshListView.onRefreshComplete();
                    activity.setProgressVisible(false);
                    activity.setFooterVisible(View.GONE);
                    // An empty list after a successful load shows the empty view, in contrast to
                    // the error view on failure.
                    if (activity.adapter.getCount() == 0) {
                        activity.pullToRefreshListView.setVisibility(View.GONE);
                        activity.emptyView.setVisibility(View.VISIBLE);
                        activity.errorView.setVisibility(View.GONE);
                    }
                }
            }
        };
        GetFeedsRequest getFeedsRequest = null;
        // A zero cursor means a first or refresh load. In that case 0 goes in the second argument
        // and the fixed -32768L in the third. Paging loads put -32768L in the second argument and
        // the cursor in the third, and only paging loads send the analytics event.
        if (this.oldestTimestamp == 0) {
            getFeedsRequest = GetFeedsRequest.newRequest(requestId, 0, -32768L, DEFAULT_LIMIT);
        } else {
            App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventFeedCount(oldestTimestamp));
            getFeedsRequest = GetFeedsRequest.newRequest(requestId, -32768L, oldestTimestamp, DEFAULT_LIMIT);
        }
        this.loadTask.execute(getFeedsRequest);
        return true;
    }

    public interface ItemActionListener {
        /**
         * Declares the item actions, but the adapter calls openDetail and openPhoto on the
         * ItemActionHandler it casts this to.
         */
        void onFeedClick(Feed item, int pos);

        void onImageClick(Feed item, ImageView image, int index, String url);
    }

    /**
     * The part of a row a view holder reports as tapped. ITEM toggles expansion and is also
     * counted for analytics; each other value selects one action in onItemClick.
     */
    public enum ClickTarget {
        ITEM,
        FAVORITE_BUTTON,
        SHARE_BUTTON,
        READ_MORE_BUTTON,
        PHOTO_THUMBNAIL,
        VIDEO_THUMBNAIL,
        TWEET_PHOTO_THUMBNAIL,
        TWEET_VIDEO_THUMBNAIL,
        WHITELIST_PHOTO_THUMBNAIL,
    }

    @Override
    public long getItemId(int position) {
        // The timestamp doubles as the row id.
        return getItem(position).getTimestamp();
    }

    @Override
    public int getItemViewType(int position) {
        // Android requires this index to lie between 0 and getViewTypeCount() - 1, which the
        // contiguous 0 to 7 values in VIEW_TYPE_INDEX satisfy.
        return VIEW_TYPE_INDEX.get(getItem(position).getFeedItemType().getCode());
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_INDEX.size();
    }

    public static final String TAG = FeedListAdapter.class.getSimpleName();

    /**
     * Number of feeds asked for in each request.
     */
    private static final int DEFAULT_LIMIT = 20;

    /**
     * Twice the page size, so the next page is requested while two pages of rows are still left
     * below.
     */
    private static final int LOAD_THRESHOLD = 40;

    /**
     * Kept so loadFeeds can refuse to start a second task while this one is RUNNING.
     */
    public FeedFetchTask loadTask;

    // The context used to create the view holders.
    public final Context context;

    // The layout inflater associated with the context.
    public final LayoutInflater inflater;

    public ItemActionListener itemActionListener;

    public LoadListener loadListener;

    /**
     * True from the task's onPreExecute until its onPostExecute.
     */
    public boolean loading;

    /**
     * Sent unchanged with every feed request built here.
     */
    public long requestId = 1;

    /**
     * Timestamp of the oldest loaded feed, the cursor for the next page; 0 means start from the
     * newest.
     */
    public long oldestTimestamp;

    /**
     * False until a load reports more pages, so scroll paging stays off until loadFeeds has been
     * called directly.
     */
    public boolean hasNext;

    /**
     * Recorded per load so onPostExecute clears the list only for refreshes.
     */
    public boolean refreshing;

    public View.OnTouchListener touchListener;

    public final Set<Long> expandedTimestamps;

    /**
     * When set, the row holding this feed shows the forced favorite indicator with the state in
     * forceFavoriteIndicator.
     */
    public Feed forceFavoriteFeed;

    public boolean forceFavoriteIndicator;

    @SuppressLint("UseSparseArrays")
    public static SparseArray<Integer> VIEW_TYPE_INDEX = new SparseArray<Integer>() {
        {
            put(Feed.FeedItemType.LINK.getCode(), 0);
            put(Feed.FeedItemType.PHOTO.getCode(), 1);
            put(Feed.FeedItemType.VIDEO.getCode(), 2);
            put(Feed.FeedItemType.TWEET.getCode(), 3);
            put(Feed.FeedItemType.QUOTE.getCode(), 4);
            put(Feed.FeedItemType.TEXT.getCode(), 5);
            put(Feed.FeedItemType.MISSION_ON_TOPIC.getCode(), 6);
            put(Feed.FeedItemType.MISSION_ON_CURATOR.getCode(), 7);
        }
    };

    /**
     * Holder class per type code, with the same keys as VIEW_TYPE_INDEX; getView instantiates
     * these through their Context constructor.
     */
    public static SparseArray<Class> VIEW_HOLDER_CLASSES = new SparseArray<Class>() {
        {
            put(Feed.FeedItemType.LINK.getCode(), LinkViewHolder.class);
            put(Feed.FeedItemType.PHOTO.getCode(), PhotoViewHolder.class);
            put(Feed.FeedItemType.VIDEO.getCode(), VideoViewHolder.class);
            put(Feed.FeedItemType.TWEET.getCode(), TweetViewHolder.class);
            put(Feed.FeedItemType.QUOTE.getCode(), QuoteViewHolder.class);
            put(Feed.FeedItemType.TEXT.getCode(), TextViewHolder.class);
            put(Feed.FeedItemType.MISSION_ON_TOPIC.getCode(), TopicViewHolder.class);
            put(Feed.FeedItemType.MISSION_ON_CURATOR.getCode(), CuratorViewHolder.class);
        }
    };
}
