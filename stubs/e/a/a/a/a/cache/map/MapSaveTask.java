/*
 * Stub: stands in for the ad SDK's impression beacon task (e.a.a.a.a.cache.map.MapSaveTask), part
 * of an ad service that is not rebuilt here. It keeps the beacon URL and headers it was given and
 * sends nothing: the stand-in ad server serves no ads, so there is no impression to count.
 */
package e.a.a.a.a.cache.map;

import android.content.Context;

import java.util.HashMap;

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
        // no ad server: nothing to report to
    }
}
