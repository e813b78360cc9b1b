/*
 * Collects a barcode and password, asks the shared account manager to validate them, and reports
 * the outcome in dialogs. onCreate installs a validation listener on the account manager, so
 * onValidate must run after it. onValidate starts the request and shows a progress dialog in
 * pDialog. Every listener callback cancels that dialog before doing anything else. On success the
 * account is stored and the screen closes once the user dismisses the message. On failure or error
 * the screen stays open so the user can try again.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;

public class CTAccountSetupActivity extends CTBaseActivity {
	EditText txtBarcode;
	EditText txtPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_accountsetup);
		
		super.onCreate(savedInstanceState);
		
		gaTracker.setScreenName("ACCOUNT SETUP");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

		txtBarcode = findViewById(R.id.txtBarcode);
		txtPassword = findViewById(R.id.txtPassword);
		// Asks the window to blur whatever is drawn behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		// Assigning the listener field replaces any earlier one. Results therefore reach this
		// activity only while this assignment is the latest.
		accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {			
			@Override
			public void onAccountValidated(CTPatronAccount theAccount) {
				pDialog.cancel();
				// The account is added only after the manager reports it valid, so failed attempts
				// never get stored.
				accountManager.addAccount(theAccount);
				
				AlertDialog.Builder theBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
				theBuilder.setTitle("Success")
				.setMessage("This account has been authenticated successfully and is now available for use.")
				.setCancelable(true)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		                    // Finishing after the dismiss returns the user to the previous screen
		                    // with the new account in place.
		                    CTAccountSetupActivity.this.finish();
		               }
			    });
				
				AlertDialog theDialog = theBuilder.create();
				theDialog.show();
			}
			
			@Override
			public void validationFailed() {
				pDialog.cancel();
				
				AlertDialog.Builder theBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
				theBuilder.setTitle("Invalid Information")
				.setMessage("The information provided is incorrect. Please try again.")
				.setCancelable(true)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
			    });
				
				AlertDialog theDialog = theBuilder.create();
				theDialog.show();
			}
			
			@Override
			public void onAccountInvalidated(CTPatronAccount anAccount) {
				pDialog.cancel();
			}

			@Override
			public void didFailWithError(String errorMessage, int code) {
				pDialog.cancel();
				
				AlertDialog.Builder theBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
				theBuilder.setTitle("Error")
				.setMessage("There was an error connecting to the system. Please try again later.")
				.setCancelable(true)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
			    });
	        	
		        AlertDialog theDialog = theBuilder.create();
		        theDialog.show();
			}
		};
	}
	
	public void onValidate(View theButton){
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Account Setup - Validate").build());
		
		// An empty barcode stops the method before any request is made or any progress dialog
		// appears.
		if(txtBarcode.getText().toString().length() == 0){
			AlertDialog.Builder messageBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
			messageBuilder.setTitle("No Barcode Provided");
			messageBuilder.setMessage("You must provide a barcode.")
			.setCancelable(true)
			.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
			           }
			       });
			
			AlertDialog theMessageDialog = messageBuilder.create();
	        theMessageDialog.show();
			
			return;
		}
		
		if(txtPassword.getText().toString().length() == 0 && currentLibrary.requiresPassword){
			txtPassword.setText("");
		}
		
		// The progress dialog created below stays up until one of the listener callbacks cancels
		// it.
		accountManager.validateCredentials(txtBarcode.getText().toString(), txtPassword.getText().toString());
		pDialog = new ProgressDialog(this);
		
		pDialog.setTitle("Checking...");
		pDialog.show();
	}

}
