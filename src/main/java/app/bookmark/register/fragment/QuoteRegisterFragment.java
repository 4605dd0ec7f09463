/*
 * Shows a crawled quote for confirmation and turns it into one QUOTE post record. bindResult
 * copies the link's description, URL and title into quoteText, quoteTitle and quoteSource, then
 * renders them into the two text views that createContentView looks up, so createContentView must
 * run first. getPostItems and getMenuBarType read those same fields later, and clearResult empties
 * both the views and the fields. setScreenState swaps the form and confirm panels, and hides both
 * once the state is SUBMITTED.
 */
package app.bookmark.register.fragment;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.util.BookmarkUtils;
import app.graph.span.FixedWidthSpan;
import app.welsalio.crawl.CrawledData;
import app.bookmark.register.model.PostType;
import app.sync.model.SyncRecord;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.MenuBarFragment;

import org.json.JSONException;

public class QuoteRegisterFragment extends BookmarkRegisterFragment {

    public View formView;
    public View confirmView;

    public TextView quoteTextView;

    public TextView quoteSourceView;

    public String quoteText;

    public String quoteSource;

    public String quoteTitle;

    @Override
    public void bindResult(CrawledData model) {
        try {
            if (model == null || model.link == null) {
                // A missing model or link is raised as a JSONException, and sneakyThrow in the
                // catch below rethrows it unchanged, so callers receive a checked exception that
                // the method never declares.
                throw new JSONException("no quote contents.");
            }

            this.quoteText = model.link.description;
            this.quoteTitle = model.link.url;

            // An empty title leaves quoteSource as it was: null after clearResult, or otherwise
            // the value from an earlier bind.
            if (BookmarkUtils.isNotEmpty(model.link.title)) {
                this.quoteSource = model.link.title;
            }

            Resources r = getActivity().getResources();
            float density = r.getDisplayMetrics().density;

            // 引用部分
            if (quoteTextView != null) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                String quoteText = this.quoteText;

                // On screen the quotation icon replaces the first space (index 0) and a
                // fixed-width gap replaces the second (index 1), so the quote body starts at index
                // 2 even when it is empty.
                ssb.append(" ");
                ssb.setSpan(new ImageSpan(getActivity(), R.drawable.quotation_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(" ");
                // The gap is 6 dp rounded to pixels: at density 2.0, 6 * 2.0 + 0.5 = 12.5
                // truncates to 12 px; at density 1.5, 9.5 truncates to 9 px.
                FixedWidthSpan span = new FixedWidthSpan(((int) (6 * density + 0.5f)));
                ssb.setSpan(span, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (BookmarkUtils.isNotEmpty(quoteText)) {
                    ssb.append(quoteText);
                }

                quoteTextView.setText(ssb, TextView.BufferType.SPANNABLE);
            }

            // 説明部分
            if (BookmarkUtils.isNotEmpty(quoteSource)) {
                this.quoteSourceView.setText(r.getString(R.string.bookmark_register_label_quote_source_prefix) + quoteSource);
                this.quoteSourceView.setVisibility(View.VISIBLE);
            }
            else if (BookmarkUtils.isNotEmpty(quoteTitle)) {
                this.quoteSourceView.setText(r.getString(R.string.bookmark_register_label_quote_source_prefix) + quoteTitle);
                this.quoteSourceView.setVisibility(View.VISIBLE);
            }
            else {
                this.quoteSourceView.setVisibility(View.GONE);
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public List<SyncRecord> getPostItems() {
        List<SyncRecord> items = new ArrayList<SyncRecord>();
        SyncRecord item = new SyncRecord();

        // The link URL is the quote's source URL, the link title its source and the link
        // description the quote body.
        item.type = PostType.QUOTE;
        item.sourceUrl = quoteTitle;
        item.source = quoteSource;
        item.text = quoteText;

        items.add(item);
        return items;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.bookmark_register_quote, container, false);
        formView = rootView.findViewById(R.id.register_form);
        confirmView = rootView.findViewById(R.id.register_confirm);

        quoteTextView = (TextView) rootView.findViewById(R.id.register_confirm_quote_text);
        quoteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the rendered quote submits at once.
                callbacks.onSubmit();
            }
        });

        quoteSourceView = (TextView) rootView.findViewById(R.id.register_confirm_quote_option);
        return rootView;
    }

    @Override
    public final void setScreenState(ScreenState state) {
        super.setScreenState(state);

        this.state = state;

        switch (state) {
            case CONFIRM:
                formView.setVisibility(View.GONE);
                confirmView.setVisibility(View.VISIBLE);
                break;
            case SUBMITTED:
                formView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                break;
            case FORM:
            default:
                formView.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public MenuBarFragment.ShareTarget getMenuBarType() {
        // A quote with a source URL offers every share target; a quote without one offers only
        // Twitter.
        if (BookmarkUtils.isNotEmpty(quoteTitle)) {
            return MenuBarFragment.ShareTarget.ALL;
        } else {
            return MenuBarFragment.ShareTarget.TWITTER;
        }
    }

    @Override
    public void clearResult() {
        // Clears the views and the fields, so getPostItems and the title fallback in bindResult
        // see nothing from the previous quote.
        quoteTextView.setText(null);
        quoteSourceView.setText(null);
        quoteText = null;
        quoteTitle = null;
        quoteSource =null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the Throwable leaves as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
