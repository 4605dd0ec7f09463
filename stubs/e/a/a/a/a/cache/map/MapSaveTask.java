/*
 * Stub: stands in for the ad SDK's impression beacon task (e.a.a.a.a.cache.map.MapSaveTask), part
 * of an ad service that is not rebuilt here. Run off the UI thread, it sends the impression beacon
 * to the given URL with the given headers through the app's StringUtils.sendImpsBeacon.
 */
package e.a.a.a.a.cache.map;

import android.content.Context;

import java.util.HashMap;

import util.StringUtils;

public class MapSaveTask implements Runnable {

    public final Context context;
    public final String url;
    public final HashMap<String, String> headers;

    public MapSaveTask(Context context, String url, HashMap<String, String> headers) {
        this.context = context;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void run() {
        StringUtils.sendImpsBeacon(context, url, headers);
    }
}
