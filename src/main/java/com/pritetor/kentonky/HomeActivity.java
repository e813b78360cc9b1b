/*
 * Home screen that sends menu taps to other activities or web pages, recording most taps as
 * analytics events. On create it inflates the home layout into the shared activity_main stub,
 * requests storage and camera permissions if any is missing, and records a screen view. Each
 * resume sends a device registration. Self-checkout first needs the camera permission, then picks
 * a stored patron account: with none a notice is shown, with one that account is used directly,
 * and with several a list is offered; the chosen account goes to CTSelfCheckoutActivity as JSON.
 */
package com.pritetor.kentonky;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class HomeActivity extends CTBaseActivity {
    /**
     * Request code that links the camera request in onSelfCheckout to its result in
     * onRequestPermissionsResult; the startup request in onCreate uses code 1 instead.
     */
    private static final int CAMERA_PERMISSION = 100;
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
	
	@Override
	public void onCreate( Bundle savedInstanceState){
		//ADD ANY LAYOUT VIEWS 
		setContentView(R.layout.activity_main);
		screenName="WELCOME";
		// Inflate your custom layout
		ViewStub stub = findViewById(R.id.includeLayout);
	    // The stub's layout must be chosen before inflate; once inflated, the stub is replaced in
	    // the view hierarchy and cannot be inflated again.
	    stub.setLayoutResource(R.layout.layout_home);
	    stub.inflate();
		// CALL THE SUPER CLASS TO HANDLE THE REST OF THE FUNCTION
		super.onCreate(savedInstanceState); 
		// If even one of the three is missing, all three are requested together. Code 1 has no
		// case in onRequestPermissionsResult, so this result only matters through later permission
		// checks.
		if (!hasPermissions(this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
		}

		// ADD ANY ADDITIONAL CUSTOM LOGIC
		// TRACK THE HOME SCREEN VIEW
		lblTopTitle.setText("WELCOME");
		gaTracker.setScreenName("WELCOME");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onResume(){
		super.onResume();
		String regId="";
		// Runs on every resume, so each return to this screen posts the registration again; both
		// arguments here are empty strings.
		FirebaseServerUtilities.sendRegistrationToServer(this,regId,regId);
	}


	/**
	 * Overrides the inherited account handler so the tap is recorded before AccountMenuActivity
	 * opens.
	 */
	@Override
	public void onAccount(View view){
		Intent intent;
		gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("Home Menu - Account")
	            .build());
		intent = new Intent(this, AccountMenuActivity.class);
		startActivity(intent);
	}
	
	public void onMeetingRooms(View view){
		gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("Meeting and Study Rooms")
	            .build());
		// The study-room address is looked up by key through getWebsiteByKey and opened in a
		// custom tab instead of a new activity.
		customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("studyRoom")));
	}
	
	public void onLibraryInformation(View view){
		Intent intent;
		gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("Home Menu - Library Information")
	            .build());
		intent = new Intent(this, LibraryInformationActivity.class);
		startActivity(intent);
	}
	

	/**
	 * Unlike most menu handlers here, this one and onHours send no analytics event.
	 */
	public void onEvents(View view){
		customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("events")));
	}
	
	public void onSearchCatalog(View view){
		Intent intent;
		gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("Home Menu - Search Catalog")
	            .build());
		intent = new Intent(this, SearchMenuActivity.class);
		startActivity(intent);
	}
	
	public void onDigitalDownloads(View view){
		Intent intent;
		gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("Home Menu - Digital Downloads")
	            .build());
		intent = new Intent(this, DigitalDownloadsActivity.class);
		startActivity(intent);
	}
	
	public void onServices(View view){
		Intent intent;
		gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Button Press")
	            .setAction("Home Menu - Services")
	            .build());
		intent = new Intent(this, ServicesActivity.class);
		startActivity(intent);
	}
	
	public void onHours(View view){
		Intent intent;
		intent = new Intent(this, HoursLocationActivity.class);
		startActivity(intent);
	}

	/**
	 * Stops at the first permission that is not granted and returns false. Returns true when all
	 * are granted, and also when the context or the array is null or the array is empty.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	public void onSelfCheck(){
		int iChoice;

        // CHECK HOW MANY ACCOUNTS ARE STORED
        if (accountManager.numberOfAccounts()==0) {
            Log.e("viewrecord","0 accounts");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Accounts Configured");
            builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                    .setCancelable(true).setPositiveButton("Close",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }

        // The three count checks are separate ifs, and each one calls numberOfAccounts again.
        if (accountManager.numberOfAccounts()==1){
            // With exactly one account the picker is skipped and index 0 is used.
            CTPatronAccount myLinkedAccount=accountManager.getAllStoredAccounts().get(0);
            Intent i = new Intent(HomeActivity.this, CTSelfCheckoutActivity.class);
            // The account is serialised with Gson and sent as a JSON string under the
            // CHOSENACCOUNT key.
            String accountJson=new Gson().toJson(myLinkedAccount);
            i.putExtra("CHOSENACCOUNT",accountJson);
            startActivity(i);
        }

		
		if (accountManager.numberOfAccounts()>1){
			List<CTPatronAccount> availableAccounts=accountManager.getAllStoredAccounts();
			// Item i in the dialog is the name of account i, so the index the user taps maps
			// straight back to the account list.
			CharSequence[] cs = new CharSequence[availableAccounts.size()];
			for(iChoice=0;iChoice<availableAccounts.size();iChoice++){
				cs[iChoice]=availableAccounts.get(iChoice).name;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
			builder.setTitle("Pick an account");
			builder.setItems(cs, new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
            Log.e("viewrecord","More accounts");
			      // The list is fetched again at click time and indexed with which, so its order
			      // must match the list the names were built from.
			      CTPatronAccount myLinkedAccount=accountManager.getAllStoredAccounts().get(which);
			      Intent i = new Intent(getApplicationContext(), CTSelfCheckoutActivity.class);
			      String accountJson=new Gson().toJson(myLinkedAccount);
			      i.putExtra("CHOSENACCOUNT",accountJson);
			      startActivity(i);
			}
			});
			builder.show();
		}		
	}


	public void onSelfCheckout(View view){
		// First we must ensure we have the required permissions to use the Camera
		if (ContextCompat.checkSelfPermission(HomeActivity.this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous; onSelfCheck runs later from onRequestPermissionsResult
			// if the user grants access.
			ActivityCompat.requestPermissions(HomeActivity.this,
					new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
		}else{
			onSelfCheck();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only CAMERA_PERMISSION is handled; any other code, including 1 from onCreate, falls
		// through and does nothing.
		switch (requestCode) {
			case CAMERA_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only the first result is checked because the camera request asks for a
					// single permission; an empty array means the request was cancelled.
					onSelfCheck();
				}
				return;
			}
		}
	}
}
