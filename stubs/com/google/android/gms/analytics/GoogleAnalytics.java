/*
 * Stub: stands in for Google Analytics' entry point (com.google.android.gms.analytics.
 * GoogleAnalytics, from play-services-analytics-impl, which no registry serves). Written from the
 * app's calls: one instance per process, newTracker(xml config) hands out a Tracker that keeps
 * its hits on the device, and the activity start/stop reports are counted. Nothing is sent
 * anywhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * Activities reported started and not yet stopped.
     */
    public int startedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A new tracker for the given XML configuration resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        startedActivities++;
    }

    public synchronized void reportActivityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
