/*
 * Drives a BridgeWebView's navigation and page bridge, sharing state through a UrlRouter that
 * holds the current url, page type and a pending flag. onPageStarted records the URL once per load
 * and starts a bookmark check, plus an ad load on list pages. onPageFinished clears pending, asks
 * the page whether it is favable and, on list pages, whether it has a free ad slot.
 * shouldOverrideUrlLoading decides whether a link loads in this view, is reloaded, opens the main
 * screen for a category, or goes to the navigation listener. Page starts, ends and connection
 * errors are passed to the view as a PageListener.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

import app.welsalio.config.WelsalioUrls;
import app.webbridge.JsBridge;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.OtherWebViewActivity;
import jp.quatenex.welsalio.android.viewer.data.category.CategoryType;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.CheckBookmarkRequest;

public class PageWebViewClient extends WebViewClient {

  public final UrlRouter tracker;
  public PageListener listener;

  public PageWebViewClient(BridgeWebView webView) {
    tracker = new UrlRouter(webView);
  }

  /**
   * The view must implement PageListener, since every page start, end and error is passed to it;
   * otherwise ClassCastException is thrown.
   */
  public static PageWebViewClient create(BridgeWebView webView) {
    if (webView instanceof PageListener) {
      PageWebViewClient client = new PageWebViewClient(webView);
      client.listener = (PageListener) webView;
      return client;
    }
    throw new ClassCastException("");
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // Any SSL error cancels the load, whatever the error.
    handler.cancel();
    App.getInstance();
    view.getUrl();
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // handling before conveying
    if (url.startsWith("http")) {
      // url is set and the bookmark check runs only on the first start of a load, so
      // redirects while pending is true keep the URL that began it.
      if (!tracker.pending) {
        tracker.url = url;
        tracker.pageType = PageType.fromUrl(url);
        tracker.new BookmarkCheckTask().execute(new CheckBookmarkRequest(url));
      }
      tracker.pending = true;
      // Only list pages load ads. A load already running is left alone; otherwise retries are
      // zeroed and old ads cleared before the request.
      if (PageType.fromUrl(url) == PageType.LIST) {
        AdManager adManager = AdManager.getInstance();
        if (!adManager.loading) {
          adManager.loading = true;
          adManager.retryCount = 0;
          adManager.ads.clear();
          adManager.getAdLoader().requestAd();
        }
      }
    }
    // Runs for every URL, including non-http ones that are skipped above.
    listener.onPageStart(url); // "conveying"
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // Only connection and host-lookup failures reach the listener; other codes keep
    // WebViewClient's default handling.
    if (errorCode == ERROR_CONNECT) {
      listener.onConnectError(failingUrl);
    } else if (errorCode == ERROR_HOST_LOOKUP) {
      listener.onHostError(failingUrl);
    } else {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    String reloadUrl = null;
    PageType nextType = PageType.fromUrl(url);
    WebView.HitTestResult hitTestResult = tracker.host.getHitTestResult();
    boolean handled = false;
    // a hit type of 0 or less means the navigation was not started from a known element
    boolean unknownHit = hitTestResult != null && tracker.host.getHitTestResult().getType() <= 0;
    String hostUrl = tracker.host.getUrl();
    // The bridge queue signal counts only while a page matching PAGE_PATTERN is shown; the queue
    // is read back through an alert that BridgeMessageHandler receives.
    if (hostUrl != null && hostUrl.matches(WelsalioUrls.PAGE_PATTERN)
        && url.equals("jsbridge://queuehasmessage")) {
      JsBridge executer = tracker.host.getJsBridgeExecuter();
      BridgeWebView host = tracker.host;
      executer.loadWithCallback(host, "javascript:alert('%s' + webViewBridge.fetchQueue());",
          tracker.new BridgeMessageHandler(host.getActivity()));
      handled = true;
    } else if (url.startsWith("http") && (!TextUtils.equals(tracker.url, url) || unknownHit)) {
      BridgeWebView.NavigationListener navigationListener;
      // Allowed, video and share-intent URLs go to onExternalUrl only if a navigation listener is
      // set; without one they take the page-change path below.
      if ((UrlRouter.isAllowedUrl(url)
          || url.matches("^http(s)?:/(/[a-z0-9.]+\\.|/)youtube\\.com/.*|^http(s)?://youtu\\.be/.*")
          || url.matches("^https://twitter.com/intent/.+"))
          && (navigationListener = tracker.navigationListener) != null) {
        navigationListener.onExternalUrl(url);
        handled = true;
      } else {
        String previousUrl = tracker.url;
        boolean pageChanged = false;
        // A different page type always counts as a change. For the same type, both depths must be
        // set and the move must not be from profile to mymatome; then differing extracted groups
        // mean a change. So a curator move from profile to mymatome loads here. TOP and OTHER have
        // depth -1, so moves within them never count as changes.
        if (tracker.pageType != null && previousUrl != null) {
          PageType previousType = PageType.fromUrl(previousUrl);
          if (previousType != nextType) {
            pageChanged = true;
          } else if (previousType.depth != -1 && nextType.depth != -1
              && (!TextUtils.equals(UrlRouter.extractGroup(previousUrl, previousType), "profile")
              || !TextUtils.equals(UrlRouter.extractGroup(url, nextType), "mymatome"))) {
            pageChanged = !TextUtils.equals(UrlRouter.extractGroup(previousUrl, previousType),
                UrlRouter.extractGroup(url, nextType));
          }
        }
        // A change to the top page or a category page reloads in this view when the current page
        // is OTHER; otherwise this activity is replaced by the main screen.
        if (pageChanged && (nextType == PageType.TOP || nextType == PageType.CATEGORY)) {
          boolean fromOther = tracker.pageType.equals(PageType.OTHER);
          WebView host = tracker.host;
          if (fromOther) {
            // reloadUrl is built from scheme, host, path and query with nat=true added, e.g. "?a=1"
            // gives "?a=1&nat=true". If parsing fails reloadUrl stays null and that null is loaded.
            try {
              URL parsed = new URL(url);
              String query = !TextUtils.isEmpty(parsed.getQuery())
                  ? "?" + parsed.getQuery() + "&nat=true"
                  : "?nat=true";
              reloadUrl = parsed.getProtocol() + "://" + parsed.getHost() + parsed.getPath() + query;
            } catch (MalformedURLException e) {
            }
            host.loadUrl(reloadUrl);
          } else {
            // The host's context is cast to Activity, so it must be one; a top-page URL makes
            // categoryName throw and the type stays TOP.
            Context context = host.getContext();
            CategoryType type = CategoryType.TOP;
            try {
              type = CategoryType.fromName(PageType.categoryName(url));
            } catch (RuntimeException e) {
            }
            context.startActivity(MainActivity.createIntentForCategory(context, type));
            Activity activity = (Activity) context;
            activity.finish();
            activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
          }
          handled = true;
        } else if (pageChanged && !(tracker.host.getActivity() instanceof OtherWebViewActivity)) {
          if (tracker.navigationListener != null && App.getInstance().appStore.tryAcquire()) {
            Intent intent = UrlRouter.route(tracker.host.getContext(), url);
            tracker.navigationListener.onOpenUrl(url, intent);
          }
          handled = true;
        } else {
          // Same-page navigation loads in this view and clears pending, so the next
          // onPageStarted sets the URL again.
          tracker.url = url;
          tracker.pageType = PageType.fromUrl(url);
          tracker.pending = false;
        }
      }
    } else {
      handled = true;
    }
    // Returning true stops the WebView from loading url itself; the default result lets it load.
    if (handled) {
      return true;
    }
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // handling before conveying
    if (url.startsWith("http")) {
      if (url.matches(WelsalioUrls.PAGE_PATTERN)) {
        JsBridge executer = tracker.host.getJsBridgeExecuter();
        BridgeWebView host = tracker.host;
        // IS_FAVABLE is read from the page through an alert that ToggleCallback handles.
        executer.loadWithCallback(host, "javascript:alert('%s' + IS_FAVABLE);",
            tracker.new ToggleCallback(host.getActivity()));
      }
      // Cleared on every finished http page, so the next onPageStarted records its URL and runs a
      // new bookmark check.
      tracker.pending = false;
      // On list pages the page reports whether the ad slot element exists, no ad JSON element
      // exists yet and setAdData is a function; AdResultCallback injects ads only when all three
      // hold.
      if (PageType.fromUrl(url) == PageType.LIST) {
        tracker.host.getJsBridgeExecuter()
            .loadWithCallback(tracker.host,
                "javascript:alert('%s' + ((document.getElementById('MdCMN20Ad') !== null) && (document.getElementById('var_yj_ads_json') === null) && (typeof nj.mtmsp.ad.yahooApp.setAdData === 'function')));",
                new AdResultCallback(tracker));
      }
    }
    listener.onPageEnd(url); // "conveying"
    super.onPageFinished(view, url);
  }

}
