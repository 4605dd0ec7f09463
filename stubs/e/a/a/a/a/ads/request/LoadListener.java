/*
 * Stub: stands in for the ad SDK's load callback (e.a.a.a.a.ads.request.LoadListener), which no
 * registry serves. AdLoader calls exactly one of the two methods per request, on a background
 * thread.
 */
package e.a.a.a.a.ads.request;

import app.ad.client.shared.model.ResultInfo;

public interface LoadListener {
    void onLoaded(AdResponse response);

    void onFailed(ResultInfo error);
}
