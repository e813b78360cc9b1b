/*
 * Library information menu: it opens the hours screen, shows a general information page in a
 * custom tab, and starts map directions to a library address. displayDirections reads the address
 * map on currentLibrary. With one entry it opens the address stored under the key "main" directly;
 * with several it first lets the user pick one by its key name.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryInformationActivity extends CTBaseActivity{

	@Override
	public void onCreate( Bundle savedInstanceState){
		//ADD ANY LAYOUT VIEWS 
		setContentView(R.layout.activity_main);
		screenName="LIBRARY INFORMATION";
		// Inflate your custom layout
		ViewStub stub = findViewById(R.id.includeLayout);
	    stub.setLayoutResource(R.layout.layout_libraryinformation);
	    stub.inflate();
		super.onCreate(savedInstanceState); 
		gaTracker.setScreenName("LIBRARY INFORMATION");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Opens HoursActivity, not the HoursLocationActivity used from the home screen, and sends no
	 * analytics event.
	 */
	public void onHours(View view){
		Intent intent;
		intent = new Intent(this, HoursActivity.class);
		startActivity(intent);
	}

	public void onGeneralInformation(View view){
		gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("General Information")
	            .build());
		customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("generalInformation")));
	}
	
	public void displayDirections(View view){
	  	gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("Display Directions")
	            .build());
		
        // The map's length picks the path: more than one entry shows a chooser, exactly one opens
        // directly, and zero does nothing.
        final JSONObject directionsObject = currentLibrary.addresses;
		Intent intentGoogleMaps = null;
		
		// IF WE HAVE MULTIPLE CHOICES, THEN ASK THE USER TO PICK
		if(directionsObject.length()>1){
			// Dialog items are the keys themselves, so which selects the key at the same index in
			// directionKeys.
			final ArrayList<String> directionKeys=returnStringKeys(directionsObject);
			
			CharSequence[] directionKeysValues = directionKeys.toArray(new CharSequence[directionKeys.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Address");
			builder.setItems(directionKeysValues, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	Intent googleMapsIntent = null;
			    	try{
			    		// Get a reference to the key for the Address, find the corresponding address, construct the intent for Google Maps
			    		String currentAddressKey=directionKeys.get(which);
				    	// Uri.encode escapes spaces and other reserved characters, so the whole
				    	// address survives as a single daddr value.
				    	googleMapsIntent = new Intent(
				    			android.content.Intent.ACTION_VIEW, 
				    			Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(directionsObject.getString(currentAddressKey))));
			    	}catch(JSONException e){
			    		e.printStackTrace();
			    		googleMapsIntent=null;
			    	}
			    	startActivity(googleMapsIntent);
			    }
			});
			builder.show();
		}
		
		// IF WE HAVE ONLY ONE OPTION, JUST DO IT
		if(directionsObject.length()==1){
			// A single entry is read under "main"; if it is stored under any other key, getString
			// throws a JSONException, which is only printed.
			try {
				intentGoogleMaps = new Intent(
					android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(directionsObject.getString("main"))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(intentGoogleMaps);
		}
	}
}
