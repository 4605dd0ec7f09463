/*
 * Receives the page's answer to whether a list page can take ads, and injects the held ads into
 * the router's host only on "true".
 */
package app.web;

import app.webbridge.JsBridge;

/**
 * 広告広告結果コールバック
 */
public class AdResultCallback implements JsBridge.Callback {

    public final UrlRouter tracker;

    public AdResultCallback(UrlRouter tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResult(final String name, final String result) {
        if(result != null && result.equals("true")) {

            AdManager.getInstance().sendAds(tracker.host);
        }
    }
}
