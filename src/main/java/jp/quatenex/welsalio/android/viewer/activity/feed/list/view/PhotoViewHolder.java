/*
 * Feed list row for photo items: it inflates the photo layout, sets the photo favicon after the
 * shared binding in MediaViewHolder.setData, and reports thumbnail taps as PHOTO_THUMBNAIL.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import feed.list.adapter.FeedListAdapter.ClickTarget;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

public class PhotoViewHolder extends MediaViewHolder {
    public static final String TAG = "PhotoViewHolder";

    public PhotoViewHolder(final Context context) {
        super(context);
    }

    @Override
    public View inflate(final LayoutInflater inflater, final ViewGroup root) {
        // With a non-null root, LayoutInflater attaches the layout to root and returns root
        // itself, so mHeldView is then the container rather than the item layout.
        mHeldView = inflater.inflate(R.layout.feed_list_item_photo_type, root);
        return mHeldView;
    }

    @Override
    public void setData(final Feed feed) {
        super.setData(feed);
        setHeaderFavicon(R.drawable.feed_favicon_photo);
    }

    @Override
    public void onMediaThumbClick(final View v) {
        super.onItemClick(ClickTarget.PHOTO_THUMBNAIL, v);
    }
}
