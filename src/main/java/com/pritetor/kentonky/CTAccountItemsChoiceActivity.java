/*
 * Screen for one patron account, which arrives as a JSON string in the "CHOSENACCOUNT" extra and
 * is parsed back with Gson in onCreate. It shows the account's name and barcode. Its buttons open
 * CTManageAccountItemsActivity for checkouts or holds, passing the same account on, or open the
 * online account page. The handlers read chosenPatron, so they rely on onCreate having run with
 * that extra present.
 */
package com.pritetor.kentonky;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

public class CTAccountItemsChoiceActivity extends CTBaseActivity  {
    TextView lblViewRecord;
    TextView lblPatronName;
    CTPatronAccount chosenPatron;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName="MY ACCOUNT";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountchoice);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lblPatronName = findViewById(R.id.lblPatronName);
        lblViewRecord = findViewById(R.id.lblViewRecord);

        String accountString = getIntent().getStringExtra("CHOSENACCOUNT");
        Gson gson = new Gson();
        // fromJson rebuilds the account from the string the calling screen produced with
        // gson.toJson, so both sides map the same CTPatronAccount fields.
        chosenPatron = gson.fromJson(accountString, CTPatronAccount.class);
        lblPatronName.setText(chosenPatron.name + " - " + chosenPatron.barcode);

    }

    public void onCheckouts(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Items - Checkouts")
                .build());
        Intent checkouts = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        // Re-serialises the parsed account into the same form the menu screen passes.
        String accountJson = gson.toJson(chosenPatron);
        checkouts.putExtra("CHOSENACCOUNT", accountJson);
        checkouts.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
        startActivity(checkouts);
    }

    public void onHolds(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Items - Holds")
                .build());
        Intent holds = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        String accountJson = gson.toJson(chosenPatron);
        holds.putExtra("CHOSENACCOUNT", accountJson);
        holds.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
        startActivity(holds);
    }

    public void onViewRecordOnline(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Account Items - View Record Online")
                .build());
        String viewRecordWebsite = getWebsiteByKey("opacAccount");
        Uri uri = Uri.parse(viewRecordWebsite);
        // ACTION_VIEW opens the page in whatever app handles the URI, unlike the custom tab used
        // for paying fines.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }


}
