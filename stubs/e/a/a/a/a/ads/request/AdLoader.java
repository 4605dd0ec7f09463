/*
 * Stub: stands in for the ad SDK's request to its ad server (e.a.a.a.a.ads.request.AdLoader), an
 * ad service that is not rebuilt here. The stand-in has no ad server: every request ends, on a
 * background thread, in LoadListener.onFailed with "no ad", as a server with nothing to show
 * would answer. Nothing is sent over the network.
 */
package e.a.a.a.a.ads.request;

import android.content.Context;

import app.ad.client.shared.model.ResultInfo;

public class AdLoader {

    public static void requestAd(Context context, String adUnitId, String adSpaceId, String sdkVersion,
            boolean testMode, final LoadListener listener, String customParam) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new ResultInfo(-1, "No ad: no ad server is available"));
            }
        }, "AdLoader").start();
    }
}
