/*
 * Delivers a load error to the client's listener when run on the main thread. The listener is read
 * at run time and cast to AdManager, so it must be one.
 */
package app.ad.task;

import app.ad.client.shared.model.ResultInfo;
import app.ad.client.AdListener;
import app.web.AdManager;

public class AdErrorTask implements Runnable {

    public final ResultInfo error;
    public final AdClientBase adClient;

    public AdErrorTask(AdClientBase nativeAdClient, ResultInfo resultInfo) {
        adClient = nativeAdClient;
        error = resultInfo;
    }

    public void run() {
        AdListener adListener = adClient.listener;
        if (adListener != null) {
            ((AdManager) adListener).onAdFailed(error);
        }
    }
}
