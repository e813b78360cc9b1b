/*
 * Shows one catalog item passed as JSON in the ITEM extra. onCreate decodes the item, asks
 * CTCatalogServices for its details behind a progress dialog, and opens with the details panel
 * expanded. didReceiveItemDetails renders the returned HTML and appends the volume objects to
 * displayItem. didFailWithError only closes the dialog. onTouchItemDetails toggles the panel and
 * moves the request bar. onRequestItem opens digital items in a browser. For other items it
 * forwards the item to CTRequestItemActivity when an account exists, or offers account setup.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesItemDetailsListener {
    CTSearchResult displayItem;
    CTCatalogServices catalogServices;
    WebView webView;
    TextView lblActionTitle;
    Button btnRequest;
    LinearLayout layoutRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "ITEM DETAILS";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_itemdetails); //The id in R.layout points to the layout you want as main
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ITEM DETAILS");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        webView = findViewById(R.id.webView);
        lblActionTitle = findViewById(R.id.lblActionTitle);
        layoutRequest = findViewById(R.id.layoutRequest);

        Bundle extras = getIntent().getExtras();

        Gson gson = new Gson();
        displayItem = gson.fromJson(extras.getString("ITEM"), CTSearchResult.class);

        // The same isDigital flag makes onRequestItem open the item's link instead of starting a
        // request.
        if (displayItem.isDigital) {
            lblActionTitle.setText("VIEW ONLINE CONTENT");
        }

        catalogServices = new CTCatalogServices(this);
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServices.catalogServicesItemDetailsListener = this;

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        pDialog.show();

        // The reply arrives later through a listener callback, which cancels the dialog shown
        // above.
        catalogServices.retrieveItemDetails(displayItem.recordId);

        // Details start expanded, with the request bar pinned to the bottom
        RelativeLayout relLayout = findViewById(R.id.layoutCellContent);
        ImageView imgArrow = findViewById(R.id.imgArrow);
        imgArrow.setImageResource(R.drawable.arrowup);
        relLayout.setVisibility(View.VISIBLE);

        // BELOW with anchor 0 clears that rule, and ALIGN_PARENT_BOTTOM then pins the request bar
        // to the bottom while the details are open. setLayoutParams is called again so the changed
        // rules take effect.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        layoutRequest.setLayoutParams(layoutParams);
    }

    public void onTouchItemDetails(View v){
        RelativeLayout relLayout = findViewById(R.id.layoutCellContent);
        ImageView imgArrow = findViewById(R.id.imgArrow);

        // The panel's visibility is the only toggle state. The arrow points up while the panel is
        // expanded and down while it is collapsed.
        if(relLayout.getVisibility() == View.GONE){
            imgArrow.setImageResource(R.drawable.arrowup);
            relLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutRequest.setLayoutParams(layoutParams);
        }
        else {
            imgArrow.setImageResource(R.drawable.arrowdown);
            relLayout.setVisibility(View.GONE);

            // In the collapsed state the bottom rule is cleared and the bar sits directly below
            // the layoutDetails header.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutDetails);
            layoutRequest.setLayoutParams(layoutParams);
        }
    }

    public void onRequestItem(View v){
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Item Details - Request Item")
                .build());

        if (displayItem.isDigital) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayItem.link));
            startActivity(browserIntent);
        }
        else if (accountManager.numberOfAccounts() > 0) {
            Intent intent = new Intent(CTItemDetailsActivity.this, CTRequestItemActivity.class);

            Gson gson = new Gson();
            // displayItem is serialized with any volumes appended by didReceiveItemDetails. A
            // request made before the details arrive carries only the volumes the item already
            // had.
            intent.putExtra("ITEM", gson.toJson(this.displayItem));

            startActivity(intent);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(CTItemDetailsActivity.this);
            builder.setTitle("No Accounts Configured")
                    .setMessage("You currently have no accounts configured. Would you like to set one up now?")
                    .setCancelable(true)
                    .setPositiveButton("Configure", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startActivity(new Intent(CTItemDetailsActivity.this, CTAccountSetupActivity.class));
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void didFailWithError(String message, int errorCode) {
        // On failure the dialog closes with no message, and the WebView stays empty.
        pDialog.cancel();
    }

    @Override
    public void didReceiveItemDetails(String htmlString, JSONArray volumes) {
        pDialog.cancel();
        // The HTML is loaded as UTF-8 data with empty base and history URLs.
        webView.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
        // Each volume is appended to the item's list. An entry that fails to read as a JSON object
        // is skipped, and the rest are still added.
        for(int i = 0; i < volumes.length(); i++){
            try {
                displayItem.volumes.add(volumes.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
