/*
 * Shows the online resources menu and opens a digital download service in a custom tab when its
 * button is pressed. Both the screen view and the button press are logged to analytics.
 */
package com.pritetor.kentonky;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class OnlineResourcesActivity extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "ONLINE RESOURCES";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_onlineresources);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ONLINE RESOURCES");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onHoopla(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Digital Downloads - Hoopla")
                .build());
        // The address comes from getWebsiteByKey under its key and opens in the shared custom tab.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("hoopla")));
    }
}
