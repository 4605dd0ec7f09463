/*
 * Puts the welsalio favicon and title in the row header after the common date and favorite setup.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

/**
 * Sets the welsalio favicon and title in the header for item-type rows.
 */
public abstract class WelsalioItemViewHolder extends FeedItemViewHolder {

    public static final String TAG = WelsalioItemViewHolder.class.getSimpleName();

    public WelsalioItemViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bindViews() {
        // Adds nothing to the parent's binding.
        super.bindViews();
    }

    @Override
    public void setData(Feed feedItem) {
        // Runs first, so a subclass that calls super and then sets the header favicon, as
        // LinkViewHolder does, has the last word.
        super.setData(feedItem);
        setHeaderFavicon(R.drawable.favicon_welsalio);
        setHeaderTitle(feedItem.getWelsalioTitle());
    }
}
