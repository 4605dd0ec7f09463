/*
 * Handles the link registration screen. It inflates a layout with form, confirm and error panels,
 * shows a crawled link's title, URL and favicon, and turns the link into one SyncRecord of type
 * LINK for posting. setScreenState first lets the base class set the shared main and error views,
 * then shows one of the three panels and records the state.
 */
package app.bookmark.register.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;
import app.welsalio.crawl.CrawledData;
import app.welsalio.crawl.CrawledDataParser;
import app.welsalio.crawl.CrawlerException;
import app.bookmark.register.model.PostType;
import app.sync.model.SyncRecord;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.MenuBarFragment;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

import org.json.JSONException;

/**
 * リンク登録画面管理フラグメント。
 */
public class LinkRegisterFragment extends BookmarkRegisterFragment {

    public View formView;
    public View confirmView;
    public View errorView;

    /**
     * URLから解析したリンク情報を格納します。
     *
     * @see BookmarkRegisterFragment#bindResult(CrawledData)
     */
    @Override
    public void bindResult(CrawledData result) {
        // Failures leave through the catch below without being wrapped. A null result raises
        // JSONException and a null link raises CrawlerException; both are checked types that the
        // base method declares, so callers using the base type already handle them.
        try {
            if (result == null) {
                throw new JSONException("result item null.");
            }

            // The model is stored before the link check, so a result with no link still replaces
            // the previous model.
            model = result;

            final CrawledData.LinkData link = result.link;
            if (link == null) {
                throw new CrawlerException("result link json null");
            }

            final TextView linkTextView             = (TextView)rootView.findViewById(R.id.register_confirm_link_link);
            final TextView titleTextView            = (TextView)rootView.findViewById(R.id.register_confirm_link_title);
            final ScalingNetworkImageView linkView  = (ScalingNetworkImageView) rootView.findViewById(R.id.register_confirm_link_icon);

            titleTextView.setText(model.link.title);
            // The URL line shows the result's own url, while getPostItems posts link.url.
            linkTextView.setText(model.url);

            // When there is no favicon URL, the noimage_favicon drawable is shown instead of
            // loading from the network.
            if (BookmarkUtils.isNotEmpty(model.link.faviconUrl)) {
                linkView.load(model.link.faviconUrl, App.getDataRequester());
            } else {
                linkView.setImageResource(R.drawable.noimage_favicon);
            }
        } catch (Throwable e) {
            // 検査例外も宣言なしでそのまま呼び出し元へ送出する
            throw sneakyThrow(e);
        }
    }

    /**
     * 追加候補のリストを取得します。
     *
     * @see BookmarkRegisterFragment#getPostItems()
     */
    @Override
    public List<SyncRecord> getPostItems() {
        List<SyncRecord> items = new ArrayList<>();

        SyncRecord item = null;
        // model must have been set by bindResult; if it is null, this line throws
        // NullPointerException.
        final CrawledData.LinkData link = model.link;
        if (link != null) {
            item = new SyncRecord();

            item.type = PostType.LINK;
            item.url = link.url;
            item.title = link.title;
            item.description = link.description;
        }

        // Without a link there is nothing to post.
        if (item != null) {
            items.add(item);
        }
        // The list is empty when the model has no link and is never null.
        return items;
    }

    @Override
    public boolean hasContent() {
        if (model == null) {
            return false;
        }

        // A null model means nothing has been bound yet; otherwise CrawledDataParser makes the
        // decision from the link.
        return CrawledDataParser.hasLinkBookmark(model.link);
    }

    /**
     * Content画面用のレイアウトを使用して、ビューを作成します。
     */
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container.
        View v = inflater.inflate(R.layout.bookmark_register_link, container, false);
        formView = v.findViewById(R.id.register_form);
        confirmView = v.findViewById(R.id.register_confirm);
        errorView = v.findViewById(R.id.register_error);

        return v;
    }

    /**
     * 画面状態に応じてViewを設定します。
     */
    @Override
    public final void setScreenState(ScreenState state) {
        // The base call sets the shared views first; the switch below then shows exactly one of
        // the form, confirm and error panels.
        super.setScreenState(state);

        switch (state) {
        case FORM:
            formView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            this.state = ScreenState.FORM;
            break;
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
        // FORM2, ERROR_NETWORK, ERROR_PRIVATE_TWEET and SUBMITTED land here: they show the form
        // panel and record FORM.
        default:
            formView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            this.state = ScreenState.FORM;
            break;
        }
    }

    @Override
    public void clearResult() {
        // Only the model is dropped; the views keep the texts and icon of the last bound link.
        model = null;
    }

    @Override
    public MenuBarFragment.ShareTarget getMenuBarType() {
        return MenuBarFragment.ShareTarget.ALL;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
