/*
 * Common header and footer for feed rows. It binds the favicon, title, subtitle and date views and
 * the favorite, share and read-more buttons. Every click goes to a single OnClickListener along
 * with a ClickTarget and the row position. setData stores the Feed, formats its timestamp and sets
 * the favorite state, and subclasses extend setData after calling super. The footer is shown only
 * while the row is expanded. While the row is attached, one self-posting Runnable formats the date
 * again every minute.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import feed.list.adapter.FeedListAdapter;
import app.format.RelativeDateFormat;

import java.text.DateFormat;
import java.util.Date;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

public abstract class FeedItemViewHolder extends BookmarkExpandableViewHolder {
    public static final String TAG = FeedItemViewHolder.class.getSimpleName();

    /**
     * Delay between date refreshes in milliseconds: 1000 * 60 = 60000, one minute.
     */
    public final static int DATE_UPDATE_PERIOD = 1000 * 60;

    public Feed mFeedItem;
    /**
     * Receives every click from this row; while it is null, clicks are dropped.
     */
    public OnClickListener mClickListener;

    // Views
    public View mCommonFooterView;
    public ImageView mCommonHeaderFaviconView;
    public TextView mCommonHeaderTitleView;
    public TextView mCommonHeaderSubtitleView;
    public TextView mCommonHeaderDateView;
    public ImageView mCommonFooterFavoriteActionView;
    public View mCommonFooterShareActionView;
    public View mCommonFooterReadMoreActionView;

    /**
     * When true, setIsFavorite ignores its argument and shows mForceFavoriteIndicatorFlag instead.
     */
    public boolean mIsForceFavoriteIndicatorEnabled;
    public boolean mForceFavoriteIndicatorFlag;

    /**
     * Created on first use and then reused, so removeCallbacks can find the pending tick.
     */
    private Runnable mUpdateHeaderDateRunnable;

    public FeedItemViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bindViews() {
        // Requires mHeldView to be set by inflate first. A click on the whole row reports
        // ClickTarget.ITEM.
        mHeldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedItemViewHolder.this.onItemClick(FeedListAdapter.ClickTarget.ITEM, v);
            }
        });

        // These lookups must happen before setExpanded or setData, which use the found views
        // without null checks.
        mCommonFooterView = mHeldView.findViewById(R.id.feed_list_item_common_footer);
        mCommonHeaderFaviconView = (ImageView) mHeldView.findViewById(R.id.feed_list_item_common_header_favicon);
        mCommonHeaderTitleView = (TextView) mHeldView.findViewById(R.id.feed_list_item_common_header_title);
        mCommonHeaderSubtitleView = (TextView) mHeldView.findViewById(R.id.feed_list_item_common_header_subtitle);
        mCommonHeaderDateView = (TextView) mHeldView.findViewById(R.id.feed_list_item_common_header_date);

        mCommonFooterFavoriteActionView = (ImageView) mHeldView.findViewById(R.id.feed_list_item_common_footer_favorite_action);
        mCommonFooterFavoriteActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedItemViewHolder.this.onItemClick(FeedListAdapter.ClickTarget.FAVORITE_BUTTON, v);
            }
        });

        mCommonFooterShareActionView = mHeldView.findViewById(R.id.feed_list_item_common_footer_share_action);
        mCommonFooterShareActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedItemViewHolder.this.onItemClick(FeedListAdapter.ClickTarget.SHARE_BUTTON, v);
            }
        });

        mCommonFooterReadMoreActionView = mHeldView.findViewById(R.id.feed_list_item_common_footer_read_more_action);
        mCommonFooterReadMoreActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedItemViewHolder.this.onItemClick(FeedListAdapter.ClickTarget.READ_MORE_BUTTON, v);
            }
        });

        // Starts a self-rescheduling refresh that runs while the view is attached to a window; it is
        // cancelled on detach and started again on attach. Each call replaces any pending tick.
        mHeldView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                updateHeaderDatePeriodically();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHeldView.removeCallbacks(mUpdateHeaderDateRunnable);
            }
        });
        // Starts the timer for the current attach state; the listener handles later attach and
        // detach changes.
        updateHeaderDatePeriodically();
    }

    public Feed getData() {
        return mFeedItem;
    }

    public void onItemClick(FeedListAdapter.ClickTarget clickTarget, View itemView) {
        if (mClickListener != null) {
            // Passes mPosition as last set through setPosition, so the adapter has to keep it in
            // step with the bound item.
            mClickListener.onItemClick(clickTarget, itemView, mPosition);
        }
    }

    public void setData(Feed feedItem) {
        // mFeedItem must be set before setHeaderDate, which reads its timestamp.
        mFeedItem = feedItem;
        setHeaderDate();

        // Uses the forced flag if setForceFavoriteIndicator was called earlier. Calling it after
        // setData has no effect until the next setData or setIsFavorite.
        setIsFavorite(feedItem.hasBookmarkId());
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // Also called during measurement, so the footer's height counts toward the expanded height
        // but not the default one.
        mCommonFooterView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void setForceFavoriteIndicator(boolean enabled, boolean flag) {
        mIsForceFavoriteIndicatorEnabled = enabled;
        mForceFavoriteIndicatorFlag = flag;
    }

    public void setHeaderDate() {
        // A new formatter is built on each call, so every tick formats against the current time.
        DateFormat df = new RelativeDateFormat(mContext);
        Date date = new Date();
        date.setTime(mFeedItem.getTimestamp());

        String dateStr = df.format(date);
        // Skips setText when the text is unchanged, so the minute tick does not reset identical
        // text on every row.
        if (!dateStr.equals(mCommonHeaderDateView.getText())) {
            mCommonHeaderDateView.setText(dateStr);
        }
    }

    public void setHeaderFavicon(int resId) {
        mCommonHeaderFaviconView.setImageResource(resId);
    }

    public void setHeaderSubtitle(String text) {
        mCommonHeaderSubtitleView.setText(text);
    }

    public void setHeaderTitle(String text) {
        mCommonHeaderTitleView.setText(text);
    }

    public void setIsFavorite(boolean isFavorite) {
        if (mIsForceFavoriteIndicatorEnabled) {
            mCommonFooterFavoriteActionView.setSelected(mForceFavoriteIndicatorFlag);
        } else {
            mCommonFooterFavoriteActionView.setSelected(isFavorite);
        }
    }

    public void setOnClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void updateHeaderDatePeriodically() {
        if (mUpdateHeaderDateRunnable == null) {
            mUpdateHeaderDateRunnable = new Runnable() {
                @Override
                public void run() {
                    // A holder can be attached before any data is bound; the date is skipped until
                    // setData has run.
                    if (mFeedItem != null) {
                        setHeaderDate();
                    }
                    updateHeaderDatePeriodically();
                }
            };
        }
        // Removing first keeps at most one tick pending, however often this is called.
        mHeldView.removeCallbacks(mUpdateHeaderDateRunnable);
        mHeldView.postDelayed(mUpdateHeaderDateRunnable, DATE_UPDATE_PERIOD);
    }

    public interface OnClickListener {
        void onItemClick(FeedListAdapter.ClickTarget clickTarget, View itemView, int position);
    }
}
