/*
 * Shows the digital downloads screen, where each of four buttons opens an external service. Each
 * handler logs a Button Press event naming the service, then opens the address from
 * getWebsiteByKey in a custom tab. The handlers differ only in the event label and the key they
 * pass.
 */
package com.pritetor.kentonky;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class DigitalDownloadsActivity extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "DIGITAL DOWNLOADS";

        final ViewStub stubView = findViewById(R.id.includeLayout);
        stubView.setLayoutResource(R.layout.layout_digitaldownloads);
        stubView.inflate();

        super.onCreate(savedInstanceState);
        // The top title and the analytics screen name are set after super.onCreate, the point from
        // which base-class fields such as lblTopTitle and gaTracker are used here.
        lblTopTitle.setText("DIGITAL DOWNLOADS");
        gaTracker.setScreenName("DIGITAL DOWNLOADS");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    public void onHoopla(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press")
                .setAction("Digital Downloads - Hoopla")
                .build());
        // The event is sent before the launch, so it is recorded even if opening the page then
        // fails.
        customTabsIntent.launchUrl(DigitalDownloadsActivity.this, Uri.parse(getWebsiteByKey("hoopla")));
    }

    public void onOverdrive(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press")
                .setAction("Digital Downloads - Overdrive")
                .build());
        // Same pattern with the overdrive key.
        customTabsIntent.launchUrl(DigitalDownloadsActivity.this, Uri.parse(getWebsiteByKey("overdrive")));
    }

    public void onRBDigital(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press")
                .setAction("Digital Downloads - RBDigital")
                .build());
        // Same pattern with the rbDigital key, passed exactly as written.
        customTabsIntent.launchUrl(DigitalDownloadsActivity.this, Uri.parse(getWebsiteByKey("rbDigital")));
    }

    public void onFreegal(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press")
                .setAction("Digital Downloads - Freegal")
                .build());
        // Same pattern with the freegal key.
        customTabsIntent.launchUrl(DigitalDownloadsActivity.this, Uri.parse(getWebsiteByKey("freegal")));
    }
}
