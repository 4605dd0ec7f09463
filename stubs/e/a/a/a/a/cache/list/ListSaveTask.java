/*
 * Stub: stands in for the ad SDK's installed-apps beacon task (e.a.a.a.a.cache.list.ListSaveTask),
 * part of an ad service that is not rebuilt here. It keeps the URL and package names it was given
 * and sends nothing: the stand-in ad server serves no ads, so there is no install check to answer.
 */
package e.a.a.a.a.cache.list;

import android.content.Context;

import java.util.List;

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
        // no ad server: nothing to report to
    }
}
