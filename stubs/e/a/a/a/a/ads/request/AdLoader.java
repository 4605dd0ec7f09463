/*
 * Stub: stands in for the ad SDK's request to its ad server (e.a.a.a.a.ads.request.AdLoader), an
 * ad service that is not rebuilt here. The stand-in asks the ad server at the setting
 * R.string.ad_server_url (the stand-in server on this machine) on a background thread, reads the
 * answer with the app's StringUtils.parseAdResponse, and ends in exactly one of
 * LoadListener.onLoaded (response_code 200) or LoadListener.onFailed (no answer, an unreadable
 * one, or any other response_code, such as 204 for "no ad").
 */
package e.a.a.a.a.ads.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;

import app.ad.client.shared.model.ResultInfo;
import jp.quatenex.welsalio.android.viewer.R;
import sdk.ads.client.android.core.shared.util.http.HttpResult;
import util.StringUtils;

public class AdLoader {

    public static void requestAd(Context context, String adUnitId, String adSpaceId, String sdkVersion,
            boolean testMode, final LoadListener listener, String customParam) {
        if (listener == null) {
            return;
        }
        Uri.Builder uri = Uri.parse(context.getString(R.string.ad_server_url)).buildUpon()
                .appendQueryParameter("adunit_id", adUnitId)
                .appendQueryParameter("sdk_ver", sdkVersion);
        if (adSpaceId != null) {
            uri.appendQueryParameter("adspace_id", adSpaceId);
        }
        if (testMode) {
            uri.appendQueryParameter("test", "1");
        }
        if (customParam != null) {
            uri.appendQueryParameter("custom", customParam);
        }
        final String url = uri.build().toString();
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = StringUtils.sendHttpRequest(appContext, 1, url, null);
                if (result == null || result.statusCode != 200 || result.body == null) {
                    listener.onFailed(new ResultInfo(-1, "No answer from the ad server"));
                    return;
                }
                AdResponse response;
                try {
                    response = StringUtils.parseAdResponse(new AdResponse(), result.body);
                } catch (JSONException e) {
                    listener.onFailed(new ResultInfo(-1, "Unreadable ad server answer"));
                    return;
                }
                if (response.responseCode != 200) {
                    listener.onFailed(new ResultInfo(response.responseCode, response.message));
                    return;
                }
                listener.onLoaded(response);
            }
        }, "AdLoader").start();
    }
}
