/*
 * Stand-in for the analytics client's hit builders (see GoogleAnalytics): each builder collects
 * the fields of one hit, which Tracker.send logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {
        final Map<String, String> fields = new HashMap<String, String>();

        HitBuilder(String hitType) {
            fields.put("t", hitType);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("ea", action);
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("appview");
        }
    }
}
