/*
 * Checks out items for one patron. Barcodes come from the camera scanner or a typed dialog, and
 * each one is sent to accountManager.checkoutItem. The circulation callbacks cancel the shared
 * progress dialog, record the outcome and restart scanning. Outcomes are kept as Bundles in
 * patronCheckouts; the list shows them through CTSelfCheckoutAdapter and the receipt reads them
 * when the user sends it by mail. Scanner settings (flash, autofocus, format indices, camera id)
 * survive recreation through the saved instance state.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CTSelfCheckoutActivity extends CTBaseActivity implements ZXingScannerView.ResultHandler, CTAccountManager.CTItemCirculationListener {

    CTSelfCheckoutAdapter checkoutsAdapter;
    CTPatronAccount chosenPatron;
    /**
     * One Bundle per circulation callback, with keys success, barcode, title and dueDate. The
     * adapter and the receipt both read these keys, so the three places must use the same names.
     */
    List<Bundle> patronCheckouts;

    Button btnManage;
    Button btnReceipt;
    ListView listView;

    private ZXingScannerView mScannerView;

    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Indices into ZXingScannerView.ALL_FORMATS; setupFormats expands a null or empty list to
     * every format.
     */
    private ArrayList<Integer> mSelectedIndices;
    /**
     * -1 is the value used when no camera has been chosen, both on a first launch and when the
     * saved state lacks the key.
     */
    private int mCameraId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "MOBILE CHECKOUT";

        ViewStub stubView = findViewById(R.id.includeLayout);
        stubView.setLayoutResource(R.layout.layout_selfcheck);
        stubView.inflate();

        super.onCreate(savedInstanceState);
        lblTopTitle.setText("MOBILE CHECKOUT");


        patronCheckouts = new ArrayList<>();
        btnManage = findViewById(R.id.btnManage);
        btnReceipt = findViewById(R.id.btnReceipt);
        listView = findViewById(R.id.listView);

        // Restored values fall back to the same defaults as a first launch: flash off, autofocus
        // on, all formats, camera -1.
        if(savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }

        ViewGroup contentFrame = findViewById(R.id.cameraPreview);
        mScannerView = new ZXingScannerView(this);
        // setupFormats runs after the scanner view is created, since it only applies formats when
        // mScannerView is non-null.
        setupFormats();
        contentFrame.addView(mScannerView);

        // Registering this activity routes checkout outcomes to didFailWithError and
        // circulationRequestSuccessful.
        accountManager.itemCirculationListener = this;
        // The patron arrives as a JSON string in the CHOSENACCOUNT extra and is decoded with Gson.
        // The same object goes with every checkout request from this screen.
        chosenPatron = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
        // The adapter wraps patronCheckouts itself, so adding to that list and notifying updates
        // the rows. It is attached to the list view only when the first callback arrives.
        checkoutsAdapter = new CTSelfCheckoutAdapter(this, R.layout.cell_selfcheck, patronCheckouts);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        state.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("RESULT", rawResult.getText());

        // The dialog is stored in pDialog so that whichever callback answers the request can
        // cancel it.
        pDialog = new ProgressDialog(CTSelfCheckoutActivity.this);
        pDialog.setMessage("Checking Out...");
        pDialog.show();
        // The scanned text is passed unchanged as the item barcode.
        accountManager.checkoutItem(rawResult.getText(), chosenPatron);

    }

    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // Example: with nothing saved, the list becomes 0, 1, … up to ALL_FORMATS.size() - 1.
        // Keeping it in the field lets onSaveInstanceState store the full list.
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for(int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void didFailWithError(String error, int code) {
        // Both request paths in this class set pDialog before calling checkoutItem, so it is
        // non-null here for requests sent from this screen.
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving account details. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        // The scanner stopped when it handed over the barcode; scanning starts again here too.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void circulationRequestSuccessful(boolean success, String message, CTAccountManager.CirculationAction action, String barcode, String title, String dueDate) {

        // The outcome is recorded whether success is true or false. False entries show as failed
        // rows and are left off the receipt.
        pDialog.cancel();

        Bundle checkoutInfo = new Bundle();
        checkoutInfo.putBoolean("success", success);
        checkoutInfo.putString("barcode", barcode);
        checkoutInfo.putString("title", title);
        checkoutInfo.putString("dueDate", dueDate);
        patronCheckouts.add(checkoutInfo);

        checkoutsAdapter.notifyDataSetChanged();
        // The first call attaches the adapter; later calls set the same adapter again.
        listView.setAdapter(checkoutsAdapter);
        checkoutsAdapter.notifyDataSetChanged();

        // Scanning restarts after each outcome, as in didFailWithError.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);

    }

    public void onManualEntry(View view) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(CTSelfCheckoutActivity.this);
        alert.setTitle("Enter Barcode");

        LinearLayout layout = new LinearLayout(CTSelfCheckoutActivity.this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText barcodeInput = new EditText(CTSelfCheckoutActivity.this);
        barcodeInput.setHint("Barcode Here");
        // Only a number keyboard is offered, but the text is sent as typed, including an empty
        // string.
        barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(barcodeInput);

        alert.setView(layout);

        alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // Checkout dismisses the dialog and sends the typed text the same way handleResult sends a
        // scanned one, with a new progress dialog in pDialog.
        alert.setNegativeButton("Checkout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                pDialog = new ProgressDialog(CTSelfCheckoutActivity.this);
                pDialog.setMessage("Checking Out...");
                pDialog.show();
                accountManager.checkoutItem(barcodeInput.getText().toString(), chosenPatron);
            }
        });
        Dialog dialog = alert.show();
        // The message view is looked up after show(), once the dialog's views have been created.
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.show();
    }

    public void onReceipt(View view) {

        // Sends the receipt as a plain-text send intent with a subject, and the chooser lets the
        // user pick the app.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setData(Uri.parse("mailto:"));
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Checkout Receipt");
        i.putExtra(Intent.EXTRA_TEXT   , buildCheckoutReceipt());
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(CTSelfCheckoutActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds HTML from successful entries only. For example, three scans with one failure give a
     * heading and two paragraphs, each a bold title followed by an italic due date line.
     */
    private Spanned buildCheckoutReceipt() {
        String receipt = "<h><b><u>LIBRARY CHECKOUT RECEIPT</u></b></h>";
        receipt = receipt + "<body>";
        for (Bundle checkout : patronCheckouts) {
            if (checkout.getBoolean("success")) {
                receipt = receipt + "<p>";
                receipt = receipt + "<b>" + checkout.getString("title") + "</b>";
                receipt = receipt + "<br><i>Due Date:" + checkout.getString("dueDate") + "</i>";
                receipt = receipt + "</p>";
            }
        }
        receipt = receipt + "</body>";
        // Html.fromHtml converts the markup into styled text, and that styled text goes into
        // EXTRA_TEXT.
        return Html.fromHtml(receipt);
    }

}
