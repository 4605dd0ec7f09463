/*
 * Binds a text feed row by leaving all content binding to the parent's setData and then setting
 * only the header favicon, which runs after super.setData so it is the last favicon applied to the
 * header.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

/**
 * Text feed item; text handling lives in WelsalioItemTextBaseViewHolder, this class supplies layout
 * and favicon.
 */
public class TextViewHolder extends WelsalioItemTextBaseViewHolder {
    public static final String TAG = "TextViewHolder";

    public TextViewHolder(final Context context) {
        super(context);
    }

    @Override
    public View inflate(final LayoutInflater inflater, final ViewGroup root) {
        // With a non-null root, LayoutInflater attaches the layout and returns root, which becomes
        // mHeldView.
        mHeldView = inflater.inflate(R.layout.feed_list_item_text_type, root);
        return mHeldView;
    }

    @Override
    public void setData(final Feed feed) {
        super.setData(feed);
        setHeaderFavicon(R.drawable.feed_favicon_text);
    }
}
