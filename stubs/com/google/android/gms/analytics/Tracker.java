/*
 * Stub: stands in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker, from
 * play-services-analytics-impl, which no registry serves). It keeps every hit it is given, in
 * order, with the screen name set at that time under "&cd", so that tests can read what the app
 * sent; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /**
     * The XML configuration resource the tracker was made from.
     */
    public final int configResId;

    /**
     * Every hit sent, oldest first; each is a copy, so later changes to the caller's map do not
     * show here.
     */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /**
     * The screen name set last, or null.
     */
    public volatile String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records one hit. The current screen name is added under "&cd" unless the hit holds its own.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        String currentScreen = screenName;
        if (currentScreen != null) {
            hit.put("&cd", currentScreen);
        }
        if (params != null) {
            hit.putAll(params);
        }
        hits.add(hit);
    }
}
