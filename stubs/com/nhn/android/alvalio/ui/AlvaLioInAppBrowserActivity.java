/*
 * Stub: stands in for the AlvaLio login SDK's in-app browser
 * (com.nhn.android.alvalio.ui.AlvaLioInAppBrowserActivity), which no registry serves. A plain web
 * view of the extra "content" (with "url" as its base) or, without content, of "url"; i is its
 * footer, which c.e.a.a.ui.KeyboardVisibilityListener hides while the keyboard is up.
 */
package com.nhn.android.alvalio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import c.e.a.a.ui.DisplayUtils;
import c.e.a.a.ui.KeyboardVisibilityListener;

public class AlvaLioInAppBrowserActivity extends Activity {

    public WebView webView;
    public LinearLayout i;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        i = new LinearLayout(this);
        i.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(40, this)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(webView);
        root.addView(i);
        setContentView(root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, root));

        String url = getIntent().getStringExtra("url");
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
