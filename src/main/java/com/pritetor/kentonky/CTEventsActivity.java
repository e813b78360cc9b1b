/*
 * Searches events and lists the results. onCreate builds a CTEventManager for the current API
 * version and library code, registers this screen as its listener, and builds the adapter over the
 * manager's cached events. It then runs a first search. onSearch collects the search text and the
 * filter extras, shows a progress dialog and starts the query. The manager answers through
 * didReceiveEvents or didFailWithError, and both of them close that dialog.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTEventsActivity extends CTBaseActivity implements CTEventManager.CTEventsListener {
    CTEventsAdapter eventsAdapter;
    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;
    CTEventManager eventManager;
    String chosenLibrary = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "EVENTS";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events); //The id in R.layout points to the layout you want as main
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("EVENTS SEARCH");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = findViewById(R.id.listView);
        btnSearch = findViewById(R.id.btnSearch);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);

        eventManager = new CTEventManager(this);
        eventManager.setAPIVersion(mApiVersion, currentLibrary.code);
        eventManager.eventsListener = this;

        // The adapter wraps the manager's cached list rather than the results passed to
        // didReceiveEvents. New results therefore reach the screen only through that cached list.
        eventsAdapter = new CTEventsAdapter(CTEventsActivity.this, R.layout.cell_event, eventManager.getCachedEvents());

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs after the search starts.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearch(v);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes the cached list by row position. It relies on that list being the same
                // one the adapter is showing.
                CTEvent chosenEvent = eventManager.getCachedEvents().get(i);
                Intent intent = new Intent(getApplicationContext(), CTEventDetailsActivity.class);

                Gson gson = new Gson();
                // CTEventDetailsActivity decodes this JSON with Gson from the same CHOSENEVENT
                // key.
                intent.putExtra("CHOSENEVENT", gson.toJson(chosenEvent));
                startActivity(intent);
            }
        });

        ImageView imgFilter = findViewById(R.id.imgFilter);
        imgFilter.setVisibility(View.VISIBLE);

        Bundle extras = getIntent().getExtras();

        // A searchterm extra pre-fills the box. The search then runs at once, and onSearch ignores
        // its View, so passing null is fine.
        if(extras != null){
            txtSearchTerms.setText(extras.getString("searchterm"));
        }
        onSearch(null);
    }

    public void onSearch(View v){
        hideKeyboard(this);

        Bundle extras = getIntent().getExtras();

        Map<String, String> queryParams = new HashMap<String, String>();
        // Filters are read from the launching intent on every search, so later searches keep the
        // filters the screen opened with. With no extras, the query map stays empty.
        if(extras != null) {
            chosenLibrary = extras.getString("LOCATION", "");
            // Missing filters are sent as empty strings rather than left out of the map.
            queryParams.put("library", extras.getString("LOCATION", ""));
            queryParams.put("ages", extras.getString("AGES", ""));
            queryParams.put("category", extras.getString("CATEGORY", ""));
        }

        // Each search opens a new dialog in the inherited pDialog field, which the callbacks below
        // cancel.
        pDialog = new ProgressDialog(CTEventsActivity.this);
        pDialog.setMessage("Loading");
        pDialog.show();

        eventManager.executeWithQuery(txtSearchTerms.getText().toString(), queryParams);
    }

    public void onEventParameters(View v){
        startActivity(new Intent(this, EventsParametersActivity.class));
    }

    @Override
    public void didFailWithError(String message, int errorCode) {
        // The manager's message and error code are not shown. The user sees only a fixed text.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(CTEventsActivity.this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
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
    public void didReceiveEvents(List<CTEvent> eventResults) {
        pDialog.cancel();
        eventsAdapter.notifyDataSetChanged();

        // The adapter is attached only once results arrive, so the list stays empty until the
        // first answer even if cached events exist.
        listView.setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();
    }
}
