/*
 * Shows the services menu. Three buttons open service pages in a custom tab from addresses looked
 * up by key, and a fourth opens the mobile printing screen. Every button first logs a "Button
 * Press" event with its own action name, and the screen view is logged once on creation.
 */
package com.pritetor.kentonky;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class ServicesActivity extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "SERVICES";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_services);
        stub.inflate();

        super.onCreate(savedInstanceState);

        lblTopTitle.setText("SERVICES");

        gaTracker.setScreenName("SERVICES");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onMeetingRooms(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Meeting and Study Rooms")
                .build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("studyRoom")));
    }

    public void onNotary(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Notary Services")
                .build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("notary")));
    }

    public void onStream(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("STREAM Appointments")
                .build());
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("stream")));
    }

    /**
     * Mobile printing has its own screen for choosing a branch and print type instead of a single
     * web page.
     */
    public void onMobilePrinting(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Services Menu - Mobile Printing")
                .build());
        Intent intent = new Intent(this, MobilePrintingActivity.class);
        startActivity(intent);
    }
}
