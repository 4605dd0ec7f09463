/*
 * Runs on the main thread. It drains every remaining ad from the manager's own loader into the
 * manager's ads list, which is not necessarily the client that posted the task. It then clears the
 * loading flag and asks the page, through the JS bridge, whether its ad slot can take the data.
 * When the loader has no remaining ads, it reports failure with a null error instead.
 */
package app.ad.task;

import app.ad.client.shared.model.ResultInfo;
import app.ad.client.AdListener;
import app.model.item.ItemInfo;
import app.web.BridgeCallback;
import app.web.AdManager;
import app.web.UrlRouter;

import java.util.Iterator;

public class AdReadyTask implements Runnable {

    public final AdClientBase adClient;

    public AdReadyTask(AdClientBase adClient) {
        this.adClient = adClient;
    }

    public void run() {
        AdListener listener = adClient.listener;
        if (listener != null) {
            AdManager adManager = (AdManager) listener;

            boolean hasNext = false;
            Iterator<ItemInfo> adIterator = null;
            if (adManager.adLoader != null) {
                adIterator = adManager.adLoader.adIterator;
                hasNext = adIterator != null && adIterator.hasNext();
            }
            if (hasNext) {
                // The first pass is guarded by the hasNext check above. Each later pass is guarded
                // by the while condition, which nextAd itself needs.
                do {
                    ItemInfo ad = adManager.adLoader.nextAd();
                    if (ad != null) {
                        adManager.ads.add(ad);
                    }
                    adIterator = adManager.adLoader.adIterator;
                } while (adIterator != null && adIterator.hasNext());

                adManager.loading = false;
                AdManager.AdCallback callback = adManager.loadListener;
                if (callback != null) {
                    UrlRouter.AdCheckCallback checkCallback = (UrlRouter.AdCheckCallback) callback;
                    // The script raises an alert whose text is the '%s' prefix followed by true
                    // only if the ad container exists, no ad JSON element exists yet and setAdData
                    // is a function. BridgeCallback receives that result.
                    checkCallback.getRouter().host.getJsBridgeExecuter()
                            .loadWithCallback(checkCallback.getRouter().host,
                            "javascript:alert('%s' + ((document.getElementById('MdCMN20Ad') !== null) && (document.getElementById('var_yj_ads_json') === null) && (typeof nj.mtmsp.ad.yahooApp.setAdData === 'function')));",
                            new BridgeCallback(checkCallback));
                }


            } else {
                adManager.onAdFailed((ResultInfo) null);
            }
        }
    }
}
