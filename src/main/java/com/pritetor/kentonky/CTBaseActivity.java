/*
 * Base screen shared by the app's activities. onCreate reads the library and interface JSON
 * configuration, builds currentLibrary from the first libraries entry, passes the API version to
 * the shared account manager, finds the common banner and bar views, binds the Custom Tabs service
 * and then styles the views in layoutUI. Subclasses set their content view and screenName before
 * calling super.onCreate, so the view lookups and the title here can find them. Button handlers
 * open directions, contact options, the website, the digital library card and an ISBN search. Both
 * ISBN paths create a catalog service with this activity as listener and show pDialog, which the
 * listener callbacks dismiss.
 */
package com.pritetor.kentonky;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ISBN lookup listener so that searches started by either the manual or the camera
 * path report back to this activity.
 */
public class CTBaseActivity extends Activity implements CTCatalogServices.CTCatalogServicesISBNLookupListener {
    /**
     * Package whose Custom Tabs service is bound in onCreate.
     */
    protected static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Built in onCreate from the first element of the libraries array in library.json; its code,
     * website, addresses, phones and emails drive the API setup and the contact actions below.
     */
    protected CTLibrary currentLibrary;
    JSONObject configLibraryInformation;
    JSONObject configInterface;
    CTConfigurationManager configurationManager;
    CTAccountManager accountManager;
    /**
     * Progress dialog for the current ISBN lookup; a new one is created for each search and
     * dismissed by whichever listener callback fires.
     */
    protected ProgressDialog pDialog;
    protected TextView lblTopTitle;
    /**
     * Title put into lblTopTitle by layoutUI and again on every resume; subclasses assign it
     * before super.onCreate.
     */
    protected String screenName;
    /**
     * API version read from library.json, handed to the account manager and to each catalog
     * service this class creates.
     */
    protected String mApiVersion;
    /**
     * Set only once the Custom Tabs service connects, and cleared on disconnect.
     */
    protected CustomTabsClient mClient;
    protected CustomTabsSession mCustomTabsSession;
    //Pass this object into your Custom Tabs Activity once you launch it so that your client can be consistent.
    protected CustomTabsIntent customTabsIntent;

    /**
     * Analytics tracker taken from CTApplication in onCreate; every button handler that logs an
     * event depends on it.
     */
    protected Tracker gaTracker;
    protected ImageView imgBanner;
    protected LinearLayout topNavBar;
    protected LinearLayout bottomToolbar;
    /**
     * Kept in a field so onDestroy can unbind the same connection that onCreate bound.
     */
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configure the library settings
        configurationManager = new CTConfigurationManager(this);
        configLibraryInformation = configurationManager.JSONConfigurationFileAsObject("library.json");
        configInterface = configurationManager.JSONConfigurationFileAsObject("androidinterface.json");

        Log.e("LIBRARY.json", String.valueOf(configLibraryInformation));
        try {
            // Both reads share one try, so a JSONException on either key is only printed, and the
            // values not yet read stay unset.
            mApiVersion = configLibraryInformation.getString("apiVersion");
            currentLibrary = new CTLibrary(configLibraryInformation.getJSONArray("libraries").getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The manager comes from sharedInstance, so the API version and library code set on it
        // here are held by that shared object, not by this activity.
        accountManager = CTAccountManager.sharedInstance(this);

        accountManager.setAPIVersion(mApiVersion, currentLibrary.code);
        // These lookups only find views if the subclass set its content view before calling
        // super.onCreate; otherwise they return null.
        imgBanner = findViewById(R.id.imgBanner);
        topNavBar = findViewById(R.id.topNavBar);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        lblTopTitle = findViewById(R.id.lblTopTitle);


        // Replaces the thread policy with one that flags nothing, so blocking disk or network work
        // on the UI thread raises no StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The cast requires the application class to be CTApplication.
        CTApplication application = (CTApplication) getApplication();
        gaTracker = application.getTracker();

        // Initialization of the Custom Tabs bits
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;


            }
        };
        // Binding is asynchronous; the connection callbacks above run later, when the Chrome
        // service answers.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // Prebuilt Custom Tabs intent with the app's primary color on the toolbar and the page
        // title shown.
        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setShowTitle(true).build();

        layoutUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies screenName each time the screen returns, skipping layouts that have no title
        // view.
        if (lblTopTitle != null)
            lblTopTitle.setText(screenName);
    }


    @Override
    protected void onStop() {
        // Clears the shared account manager's validation listener so it no longer points at a
        // listener from a stopped screen.
        accountManager.validationListener = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindCustomTabsService in onCreate.
        unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    /**
     * Each of the three styling steps has its own try, so a missing key or view in one still
     * leaves the others applied.
     */
    protected void layoutUI() {
        try {
            // The banner comes from images.tablet.bannerImage; the .png suffix is stripped because
            // drawable resource names have no extension, e.g. "banner.png" is looked up as
            // drawable "banner".
            JSONObject imgJson = configInterface.getJSONObject("images").getJSONObject("tablet");
            Log.d("BannerFile", imgJson.getString("bannerImage").replace(".png", ""));
            imgBanner.setImageResource(getResources().getIdentifier(imgJson.getString("bannerImage").replace(".png", ""), "drawable", getPackageName()));
            imgBanner.setAdjustViewBounds(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Banner", "Unable to load banner");
        }

        try {
            // barColors holds red, green and blue integers in 0 to 255, and the same color goes on
            // both bars, e.g. 0, 51, 102 gives Color.rgb(0, 51, 102).
            JSONObject barColors = configInterface.getJSONObject("barColors");
            topNavBar.setBackgroundColor(Color.rgb(barColors.getInt("red"), barColors.getInt("green"), barColors.getInt("blue")));
            bottomToolbar.setBackgroundColor(Color.rgb(barColors.getInt("red"), barColors.getInt("green"), barColors.getInt("blue")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // If barFont is missing the exception comes before setText, so the title is only
            // filled in later by onResume; errors here are swallowed without logging.
            JSONObject barFont = configInterface.getJSONObject("barFont");
            lblTopTitle.setText(screenName);
            lblTopTitle.setTextColor(Color.rgb(barFont.getInt("red"), barFont.getInt("green"), barFont.getInt("blue")));
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the custom website stored under aKey, or the library's main website when that key is
     * absent, e.g. a key with no entry in customWebsites yields currentLibrary.website.
     */
    protected String getWebsiteByKey(String aKey) {
        String returnString = currentLibrary.website;
        try {
            returnString = currentLibrary.customWebsites.getString(aKey);
        } catch (JSONException e) {
            Log.e("getWebsiteByKey", "Website Not Found: " + aKey);
        }
        return returnString;
    }

    /**
     * Collects the object's keys in the order its iterator yields them; callers use one list both
     * for dialog labels and for mapping the tapped index back to a key, so the two always agree.
     */
    public ArrayList<String> returnStringKeys(JSONObject aJSONobject) {
        ArrayList<String> addresses = new ArrayList<String>();

        Iterator<?> keys = aJSONobject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Log.e("key", key);
            addresses.add(key);
        }
        return addresses;

    }

    /**
     * More than one address shows a picker labeled with the address keys, exactly one must sit
     * under the key "main", and zero addresses does nothing.
     */
    public void displayDirections() {
        JSONObject addresses = this.currentLibrary.addresses;
        if (addresses.length() > 1) {
            final ArrayList<String> addressKeys = returnStringKeys(addresses);
            CharSequence[] addressKeysSeq = addressKeys.toArray(new CharSequence[addressKeys.size()]);
            AlertDialog.Builder directionsAlert = new AlertDialog.Builder(CTBaseActivity.this);
            directionsAlert.setTitle("Select Address");
            directionsAlert.setItems(addressKeysSeq, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedKey = "";
                    Intent intent = null;
                    try {
                        selectedKey = addressKeys.get(which);
                        // The chosen address is URL-encoded into a maps destination (daddr) query
                        // and opened with ACTION_VIEW.
                        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addresses.getString(selectedKey))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            });
            directionsAlert.show();
        } else if (addresses.length() == 1) {
            Intent intent = null;
            try {
                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addresses.getString("main"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

    }

    /**
     * Offers only the channels the library has: Call when phones is non-empty, Email when emails
     * is non-empty, Text when SMS is enabled; the tapped index is mapped back through the same
     * list.
     */
    public void showContactOptions(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Show Contact Options").build());
        final ArrayList<String> contactOptions = new ArrayList<String>();
        if (this.currentLibrary.phones.length() > 0)
            contactOptions.add("Call Us");
        if (this.currentLibrary.emails.length() > 0)
            contactOptions.add("Email Us");
        if (this.currentLibrary.SMSEnabled()) {
            contactOptions.add("Text Us");
        }
        CharSequence[] contactOptionsChoices = contactOptions.toArray(new CharSequence[contactOptions.size()]);
        AlertDialog.Builder contactOptionsAlert = new AlertDialog.Builder(CTBaseActivity.this);
        contactOptionsAlert.setTitle("Contact the Library");
        contactOptionsAlert.setItems(contactOptionsChoices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Options are matched by their label text, so these strings must stay equal to the
                // ones added above.
                String anOption = contactOptions.get(which);
                if (anOption.equalsIgnoreCase("Call Us")) {
                    onDial(null);
                }
                if (anOption.equalsIgnoreCase("Email Us")) {
                    onEmail(null);
                }
                if (anOption.equalsIgnoreCase("Text Us")) {
                    // The library's text code goes in as the message body, ready to send.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + currentLibrary.smsNumber));
                    smsIntent.putExtra("sms_body", currentLibrary.smsTextCode);
                    // Without a messaging app startActivity throws ActivityNotFoundException,
                    // which becomes a toast instead of a crash.
                    try {
                        startActivity(smsIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(CTBaseActivity.this, "You have no messaging app installed.", Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();

            }
        });
        AlertDialog contactOptionsChoice = contactOptionsAlert.create();
        contactOptionsChoice.show();
    }

    public void onHomeWebsite(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Home Website").build());
        // The key "website" falls back to the library's main website when no custom entry exists.
        Uri webpage = Uri.parse(getWebsiteByKey("website"));
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * Same one-versus-many pattern as displayDirections: several numbers get a picker by key, and
     * a single number must be stored under "main".
     */
    public void onDial(View v) {

        Intent intent = null;
        String formattedPhoneNumber = "";
        final JSONObject phones = this.currentLibrary.phones;
        if (phones.length() > 1) {
            final ArrayList<String> phoneKeys = returnStringKeys(phones);

            CharSequence[] phoneKeysSeq = phoneKeys.toArray(new CharSequence[phoneKeys.size()]);
            AlertDialog.Builder phoneNumbersAlert = new AlertDialog.Builder(CTBaseActivity.this);
            phoneNumbersAlert.setTitle("Select Phone Number");
            phoneNumbersAlert.setItems(phoneKeysSeq, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedKey = "";
                    String formattedPhoneNumber = "";
                    try {
                        selectedKey = phoneKeys.get(which);
                        formattedPhoneNumber = "tel://" + phones.getString(selectedKey).replace("-", "");
                        Log.e("Phone #", formattedPhoneNumber);
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(formattedPhoneNumber));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(CTBaseActivity.this, "You have no phone app installed.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            phoneNumbersAlert.show();

        } else if (phones.length() == 1) {
            try {
                // A single number is read from the "main" key; a phone app that cannot be found
                // becomes a toast.
                formattedPhoneNumber = "tel://" + phones.getString("main").replace("-", "");
                Log.e("Phone #", formattedPhoneNumber);
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(formattedPhoneNumber));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(CTBaseActivity.this, "You have no phone app installed.", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Uses the "main" email, leaving the address empty if that key is missing; it goes both in the
     * mailto URI and in EXTRA_EMAIL, and the chooser lets the user pick an email app.
     */
    public void onEmail(View v) {

        String emailAddress = "";
        try {
            emailAddress = currentLibrary.emails.getString("main");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null));
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
        startActivity(Intent.createChooser(emailIntent, "Send email"));

    }

    /**
     * Converts dp to pixels using the system display density, truncating the result, e.g. 10 dp at
     * density 2.625 gives 26.25, returned as 26.
     */
    public static int densityPixelsToPixels(int dip) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        dip = (int) (dip * (metrics.density));
        return dip;
    }

    public void onHome(View v) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Tab Bar - Home").build());
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP closes any activities above an existing HomeActivity in the task rather than
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onAccount(View v) {

        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Account").build());
        Intent intent = new Intent(this, AccountMenuActivity.class);
        startActivity(intent);
    }

    public void onDigitalLibraryCard(View v) {
        //Show Digital Library Card
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Show Digital Library Card").build());
        // Zero accounts only shows an alert; the checks below then match neither branch.
        if (accountManager.numberOfAccounts() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Accounts Configured");
            builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }

        // A single account opens the card directly; the account is passed as a Gson JSON string
        // under CHOSENACCOUNT.
        if (accountManager.numberOfAccounts() == 1) {
            CTPatronAccount aPatronAccount = this.accountManager.getAllStoredAccounts().get(0);
            Intent intent = new Intent(CTBaseActivity.this, CTDigitalLibraryCardActivity.class);
            Gson gson = new Gson();
            String acctStr = gson.toJson(aPatronAccount);
            intent.putExtra("CHOSENACCOUNT", acctStr);
            startActivity(intent);
        } else if (accountManager.numberOfAccounts() > 1) {
            //We have more than 1 account lets display the action sheet
            //create an array with the accounts.
            final List<CTPatronAccount> accounts = this.accountManager.getAllStoredAccounts();
            // Account names are listed in the order getAllStoredAccounts returns them.
            CharSequence[] accountSeq = new CharSequence[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                CTPatronAccount anAccount = accounts.get(i);
                accountSeq[i] = anAccount.name;
            }
            AlertDialog.Builder accountChoice = new AlertDialog.Builder(CTBaseActivity.this);
            accountChoice.setTitle("Pick an account");
            accountChoice.setItems(accountSeq, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped index is looked up in a fresh getAllStoredAccounts call, so it
                    // relies on that list keeping the order used for the names.
                    CTPatronAccount aPatronAccount = accountManager.getAllStoredAccounts().get(which);
                    Intent intent = new Intent(getApplicationContext(), CTDigitalLibraryCardActivity.class);
                    Gson gson = new Gson();
                    String acctStr = gson.toJson(aPatronAccount);
                    intent.putExtra("CHOSENACCOUNT", acctStr);
                    startActivity(intent);
                }
            });
            accountChoice.show();

        }

    }

    public void onScanISBN(View v) {
        PackageManager pm = getPackageManager();
        // A device without a camera goes straight to manual entry.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AlertDialog.Builder scanIsbnAlert = new AlertDialog.Builder(CTBaseActivity.this);
            scanIsbnAlert.setTitle("Scan ISBN");
            scanIsbnAlert.setMessage("Would you like to scan an ISBN using your device camera, or enter it manually?");
            scanIsbnAlert.setPositiveButton("Use Camera", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentIntegrator integrator = new IntentIntegrator(CTBaseActivity.this);
                    // initiateScan starts the barcode scanner activity; its result comes back
                    // through onActivityResult.
                    integrator.initiateScan();
                }
            });
            scanIsbnAlert.setNegativeButton("Manually", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enterManualISBN();
                }
            });
            scanIsbnAlert.show();
        } else {
            enterManualISBN();
        }
    }


    /**
     * Builds a dialog around a numeric EditText; Cancel is wired as the positive button and Search
     * as the negative one.
     */
    public void enterManualISBN() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(CTBaseActivity.this);
        aBuilder.setTitle("Enter ISBN");
        aBuilder.setMessage("Enter the ISBN you want to search for below.");
        final EditText ISBN = new EditText(CTBaseActivity.this);
        LinearLayout ll = new LinearLayout(CTBaseActivity.this);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        ISBN.setHint("Enter ISBN Here");
        ISBN.setInputType(InputType.TYPE_CLASS_NUMBER);
        ll.addView(ISBN);
        aBuilder.setView(ll);
        aBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        aBuilder.setNegativeButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CTCatalogServices aCatalogServices = new CTCatalogServices(CTBaseActivity.this);
                aCatalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
                aCatalogServices.catalogServicesISBNLookupListener = CTBaseActivity.this;
                //show a progress dialog
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();
                // The typed text is sent unchanged; the outcome arrives later through one of the
                // listener callbacks below.
                aCatalogServices.lookupISBN(ISBN.getText().toString());
            }
        });
        AlertDialog diag = aBuilder.show();

        // The message view exists only once the dialog is shown, so centering has to come after
        // aBuilder.show().
        TextView messageText = diag.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        diag.show();
    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        pDialog.dismiss();

    }

    @Override
    public void didReceiveISBNResult(CTSearchResult aResult) {
        pDialog.dismiss();
        Intent itemDetailsIntent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
        Gson gson = new Gson();
        String resultStr = gson.toJson(aResult);
        itemDetailsIntent.putExtra("ITEM", resultStr);
        startActivity(itemDetailsIntent);
    }

    @Override
    public void lookupError(String errorMessage) {
        pDialog.dismiss();
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(CTBaseActivity.this);
        aBuilder.setTitle("Unable to Find ISBN");
        aBuilder.setMessage(errorMessage);
        aBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        aBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, which
        // go to super; a scan with null contents, as when cancelled, starts no lookup.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() != null) {
                CTCatalogServices aCatalogServices = new CTCatalogServices(this);
                aCatalogServices.setAPIVersion(mApiVersion, this.currentLibrary.code);
                aCatalogServices.catalogServicesISBNLookupListener = this;
                //show a progress dialog
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();
                aCatalogServices.lookupISBN(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }


    /**
     * Static helper that hides the soft keyboard for any activity, using the focused view's window
     * token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onSocialMedia(View v) {
        // Opens ConnectWithUsActivity with no extras.
        Intent intent = new Intent(this, ConnectWithUsActivity.class);
        startActivity(intent);

    }
}
