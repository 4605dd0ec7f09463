/*
 * Shows a bookmarklet guide screen without an action bar, with its second text rendered from an
 * HTML string resource, and fades out when finished.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

public class BookmarkletLpActivity extends AppCompatActivity
{
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bookmarklet_lp);
        this.getSupportActionBar().hide();
        ((TextView)this.findViewById(R.id.bookmarklet_lp_text2)).setText((CharSequence) Html.fromHtml(this.getResources().getString(R.string.bookmark_register_lp_label_text2)));
    }

    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
