/*
 * Row for a link item. It adds a URL line to the text layout and uses the link favicon, replacing
 * the welsalio favicon set by the parent's setData. The URL is shown only while the row is
 * expanded.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

public class LinkViewHolder extends WelsalioItemTextBaseViewHolder {
    public static final String TAG = LinkViewHolder.class.getSimpleName();

    public TextView mLinkUrlView;

    public LinkViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        mLinkUrlView = (TextView) mHeldView.findViewById(R.id.feed_list_item_link_url);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Stored in mHeldView, which bindViews and the expand code read.
        mHeldView = layoutInflater.inflate(R.layout.feed_list_item_link_type, viewGroup);
        return mHeldView;
    }

    @Override
    public void setData(Feed feedItem) {
        super.setData(feedItem);
        setLinkUrl(feedItem.getUrl());
        // Comes after super.setData so it overrides the header favicon chosen there.
        setHeaderFavicon(R.drawable.feed_favicon_link);
    }

    public void setLinkUrl(String text) {
        mLinkUrlView.setText(text);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // Hidden when collapsed, so the URL line adds to the expanded height that the base class
        // measures.
        mLinkUrlView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
