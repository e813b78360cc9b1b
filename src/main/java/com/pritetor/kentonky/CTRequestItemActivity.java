/*
 * Fills a request form for one catalog item, passed as JSON in "ITEM". It has three spinners: the
 * item's volumes, the stored accounts by name, and the pickup locations from
 * configLibraryInformation's "pickupLocations" object. It then tries to preselect the first
 * account's home library. onRequestItem turns the spinner positions into a pickup code, a volume
 * id and an account, and calls accountManager.requestItem with this activity as listener. The
 * outcome arrives in itemRequestSuccessful or didFailWithError, which close the progress dialog
 * and show the result. The form works because each spinner list runs index-parallel to its backing
 * list.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CTRequestItemActivity extends CTBaseActivity implements CTAccountManager.CTAccountRequestListener {
	CTSearchResult displayItem;
	WebView webView;
	TextView txtTitle;
	SharedPreferences preferences;
	/**
	 * Parallel to the location spinner's labels: the code at index i belongs to the label at index
	 * i.
	 */
	ArrayList<String> pickupLocationCodes = new ArrayList<String>();
	Spinner spnrAccounts, spnrLocation, spnrVolumes;
	Button btnRequest;
	JSONArray jsonItems = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout exists when the base
		// class's onCreate runs.
		setContentView(R.layout.dialog_requestitem);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		spnrAccounts = findViewById(R.id.accountSpinner);
		spnrLocation = findViewById(R.id.pickupSpinner);
		spnrVolumes = findViewById(R.id.volumeSpinner);
		
		Bundle bundle = getIntent().getExtras();
		String itemJson = bundle.getString("ITEM");
		Gson gson = new Gson();
		displayItem = gson.fromJson(itemJson, CTSearchResult.class);
		
		// Volume selection
		ArrayAdapter<String> dataAdapterVolume = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, displayItem.getVolumeLabels());
		dataAdapterVolume.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnrVolumes.setAdapter(dataAdapterVolume);
		
		// Spinners for the accounts and pickup locations.
		ArrayList<String> libraryNamesList = new ArrayList<String>();
		ArrayList<String> accountNames = new ArrayList<String>();
		
		// accountNames follows getAllStoredAccounts() order, so a spinner position can index that
		// list directly, as onCreate and onRequestItem do.
		for (CTPatronAccount account : accountManager.getAllStoredAccounts()) {
			accountNames.add(account.name);
		}
				
		String theLocationName = "";
		try {
			// Each key of "pickupLocations" becomes a spinner label, and its string value becomes
			// the code. For example, {"Main":"MN"} shows "Main" and stores "MN" at the same index.
			for (int loopCount = 0; loopCount < configLibraryInformation.getJSONObject("pickupLocations").names().length(); loopCount++) {
				theLocationName = configLibraryInformation.getJSONObject("pickupLocations").names().getString(loopCount);
				libraryNamesList.add(theLocationName);
				pickupLocationCodes.add(configLibraryInformation.getJSONObject("pickupLocations").getString(theLocationName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ArrayAdapter<String> dataAdapterAccount = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountNames);
		dataAdapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnrAccounts.setAdapter(dataAdapterAccount);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, libraryNamesList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnrLocation.setAdapter(dataAdapter);
		gaTracker.setScreenName("Request Item");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Auto-select the home library if we can
		try {
			// If no accounts are stored, the spinner position is -1 and get throws. The catch then
			// selects the first location.
			CTPatronAccount selectedPatron = accountManager.getAllStoredAccounts().get(spnrAccounts.getSelectedItemPosition());
			int spinnerPosition = dataAdapter.getPosition(selectedPatron.homeLibrary);
			spnrLocation.setSelection(spinnerPosition);
		} catch (Exception ex) {
			// Default to the first item
			spnrLocation.setSelection(0);
		}
	}
	
	public void onRequestItem(View view) {
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Request item").build());
		
		pDialog = new ProgressDialog(this);
        pDialog.setMessage("Requesting...");
		pDialog.show();
		
		String chosenPickupLocation = pickupLocationCodes.get(spnrLocation.getSelectedItemPosition());
		// A volume id is sent only when the item has more than one volume label. With one or none,
		// an empty string is passed.
		String chosenVolume = (displayItem.getVolumeLabels().size() > 1) ? displayItem.getVolumeId(spnrVolumes.getSelectedItemPosition()) : "";
		CTPatronAccount chosenPickupAccount = accountManager.getAllStoredAccounts().get(spnrAccounts.getSelectedItemPosition());

		// The listener is set before the request, so the callbacks reach this activity.
		accountManager.itemRequestListener = this;
		accountManager.requestItem(displayItem.recordId, chosenPickupAccount, chosenPickupLocation, chosenVolume);
	}

	@Override
	public void itemRequestSuccessful(boolean success, String message, CTPatronAccount patron) {
		pDialog.cancel();
		String dialogTitle;
		if (success == true) {
			dialogTitle = "Request Successful";
		} else {
			dialogTitle = "Unable to Request";
		}
		
		// On success, a notice about email notification is appended to the server message. On
		// failure, the message is shown as received.
		if (success == true) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dialogTitle).setMessage(message + " When your hold is available, a notice will be emailed to the email address in your library account.").setCancelable(true)
				.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}
				);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dialogTitle).setMessage(message).setCancelable(true)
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

	@Override
	public void didFailWithError(String errorMessage, int errorCode) {
		// Unlike the failure branch above, this shows the error text passed by the account
		// manager.
		pDialog.cancel();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error Requesting Item").setMessage(errorMessage).setCancelable(true)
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
