/*
 * Stub: stands in for the ad SDK's installed-apps beacon task (e.a.a.a.a.cache.list.ListSaveTask),
 * part of an ad service that is not rebuilt here. Run off the UI thread, it sends the install-check
 * beacon for the given package names through the app's StringUtils.sendInstallCheckBeacon.
 */
package e.a.a.a.a.cache.list;

import android.content.Context;

import java.util.List;

import util.StringUtils;

public class ListSaveTask implements Runnable {

    public final Context context;
    public final String url;
    public final List<String> packageNames;

    public ListSaveTask(Context context, String url, List<String> packageNames) {
        this.context = context;
        this.url = url;
        this.packageNames = packageNames;
    }

    @Override
    public void run() {
        StringUtils.sendInstallCheckBeacon(context, url, packageNames);
    }
}
