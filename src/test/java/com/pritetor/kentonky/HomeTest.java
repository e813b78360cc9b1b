/*
 * Robolectric tests of HomeActivity. Each test starts the screen through setup, taps views found
 * by their shown text with the helpers inherited from StandInTest, and checks what followed: the
 * intents the app started, the dialogs it showed, the permissions it asked for and the requests
 * standIn recorded. The first test runs under StandInApplication, so the device token stored
 * before the screen starts is the one the registration must carry. The other tests use the default
 * application, with the web-service URL pointed at a fresh standIn. Started intents are drained in
 * order with nextStarted, so each assertion reads the start that its own tap caused.
 */
package com.pritetor.kentonky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctutilities.CTConfigurationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class HomeTest extends StandInTest {

    /**
     * Builds HomeActivity and drives it through create, start and resume with setup, returning the
     * live instance whose fields the tests read.
     */
    private HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * An intent aimed at a class gives its short name, such as ".AccountMenuActivity". An intent
     * with no component, such as a page opened as a plain view intent, gives its data URI instead.
     * One assertion form thus covers both screens and pages.
     */
    private static String screenOf(Intent intent) {
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getShortClassName();
    }

    @Test
    @Config(application = StandInApplication.class)
    public void startShowsHomeAsksPermissionsAndRegistersDevice() {
        // Under this Config the application is StandInApplication, a CTApplication subclass, so
        // the start-up downloads checked below come from this app class.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CTApplication);
        // The token is stored before the screen starts, so the registration sent during start-up
        // is expected to carry "token-1".
        new CTConfigurationManager(app).setDeviceToken("token-1");
        HomeActivity home = startHome();

        assertEquals("WELCOME", home.lblTopTitle.getText().toString());
        assertEquals(R.drawable.banner, shadowOf(home.imgBanner.getDrawable()).getCreatedFromResId());
        int barColor = Color.rgb(31, 58, 104);
        assertEquals(barColor, ((ColorDrawable) home.topNavBar.getBackground()).getColor());
        assertEquals(barColor, ((ColorDrawable) home.bottomToolbar.getBackground()).getColor());
        assertEquals(Color.WHITE, home.lblTopTitle.getCurrentTextColor());

        // Start-up asks for the camera and both storage permissions in one request with code 1;
        // containsAll lets the request list more than these.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));

        // Registration happens asynchronously, so the main looper is idled until standIn has
        // recorded one; the map holds the recorded fields.
        waitUntil(() -> !standIn.registrations().isEmpty());
        Map<String, String> registration = standIn.registrations().get(0);
        assertEquals("token-1", registration.get("token"));
        assertEquals("kentonky", registration.get("code"));
        assertEquals("kentonky", registration.get("homelibrary"));
        assertEquals(Build.VERSION.RELEASE, registration.get("version"));
        assertEquals(Build.MODEL, registration.get("os"));
        // No account is added in this test and the barcode is expected empty; for the name, only
        // the key's presence is checked.
        assertEquals("", registration.get("barcode"));
        assertTrue(registration.containsKey("name"));

        // The start's two configuration downloads, from the configuration URL setting.
        waitUntil(() -> new File(app.getFilesDir(), "library.json").exists() && new File(app.getFilesDir(), "androidinterface.json").exists());
        // The request paths show both files came from the configuration URL that
        // StandInApplication set under standIn's base URL.
        assertTrue(standIn.requests().containsAll(Arrays.asList("/configurations/branch/library.json", "/configurations/branch/androidinterface.json")));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndPages() {
        HomeActivity home = startHome();
        // Each button resolves to either a screen class or a page URL. For example, "Meeting
        // Rooms" opens a page, while "Search Catalog" opens a screen.
        assertEquals(".AccountMenuActivity", screenOf(opened(home, "My Account")));
        assertEquals("https://www.library.example/rooms", screenOf(opened(home, "Meeting Rooms")));
        assertEquals(".LibraryInformationActivity", screenOf(opened(home, "Library Information")));
        assertEquals("https://www.library.example/events", screenOf(opened(home, "Events")));
        assertEquals(".SearchMenuActivity", screenOf(opened(home, "Search Catalog")));
        assertEquals(".DigitalDownloadsActivity", screenOf(opened(home, "Digital Downloads")));
        assertEquals(".ServicesActivity", screenOf(opened(home, "Services")));
        assertEquals(".HoursLocationActivity", screenOf(opened(home, "Hours & Locations")));
    }

    @Test
    public void selfCheckoutAsksForTheCameraThenNeedsAnAccount() {
        HomeActivity home = startHome();
        // Self Checkout asks only for the camera, with request code 100, which is distinct from
        // the code 1 used at start-up.
        click(home, "Self Checkout");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));

        // The test delivers the grant itself by calling the callback with code 100 and a granted
        // result; with no accounts stored, the flow then shows the no-accounts dialog.
        home.onRequestPermissionsResult(100, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = waitForDialog("No Accounts Configured");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void toolbarButtonsOpenTheSharedScreens() {
        HomeActivity home = startHome();
        // The Home button restarts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing home
        // instance is brought forward with the screens above it cleared, rather than a second home
        // being stacked.
        Intent homeIntent = opened(home, "Home");
        assertEquals(".HomeActivity", screenOf(homeIntent));
        assertTrue((homeIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(".AccountMenuActivity", screenOf(opened(home, "Account")));
        assertEquals(Uri.parse("https://www.library.example/home"), opened(home, "Website").getData());
        assertEquals(".ConnectWithUsActivity", screenOf(opened(home, "Social")));
        // With no accounts, Card shows a dialog and starts nothing, so no intent is drained here.
        click(home, "Card");
        waitForDialog("No Accounts Configured");

        CTAccountManager accounts = CTAccountManager.sharedInstance(home);
        // Accounts are added one at a time. After the first, Card opens the card screen directly.
        // After the second, numberOfAccounts is 2 and a picker lists both names; clicking item 1
        // picks "Ben Turner", the name the loop then looks for in CHOSENACCOUNT. Barcodes are the
        // first three letters of each name, "Ann" and "Ben".
        for (String name : new String[] {"Ann Reader", "Ben Turner"}) {
            CTPatronAccount account = new CTPatronAccount();
            account.name = name;
            account.barcode = name.substring(0, 3);
            accounts.addAccount(account);
            click(home, "Card");
            if (accounts.numberOfAccounts() > 1) {
                AlertDialog pick = waitForDialog("Pick an account");
                assertEquals(Arrays.asList("Ann Reader", "Ben Turner"), Arrays.asList(shadowOf(pick).getItems()));
                shadowOf(pick).clickOnItem(1);
            }
            Intent card = nextStarted();
            assertEquals(".CTDigitalLibraryCardActivity", screenOf(card));
            // The extra is checked with contains, so only the chosen name must appear in whatever
            // text form the account is passed.
            assertTrue(card.getStringExtra("CHOSENACCOUNT").contains(name));
        }
    }

    @Test
    public void contactOptionsCallWithPickerAndEmail() {
        HomeActivity home = startHome();
        click(home, "Contact");
        AlertDialog options = waitForDialog("Contact the Library");
        assertEquals(Arrays.asList("Call Us", "Email Us"), Arrays.asList(shadowOf(options).getItems()));
        shadowOf(options).clickOnItem(0);
        AlertDialog phones = waitForDialog("Select Phone Number");
        assertEquals(Arrays.asList("main", "Erlanger"), Arrays.asList(shadowOf(phones).getItems()));
        shadowOf(phones).clickOnItem(1);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://8595550101", dial.getDataString());

        click(home, "Contact");
        shadowOf(waitForDialog("Contact the Library")).clickOnItem(1);
        // The started intent wraps the mail intent in EXTRA_INTENT, so the test unwraps it; its
        // mailto data and EXTRA_EMAIL both carry the address.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("info@library.example", email.getData().getSchemeSpecificPart());
        assertEquals("info@library.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
