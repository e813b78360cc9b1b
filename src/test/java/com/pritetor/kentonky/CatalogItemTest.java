/*
 * Exercises the catalog item screens against the service reached through standIn: ISBN lookup from
 * the search menu, the details screen and the request screen. Screens are opened from the intents
 * the app itself launches. started polls for the next launched intent, and details polls until the
 * web view has been given the record's HTML, because both happen after the service answers. The
 * request test signs in first so that an account exists. It then reads the service's log of
 * received requests to check the parameters sent.
 */
package com.pritetor.kentonky;

import static com.pritetor.kentonky.AccountSetupTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pritetor.ctsearchmanager.CTSearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Catalog items: ISBN lookup, item details, request item. */
public class CatalogItemTest extends StandInTest {

    private String lastRequest() {
        // The newest entry of the service's request log. get throws if nothing has been recorded
        // yet.
        List<String> sent = standIn.requests();
        return sent.get(sent.size() - 1);
    }

    private static Intent started() {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. Unlike a single
        // nextStarted call, which may return null, this waits until a launch arrives.
        waitUntil(() -> (intent[0] = nextStarted()) != null);
        return intent[0];
    }

    private static String recordId(Intent intent) {
        // The ITEM extra is a CTSearchResult serialized as JSON; only its recordId is compared.
        return new Gson().fromJson(intent.getStringExtra("ITEM"), CTSearchResult.class).recordId;
    }

    /** The details screen of a record, once its details have arrived. */
    private static ActivityController<CTItemDetailsActivity> details(String item) {
        ActivityController<CTItemDetailsActivity> details = Robolectric.buildActivity(CTItemDetailsActivity.class,
                new Intent().putExtra("ITEM", item)).setup();
        // The details HTML is pushed into the web view with loadDataWithBaseURL once the record
        // arrives, so a non-null last load marks the screen as ready.
        waitUntil(() -> shadowOf(details.get().webView).getLastLoadDataWithBaseURL() != null);
        return details;
    }

    /** Opens the request screen of a record the way the details screen does. */
    private static CTRequestItemActivity requestScreen(String recordId) {
        // Builds the smallest ITEM JSON the details screen accepts, e.g. {"recordId": "r1004"}.
        ActivityController<CTItemDetailsActivity> details = details("{\"recordId\": \"" + recordId + "\"}");
        click(details.get(), "Request");
        // The request screen is built over the details controller from the intent that the Request
        // click launched.
        return openOver(details, CTRequestItemActivity.class, started()).get();
    }

    /** ISBN lookup: a typed and a scanned ISBN open their details; an unknown one shows the service's message. */
    @Test
    public void isbnLookup() {
        SearchMenuActivity screen = Robolectric.buildActivity(SearchMenuActivity.class).setup().get();
        click(screen, "ISBN");
        AlertDialog entry = waitForDialog("Enter ISBN");
        ((EditText) ((ViewGroup) shadowOf(entry).getView()).getChildAt(0)).setText("9781000010041");
        entry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent details = started();
        assertEquals(CTItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("r1004", recordId(details));

        // A device with a camera and the scanner app: the scan goes to that app, its result comes back.
        PackageManager packages = screen.getPackageManager();
        // The camera feature plus a resolvable SCAN intent make the screen offer scanning. The
        // Scan ISBN dialog's positive button then launches the scanner.
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(packages).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN")
                .addCategory(Intent.CATEGORY_DEFAULT), scanner);
        click(screen, "ISBN");
        waitForDialog("Scan ISBN").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent scan = started();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Delivers the scanner's reply to the launched scan intent, as the scanner app would
        // return it.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9781000010021"));
        assertEquals("r1002", recordId(started()));
        // Calls onActivityResult directly with the integrator's request code to feed in an ISBN
        // the catalog lacks. The service's message is shown verbatim.
        screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "123"));
        assertEquals("No item with ISBN 123 is in the catalog.", shadowOf(waitForDialog("Unable to Find ISBN")).getMessage());
    }

    /** Item details: details HTML and volumes, the arrow folds them; Request with no account -> Configure, then a digital item. */
    @Test
    public void itemDetails() {
        ActivityController<CTItemDetailsActivity> detailsScreen = details("{\"recordId\": \"r1004\"}");
        CTItemDetailsActivity details = detailsScreen.get();
        String html = shadowOf(details.webView).getLastLoadDataWithBaseURL().data;
        // The HTML is the assertion message, so a failure shows what was actually loaded.
        assertTrue(html, html.contains("Atlas of the Night Sky") && html.contains("Helen Okafor") && html.contains("9781000010041"));
        assertEquals("[Volume 1: Northern Sky, Volume 2: Southern Sky, Volume 3: Star Charts]", details.displayItem.getVolumeLabels().toString());
        View fold = details.findViewById(R.id.layoutDetails);
        View content = details.findViewById(R.id.layoutCellContent);
        // Each click on the details header toggles the cell content between GONE and VISIBLE.
        fold.performClick();
        assertEquals(View.GONE, content.getVisibility());
        fold.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());

        click(details, "Request");
        // With no stored account, Request offers setup; the positive button launches the setup
        // screen that is then signed in.
        waitForDialog("No Accounts Configured").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(openOver(detailsScreen, CTAccountSetupActivity.class, started()).get(), "21000000000001", "1234");
        assertEquals(1, CTAccountManager.sharedInstance(details).numberOfAccounts());

        // A digital record with a link turns the action into viewing online, and Request opens the
        // link with ACTION_VIEW instead of the request screen.
        CTItemDetailsActivity ebook = details("{\"recordId\": \"r1010\", \"isDigital\": true, \"link\": \"https://ebooks.libraryapp.example/titles/r1010\"}").get();
        assertEquals("VIEW ONLINE CONTENT", ebook.lblActionTitle.getText().toString());
        click(ebook, "Request");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " https://ebooks.libraryapp.example/titles/r1010", view.getAction() + " " + view.getDataString());
    }

    /** Request item: home library preselected, the chosen volume sent, a refusal shown; one volume sends none; failure. */
    @Test
    public void requestItem() {
        signIn("21000000000001", "1234");
        CTRequestItemActivity request = requestScreen("r1004");
        // The signed-in account is selected, its home library is preselected as the pickup
        // location, and r1004 offers 3 volumes.
        assertEquals("Ann Reader|Erlanger|3", request.spnrAccounts.getSelectedItem() + "|"
                + request.spnrLocation.getSelectedItem() + "|" + request.spnrVolumes.getCount());
        // Index 1 is the second volume, which goes out as volumeId=v2. The pickup code erl comes
        // from the preselected location.
        request.spnrVolumes.setSelection(1);
        click(request, "Request");
        assertEquals("Your hold on Atlas of the Night Sky has been placed. When your hold is available, a notice will be emailed to the email address in your library account.",
                shadowOf(waitForDialog("Request Successful")).getMessage());
        assertTrue(lastRequest(), lastRequest().endsWith("recordId=r1004&pickupLocation=erl&volumeId=v2"));
        // Asking again for the same hold is refused by the service, and its message appears in the
        // Unable to Request dialog.
        click(request, "Request");
        assertEquals("You already have a hold on this item.", shadowOf(waitForDialog("Unable to Request")).getMessage());

        CTRequestItemActivity disc = requestScreen("r1007");
        // A record with one volume offers a single spinner entry, and the request carries an empty
        // volumeId.
        assertEquals(1, disc.spnrVolumes.getCount());
        click(disc, "Request");
        waitForDialog("Request Successful");
        assertTrue(lastRequest(), lastRequest().endsWith("recordId=r1007&pickupLocation=erl&volumeId="));

        // With the service stopped, the same request fails with Error Requesting Item.
        standIn.stop();
        click(disc, "Request");
        waitForDialog("Error Requesting Item");
    }
}
