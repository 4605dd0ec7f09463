/*
 * Hands out parsed ads one at a time from the iterator that the base class fills, and records an
 * impression for each ad that has a category value. On the main thread the impression becomes a
 * MapSaveTask submitted to the shared pool. If the pool is not running or rejects the task, it
 * goes to a background runner instead. Off the main thread the beacon is sent in place.
 */
package app.ad.client;

import android.content.Context;

import app.ad.client.shared.util.ThreadPoolManager;
import e.a.a.a.a.cache.map.MapSaveTask;
import app.ad.task.AdClientBase;
import app.model.item.ItemInfo;
import util.StringUtils;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class NativeAdClient extends AdClientBase {

    public void requestAd() {
        super.requestAd();
    }

    /**
     * Synchronized so that two callers never take the same element. next() is called unguarded, so
     * the caller must first confirm that the iterator has another element, as AdReadyTask does.
     */
    public synchronized ItemInfo nextAd() {
        ItemInfo item = null;
        if (adIterator != null) {
            item = adIterator.next();
            if (item.category != null) {
                if (StringUtils.isMainThread(context)) {
                    MapSaveTask mapSaveTask = new MapSaveTask(context, item.category, null);
                    if (ThreadPoolManager.isExecutorRunning()) {
                        try {
                            ThreadPoolManager.submit(mapSaveTask);
                        } catch (RejectedExecutionException e) {
                            StringUtils.runInBackground(mapSaveTask);
                        }
                    } else {
                        StringUtils.runInBackground(mapSaveTask);
                    }
                } else {
                    // Synchronous path, taken off the main thread, where the request may block.
                    StringUtils.sendImpsBeacon(context, item.category, (HashMap) null);
                }
            } else {
                StringUtils.logDebug("imps_url does not exist");
            }
        }
        return item;
    }

    public NativeAdClient(Context context, String adUnitId) {
        super(context, adUnitId);
    }

}
