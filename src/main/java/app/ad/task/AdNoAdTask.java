/*
 * Handles a response whose ads were all filtered out. The listener, cast to AdManager, first gets
 * a chance to retry. Only when retryLoad returns false is loading cleared and the UrlRouter check
 * callback told that the bridge is ready.
 */
package app.ad.task;

import app.ad.client.AdListener;
import app.web.AdManager;
import app.web.UrlRouter;

public class AdNoAdTask implements Runnable {

    public final AdClientBase adClient;

    public AdNoAdTask(AdClientBase adClient2) {
        this.adClient = adClient2;
    }

    public void run() {
        AdListener adListener = this.adClient.listener;
        if (adListener != null) {
            AdManager adManager = (AdManager) adListener;
            if (!adManager.retryLoad()) {
                adManager.loading = false;
                AdManager.AdCallback callback = adManager.loadListener;
                if (callback != null) {
                    ((UrlRouter.AdCheckCallback) callback).onBridgeReady();
                }
            }
        }
    }

}
