/*
 * Catalog search screen. onCreate inflates the search layout and builds a CTCatalogServices
 * configured with the API version and the current library code, with this activity as its
 * listener. onSearch, fired by the button or the keyboard's Done action, rejects empty input.
 * Otherwise it shows a progress dialog and runs the query, passing the "MATERIAL" extra as the
 * material code. The results adapter and the row-click handler both read getCachedSearchResults(),
 * so didReceiveResults only needs to refresh the adapter. Tapping a row sends that result as JSON
 * to CTItemDetailsActivity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {
	Button btnSearch;
	ListView listView;
	CTSearchResultsAdapter searchResultsAdapter;
	CTCatalogServices catalogServicesManager;
	protected String materialCode;
	EditText txtSearchTerms;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate, so the base class's onCreate sees the
		// complete view hierarchy.
		setContentView(R.layout.activity_main);
		screenName = "SEARCH CATALOG";
	    ViewStub stub = findViewById(R.id.includeLayout);
	    stub.setLayoutResource(R.layout.layout_search);
	    stub.inflate();
		super.onCreate(savedInstanceState);
		
		gaTracker.setScreenName("SEARCH CATALOG");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		listView = findViewById(R.id.listView);
		btnSearch = findViewById(R.id.btnSearch);
		
		txtSearchTerms = findViewById(R.id.txtSearchTerms);
		txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action starts a search. Returning false lets the editor still
				// apply its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSearch(v);
				}
				return false;
			}
		});
		
		// Set up the list view
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes the same cached list the adapter displays.
				CTSearchResult resultObject = catalogServicesManager.getCachedSearchResults().get(position);
				Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
				Gson gson = new Gson();
				intent.putExtra("ITEM", gson.toJson(resultObject));
				startActivity(intent);
			}
		});
		
		Bundle extras = getIntent().getExtras();
		// Without extras the material code is empty. With extras but no "MATERIAL" key,
		// Bundle.getString returns null.
		if (extras != null) {
			materialCode = extras.getString("MATERIAL");
		} else {
			materialCode = "";
		}
		
		catalogServicesManager = new CTCatalogServices(this);
		// The manager is configured before any search can run, because onSearch is only reachable
		// once onCreate has finished.
		catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
		catalogServicesManager.catalogServicesSearchListener = this;
		// The adapter is built here but attached to the ListView only when the first results
		// arrive.
		searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_item, catalogServicesManager.getCachedSearchResults());
	}
	
	public void onSearch(View view) {
		// Make sure we have search terms
		if (txtSearchTerms.getText().toString().length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Search Terms").setMessage("You must enter search terms.").setCancelable(true)
				.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
			);
			AlertDialog alert = builder.create();
			alert.show();
			return;
		}
		
		pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
		pDialog.show();
		
		catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), materialCode, "");
	}
	
	@Override
	public void didReceiveResults(List<CTSearchResult> results) {
		pDialog.cancel();

		// Load results into the list view
	    searchResultsAdapter.notifyDataSetChanged();
	    listView.setAdapter(searchResultsAdapter);
	    searchResultsAdapter.notifyDataSetChanged();
	}

	@Override
	public void didFailWithError(String errorMessage, int errorCode) {
		pDialog.cancel();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error").setMessage("There was an error retrieving events. Please try again later.").setCancelable(true)
			.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
			);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void didFailWithoutResults() {
		pDialog.cancel();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("No Results").setMessage("Your search query returned no results").setCancelable(true)
			.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
			);
		AlertDialog alert = builder.create();
		alert.show();
	}

}
