/*
 * Shows the catalog search menu, with a free-text box, material buttons, and links to a
 * new-on-order page and to the filter screen. Typed terms open SearchCatalogActivity with a
 * "searchterm" and an empty material, so the plain query runs at once. Material buttons open it
 * with the material in both "MATERIAL" and a params map but no term, so that screen opens without
 * searching.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

public class SearchMenuActivity extends CTSearchMenuActivity {

    EditText txtSearchTerms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "SEARCH CATALOG";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_searchmenu);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("SEARCH MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        txtSearchTerms = findViewById(R.id.txtSearchTerms);
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                Log.e("PRESSED", "PRESSED");
                // Done with an empty box shows the same alert as onSearch; otherwise it opens the
                // catalog screen with the typed terms. Each branch returns false, so the editor's
                // default Done handling also runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (txtSearchTerms.getText().length() < 1) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(SearchMenuActivity.this);
                        alert.setTitle("Invalid Search Terms");
                        alert.setMessage("You have not entered any terms to search for.");
                        alert.setPositiveButton("Close", null);
                        alert.show();
                        return false;
                    }

                    Intent i = new Intent(SearchMenuActivity.this, SearchCatalogActivity.class);
                    i.putExtra("searchterm", txtSearchTerms.getText().toString());
                    // No params extra is sent, so SearchCatalogActivity runs its unfiltered query.
                    i.putExtra("MATERIAL", "");
                    startActivity(i);
                }
                return handled;
            }
        });
    }

    public void onSearch(View v) {
        if (txtSearchTerms.getText().length() < 1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Invalid Search Terms");
            alert.setMessage("You have not entered any terms to search for.");
            alert.setPositiveButton("Close", null);
            alert.show();
            return;
        }

        Intent i = new Intent(this, SearchCatalogActivity.class);
        i.putExtra("searchterm", txtSearchTerms.getText().toString());
        i.putExtra("MATERIAL", "");
        startActivity(i);
    }

    /**
     * The material comes from the pressed view's tag. If the view or its tag is null, the
     * NullPointerException is caught and the tag stays empty. Example: a button tagged "dvd" opens
     * the catalog titled "SEARCH DVD" with material "dvd" in params, and the user must type terms
     * before any search runs.
     */
    @Override
    public void onStartSearch(View v) {
        String tag = "";

        try {
            tag = v.getTag().toString();
        }
        catch (NullPointerException e) { }

        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Search Menu " + tag)
                .build());

        HashMap params = new HashMap();
        params.put("material", tag);

        Intent intent = new Intent(this, SearchCatalogActivity.class);
        intent.putExtra("MATERIAL", tag);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    public void onNewOnOrder(View v) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("newonorder")));
    }

    /**
     * Opens the filter screen without a "QUERY" extra, so its search box starts empty.
     */
    public void onFilter(View v) {
        Intent intent = new Intent(this, SearchFiltersActivity.class);
        startActivity(intent);
    }
}
