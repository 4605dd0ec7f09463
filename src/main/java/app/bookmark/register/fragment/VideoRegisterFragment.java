/*
 * Shows a crawled video for confirmation and turns it into one VIDEO post record. bindResult keeps
 * the crawled model and writes the video's title, thumbnail and description into views under
 * rootView. hasContent and getPostItems read the stored model later, and clearResult drops it.
 * setScreenState switches among the form, confirm and error panels that createContentView looks
 * up.
 */
package app.bookmark.register.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.welsalio.crawl.CrawledData;
import app.welsalio.crawl.CrawledDataParser;
import app.welsalio.crawl.CrawlerException;
import app.bookmark.register.model.PostType;
import app.sync.model.SyncRecord;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.MenuBarFragment;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

public class VideoRegisterFragment extends BookmarkRegisterFragment {

    public View formView;
    public View confirmView;
    public View errorView;

    @Override
    public void bindResult(CrawledData model) {

        try {
            // A null model raises a JSONException and a model without a video raises a
            // CrawlerException, both rethrown unchecked. The model is stored before the video
            // check, so it stays set even when the bind fails.
            if (model == null) {
                throw new JSONException("result item null.");
            }

            this.model = model;
            final CrawledData.VideoData video = model.video;

            if (video == null) {
                throw new CrawlerException("result video json null");
            }
            final ScalingNetworkImageView targetImage = (ScalingNetworkImageView) rootView.findViewById(R.id.register_confirm_video_image);
            TextView videoTitle = ((TextView) rootView.findViewById(R.id.register_confirm_video_title));

            videoTitle.setText(video.title);

            // A null thumbnail URL leaves the image view as it was; an empty string still goes to
            // the loader.
            if (video.thumbUrl != null) {
                targetImage.imageUrl = video.thumbUrl;
                targetImage.imageLoader = App.getDataRequester();
                targetImage.loadImage(false);
            }

            TextView desc = ((TextView) rootView.findViewById(R.id.register_confirm_video_option));
            desc.setText(video.description);

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    @Override
    public List<SyncRecord> getPostItems() {
        // model must be bound first: after clearResult it is null, and reading model.video throws.
        List<SyncRecord> items = new ArrayList<SyncRecord>();
        SyncRecord item = null;

        // Without a video the list is empty.
        if (model.video != null) {
            item = new SyncRecord();
            item.type = PostType.VIDEO;
            // The video URL is sent both as the bookmark URL and as its source URL.
            item.url = model.video.url;
            item.title = model.video.title;
            item.description = model.video.description;
            item.sourceUrl = model.video.url;
        }

        if (item != null) {
            items.add(item);
        }
        return items;
    }

    @Override
    public boolean hasContent() {
        // Without a bound model there is no content; otherwise the parser judges the video.
        if (model == null) {
            return false;
        }
        return CrawledDataParser.hasVideoBookmark(model.video);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.bookmark_register_video, container, false);
        formView = rootView.findViewById(R.id.register_form);
        confirmView = rootView.findViewById(R.id.register_confirm);
        errorView = rootView.findViewById(R.id.register_error);

        return rootView;
    }

    @Override
    public final void setScreenState(ScreenState state) {
        super.setScreenState(state);

        switch (state) {
            case CONFIRM:
                formView.setVisibility(View.GONE);
                confirmView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                this.state = ScreenState.CONFIRM;
                break;
            case ERROR:
                formView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                this.state = ScreenState.CONFIRM;
                break;
            case FORM:
            default:
                // Every state other than CONFIRM and ERROR falls here, shows only the form and
                // records FORM.
                formView.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                this.state = ScreenState.FORM;
                break;
        }
    }

    @Override
    public void clearResult() {
        // Only the model is cleared; the views keep their last title, image and description until
        // the next bind.
        model = null;
    }

    @Override
    public MenuBarFragment.ShareTarget getMenuBarType() {
        return MenuBarFragment.ShareTarget.ALL;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
