/*
 * Shows catalog results for one material type with the search bar hidden, and starts a wildcard
 * search as soon as the screen opens. The material code comes from the "MATERIAL" intent extra and
 * also names the screen. Searches run through catalogServicesManager, which reports back through
 * didReceiveResults or didFailWithError. Each search first shows a progress dialog held in
 * pDialog, and both callbacks cancel it.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

public class NewItemsActivity extends CTSearchCatalogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the other screens here, super.onCreate runs first, before the search bar is
        // looked up.
        super.onCreate(savedInstanceState);

        // Any exception while hiding the search bar, such as the view not being found, is
        // swallowed and the screen still loads.
        try {
            LinearLayout searchBarLayout = this.findViewById(R.id.searchBarLayout);
            searchBarLayout.setVisibility(View.GONE);
        }
        catch (Exception e) { }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            materialCode = extras.getString("MATERIAL");
            screenName = "SEARCH " + materialCode.toUpperCase();
            lblTopTitle.setText("SEARCH " + materialCode.toUpperCase());
        }

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
        pDialog.show();
        // The "*" query paired with the material code asks for all items of that material; the
        // third argument is sent empty.
        catalogServicesManager.executeWithSearchQuery("*", materialCode, "");
    }

    @Override
    public void onSearch(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("New Items Search")
                .build());

        // An empty search box shows an alert and returns before any progress dialog is shown or
        // any search is started.
        if (txtSearchTerms.getText().toString().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
        pDialog.show();

        catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), this.materialCode, "");
    }

    @Override
    public void didFailWithError(String message, int statusCode) {
        // The progress dialog is cancelled before the error alert opens; the message and status
        // code are not shown to the user.
        pDialog.cancel();

        // Setup the error alert dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving results. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> results) {
        // The results argument itself is not read here; the adapter is notified, reattached to the
        // list view and notified again so the list redraws from the adapter's data.
        pDialog.cancel();

        searchResultsAdapter.notifyDataSetChanged();
        listView.setAdapter(this.searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();
    }
}
