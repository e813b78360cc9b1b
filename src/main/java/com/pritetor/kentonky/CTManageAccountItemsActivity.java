/*
 * Shows one patron's checkouts or holds, depending on the "RequestType" extra. The user taps rows
 * to select them, then renews checkouts, or cancels, suspends or unsuspends holds, and the chosen
 * rows are sent to the account manager as record ids. onCreate reads the patron from JSON, binds
 * the adapter to an empty list, shows a progress dialog and requests the items with this activity
 * as listener. didReceiveCheckouts and didReceiveHolds refill that same list. selectedPositions is
 * shared by the click handler, the manage dialog and itemActionSuccessful, which clears it and
 * reloads after a successful action. Every callback cancels pDialog, so each request shows a fresh
 * one first.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {
	Button btnManage;
	ListView listView;
	TextView lblFines;
	CTAccountItemsAdapter itemsAdapter;
	public enum ManageAccountType {
		CHECKOUTS, HOLDS
	}
	ManageAccountType requestType;
	/**
	 * Both lists are typed Object so either can back the shared CTAccountItemsAdapter. The adapter
	 * keeps the instance it was given, so these lists are cleared and refilled in place, never
	 * reassigned.
	 */
	List<Object> patronCheckouts;
	List<Object> patronHolds;
	/**
	 * Holds list positions, not record ids. Positions are turned into ids only when an action is
	 * chosen, so they must still match the list contents; that is why the selection is cleared
	 * before each reload.
	 */
	ArrayList<Integer> selectedPositions = null;
	CTPatronAccount chosenPatron;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get extras we've been set with
		Intent intent = getIntent();
		// If the extra is missing, requestType is null and every two-way branch below falls to its
		// else, the HOLDS path.
		requestType = (ManageAccountType)intent.getSerializableExtra("RequestType");
		String jsonAccount = intent.getStringExtra("CHOSENACCOUNT");
		Gson gson = new Gson();
		chosenPatron = gson.fromJson(jsonAccount, CTPatronAccount.class);
		patronCheckouts = new ArrayList<Object>();
		patronHolds = new ArrayList<Object>();
		selectedPositions = new ArrayList<Integer>();

		if (requestType == ManageAccountType.CHECKOUTS) {
			screenName = "CHECKOUTS";
			// The adapter starts on an empty list and is attached to the ListView only when the
			// first results arrive.
			itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
		} else {
			screenName = "HOLDS";
			itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_hold, patronHolds);
		}
		
		// The stub is inflated before super.onCreate runs, so the full layout already exists when
		// the base class's onCreate executes.
		setContentView(R.layout.activity_main);
	    ViewStub stub = findViewById(R.id.includeLayout);
	    stub.setLayoutResource(R.layout.layout_manageaccountitems);
	    stub.inflate();
		super.onCreate(savedInstanceState);
		
		gaTracker.setScreenName("MANAGE ACCOUNTS");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		listView = findViewById(R.id.listView);
		btnManage = findViewById(R.id.btnManage);
		lblFines = findViewById(R.id.lblFines);
		
		pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
		pDialog.show();
		
		// The listener is registered before getCheckouts or getHolds is called, so the result
		// callbacks reach this activity.
		accountManager.accountItemsListener = this;
		if (requestType == ManageAccountType.CHECKOUTS) {
			accountManager.getCheckouts(chosenPatron);
		} else {
			accountManager.getHolds(chosenPatron);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap toggles selection. Selected rows turn grey. A deselected row gets its
				// status colour back: pink for an overdue checkout, green for a ready hold, white
				// otherwise. For example, tapping position 2 twice adds it, then removes it, and
				// repaints the row pink if that checkout is overdue.
				LinearLayout layout = view.findViewById(R.id.mainLayout);
				if (selectedPositions.contains(position)) {
					// The cast makes this remove(Object), which removes the value. remove(int)
					// would treat position as an index.
					selectedPositions.remove((Integer)position);
					try {
						if (requestType == ManageAccountType.CHECKOUTS) {
							CTCheckoutItem item = (CTCheckoutItem)patronCheckouts.get(position);
							if (item.isOverdue) {
								layout.setBackgroundColor(Color.parseColor("#FFB2B2"));
							} else {
								layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
						} else if (requestType == ManageAccountType.HOLDS) {
							CTHoldItem item = (CTHoldItem)patronHolds.get(position);
							if (item.isReady) {
								layout.setBackgroundColor(Color.parseColor("#c6ffa1"));
							} else {
								layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
						} else {
							layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
						}
					} catch (Exception e) {
						layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
					}
				} else {
					selectedPositions.add(position);
					layout.setBackgroundColor(Color.parseColor("#CCCCCC"));
				}
			}
		});
	}
	
	public void onManageSelectedItems(View view) {
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Manage Selected Items").build());
		// With nothing selected, only an explanatory alert is shown and no request is made.
		if (selectedPositions.isEmpty() == true) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Items Selected").setMessage("You must select items from the list first.").setCancelable(true)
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
			if (requestType == ManageAccountType.CHECKOUTS) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Manage Items")
					.setCancelable(true)
					.setPositiveButton("Renew",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
							pDialog.setMessage("Renewing...");
							pDialog.show();
							
							// Get the list of checkout items
							ArrayList<String> checkoutsToManage = new ArrayList<String>();
							CTCheckoutItem itemToManage;
							// Ids are collected in the order the rows were selected, using the
							// current patronCheckouts contents.
							for (int position : selectedPositions) {
								itemToManage = (CTCheckoutItem)patronCheckouts.get(position);
								checkoutsToManage.add(itemToManage.recordId);
							}
							
							// The result arrives in itemActionSuccessful or didFailWithError, and
							// either one closes the "Renewing..." dialog.
							accountManager.manageItems(checkoutsToManage, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionRenew);
						}
					}
				).setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}
				);
				AlertDialog alert = builder.create();
				alert.show();
			} else if (requestType == ManageAccountType.HOLDS) {
				// The option order defines the indexes that the switch below receives.
				final List<String> options = new ArrayList<String>();
				options.add("Cancel Holds");
				options.add("Suspend Holds");
				options.add("Unsuspend Holds");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Manage Items")
					.setCancelable(true)
					.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int 
								whichButton) {
							dialog.cancel();
							
							ArrayList<String> holdsToManage = new ArrayList<String>();
							CTHoldItem itemToManage;
							// whichButton is the index into options. Cancel maps to the cancel
							// action, Suspend to freeze, and Unsuspend to unfreeze. Reordering
							// options without updating these cases would send the wrong action.
							switch (whichButton) {
								case 0: // Cancel Holds
									pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
									pDialog.setMessage("Cancelling...");
									pDialog.show();
									
									for (int position : selectedPositions) {
										itemToManage = (CTHoldItem)patronHolds.get(position);
										holdsToManage.add(itemToManage.recordId);
									}
									
									accountManager.manageItems(holdsToManage, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionCancel);
									break;
								case 1: // Suspend Holds
									pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
									pDialog.setMessage("Suspending...");
									pDialog.show();
									
									for (int position : selectedPositions) {
										itemToManage = (CTHoldItem)patronHolds.get(position);
										holdsToManage.add(itemToManage.recordId);
									}
									
									accountManager.manageItems(holdsToManage, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionFreeze);
									break;
								case 2: // Unsuspend Holds
									pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
									pDialog.setMessage("Unsuspending...");
									pDialog.show();
									
									for (int position : selectedPositions) {
										itemToManage = (CTHoldItem)patronHolds.get(position);
										holdsToManage.add(itemToManage.recordId);
									}
									
									accountManager.manageItems(holdsToManage, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionUnfreeze);
									break;
							}
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
							
			}
		}
	}

	@Override
	public void didReceiveCheckouts(List<CTCheckoutItem> checkoutItems, CTPatronAccount patron) {
		// Assumes the progress dialog created before the request is still referenced by pDialog.
		pDialog.cancel();
		
		patronCheckouts.clear();
		patronCheckouts.addAll(checkoutItems);
	    // The adapter is notified, then attached, then notified again. The first response is what
	    // attaches the adapter to the ListView.
	    itemsAdapter.notifyDataSetChanged();
	    listView.setAdapter(itemsAdapter);
	    itemsAdapter.notifyDataSetChanged();
	    
	    // totalFines is printed with two decimals, for example 3.5 becomes "Fines: $3.50".
	    lblFines.setText("Fines: $" + String.format("%.2f", patron.totalFines));
	    lblFines.setVisibility(View.VISIBLE);

	    // The manage button is only ever made visible here. An empty result leaves it in its
	    // current state.
	    if (patronCheckouts.size() > 0) {
	    	btnManage.setVisibility(View.VISIBLE);
	    }
	}

	@Override
	public void didFailWithError(String errorMessage, int errorCode) {
		pDialog.cancel();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error").setMessage("There was an error retrieving account details. Please try again later.").setCancelable(true)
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

	/**
	 * This screen shows only checkouts or holds, so reading history and bills are ignored.
	 */
	@Override
	public void didReceiveReadingHistory(List<CTCheckoutItem> readingHistory,
			CTPatronAccount patron) {
	}

	@Override
	public void didReceiveBills(List<CTBillItem> bills, CTPatronAccount patron) {
	}

	/**
	 * Mirrors didReceiveCheckouts, but refills patronHolds.
	 */
	@Override
	public void didReceiveHolds(List<CTHoldItem> holdItems, CTPatronAccount patron) {
		pDialog.cancel();
		
		patronHolds.clear();
		patronHolds.addAll(holdItems);
	    itemsAdapter.notifyDataSetChanged();
	    listView.setAdapter(itemsAdapter);
	    itemsAdapter.notifyDataSetChanged();
	    
	    lblFines.setText("Fines: $" + String.format("%.2f", patron.totalFines));
	    lblFines.setVisibility(View.VISIBLE);
	    
	    if (patronHolds.size() > 0) {
	    	btnManage.setVisibility(View.VISIBLE);
	    }
	}

	@Override
	public void itemActionSuccessful(boolean success, String responseMessage,
			CTAccountManager.AccountItemAction action) {
		// The server's response message is shown whether or not the action succeeded.
		pDialog.cancel();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Manage Account").setMessage(responseMessage).setCancelable(true)
			.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						
						// Only on success, and only after the user closes the alert, is the
						// selection cleared and the same list type re-requested, which ends in
						// didReceiveCheckouts or didReceiveHolds again.
						if (success == true) {
							selectedPositions.clear();
							
							// Refresh holds or checkouts
							pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
							pDialog.setMessage("Loading...");
							pDialog.show();
							
							if (requestType == ManageAccountType.CHECKOUTS) {
								accountManager.getCheckouts(chosenPatron);
							} else {
								accountManager.getHolds(chosenPatron);
							}
						}
					}
				}
			);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
