/*
 * Loads native ads for list pages, keeps them, and pushes them as JSON into a BridgeWebView
 * through its JsBridge. PageWebViewClient starts a load on a list page: it sets loading, zeroes
 * retryCount, clears ads and calls requestAd. Failures retry through retryLoad until three retries
 * are made, then loading is cleared and loadListener is told. sendAds does nothing while loading
 * is true, so ads reach the page only after the load ends. The one shared instance holds this
 * state for all views.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.ad.client.AdListener;
import app.ad.client.NativeAdClient;
import app.ad.client.shared.model.ResultInfo;
import app.model.item.ItemInfo;
import app.webbridge.JsBridge;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告マネージャークラス
 * 広告Load -> 保持 -> 同期でWebView注入 の流れを全て引き受ける
 */
public class AdManager implements AdListener {

  public interface AdCallback {
    /**
     * Called once the ad load has ended, with or without ads, so the page can be checked for its
     * ad slot.
     */
    void onBridgeReady();
  }

  public static AdManager instance; // シングルトン
  /**
   * Retries made for the current load; it is set to 0 when a list page starts loading, and
   * retryLoad stops at 3.
   */
  public int retryCount = 0;
  public NativeAdClient adLoader = null;
  /**
   * Ads for the current list page, injected in list order; cleared before each new load.
   */
  public List<ItemInfo> ads = new ArrayList<>();
  /**
   * True from the start of a load until its final failure; while true, sendAds injects nothing and
   * onPageStarted starts no second load.
   */
  public boolean loading = false;
  public AdCallback loadListener = null;

  /**
   * Injection results are ignored; this same no-op callback goes with every injection.
   */
  public JsBridge.Callback emptyCallback = new JsBridge.Callback() {
    @Override
    public void onResult(String key, String value) {

    }
  };

  /**
   * Created on the first call and kept in the static field, so every caller shares ads and loading
   * state.
   */
  public static AdManager getInstance() {
    if (instance == null) {
      instance = new AdManager();
    }
    return instance;
  }

  /**
   * 空の広告レスポンスJSONを返す
   *
   * @return 空の広告レスポンスJSON
   */
  public JSONObject emptyResponse() {
    // Android's JSONObject.put drops a key whose value is null, so this serializes as
    // {"adGetFlag":false} with no adJson key.
    final JSONObject adResp = new JSONObject();
    try {
      adResp.put("adGetFlag", false);
      adResp.put("adJson", null);
    } catch (JSONException e) {
      e.getMessage();
    }
    return adResp;
  }

  /**
   * WebView注入用空広告JavaScriptを渡す
   */
  public void sendEmptyAd(BridgeWebView bridgeWebView) {
    if (bridgeWebView == null) {
      return;
    }

    final JsBridge executer = bridgeWebView.getJsBridgeExecuter();
    executer.injectAdData(bridgeWebView, emptyResponse().toString(), emptyCallback);
  }

  /**
   * WebView注入用広告内容JavaScriptを渡す
   */
  public void sendAds(BridgeWebView bridgeWebView) {
    if (bridgeWebView == null) {
      return;
    }

    if (loading) {
      return;
    }

    // An empty list is sent as the empty response, not as an empty adJson array.
    if (ads.size() == 0) {
      sendEmptyAd(bridgeWebView);
      return;
    }

    final JsBridge executer = bridgeWebView.getJsBridgeExecuter();

    final JSONObject adResp;
    if (ads == null || ads.size() == 0) {
      adResp = emptyResponse();
    } else {
      adResp = new JSONObject();
      try {
        final JSONArray adDataArray = new JSONArray();
        final long size = ads.size();
        for (int i = 0; i < size; i++) {
          final JSONObject adData = new JSONObject();
          final ItemInfo source = ads.get(i);
          // Each ad becomes one object in the adJson array; a null field drops its key, which is
          // why design_code falls back to "".
          adData.put("title", source.name);
          adData.put("description", source.subtitle);
          adData.put("display_url", source.description);
          adData.put("rating", source.score);
          adData.put("principal", source.date);
          adData.put("design_code", source.extra == null ? "" : source.extra);
          final JSONObject image = new JSONObject();
          String url = null;
          int w = -1;
          int h = -1;
          // The image comes from leftPanel if it has a URL, else from rightPanel, else url is left
          // out and width and height stay -1. For example, a null left URL and a 300 by 250 right
          // panel give the right URL with those sizes. Both panels must be non-null.
          if (source.leftPanel.url != null) {
            url = source.leftPanel.url;
            w = source.leftPanel.width;
            h = source.leftPanel.height;
          } else if (source.rightPanel.url != null) {
            url = source.rightPanel.url;
            w = source.rightPanel.width;
            h = source.rightPanel.height;
          }
          image.put("url", url);
          image.put("width", w);
          image.put("height", h);
          adData.put("image", image);
          final JSONObject imark = new JSONObject();
          imark.put("text", source.url);
          adData.put("imark", imark);
          adDataArray.put(i, adData);
        }
        // Set only after every ad is converted; a JSONException inside the loop leaves adResp as
        // {} with no adGetFlag.
        adResp.put("adGetFlag", true);
        adResp.put("adJson", adDataArray);
      } catch (JSONException e) {
        e.getMessage();
      }
    }
    executer.injectAdData(bridgeWebView, adResp.toString(), emptyCallback);
  }

  public final NativeAdClient getAdLoader() {
    if (adLoader == null) {
      // Built once with the application and the ad unit id from resources; registering this as the
      // listener routes load failures to onAdFailed.
      adLoader = new NativeAdClient(App.getInstance(),
          App.getInstance().getResources().getString(R.string.yjads_unitid));
      adLoader.listener = this;
    }
    return adLoader;
  }

  @Override
  public void onAdFailed(ResultInfo resultInfo) {
    // There are up to 3 retries, each 300 ms after the failure, before the failure is reported.
    if (retryLoad()) {
      return;
    }

    // Clearing loading lets sendAds inject again and lets the next list page start a fresh load.
    loading = false;
    // The listener is cast to UrlRouter.AdCheckCallback, so any other AdCallback stored here would
    // throw ClassCastException.
    if (loadListener != null) {
      ((UrlRouter.AdCheckCallback) loadListener).onBridgeReady();
    }
  }

  /**
   * Returns true when a retry is scheduled and false after three; for example, a first failure
   * moves retryCount from 0 to 1 and retries, and a fourth failure finds 3 and returns false.
   */
  public final boolean retryLoad() {
    if (retryCount < 3) {
      loading = true;
      retryCount++;
      // Asked again 300 ms later from the main looper; the calling (UI) thread is not held.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          getAdLoader().requestAd();
        }
      }, 300);
      return true;
    }
    return false;
  }
}
