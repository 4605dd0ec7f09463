/*
 * Feed list row for topic items, reusing the title layout of WelsalioTitleViewHolder and, after
 * its binding, setting the topic favicon, a fixed topic subtitle string and the feed's topic name
 * as header title.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

public class TopicViewHolder extends WelsalioTitleViewHolder {

    public static final String TAG = "TopicViewHolder";

    public TopicViewHolder(final Context context) {
        super(context);
    }

    @Override
    public void setData(final Feed feed) {
        super.setData(feed);
        setHeaderFavicon(R.drawable.feed_favicon_topic);
        setHeaderSubtitle(mContext.getString(R.string.feed_list_item_common_header_subtitle_topic));
        setHeaderTitle(feed.getTopicName());
    }
}
