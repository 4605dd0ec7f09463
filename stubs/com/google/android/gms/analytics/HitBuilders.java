/*
 * Stub: stands in for Google Analytics' hit builders (com.google.android.gms.analytics.
 * HitBuilders, from play-services-analytics-impl, which no registry serves). Each builder makes
 * the parameter map that Tracker.send takes, with the keys the app's GoogleAnalyticsData reads
 * back: "&t" hit type, "&ec" category, "&ea" action, "&el" label.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * An event hit: "&t" is "event", with the category, action and label set.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    /**
     * A screen view hit: "&t" is "screenview"; the screen name comes from the tracker.
     */
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
