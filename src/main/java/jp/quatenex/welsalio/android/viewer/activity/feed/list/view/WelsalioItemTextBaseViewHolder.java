/*
 * Adds a content title to item rows. The title is limited to two lines with an ellipsis while
 * collapsed and is unlimited while expanded.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

public abstract class WelsalioItemTextBaseViewHolder extends WelsalioItemViewHolder {
    public static final String TAG = WelsalioItemTextBaseViewHolder.class.getSimpleName();

    public static final int COLLAPSED_CONTENT_TITLE_MAX_LINES = 2;

    public TextView mContentTitleView;

    public WelsalioItemTextBaseViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        mContentTitleView = (TextView) mHeldView.findViewById(R.id.feed_list_item_content_title);
    }

    public void setContentTitle(String text) {
        mContentTitleView.setText(text);
    }

    @Override
    public void setData(Feed feedItem) {
        super.setData(feedItem);
        setContentTitle(feedItem.getTitle());
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // Both measure methods call this before measuring, so for a long title the line limit is
        // what makes the default and expanded heights differ.
        if (expanded) {
            mContentTitleView.setMaxLines(Integer.MAX_VALUE);
            mContentTitleView.setEllipsize(null);
        } else {
            mContentTitleView.setMaxLines(COLLAPSED_CONTENT_TITLE_MAX_LINES);
            mContentTitleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
