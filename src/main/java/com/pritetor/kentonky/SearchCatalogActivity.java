/*
 * Runs a catalog search and lists the results, using either terms typed on this screen or terms
 * and filters passed in by the screen that opened it. onCreate reads the "MATERIAL", "searchterm"
 * and "params" extras and searches at once when a term is given. onSearch chooses the filtered or
 * the plain query depending on whether params came in. The two callbacks close the progress dialog
 * and then show either the results or an error.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.List;

public class SearchCatalogActivity extends CTSearchCatalogActivity {

    /**
     * Filter map taken from the "params" extra, with keys such as material and index; while it is
     * non-null every search on this screen uses it.
     */
    protected HashMap customParams;

    String searchType = "";

	@Override
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            materialCode = extras.getString("MATERIAL");
            screenName = "SEARCH " + materialCode.toUpperCase();
            lblTopTitle.setText("SEARCH " + materialCode.toUpperCase());

            Intent intent = getIntent();
            try {
                String searchTerm = extras.getString("searchterm", "");
                // If the extra is not a HashMap the cast throws, and the catch below only prints
                // the stack trace.
                customParams = (HashMap) intent.getSerializableExtra("params");
                txtSearchTerms.setText(searchTerm);

                // A term with params and a term without params both search at once, but only the
                // first path returns early, so the screen view below is not sent in that case.
                // Example: from the filters screen with "cats" the search starts and tracking is
                // skipped; from the search menu with "cats" and no params the search starts and
                // the screen view is still sent.
                if (customParams != null && !searchTerm.equalsIgnoreCase("")) {
                    onSearch(null);
                    return;
                }
                else if (searchTerm.length() > 0) {
                    // onSearch never reads its view argument, so null is passed.
                    onSearch(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Without extras the material code is empty, and screenName keeps whatever value it
            // already had.
            materialCode = "";
        }

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onSearch(View v) {
        hideKeyboard(this);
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

        // Both branches show the progress dialog before querying, so either callback has a dialog
        // to cancel.
        if (customParams != null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Searching");
            pDialog.show();

            catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), customParams);
        }
        else {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Searching");
            pDialog.show();

            catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString());
        }
	}

	@Override
	public void didFailWithError(String message, int statusCode) {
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
		pDialog.cancel();

        searchResultsAdapter.notifyDataSetChanged();
        listView.setAdapter(this.searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();
	}
}
