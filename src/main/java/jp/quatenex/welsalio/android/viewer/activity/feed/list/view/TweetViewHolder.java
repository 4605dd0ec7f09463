/*
 * Feed list row for tweets. inflate stores the layout in mHeldView, and bindViews then resolves
 * the account, text, thumbnail, badge and date views from it, so both must run before setData or
 * setExpanded. setData fills each field from the Feed in turn: account id, name and icon, tweet
 * text, optional media thumbnail with its image or video badge, and the posted date. A thumbnail
 * tap becomes a photo or video click target chosen from the feed's media type.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.format.DateTimeFormats;

import feed.list.adapter.FeedListAdapter.ClickTarget;

import java.util.Date;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

public class TweetViewHolder extends WelsalioItemViewHolder {

    public static final String TAG = "TweetViewHolder";

    public static final String TWITTER_USER_ID_PREFIX = "@";

    /**
     * Line cap for the tweet text while collapsed; expanding lifts it with Integer.MAX_VALUE.
     */
    public static final int COLLAPSED_TWEET_TEXT_MAX_LINES = 2;

    public ScalingNetworkImageView mTwitterAccountIconView;
    public TextView mTwitterAccountNameView;
    public TextView mTwitterAccountIdView;
    public TextView mTweetTextView;
    public View mMediaThumbLayout;
    public View mExpandedLayout;
    public ScalingNetworkImageView mMediaThumbView;
    public TextView mTweetDateTextView;
    public View mMediaThumbActionIconImage;
    public View mMediaThumbActionIconVideo;

    public TweetViewHolder(final Context context) {
        super(context);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        mTwitterAccountIconView = (ScalingNetworkImageView) mHeldView.findViewById(R.id.feed_list_item_twitter_account_icon);
        mTwitterAccountNameView = (TextView) mHeldView.findViewById(R.id.feed_list_item_twitter_account_name);
        mTwitterAccountIdView = (TextView) mHeldView.findViewById(R.id.feed_list_item_twitter_account_id);
        mTweetTextView = (TextView) mHeldView.findViewById(R.id.feed_list_item_tweet_text);
        mExpandedLayout = mHeldView.findViewById(R.id.feed_list_item_expanded_layout);
        mMediaThumbLayout = mHeldView.findViewById(R.id.feed_list_item_media_thumb_layout);
        mMediaThumbView = (ScalingNetworkImageView) mHeldView.findViewById(R.id.feed_list_item_media_thumb);
        // Routed through onMediaThumbClick, which picks the click target from the media type at
        // tap time.
        mMediaThumbView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onMediaThumbClick(v);
            }
        });
        mMediaThumbActionIconImage = mHeldView.findViewById(R.id.feed_list_item_media_thumb_action_icon_image);
        mMediaThumbActionIconVideo = mHeldView.findViewById(R.id.feed_list_item_media_thumb_action_icon_video);
        mTweetDateTextView = (TextView) mHeldView.findViewById(R.id.feed_list_item_tweet_date);
    }

    @Override
    public View inflate(final LayoutInflater inflater, final ViewGroup root) {
        // With a non-null root, LayoutInflater returns root, so bindViews looks the views up
        // within the whole container.
        mHeldView = inflater.inflate(R.layout.feed_list_item_tweet_type, root);
        return mHeldView;
    }

    @Override
    public void setData(final Feed feed) {
        super.setData(feed);
        setHeaderFavicon(R.drawable.feed_favicon_twitter);
        setTwitterAccountId(feed.getUserId());
        setTwitterAccountName(feed.getUserName());
        setTwitterAccountIcon(feed.getUserThumbnail());
        setTweetText(feed.getTitle());
        // setThumbnail runs before setThumbnailActionIcon; the badge call only toggles the two
        // icons and never touches the thumbnail layout or image.
        setThumbnail(feed.getThumbnail());
        setThumbnailActionIcon(feed.getTweetMediaType());
        setTweetDate(feed.getTweetPostedAsDate());
    }

    public void setTweetDate(final Date date) {
        // Formatted with the shared DateTimeFormats.dateTimeFormat, so every tweet row uses the
        // same pattern.
        String tweetDateText = DateTimeFormats.dateTimeFormat.format(date);
        mTweetDateTextView.setText(tweetDateText);
    }

    // Media type "I" is an image, "V" a video
    public void setThumbnailActionIcon(String mediaType) {
        // Any other value, null included, changes neither badge's visibility.
        if ("I".equals(mediaType)) {
            mMediaThumbActionIconImage.setVisibility(View.VISIBLE);
            mMediaThumbActionIconVideo.setVisibility(View.GONE);
        } else if ("V".equals(mediaType)) {
            mMediaThumbActionIconImage.setVisibility(View.GONE);
            mMediaThumbActionIconVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            // Clearing ellipsize and lifting the line cap shows the whole tweet together with the
            // expanded area.
            mTweetTextView.setMaxLines(Integer.MAX_VALUE);
            mTweetTextView.setEllipsize(null);
            mExpandedLayout.setVisibility(View.VISIBLE);
        } else {
            mTweetTextView.setMaxLines(COLLAPSED_TWEET_TEXT_MAX_LINES);
            mTweetTextView.setEllipsize(TextUtils.TruncateAt.END);
            mExpandedLayout.setVisibility(View.GONE);
        }
    }

    public void setThumbnail(String thumbUrl) {
        // Hiding does not clear imageUrl or the badges, so stale values stay on a reused holder.
        if (thumbUrl == null || thumbUrl.length() <= 0) {
            mMediaThumbLayout.setVisibility(View.GONE);
        } else {
            mMediaThumbView.imageUrl = thumbUrl;
            mMediaThumbView.imageLoader = App.getDataRequester();
            mMediaThumbView.loadImage(false);
            mMediaThumbLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setTwitterAccountIcon(final String accountIcon) {
        // Unlike setThumbnail, the icon URL is assigned and loaded with no null or empty check.
        mTwitterAccountIconView.imageUrl = accountIcon;
        mTwitterAccountIconView.imageLoader = App.getDataRequester();
        mTwitterAccountIconView.loadImage(false);
    }

    public void setTwitterAccountName(final String accountName) {
        mTwitterAccountNameView.setText(accountName);
    }

    public void setTwitterAccountId(final String accountId) {
        // String concatenation turns a null id into "@null".
        mTwitterAccountIdView.setText(TWITTER_USER_ID_PREFIX + accountId);
    }

    public void setTweetText(final String tweetText) {
        mTweetTextView.setText(tweetText);
    }

    public void onMediaThumbClick(final View v) {
        ClickTarget target = null;
        // Uses the bound feed's media type, the same value that chose the badge; for any type
        // other than "I" or "V" the tap is dropped and onItemClick is not called.
        String tweetMediaType = getData().getTweetMediaType();
        if ("I".equals(tweetMediaType)) {
            target = ClickTarget.TWEET_PHOTO_THUMBNAIL;
        } else if ("V".equals(tweetMediaType)) {
            target = ClickTarget.TWEET_VIDEO_THUMBNAIL;
        } else {
            return;
        }
        onItemClick(target, v);
    }
}
