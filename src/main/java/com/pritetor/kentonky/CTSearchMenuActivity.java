/*
 * Shows the search menu and, when a choice is tapped, opens the catalog search screen. It inflates
 * the menu layout into the shared main layout and reports a screen view. The tapped view's tag
 * becomes the material filter.
 */
package com.pritetor.kentonky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The stub is swapped and inflated before super.onCreate, so the menu layout is already in
        // place when the base-class setup runs.
        setContentView(R.layout.activity_main);
        screenName = "SEARCH CATALOG";

        ViewStub stubView = findViewById(R.id.includeLayout);
        stubView.setLayoutResource(R.layout.layout_searchmenu);
        stubView.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("SEARCH MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * A view with no tag makes getTag() return null, so toString throws and the filter falls back
     * to an empty string. The filter reaches the catalog screen under the MATERIAL extra either
     * way.
     */
    public void onStartSearch(View view) {
        String materialFilter = "";
        try {
            materialFilter = view.getTag().toString();
        } catch (NullPointerException e) {
            materialFilter = "";
        }
        Intent searchCatalog = new Intent(CTSearchMenuActivity.this, CTSearchCatalogActivity.class);
        searchCatalog.putExtra("MATERIAL", materialFilter);
        startActivity(searchCatalog);
    }
}
