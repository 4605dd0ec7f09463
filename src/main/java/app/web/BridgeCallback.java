/*
 * When the bridge result is exactly "true", asks the shared AdManager to send ads to the web view
 * of the router behind adCallback.
 */
package app.web;

import app.webbridge.JsBridge;

public class BridgeCallback implements JsBridge.Callback {

    public final UrlRouter.AdCheckCallback adCallback;

    public BridgeCallback(UrlRouter.AdCheckCallback adCallback) {
        this.adCallback = adCallback;
    }

    @Override
    public void onResult(String callbackId, String value) {
        if (value != null && value.equals("true")) {
            AdManager.getInstance().sendAds(adCallback.getRouter().host);
        }
    }
}
