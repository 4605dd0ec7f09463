/*
 * Shows a crawled plain-text item for confirmation and turns it into one TEXT post record.
 * bindResult stores the link description in the text field and writes it into the confirm text
 * view found under the inherited rootView, and getPostItems sends that same field. setScreenState
 * toggles between the form and confirm panels and records the state it chose.
 */
package app.bookmark.register.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.welsalio.crawl.CrawledData;
import app.bookmark.register.model.PostType;
import app.sync.model.SyncRecord;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.MenuBarFragment;

import org.json.JSONException;

/**
 * テキスト画面
 * 
 */
public class TextRegisterFragment extends BookmarkRegisterFragment {

    public View formView;
    public View confirmView;

    public String text;

    @Override
    public void bindResult(CrawledData model) {
        try {
            if (model == null || model.link == null) {
                // A missing model or link is raised as a JSONException, which sneakyThrow rethrows
                // unchecked.
                throw new JSONException("no text content");
            }
            this.text = model.link.description;
            // This local view shadows the text field, so the field is read through this.
            final TextView text = (TextView)rootView.findViewById(R.id.register_confirm_text_text);
            text.setText(this.text);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public List<SyncRecord> getPostItems() {
        List<SyncRecord> items = new ArrayList<SyncRecord>();
        SyncRecord item = new SyncRecord();

        item.type = PostType.TEXT;
        // text stays null until a bind succeeds, and clearResult does not touch it, so the field
        // keeps the last bound description.
        item.text = text;

        items.add(item);
        return items;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.bookmark_register_text, container, false);
        formView = rootView.findViewById(R.id.register_form);
        confirmView = rootView.findViewById(R.id.register_confirm);
        // Tapping the confirm panel calls onCancel, not onSubmit.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onCancel();
            }
        });
        return rootView;
    }

    @Override
    public final void setScreenState(ScreenState state) {
        super.setScreenState(state);

        // Any state other than CONFIRM falls to the default branch, which shows the form and
        // records FORM.
        switch (state) {
            case CONFIRM:
                formView.setVisibility(View.GONE);
                confirmView.setVisibility(View.VISIBLE);
                this.state = ScreenState.CONFIRM;
                break;
            case FORM:
            default:
                formView.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.GONE);
                this.state = ScreenState.FORM;
                break;
        }

    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void clearResult() {

    }

    @Override
    public MenuBarFragment.ShareTarget getMenuBarType() {
        return MenuBarFragment.ShareTarget.TWITTER;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
