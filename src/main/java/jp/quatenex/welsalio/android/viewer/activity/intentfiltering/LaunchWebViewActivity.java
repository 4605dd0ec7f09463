/*
 * Opens an incoming view intent's page in the app's web-view facade, then finishes. It takes the
 * target URL from the intent data or from its "url" query parameter. When a referrer is known, it
 * sends an analytics event tagged with the launch source, then starts the facade in a cleared
 * task. getReferrer is overridden so the analytics step also works below API 22.
 */
package jp.quatenex.welsalio.android.viewer.activity.intentfiltering;

import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class LaunchWebViewActivity extends AppCompatActivity {

    public static final String TAG = LaunchWebViewActivity.class.getSimpleName();

    @Override
    public Uri getReferrer() {
        // From API 22 the platform method is used; older versions try the Uri extra first, then
        // the string name, and return null when neither is present or the name fails to parse.
        if (Build.VERSION.SDK_INT >= 22) {
            return super.getReferrer();
        } else {
            Intent intent = getIntent();
            Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
            if (referrer != null) {
                return referrer;
            }
            String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
            if (referrerName != null) {
                try {
                    return Uri.parse(referrerName);
                } catch (ParseException e) {
                    return null;
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        // Without data the site's base page opens, as the facade does without a url.
        String url = uri != null ? uri.toString() : WelsalioUrls.WELSALIO_BASE_URL;

        if (uri != null && uri.getEncodedQuery() != null) {
            String[] params = uri.getEncodedQuery().split("&");
            if (params != null && params.length > 0) {
                for (String param : params) {
                    // only the first "=" ends the name: a page URL keeps its own query
                    String[] ary = param.split("=", 2);
                    if (ary != null && ary.length == 2) {
                        if ("url".equals(ary[0])) {
                            try {
                                // If decoding fails or no "url" pair exists, url stays the whole
                                // intent URI.
                                url = URLDecoder.decode(ary[1], "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                }
            }
        }

        Intent intent = WelsalioWebViewFacadeActivity.createIntent(LaunchWebViewActivity.this, url);

        Long id = 0L;
        // The last path segment is parsed as a number, e.g. ".../item/123" gives 123; a
        // non-numeric segment leaves id at 0.
        if (url != null) {
            String[] pats = url.split("/");
            if (pats != null && pats.length > 0) {
                try {
                    id = Long.valueOf(pats[pats.length - 1]);
                } catch (Exception e) {
                }
            }
        }

        final Uri referrer = getReferrer();
        Map<String, String> params = null;
        if (referrer != null) {
            // http, https and any unknown scheme are all tagged "Web"; only "android-app"
            // referrers are tagged "AppIndexing".
            if (referrer.getScheme().equals("http") || referrer.getScheme().equals("https")) {
                params = GoogleAnalyticsData.getGAEventRootLaunchWeb("Web", referrer);
            } else if (referrer.getScheme().equals("android-app")) {
                params = GoogleAnalyticsData.getGAEventRootLaunchWeb("AppIndexing", referrer);
            } else {
                params = GoogleAnalyticsData.getGAEventRootLaunchWeb("Web", referrer);
            }
            App.sendAnalyticsEvent(params);
        }

        // With NEW_TASK, CLEAR_TASK makes the facade the root of an otherwise empty task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }


}
