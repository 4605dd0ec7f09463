/*
 * Binds the welsalio title, description and main thumbnail on top of the common header and footer,
 * and inflates the base welsalio layout. setData fills these views. setExpanded lifts the title's
 * two-line limit and shows the description when the item has a non-empty one. The thumbnail is
 * hidden when its URI is null or empty; otherwise it is loaded through the app's shared loader.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.image.retry.RetryImageLoader;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

/**
 * Row for a welsalio itself: a title, an optional description and an optional main thumbnail. The
 * description is shown only while expanded.
 */
public abstract class WelsalioTitleViewHolder extends FeedItemViewHolder {
    public static final String TAG = WelsalioTitleViewHolder.class.getSimpleName();

    public static final int COLLAPSED_TITLE_MAX_LINES = 2;

    public TextView mWelsalioTitleView;
    public TextView mWelsalioDescriptionView;
    public ScalingNetworkImageView mWelsalioMainThumbView;

    public WelsalioTitleViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        mWelsalioTitleView = (TextView) mHeldView.findViewById(R.id.feed_list_item_welsalio_title);
        mWelsalioDescriptionView = (TextView) mHeldView.findViewById(R.id.feed_list_item_welsalio_description);

        mWelsalioMainThumbView = (ScalingNetworkImageView) mHeldView.findViewById(R.id.feed_list_item_welsalio_main_thumb);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Kept in mHeldView for bindViews and the expand animation.
        mHeldView = layoutInflater.inflate(R.layout.feed_list_item_welsalio_base_type, viewGroup);
        return mHeldView;
    }

    @Override
    public void setData(Feed feedItem) {
        super.setData(feedItem);
        // Only the favicon is set here. The header title and subtitle are left to subclasses,
        // which CuratorViewHolder sets.
        setHeaderFavicon(R.drawable.favicon_welsalio);

        mWelsalioTitleView.setText(feedItem.getWelsalioTitle());
        // Shows the description whenever it is non-empty, regardless of the expanded state;
        // setExpanded is what hides it for a collapsed row.
        if (getData().getDescription() != null && getData().getDescription().length() > 0) {
            mWelsalioDescriptionView.setText(getData().getDescription());
            mWelsalioDescriptionView.setVisibility(View.VISIBLE);
        } else {
            mWelsalioDescriptionView.setVisibility(View.GONE);
        }

        setMainThumb(getData().getThumbnail());
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        if (expanded) {
            mWelsalioTitleView.setMaxLines(Integer.MAX_VALUE);
            mWelsalioTitleView.setEllipsize(null);
            // Uses the same non-empty test as setData. getData() must already be set, so setData
            // has to come before expanding.
            if (getData().getDescription() != null && getData().getDescription().length() > 0) {
                mWelsalioDescriptionView.setVisibility(View.VISIBLE);
            } else {
                mWelsalioDescriptionView.setVisibility(View.GONE);
            }
        } else {
            mWelsalioTitleView.setMaxLines(COLLAPSED_TITLE_MAX_LINES);
            mWelsalioTitleView.setEllipsize(TextUtils.TruncateAt.END);
            // Hidden even when non-empty, so the description counts only toward the expanded
            // height.
            mWelsalioDescriptionView.setVisibility(View.GONE);
        }
    }

    private void setMainThumb(String uri) {
        // TextUtils.isEmpty covers both null and "". In either case the view is hidden and no load
        // starts.
        if (TextUtils.isEmpty(uri)) {
            mWelsalioMainThumbView.setVisibility(View.GONE);
        } else {
            mWelsalioMainThumbView.setVisibility(View.VISIBLE);
            RetryImageLoader dataRequester = App.getDataRequester();
            mWelsalioMainThumbView.imageUrl = uri;
            mWelsalioMainThumbView.imageLoader = dataRequester;
            mWelsalioMainThumbView.loadImage(false);
        }
    }
}
