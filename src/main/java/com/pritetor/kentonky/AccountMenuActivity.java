/*
 * Account menu screen. Most of its handlers send an analytics event, and each opens the next
 * screen for a patron account. The account handlers share one pattern: with no stored accounts
 * they show a setup message, with exactly one they use it directly, and with several they show a
 * dialog of account names and act on the tapped one. The chosen account goes to the next activity
 * as a Gson JSON string in the "CHOSENACCOUNT" extra. gaTracker, accountManager, customTabsIntent
 * and the helpers come from the parent activity.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class AccountMenuActivity extends  CTAccountMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and the stub's account layout are set before super.onCreate, so the
        // inflated views exist when the parent's setup runs. screenName is assigned afterwards and
        // used for the screen-view hit below.
        setContentView(R.layout.activity_main);

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        super.onCreate(savedInstanceState);
        screenName="MY ACCOUNT";

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Opens account setup without checking how many accounts exist, so it also works when none are
     * stored.
     */
    public void onAccountSetup(View view) {

        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Menu - Account Setup")
                .build());

        Intent accountSetup = new Intent(this, CTAccountSetupActivity.class);
        startActivity(accountSetup);

    }

    public void onAddAdditionalAccount(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Account Menu - Add Account")
                .build());
        Intent accountListing = new Intent(this, CTAccountListingActivity.class);
        startActivity(accountListing);
    }

    public void onDigitalLibraryCard(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Show Digital Library Card")
                .build());

        // There is no return after the message. With zero accounts neither branch below matches,
        // so only the message appears.
        if (accountManager.numberOfAccounts() == 0){
            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1){
            // With exactly one account no dialog is shown, and index 0 is that account.
            CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(0);
            Intent libraryCard = new Intent(this, CTDigitalLibraryCardActivity.class);
            Gson gson = new Gson();
            String accountJson = gson.toJson(chosenPatron);
            libraryCard.putExtra("CHOSENACCOUNT", accountJson);
            startActivity(libraryCard);
        }
        else if (accountManager.numberOfAccounts() > 1){
            List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
            CharSequence[] accountArray = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++){
                // Dialog rows are the account names, in the order getAllStoredAccounts returns
                // them.
                accountArray[i] = accounts.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // item is the index of the tapped row. The list is fetched again here, so the
                    // index picks the right account only while the stored order matches the order
                    // used to build the rows.
                    CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(item);

                    // getApplicationContext() is used because inside the listener `this` refers to
                    // the listener, not the activity.
                    Intent libraryCard = new Intent(getApplicationContext(), CTDigitalLibraryCardActivity.class);
                    Gson gson = new Gson();
                    String accountJson = gson.toJson(chosenPatron);
                    libraryCard.putExtra("CHOSENACCOUNT", accountJson);
                    startActivity(libraryCard);

                }
            });
            builder.show();
        }
    }


    /**
     * Uses the same selection flow as onDigitalLibraryCard but opens CTAccountItemsChoiceActivity,
     * where the patron then picks checkouts or holds.
     */
    public void onViewRecord(View view){
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Menu - View Record")
                .build());
        if (accountManager.numberOfAccounts() == 0){
            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1){
            CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(0);
            Intent itemChoices = new Intent(this, CTAccountItemsChoiceActivity.class);
            Gson gson = new Gson();
            String accountJson = gson.toJson(chosenPatron);
            itemChoices.putExtra("CHOSENACCOUNT", accountJson);
            startActivity(itemChoices);
        }
        else if (accountManager.numberOfAccounts() > 1){
            List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
            CharSequence[] accountArray = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++){
                accountArray[i] = accounts.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(item);

                    Intent itemChoices = new Intent(getApplicationContext(), CTAccountItemsChoiceActivity.class);
                    Gson gson = new Gson();
                    String accountJson = gson.toJson(chosenPatron);
                    itemChoices.putExtra("CHOSENACCOUNT", accountJson);
                    startActivity(itemChoices);

                }
            });
            builder.show();
        }
    }

    /**
     * Sends no analytics event and, unlike the handlers above, returns right after the message. It
     * opens CTManageAccountItemsActivity directly with RequestType CHECKOUTS, skipping the choice
     * screen.
     */
    public void onCheckouts(View view) {
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }
        if (accountManager.numberOfAccounts() == 1) {
            Intent checkouts = new Intent(this, CTManageAccountItemsActivity.class);
            CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenPatron.toString());
            Gson gson = new Gson();
            String accountJson = gson.toJson(chosenPatron);
            checkouts.putExtra("CHOSENACCOUNT", accountJson);
            checkouts.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
            startActivity(checkouts);
        } else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
            CharSequence[] accountArray = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++) {
                accountArray[i] = accounts.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent checkouts = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                    CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(item);
                    Log.d("MainAccount", chosenPatron.toString());
                    Gson gson = new Gson();
                    String accountJson = gson.toJson(chosenPatron);
                    checkouts.putExtra("CHOSENACCOUNT", accountJson);
                    checkouts.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
                    startActivity(checkouts);

                }
            });
            builder.show();
        }
    }


    /**
     * Works like onCheckouts, except that the RequestType extra is HOLDS.
     */
    public void onHolds(View view) {
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }
        if (accountManager.numberOfAccounts() == 1) {
            Intent holds = new Intent(this, CTManageAccountItemsActivity.class);
            CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenPatron.toString());
            Gson gson = new Gson();
            String accountJson = gson.toJson(chosenPatron);
            holds.putExtra("CHOSENACCOUNT", accountJson);
            holds.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
            startActivity(holds);

        } else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
            CharSequence[] accountArray = new CharSequence[accounts.size()];

            for (int i = 0; i < accounts.size(); i++) {
                accountArray[i] = accounts.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent holds = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                    CTPatronAccount chosenPatron = accountManager.getAllStoredAccounts().get(item);
                    Log.d("MainAccount", chosenPatron.toString());
                    Gson gson = new Gson();
                    String accountJson = gson.toJson(chosenPatron);
                    holds.putExtra("CHOSENACCOUNT", accountJson);
                    holds.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
                    startActivity(holds);

                }
            });
            builder.show();
        }

    }
    /**
     * Opens the web address stored under "payfines" in a custom tab. The number of stored accounts
     * is not checked.
     */
    public void onPayFines(View view) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("payfines")));
    }
}
