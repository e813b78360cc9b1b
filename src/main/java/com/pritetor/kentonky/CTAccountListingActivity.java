/*
 * Lists stored patron accounts through CTAccountListingAdapter and lets the user add or remove
 * one. The list is read from accountManager once, in onCreate. removeAccount finds the account
 * from the position tag the adapter sets on each remove button, removes it by barcode, and asks
 * the adapter to redraw.
 */
package com.pritetor.kentonky;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

public class CTAccountListingActivity extends CTBaseActivity {
    List<CTPatronAccount> patronAccounts = null;
    CTAccountListingAdapter accountListingAdapter;
    ListView listView;
    Button btnAddAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName="ACCOUNTS";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listView);
        btnAddAccount = findViewById(R.id.btnAddAccount);

        // removeAccount indexes this same list, so the position tags refer to it.
        patronAccounts = accountManager.getAllStoredAccounts();
        Log.e("ACCOUNTS", patronAccounts.toString());

        accountListingAdapter = new CTAccountListingAdapter(this, R.layout.cell_account, patronAccounts);
        accountListingAdapter.notifyDataSetChanged();
        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the rows on return, for example from the setup screen, without reading the accounts
     * again.
     */
    public void onResume(){
        super.onResume();
        accountListingAdapter.notifyDataSetChanged();
    }

    // When you tap "Add an account", go to the setup page.
    public void onAddAccount(View view){
        Intent accountSetup = new Intent(this, CTAccountSetupActivity.class);
        startActivity(accountSetup);
    }

    public void removeAccount(View view) {
        // The tag is the row position set by CTAccountListingAdapter.getView. A view without an
        // Integer tag would fail this cast.
        int position = (Integer) view.getTag();
        CTPatronAccount patron = patronAccounts.get(position);
        accountManager.removeAccountWithBarcode(patron.barcode);
        accountListingAdapter.notifyDataSetChanged();
    }
}
