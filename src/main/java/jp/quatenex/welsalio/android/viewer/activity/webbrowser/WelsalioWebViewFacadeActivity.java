/*
 * Shows nothing: it decides where a url should open and finishes within the same onCreate. The url
 * comes from the "url" extra, or defaults to the base URL. Launches built by createNewTaskIntent
 * also carry a widget type, which is reported as an analytics event. Urls allowed by
 * UrlRouter.isAllowedUrl, YouTube links and Twitter intent links are handed to any browsable app
 * through ACTION_VIEW. Every other url goes to UrlRouter.route, which is posted to a Handler so it
 * runs after onCreate has returned.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;

import app.welsalio.config.WelsalioUrls;
import app.base.BaseActivity;

import app.web.UrlRouter;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class WelsalioWebViewFacadeActivity extends BaseActivity {

    public static final String tag = WelsalioWebViewFacadeActivity.class.getSimpleName();

    public static Intent createIntent(Context context, String url) {
        Intent intent =  new Intent(context, WelsalioWebViewFacadeActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent createNewTaskIntent(Context context, String url, int appWidgetType) {
        Intent intent = new Intent(context, WelsalioWebViewFacadeActivity.class);
        intent.putExtra("url", url);
        // NEW_TASK with CLEAR_TASK discards any existing task for this activity, so a widget tap
        // starts from a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Per the switch in onCreate, 1 reports a small-widget launch and 2 a large-widget launch;
        // any other value sends no event.
        intent.putExtra("extra.key.from.newtask", appWidgetType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation 1 is portrait; it is requested on every API level except exactly 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(1);
        }

        Intent intent = getIntent();

        final String url;
        if (intent.hasExtra("url")) {
        	url = intent.getStringExtra("url");
        } else {
        	// With no "url" extra the base Welsalio page is opened.
        	url = WelsalioUrls.WELSALIO_BASE_URL;
        }

        // AppWidgetのActivityLaunchTypeを送信
        if (intent.hasExtra("extra.key.from.newtask")) {
            // The default of 0 matches neither case, so no event is sent.
            switch (intent.getIntExtra("extra.key.from.newtask", 0)) {
                case 1:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_APPWIDGET_LAUNCH_FROM_SMALL);
                    break;
                case 2:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_APPWIDGET_LAUNCH_FROM_LARGE);
                    break;
            }
        }

        if (UrlRouter.isAllowedUrl(url) ||
                url.matches("^http(s)?:/(/[a-z0-9.]+\\.|/)youtube\\.com/.*|^http(s)?://youtu\\.be/.*") ||
                url.matches("^https://twitter.com/intent/.+")) {
            try {
                Intent intentExternal = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intentExternal.addCategory(Intent.CATEGORY_BROWSABLE);
                // With this app's package as the application id, a browser may reuse one window
                // for this app instead of opening a new one each time.
                intentExternal.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                // If starting fails, nothing else is opened, and finish() still runs below.
                startActivity(intentExternal);
            } catch (Exception e) {
            }
        } else {
            // The routed start is queued to run after onCreate returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startActivity(UrlRouter.route(WelsalioWebViewFacadeActivity.this, url));
                }
            });
        }
        // Reached on every path, including the posted one, so this activity never stays on screen.
        finish();
    }
}
