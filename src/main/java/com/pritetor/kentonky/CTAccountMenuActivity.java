/*
 * Shows the account menu screen, records its screen view and button presses with the analytics
 * tracker, and routes each button tap. The account layout is inflated into the shared main
 * layout's stub. The record and library-card buttons first ask the account manager how many
 * accounts it stores. With none, a dismissible dialog explains that an account must be configured.
 * With exactly one, the matching screen opens, and the record path passes that account along as
 * JSON.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

public class CTAccountMenuActivity extends CTBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		screenName = "MY ACCOUNT";
		
		// The stub is replaced by the account layout, and this happens before super.onCreate runs.
		ViewStub stub = findViewById(R.id.includeLayout);
		stub.setLayoutResource(R.layout.layout_account);
		stub.inflate();
		
		super.onCreate(savedInstanceState);
		
		gaTracker.setScreenName("MY ACCOUNT MENU");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * With zero accounts the dialog is shown, and the following count check then fails, so nothing
	 * opens. With one account, the first stored entry is the account that gets sent.
	 */
	public void onViewRecord(View theButton){
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Account Menu - View Record").build());
		
		if(accountManager.numberOfAccounts() == 0){
			showAccountConfigurationMessage();
		}
		
		if(accountManager.numberOfAccounts() == 1){
			CTPatronAccount theAccount = accountManager.getAllStoredAccounts().get(0);
			
			Intent theTabsActivity = new Intent(this, CTAccountItemsChoiceActivity.class);
			// Gson turns the account into a JSON string so it can travel as an Intent extra. The
			// receiving activity must read it back under the same "CHOSENACCOUNT" key.
			theTabsActivity.putExtra("CHOSENACCOUNT", new Gson().toJson(theAccount));
			startActivity(theTabsActivity);
		}
	}
	
	@Override
	public void onDigitalLibraryCard(View theButton){		
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Account Menu - Digital Library Card").build());
		
		if(accountManager.numberOfAccounts() == 0){
			showAccountConfigurationMessage();
			// Returning here keeps the card screen from opening while the dialog is showing.
			return;
		}
		
		if(accountManager.numberOfAccounts() == 1){
			Intent theLibraryCardActivity = new Intent(this, CTDigitalLibraryCardActivity.class);
			startActivity(theLibraryCardActivity);
		}
	}
	
	public void onAccountSetup(View theButton){
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Account Menu - Account Setup").build());
		
		Intent theAccountSetup = new Intent(this, CTAccountSetupActivity.class);
		startActivity(theAccountSetup);
	}
	
	/**
	 * Builds a cancelable alert whose only button, Close, cancels it and leaves the menu as it
	 * was.
	 */
	protected void showAccountConfigurationMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountMenuActivity.this);
		builder.setTitle("No Accounts Configured");
		builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
		.setCancelable(true)
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();

	}
}
