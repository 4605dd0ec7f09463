package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

/**
 * Row whose header names the curator instead of the welsalio shown by the base holder.
 */
public class CuratorViewHolder extends WelsalioTitleViewHolder {
    public static final String TAG = CuratorViewHolder.class.getSimpleName();

    public CuratorViewHolder(Context context) {
        super(context);
    }

    @Override
    public void setData(Feed feedItem) {
        // super sets the welsalio favicon and fields first; the calls below then replace the header
        // for a curator entry.
        super.setData(feedItem);
        setHeaderFavicon(R.drawable.feed_favicon_curator);
        setHeaderTitle(feedItem.getCuratorName());
        setHeaderSubtitle(mContext.getString(R.string.feed_list_item_common_header_subtitle_curator));
    }
}
