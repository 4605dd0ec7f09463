package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.format.LabelItem;
import app.format.LabelRenderer;

import feed.list.adapter.FeedListAdapter.ClickTarget;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

public class QuoteViewHolder extends WelsalioItemViewHolder {

    public static final String TAG = "QuoteViewHolder";

    /**
     * Line cap for the quote text while collapsed; expanding lifts it with Integer.MAX_VALUE.
     */
    public static final int COLLAPSED_QUOTE_TEXT_MAX_LINES = 2;

    public View mMediaThumbLayout;
    public ScalingNetworkImageView mMediaThumbView;
    public View mExpandedLayout;
    public TextView mQuoteTextView;
    public TextView mQuoteSourceView;
    public TextView mMediaCopyrightView;

    /**
     * Resolved once per holder from resources and prepended to the reference or reference URL in
     * setData.
     */
    public String mSourcePrefix;

    public QuoteViewHolder(final Context context) {
        super(context);
        mSourcePrefix = mContext.getResources().getString(R.string.feed_list_item_common_source_prefix);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        mQuoteTextView = (TextView) mHeldView.findViewById(R.id.feed_list_item_quote_text);
        mExpandedLayout = mHeldView.findViewById(R.id.feed_list_item_expanded_layout);
        mMediaThumbLayout = mHeldView.findViewById(R.id.feed_list_item_media_thumb_layout);
        mMediaThumbView = (ScalingNetworkImageView) mHeldView.findViewById(R.id.feed_list_item_media_thumb);
        // Routed through onMediaThumbClick so an override changes the reported click target
        // without rebinding the listener.
        mMediaThumbView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onMediaThumbClick(v);
            }
        });

        mQuoteSourceView = (TextView) mHeldView.findViewById(R.id.feed_list_item_quote_source);
        mMediaCopyrightView = (TextView) mHeldView.findViewById(R.id.feed_list_item_media_copyright);
    }

    public boolean hasMediaThumb() {
        boolean ret = false;
        // True only when whitelist data and its image URL are both non-null; an empty URL still
        // counts here, but setMediaThumb then hides the layout.
        if (getData().getWhiteListData() != null) {
            if (getData().getWhiteListData().getImageUrl() != null) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean isQuoteSourceAvailable() {
        boolean ret = false;
        // Checks only that getReference is non-null and there is no label; setData also requires a
        // non-empty reference and falls back to getReferenceUrl.
        if (getData().getReference() != null && getData().getLabel() == null) {
            ret = true;
        }
        return ret;
    }

    public boolean isMediaCopyrightAvailable() {
        boolean ret = false;
        if (getData().getLabel() != null) {
            ret = true;
        }
        return ret;
    }

    @Override
    public View inflate(final LayoutInflater inflater, final ViewGroup root) {
        // With a non-null root, LayoutInflater returns root, so bindViews searches the whole
        // container for the item's views.
        mHeldView = inflater.inflate(R.layout.feed_list_item_quote_type, root);
        return mHeldView;
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            // Integer.MAX_VALUE lifts the line cap and a null ellipsize drops the trailing
            // ellipsis, so the full quote shows.
            mQuoteTextView.setMaxLines(Integer.MAX_VALUE);
            mQuoteTextView.setEllipsize(null);
            mExpandedLayout.setVisibility(View.VISIBLE);
        } else {
            mQuoteTextView.setMaxLines(COLLAPSED_QUOTE_TEXT_MAX_LINES);
            mQuoteTextView.setEllipsize(TextUtils.TruncateAt.END);
            mExpandedLayout.setVisibility(View.GONE);
        }
    }

    public void setQuoteSource(String source) {
        if (source != null && source.length() > 0) {
            mQuoteSourceView.setText(source);
            mQuoteSourceView.setVisibility(View.VISIBLE);
        } else {
            mQuoteSourceView.setVisibility(View.GONE);
        }
    }

    public void setMediaThumb(String thumbUrl) {
        // Hiding leaves imageUrl untouched, so a recycled holder keeps its previous URL while the
        // layout is gone.
        if (thumbUrl == null || thumbUrl.length() <= 0) {
            mMediaThumbLayout.setVisibility(View.GONE);
        } else {
            mMediaThumbView.imageUrl = thumbUrl;
            mMediaThumbView.imageLoader = App.getDataRequester();
            mMediaThumbView.loadImage(false);
            mMediaThumbLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setMediaCopyrightHtml(List<LabelItem> labels) {
        if (labels != null) {
            LabelRenderer.render(mContext, labels, mMediaCopyrightView);
            mMediaCopyrightView.setVisibility(View.VISIBLE);
        } else {
            mMediaCopyrightView.setText(null);
            mMediaCopyrightView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(final Feed feed) {
        super.setData(feed);
        setHeaderFavicon(R.drawable.feed_favicon_quote);
        mQuoteTextView.setText(feed.getTitle());
        // hasMediaThumb reads getData() rather than the feed parameter; passing null in the other
        // branch makes setMediaThumb hide the thumbnail layout.
        if (hasMediaThumb()) {
            setMediaThumb(feed.getWhiteListData().getImageUrl());
        } else {
            setMediaThumb(null);
        }
        setMediaCopyrightHtml(LabelRenderer.toLabels(feed.getLabel()));
        // A label takes precedence and hides the source line. Without one, a non-empty reference
        // wins over the reference URL: for example, reference "" and URL "u" shows mSourcePrefix +
        // "u"; both null or empty hides the line.
        if (feed.getLabel() == null
                && feed.getReference() != null && feed.getReference().length() != 0) {
            setQuoteSource(mSourcePrefix + feed.getReference());
        } else if (feed.getLabel() == null
                && feed.getReferenceUrl() != null && feed.getReferenceUrl().length() != 0) {
            setQuoteSource(mSourcePrefix + feed.getReferenceUrl());
        } else {
            setQuoteSource(null);
        }
    }

    public void onMediaThumbClick(final View v) {
        super.onItemClick(ClickTarget.WHITELIST_PHOTO_THUMBNAIL, v);
    }
}
