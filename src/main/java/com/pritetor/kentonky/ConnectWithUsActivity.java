/*
 * Shows the connect-with-us screen and opens the library's social media pages. Each button handler
 * first logs a User Interaction event named for the network. It then reads the first entry of that
 * network's array in currentLibrary.socialMedia and opens its webUrl in a custom tab.
 */
package com.pritetor.kentonky;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONException;

public class ConnectWithUsActivity extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "CONNECT WITH US";

        final ViewStub stubView = findViewById(R.id.includeLayout);
        stubView.setLayoutResource(R.layout.layout_connectwithus);
        stubView.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("CONNECT WITH US");
        // The screen view is sent after super.onCreate, since gaTracker is used only once the base
        // setup has run.
        gaTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    public void onInstagram(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction")
                .setAction("Instagram")
                .build());

        try {
            // If the key is missing, the array is empty or the entry lacks webUrl, the JSON call
            // throws JSONException and no page opens; the stack trace is printed.
            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.socialMedia.getJSONArray("instagram").getJSONObject(0).getString("webUrl")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onFacebook(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction")
                .setAction("Facebook")
                .build());

        try {
            // Same lookup under facebook, but a JSONException here is dropped without printing
            // anything.
            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.socialMedia.getJSONArray("facebook").getJSONObject(0).getString("webUrl")));
        } catch (JSONException e) {
        }
    }

    public void onTwitter(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction")
                .setAction("Twitter")
                .build());

        try {
            // Same lookup under twitter; on a JSONException no page opens and the trace is
            // printed.
            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.socialMedia.getJSONArray("twitter").getJSONObject(0).getString("webUrl")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onLinkedIn(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction")
                .setAction("LinkedIn")
                .build());

        try {
            // Same lookup under linkedin, with the same handling as twitter.
            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.socialMedia.getJSONArray("linkedin").getJSONObject(0).getString("webUrl")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
