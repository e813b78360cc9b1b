/*
 * Stand-in for the analytics client's tracker (see GoogleAnalytics): it adds the current screen
 * name to each hit and logs the hit instead of sending it to the analytics service.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String propertyId;
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<String, String>(hit);
        fields.put("tid", propertyId);
        if (screenName != null) {
            fields.put("cd", screenName);
        }
        Log.i("Analytics", fields.toString());
    }
}
