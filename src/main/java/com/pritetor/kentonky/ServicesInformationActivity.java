/*
 * Shows one of several information layouts chosen by the caller. Its buttons open hours, policy
 * documents and passport service pages in a custom tab. The layout resource id arrives in the
 * "LAYOUTID" extra and is read before super.onCreate to fill the stub.
 */
package com.pritetor.kentonky;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class ServicesInformationActivity extends CTBaseActivity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "ADDITIONAL SERVICES";
        ViewStub stub = findViewById(R.id.includeLayout);
        Bundle extras = getIntent().getExtras();
        // The caller has to supply extras with a valid layout id, because getInt returns 0 for a
        // missing key and 0 is not a layout resource.
        stub.setLayoutResource(extras.getInt("LAYOUTID"));
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ADDITIONAL SERVICES");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onLibraryHours(View v) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("hours")));
    }

    public void onComputerPolicy(View v) {
        // The two policy documents use fixed addresses here rather than the key lookup used by the
        // other buttons.
        customTabsIntent.launchUrl(this, Uri.parse("https://www.library.example/wp-content/uploads/computerpolicy.pdf"));
    }

    public void onWirelessPolicy(View v) {
        customTabsIntent.launchUrl(this, Uri.parse("https://www.library.example/wp-content/uploads/policy2.pdf"));
    }

    public void onPassportPolicy(View v) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("passportServices")));
    }
}
