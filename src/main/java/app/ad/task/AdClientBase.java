/*
 * Holds the request logic shared by ad clients. requestAd checks the INTERNET permission and the
 * ad unit ID, then starts an asynchronous load whose outcome reaches an AdClientOwner. A
 * successful load is parsed on a background thread by AdParseTask, which fills the ads list and
 * the iterator. Failures are reported by an AdErrorTask posted to the main thread, and only when a
 * listener is set. The config holder is static, so every client sees the config from the most
 * recently parsed response.
 */
package app.ad.task;

import android.content.Context;
import android.content.pm.PackageManager;

import e.a.a.a.a.ads.request.AdLoader;
import e.a.a.a.a.ads.request.AdResponse;
import e.a.a.a.a.ads.request.LoadListener;
import app.ad.client.shared.model.ResultInfo;
import app.ad.client.shared.model.TextHolder;
import app.ad.client.AdListener;
import app.model.item.ItemInfo;
import util.StringUtils;

import java.util.Iterator;
import java.util.List;

public abstract class AdClientBase {

    /**
     * AdParseTask rejects any response whose ad type is not an exact match for an entry here.
     */
    public static final String[] supportedAdTypes = {"native_infeed"};

    public static TextHolder config;

    public Context context;
    public AdListener listener;

    public List<ItemInfo> ads;
    public Iterator<ItemInfo> adIterator;
    public String adUnitId;
    public boolean testMode = false;
    public String customParam = null;

    public AdClientBase(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public synchronized void requestAd() {
        StringUtils.logDebug("[ START AD REQUEST ]");

        boolean permitted = context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            String msg = "Missing permission: INTERNET";
            StringUtils.logError(msg);
            ResultInfo error = new ResultInfo(-1, msg);
            if (listener != null) {
                // Posted to the main thread like every other result task, so listener callbacks
                // run there; both early exits use code -1 and never start a load.
                StringUtils.runOnMainThread(new AdErrorTask(this, error));
            }
            return;
        }

        if (adUnitId == null) {
            String msg = "Ad unit ID is null";
            StringUtils.logError(msg);
            ResultInfo error = new ResultInfo(-1, msg);
            if (listener != null) {
                StringUtils.runOnMainThread(new AdErrorTask(this, error));
            }
            return;
        }

        LoadListener loadListener = new AdClientOwner(this);
        // The load is asynchronous; its result arrives later through the owner rather than as a
        // return value.
        AdLoader.requestAd(context, adUnitId, null, "4.2.0", testMode, loadListener, customParam);
    }

    public static synchronized void setConfig(String config) {
        AdClientBase.config = new TextHolder(config);
    }

    public static synchronized String getAdSpaceId() {
        // config stays null until a response has been parsed, so this must not be called before
        // setConfig has run.
        return AdClientBase.config.text;
    }

    // 要求元のクライアントを保持するリスナー
    public static class AdClientOwner implements LoadListener {
        public final AdClientBase client;

        public AdClientOwner(AdClientBase client) {
            this.client = client;
        }

        /**
         * The response is parsed off the UI thread; AdParseTask posts the outcome to the UI thread.
         */
        @Override
        public void onLoaded(AdResponse response) {
            StringUtils.runInBackground(new AdParseTask(this, response));
        }

        @Override
        public void onFailed(ResultInfo error) {
            if (client.listener != null) {
                StringUtils.runOnMainThread(new AdErrorTask(client, error));
            }
        }
    }
}
