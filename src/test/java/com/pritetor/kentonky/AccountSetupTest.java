/*
 * Drives the account screens through Robolectric against the service reached through standIn. It
 * checks that a card is validated remotely, that the patron details are stored, and that stored
 * accounts can be listed, removed and picked from the menu. setupFromMenu opens the setup screen
 * over the menu, as a user would reach it. signIn fills that screen and validates it. restarted
 * builds a manager from a separate context so that stored data can be checked apart from the
 * screens' manager. Accounts pile up within a test through signIn, so each count depends on the
 * sign-ins made before it.
 */
package com.pritetor.kentonky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class AccountSetupTest extends StandInTest {
    /**
     * Two card barcodes the service accepts. The tests pair the first with password 1234 and the
     * second with 5678.
     */
    static final String ANN = "21000000000001", BEN = "21000000000002";

    /** The setup screen as a user opens it: by the account menu's button, over the menu. */
    static CTAccountSetupActivity setupFromMenu() {
        // The menu controller is kept set up so that the setup screen can be opened over it with
        // the menu's own intent.
        ActivityController<AccountMenuActivity> menu = Robolectric.buildActivity(AccountMenuActivity.class).setup();
        return openOver(menu, CTAccountSetupActivity.class, opened(menu.get(), "Account Setup")).get();
    }

    static void signIn(String barcode, String password) {
        // Each call opens a new menu and setup screen, so a test can add accounts without holding
        // on to any screen.
        signIn(setupFromMenu(), barcode, password);
    }

    /** Validates the card on the setup screen and closes its "Success" dialog. */
    static void signIn(CTAccountSetupActivity setup, String barcode, String password) {
        setup.txtBarcode.setText(barcode);
        setup.txtPassword.setText(password);
        click(setup, "Validate");
        // The Success dialog stays up until its positive button is clicked. In the first test that
        // click is what finishes the setup screen.
        waitForDialog("Success").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The manager a restarted app would get: a new one reading the stored accounts. */
    static CTAccountManager restarted() {
        // The wrapper passed in is not the application itself, so sharedInstance is asked with a
        // context separate from the one the running screens use.
        return CTAccountManager.sharedInstance(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                // Returning itself means any lookup of the application context inside the manager
                // gets this wrapper, not the shared application.
                return this;
            }
        });
    }

    /**
     * Flattens a view tree depth-first into the texts of its TextViews, each followed by "|".
     * Other leaves add nothing, and a TextView's own children are not visited. Buttons count
     * because they are TextViews, so a listing row reads "name|Expires: ...|Barcode: ...|Home
     * Library: ...|Remove|".
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        String all = "";
        // Checking instanceof in the loop condition ends the loop at once for a plain View, which
        // then contributes an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    static String screen(Intent intent) {
        // Explicit intents are named by their package-relative class, e.g.
        // ".CTAccountSetupActivity". Implicit ones such as web links have no component and are
        // named by their data URI.
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getShortClassName();
    }

    /** Account setup from the menu: empty barcode, wrong password, success with the patron's details, unreachable service. */
    @Test
    public void setupChecksCredentialsWithTheServiceAndStoresTheAccount() {
        CTAccountSetupActivity setup = setupFromMenu();
        // With an empty barcode the screen refuses before contacting the service.
        click(setup, "Validate");
        waitForDialog("No Barcode Provided");
        setup.txtBarcode.setText(ANN);
        setup.txtPassword.setText("9999");
        click(setup, "Validate");
        waitForDialog("Invalid Information");
        // A wrong password must leave nothing stored, so the count is still 0 before the correct
        // password is tried.
        CTAccountManager manager = CTAccountManager.sharedInstance(setup);
        assertEquals(0, manager.numberOfAccounts());

        setup.txtPassword.setText("1234");
        click(setup, "Validate");
        AlertDialog success = waitForDialog("Success");
        CTPatronAccount ann = manager.getAllStoredAccounts().get(0);
        // The stored fields come from the service's patron record, not from what was typed: name,
        // expiration, home library and fines joined by "|".
        assertEquals("Ann Reader|2027-06-30|Erlanger|2.5", ann.name + "|" + ann.expirationDate + "|" + ann.homeLibrary + "|" + ann.totalFines);
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen may finish only after the dialog click has been processed, so the test polls
        // instead of asserting at once.
        waitUntil(setup::isFinishing);

        // With the service stopped, validation fails with a generic Error dialog, and the account
        // stored earlier is kept, so the count stays 1.
        standIn.stop();
        setup = setupFromMenu();
        setup.txtBarcode.setText(BEN);
        setup.txtPassword.setText("5678");
        click(setup, "Validate");
        waitForDialog("Error");
        assertEquals(1, manager.numberOfAccounts());
    }

    /** Account list: rows of the stored accounts (kept over a restart); Remove is at once and for good. */
    @Test
    public void listingShowsStoredAccountsAndRemovesThemForGood() {
        signIn(ANN, "1234");
        signIn(BEN, "5678");
        signIn(ANN, "1234");
        // The first barcode is signed in twice, yet the count is 2, so validating a barcode that
        // is already stored does not add a duplicate.
        assertEquals(2, restarted().numberOfAccounts());
        ActivityController<AccountMenuActivity> menu = Robolectric.buildActivity(AccountMenuActivity.class).setup();
        ActivityController<CTAccountListingActivity> listingScreen = openOver(menu, CTAccountListingActivity.class, opened(menu.get(), "Add Account"));
        CTAccountListingActivity listing = listingScreen.get();
        // Robolectric does not lay out ListView rows by itself; without populateItems,
        // getChildCount would be 0.
        shadowOf(listing.listView).populateItems();
        assertEquals(2, listing.listView.getChildCount());
        assertEquals("Ann Reader|Expires: 2027-06-30|Barcode: " + ANN + "|Home Library: Erlanger|Remove|", texts(listing.listView.getChildAt(0)));

        // The Remove button sits inside each row. Clicking it updates the adapter at once, and
        // fresh managers from restarted confirm that the stored list changed too.
        listing.listView.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        shadowOf(listing.listView).populateItems();
        assertEquals(1, listing.listView.getAdapter().getCount());
        assertTrue(texts(listing.listView.getChildAt(0)).startsWith("Ben Turner|"));
        assertEquals(BEN, restarted().getAllStoredAccounts().get(0).barcode);
        assertEquals(1, restarted().numberOfAccounts());
        // The listing screen's own "Add an account" button leads to setup; after signing in again,
        // the count is back to 2.
        signIn(openOver(listingScreen, CTAccountSetupActivity.class, opened(listing, "Add an account")).get(), ANN, "1234");
        assertEquals(2, restarted().numberOfAccounts());
    }

    /** Account menu: no account -> message; one -> straight on; several -> "Pick an account". */
    @Test
    public void accountMenuOpensTheOnlyAccountOrAsksWhichOne() {
        AccountMenuActivity menu = Robolectric.buildActivity(AccountMenuActivity.class).setup().get();
        click(menu, "Checkouts");
        // With no accounts, an account-bound button shows a dialog instead of opening a screen,
        // while Account Setup still opens.
        waitForDialog("No Accounts Configured");
        assertEquals(".CTAccountSetupActivity", screen(opened(menu, "Account Setup")));
        signIn(ANN, "1234");
        Intent holds = opened(menu, "Holds");
        assertEquals(".CTManageAccountItemsActivity", screen(holds));
        assertEquals(CTManageAccountItemsActivity.ManageAccountType.HOLDS, holds.getSerializableExtra("RequestType"));
        // With exactly one account there is no picker. The chosen account travels as the
        // CHOSENACCOUNT string extra, which contains its barcode.
        assertTrue(holds.getStringExtra("CHOSENACCOUNT").contains(ANN));
        assertEquals(".CTDigitalLibraryCardActivity", screen(opened(menu, "Library Card")));
        assertEquals(".CTAccountItemsChoiceActivity", screen(opened(menu, "View Record")));
        assertEquals("https://www.library.example/fines", screen(opened(menu, "Pay Fines")));

        signIn(BEN, "5678");
        click(menu, "Checkouts");
        // With two accounts, a picker lists the account names in storage order; item 1 is the
        // second account signed in.
        AlertDialog pick = waitForDialog("Pick an account");
        assertEquals(Arrays.asList("Ann Reader", "Ben Turner"), Arrays.asList(shadowOf(pick).getItems()));
        shadowOf(pick).clickOnItem(1);
        Intent checkouts = nextStarted();
        assertEquals(CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS, checkouts.getSerializableExtra("RequestType"));
        assertTrue(checkouts.getStringExtra("CHOSENACCOUNT").contains(BEN));
    }

    /** Record choice: "name - barcode", Checkouts, Holds and the online record. */
    @Test
    public void recordChoiceLeadsToTheLists() {
        signIn(BEN, "5678");
        AccountMenuActivity menu = Robolectric.buildActivity(AccountMenuActivity.class).setup().get();
        // The record choice screen is built from the intent the menu sends, so it receives the
        // same account extra.
        CTAccountItemsChoiceActivity choice = Robolectric.buildActivity(CTAccountItemsChoiceActivity.class, opened(menu, "View Record")).setup().get();
        assertEquals("Ben Turner - " + BEN, choice.lblPatronName.getText().toString());
        Intent checkouts = opened(choice, "Checkouts");
        assertEquals(CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS, checkouts.getSerializableExtra("RequestType"));
        assertTrue(checkouts.getStringExtra("CHOSENACCOUNT").contains(BEN));
        assertEquals(CTManageAccountItemsActivity.ManageAccountType.HOLDS, opened(choice, "Holds").getSerializableExtra("RequestType"));
        assertEquals("https://catalog.library.example/account", screen(opened(choice, "View Record Online")));
    }

    /**
     * Reads the image's pixels back into a ZXing luminance source, binarizes them with a global
     * histogram and decodes with every reader format enabled. It returns the encoded text and
     * throws if no barcode is found.
     */
    private static String decoded(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
    }

    /**
     * All three events share the down time t and come 0, 20 and 40 ms after it. x moves 400 → 250
     * → 100 at a fixed y of 100, a 300-pixel leftward drag.
     */
    private static void swipeLeft(View area) {
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Digital library card: the picked account's card with a Code 128 image of its number; the swiping card cycles. */
    @Test
    public void libraryCardShowsTheCardAndSwipesThroughAccounts() throws Exception {
        signIn(ANN, "1234");
        signIn(BEN, "5678");
        AccountMenuActivity menu = Robolectric.buildActivity(AccountMenuActivity.class).setup().get();
        click(menu, "Library Card");
        // Item 1 is the second account, so the card screen is built from the intent the picker
        // launches for it.
        shadowOf(waitForDialog("Pick an account")).clickOnItem(1);
        CTDigitalLibraryCardActivity card = Robolectric.buildActivity(CTDigitalLibraryCardActivity.class, nextStarted()).setup().get();
        assertEquals("Ben Turner|Expires: 2026-12-31|" + BEN, card.lblPatronName.getText() + "|" + card.lblPatronExpiration.getText() + "|" + card.lblPatronBarcode.getText());
        assertEquals(BEN, decoded(card.imgBarcode));

        // Started with no account extra, the swiping card shows the first stored account.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DigitalLibraryCardActivity.class);
        DigitalLibraryCardActivity swiping = Robolectric.buildActivity(DigitalLibraryCardActivity.class, start).setup().get();
        assertEquals("Ann Reader", swiping.lblPatronName.getText().toString());
        swipeLeft(swiping.swipeArea);
        assertEquals("Ben Turner|Expires: 2026-12-31|" + BEN, swiping.lblPatronName.getText() + "|" + swiping.lblPatronExpiration.getText() + "|" + swiping.lblPatronBarcode.getText());
        assertEquals(BEN, decoded(swiping.imgBarcode));
        // With two accounts, a second left swipe from the last card wraps back to the first.
        swipeLeft(swiping.swipeArea);
        assertEquals("Ann Reader", swiping.lblPatronName.getText().toString());
    }
}
