/*
 * Stand-in for the analytics service's client library, which no package registry serves. The
 * analytics service is not rebuilt: trackers made here only log the hits they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }
}
