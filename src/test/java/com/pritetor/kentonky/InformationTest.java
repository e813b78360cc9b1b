/*
 * Robolectric tests of the library information, hours, services, downloads, social, printing,
 * branch and database screens, using StandInTest's helpers to tap views by their text and read the
 * intents they start. Most buttons are checked only by the URL or class of the intent they start.
 * Buttons that open dialogs are checked by the dialog's title, its items, and the intent started
 * after an item is clicked. One test rewrites library.json in the app's files directory to one
 * address, one phone, an SMS number and one email, then checks how the dialogs change. Two tests
 * switch on activity checking to reach the no-phone-app toast.
 */
package com.pritetor.kentonky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class InformationTest extends StandInTest {

    /**
     * Builds any screen with no extra intent and runs it through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Page buttons start intents with no component, so the data string is the page URL.
     */
    private static String url(Activity activity, String button) {
        return opened(activity, button).getDataString();
    }

    @Test
    public void libraryInformationHoursPageAndDirectionsPicker() {
        LibraryInformationActivity info = start(LibraryInformationActivity.class);
        // Hours opens a screen rather than a page, so it is checked by class name.
        assertEquals(HoursActivity.class.getName(), opened(info, "Hours").getComponent().getClassName());
        assertEquals("https://www.library.example/about", url(info, "General Information"));
        // With two addresses, Directions shows a picker. Item 1, "Erlanger", opens a maps URL
        // whose daddr is that branch's address percent-encoded, with spaces as %20 and the comma
        // as %2C.
        click(info, "Directions");
        AlertDialog picker = waitForDialog("Select Address");
        assertEquals(Arrays.asList("main", "Erlanger"), Arrays.asList(shadowOf(picker).getItems()));
        shadowOf(picker).clickOnItem(1);
        assertEquals("http://maps.google.com/maps?daddr=401%20Kenton%20Lands%20Rd%2C%20Erlanger%2C%20KY%2041018",
                nextStarted().getDataString());

        // HoursActivity opens the same hours page from its own button.
        assertEquals("https://www.library.example/hours", url(start(HoursActivity.class), "Library Hours"));
    }

    @Test
    public void oneAddressOnePhoneATextNumberAndNoPhoneApp() throws Exception {
        // The configuration a started screen has already loaded is edited in place, so only the
        // contact fields differ from it.
        CTBaseActivity bundled = start(HoursActivity.class);
        JSONObject config = bundled.configLibraryInformation;
        JSONObject library = config.getJSONArray("libraries").getJSONObject(0);
        library.put("addresses", new JSONObject().put("main", "1 Main St"));
        library.put("phones", new JSONObject().put("main", "859-555-0199"));
        // An sms object with a number and a textCode is what adds the third choice, "Text Us", to
        // the contact dialog.
        library.put("sms", new JSONObject().put("number", "859-555-0177").put("textCode", "KCPL"));
        library.put("emails", new JSONObject().put("main", "ask-us@library.example"));
        // Mode 0 is Context.MODE_PRIVATE. The written file replaces library.json in the files
        // directory, and the LibraryInformationActivity started next is expected to read the
        // edited configuration.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("library.json", 0)) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }

        LibraryInformationActivity info = start(LibraryInformationActivity.class);
        // With a single address, url() gets the maps intent straight from the click, with no
        // picker in between.
        assertEquals("http://maps.google.com/maps?daddr=1%20Main%20St", url(info, "Directions"));
        click(info, "Contact");
        shadowOf(waitForDialog("Contact the Library")).clickOnItem(0);
        assertEquals("tel://8595550199", nextStarted().getDataString());

        // The dialog is opened again for each choice, and the test waits for it by title each
        // time.
        click(info, "Contact");
        AlertDialog options = waitForDialog("Contact the Library");
        assertEquals(Arrays.asList("Call Us", "Email Us", "Text Us"), Arrays.asList(shadowOf(options).getItems()));
        shadowOf(options).clickOnItem(2);
        Intent text = nextStarted();
        // Text Us uses an smsto URI with the number as written, dashes kept, and puts the textCode
        // in the sms_body extra.
        assertEquals("smsto:859-555-0177", text.getDataString());
        assertEquals("KCPL", text.getStringExtra("sms_body"));
        click(info, "Contact");
        shadowOf(waitForDialog("Contact the Library")).clickOnItem(1);
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ask-us@library.example", email.getData().getSchemeSpecificPart());

        // With checkActivities on, Robolectric fails starts that no activity can handle, so the
        // Call choice takes the path that shows the no-phone-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(info, "Contact");
        shadowOf(waitForDialog("Contact the Library")).clickOnItem(0);
        assertEquals("You have no phone app installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hoursAndLocationsRowsFoldDirectAndCall() {
        HoursLocationActivity hours = start(HoursLocationActivity.class);
        // populateItems lays out the adapter's rows, so getChildCount and getChildAt see all three
        // branch rows.
        ListView list = hours.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Erlanger", ((TextView) row.findViewById(R.id.txtLibraryName)).getText().toString());
        // The address text joins the branch's two address lines with a newline.
        assertEquals("401 Kenton Lands Rd\nErlanger, KY 41018", ((TextView) row.findViewById(R.id.txtLibraryAddress)).getText().toString());
        assertEquals("859-555-0111", ((TextView) row.findViewById(R.id.txtLibraryPhone)).getText().toString());
        View details = row.findViewById(R.id.layoutBranchData);
        assertEquals(View.GONE, details.getVisibility());
        // Clicking the same row toggles its details: GONE, then VISIBLE, then GONE again.
        shadowOf(list).performItemClick(1);
        assertEquals(View.VISIBLE, details.getVisibility());
        shadowOf(list).performItemClick(1);
        assertEquals(View.GONE, details.getVisibility());

        shadowOf(list).performItemClick(1);
        // This maps URL differs from the information screen's: spaces become +, the newline stays
        // raw, saddr is empty, and directionsmode=driving is appended.
        row.findViewById(R.id.directionsButton).performClick();
        assertEquals("http://maps.google.com/?saddr&daddr=401+Kenton+Lands+Rd\nErlanger,+KY+41018&directionsmode=driving",
                nextStarted().getDataString());
        row.findViewById(R.id.callButton).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:8595550111", call.getDataString());
        // As in the contact test, turning on activity checking makes the failed call show the
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.callButton).performClick();
        assertEquals("You have no phone app installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void digitalDownloadsServicesSocialAndOnlineResourcesOpenTheirPages() {
        DigitalDownloadsActivity downloads = start(DigitalDownloadsActivity.class);
        assertEquals("https://hoopla.example/library", url(downloads, "Hoopla"));
        assertEquals("https://overdrive.example/library", url(downloads, "OverDrive"));
        assertEquals("https://rbdigital.example/library", url(downloads, "RBDigital"));
        assertEquals("https://freegal.example/library", url(downloads, "Freegal"));

        ServicesActivity services = start(ServicesActivity.class);
        assertEquals("https://www.library.example/rooms", url(services, "Meeting Rooms"));
        assertEquals("https://www.library.example/notary", url(services, "Notary"));
        assertEquals("https://www.library.example/stream", url(services, "STREAM"));
        // Mobile Printing opens a screen, so it is checked by class name.
        assertEquals(MobilePrintingActivity.class.getName(), opened(services, "Mobile Printing").getComponent().getClassName());

        ConnectWithUsActivity social = start(ConnectWithUsActivity.class);
        assertEquals("https://instagram.example/library", url(social, "Instagram"));
        assertEquals("https://facebook.example/library", url(social, "Facebook"));
        assertEquals("https://twitter.example/library", url(social, "Twitter"));
        assertEquals("https://linkedin.example/library", url(social, "LinkedIn"));

        // OnlineResourcesActivity also has a Hoopla button, leading to the same page as the
        // downloads screen.
        assertEquals("https://hoopla.example/library", url(start(OnlineResourcesActivity.class), "Hoopla"));
    }

    @Test
    public void mobilePrintingEmailsTheChosenInbox() {
        MobilePrintingActivity printing = start(MobilePrintingActivity.class);
        // Each case lists a branch button, the dialog item to click and the inbox expected. Item 0
        // is the colour request and item 1 the B&W one, so Erlanger with item 1 gives the
        // erlanger-bw address. For every branch, the second item's text must read "Request
        // <branch> B&W Print".
        String[][] cases = {{"Covington", "0", "covington-color@library.example"},
                {"Erlanger", "1", "erlanger-bw@library.example"}, {"William E. Durr", "0", "durr-color@library.example"}};
        for (String[] printCase : cases) {
            click(printing, printCase[0]);
            AlertDialog options = waitForDialog("Request Mobile Printing");
            assertEquals("Request " + printCase[0] + " B&W Print", shadowOf(options).getItems()[1].toString());
            shadowOf(options).clickOnItem(Integer.parseInt(printCase[1]));
            Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(printCase[2], email.getData().getSchemeSpecificPart());
            assertEquals(printCase[2], email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
    }

    @Test
    public void servicesInformationShowsTheLayoutItIsGiven() {
        // The screen takes its layout from the LAYOUTID extra, so it is built with this intent
        // rather than through start().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicesInformationActivity.class)
                .putExtra("LAYOUTID", R.layout.layout_servicesinformation);
        ServicesInformationActivity screen = Robolectric.buildActivity(ServicesInformationActivity.class, intent).setup().get();
        assertEquals("https://www.library.example/hours", url(screen, "Library Hours"));
        assertEquals("https://www.library.example/wp-content/uploads/computerpolicy.pdf", url(screen, "Computer Policy"));
        assertEquals("https://www.library.example/wp-content/uploads/policy2.pdf", url(screen, "Wireless Policy"));
        assertEquals("https://www.library.example/passports", url(screen, "Passport Services"));
    }

    @Test
    public void branchesScreenReadsTheBranches() {
        CTBranchesActivity branches = start(CTBranchesActivity.class);
        // The screen parses three branches from the configuration; index 2 is the third, William
        // E. Durr.
        assertEquals(3, branches.branches.size());
        CTBranch durr = branches.branches.get(2);
        assertEquals("William E. Durr", durr.branchName);
        assertEquals("859-555-0112", durr.branchPhone);
        assertEquals("Independence, KY 41051", durr.branchAddress2);
        // Only the start of the hours text is checked.
        assertTrue(durr.branchHours.startsWith("Mon-Thu"));
        assertEquals("HOURS AND LOCATION", branches.lblTopTitle.getText().toString());
    }

    @Test
    public void databaseRowsShowEachDatabase() {
        CTDatabase database = new CTDatabase();
        database.databaseName = "Newspapers";
        database.databaseDescription = "Local papers";
        database.databaseSubject = "History";
        database.databaseLink = "https://db.example/";
        database.databaseAppLink = "app://db";
        // generateAllText joins description, name, link, app link and subject. Description and
        // name are separated by a space, link and app link run together with no space, then a
        // space precedes the subject.
        database.generateAllText();
        assertEquals("Local papers Newspapers https://db.example/app://db History", database.allText);

        // The adapter is built directly rather than through a screen; getView with no recycled
        // view inflates a cell_database row for position 0.
        DatabaseResultsAdapter adapter = new DatabaseResultsAdapter(RuntimeEnvironment.getApplication(),
                R.layout.cell_database, Arrays.asList(database));
        View row = adapter.getView(0, null, null);
        assertEquals("Newspapers", ((TextView) row.findViewById(R.id.databaseName)).getText().toString());
        assertEquals("Local papers", ((TextView) row.findViewById(R.id.databaseDescription)).getText().toString());
        assertEquals("History", ((TextView) row.findViewById(R.id.databaseSubjects)).getText().toString());
    }
}
