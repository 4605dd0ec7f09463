/*
 * Opens a web view on a search-results page for a query and shows the decoded query as the
 * action-bar title. createIntent percent-encodes the query in UTF-8, appends it to searchUrlPrefix
 * and stores the result as the "url" extra. onCreate, after the base class has handled that extra,
 * cuts the prefix back off by length and decodes what remains for the title.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.google.common.base.Charsets;

import app.welsalio.config.WelsalioUrls;
import app.welsalio.fetch.WebViewActivityBase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import jp.quatenex.welsalio.android.viewer.R;

public class WelsalioSearchWebViewActivity extends WebViewActivityBase {
    /**
     * createIntent builds urls from this prefix, and onCreate strips exactly this many characters
     * to recover the query.
     */
    public static final String searchUrlPrefix =
            WelsalioUrls.WELSALIO_BASE_URL + "m/search?q=";

    public static Intent createIntent(Context context, String query) {
        Intent intentSearch = new Intent(context, WelsalioSearchWebViewActivity.class);
        try {
            // Example: query "a b&c" encodes to "a+b%26c", giving "…m/search?q=a+b%26c".
            intentSearch.putExtra("url", searchUrlPrefix + URLEncoder.encode(query, Charsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            // The base URL is shorter than searchUrlPrefix, so onCreate sets no title for this
            // fallback.
            intentSearch.putExtra("url", WelsalioUrls.WELSALIO_BASE_URL);
        }
        return intentSearch;
    }

    @Override
    public boolean shouldDetachWebView() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ActionBar actionBar = getSupportActionBar();
        // The custom view must be set before the title TextView can be found inside it.
        actionBar.setCustomView(R.layout.welsalio_search_web_view_action_bar);
        TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            // Only a url longer than the prefix can hold a query; the cut is by length alone,
            // without checking that the url really starts with the prefix.
            if (url.length() > searchUrlPrefix.length()) {
                String query = url.substring(searchUrlPrefix.length());
                try {
                    // Reverses the encoding: "a+b%26c" becomes "a b&c".
                    titleTextView.setText(URLDecoder.decode(query, Charsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }


}
