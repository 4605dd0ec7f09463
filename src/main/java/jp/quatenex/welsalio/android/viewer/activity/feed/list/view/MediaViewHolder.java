package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.image.retry.RetryImageLoader;
import app.format.LabelItem;
import app.format.LabelRenderer;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

public abstract class MediaViewHolder extends WelsalioItemViewHolder {
    public static final String TAG = MediaViewHolder.class.getSimpleName();

    public static final int COLLAPSED_CONTENT_TITLE_MAX_LINES = 3;

    public TextView mContentTitleView;
    public ScalingNetworkImageView mMediaThumbView;
    public TextView mMediaCopyrightView;

    public String mSourcePrefix;

    public MediaViewHolder(Context context) {
        super(context);

        mSourcePrefix = mContext.getResources().getString(R.string.feed_list_item_common_source_prefix);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        mContentTitleView = (TextView) mHeldView.findViewById(R.id.feed_list_item_content_title);

        mMediaThumbView = (ScalingNetworkImageView) mHeldView.findViewById(R.id.feed_list_item_media_thumb);
        mMediaThumbView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaViewHolder.this.onMediaThumbClick(v);
            }
        });

        mMediaCopyrightView = (TextView) mHeldView.findViewById(R.id.feed_list_item_media_copyright);
    }

    public boolean isMediaCopyrightAvailable() {
        return getData().getLabel() != null || getData().getReference() != null;
    }

    public abstract void onMediaThumbClick(View view);

    public void setContentTitle(String text) {
        mContentTitleView.setText(text);
    }

    @Override
    public void setData(Feed feedItem) {
        super.setData(feedItem);
        setContentTitle(feedItem.getTitle());
        setMediaThumb(feedItem.getThumbnail());
        // When nothing is available, the text is left as it is, and setExpanded keeps the view
        // hidden.
        if (isMediaCopyrightAvailable()) {
            List<Feed.Label> labels = feedItem.getLabel();
            if (labels != null) {
                setMediaCopyrightHtml(LabelRenderer.toLabels(labels));
            } else if (feedItem.getReference() != null && feedItem.getReference().length() > 0) {
                setMediaCopyright(mSourcePrefix + feedItem.getReference());
            } else if (feedItem.getReferenceUrl() != null && feedItem.getReferenceUrl().length() > 0) {
                setMediaCopyright(mSourcePrefix + feedItem.getReferenceUrl());
            } else {
                // Reference and URL are both empty, so the line is cleared.
                setMediaCopyright(null);
            }
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        if (expanded) {
            mContentTitleView.setMaxLines(Integer.MAX_VALUE);
            mContentTitleView.setEllipsize(null);
            // Checks the item bound now, so setData must run before any expand.
            mMediaCopyrightView.setVisibility(isMediaCopyrightAvailable() ? View.VISIBLE : View.GONE);
        } else {
            mContentTitleView.setMaxLines(COLLAPSED_CONTENT_TITLE_MAX_LINES);
            mContentTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mMediaCopyrightView.setVisibility(View.GONE);
        }
    }

    public void setMediaCopyright(String text) {
        mMediaCopyrightView.setText(text);
    }

    public void setMediaCopyrightHtml(List<LabelItem> labelList) {
        // A null list clears the text instead of rendering anything.
        if (labelList != null) {
            LabelRenderer.render(mContext, labelList, mMediaCopyrightView);
        } else {
            mMediaCopyrightView.setText(null);
        }
    }

    /**
     * Unlike WelsalioTitleViewHolder, the thumbnail stays visible and loads whether or not uri is
     * empty.
     */
    public void setMediaThumb(String uri) {
        RetryImageLoader dataRequester = App.getDataRequester();
        mMediaThumbView.imageUrl = uri;
        mMediaThumbView.imageLoader = dataRequester;
        mMediaThumbView.loadImage(false);
    }
}
