/*
 * Robolectric tests that sign Ann in, open the account and self-checkout screens and check row
 * texts, row background colours, dialogs and the lists reloaded after each action. open and manage
 * drive the screens and the Manage dialog, and rows turns a list into one string of titles and
 * colours that can be compared. Each step waits on the adapter, on pDialog or on the list size,
 * because answers arrive asynchronously.
 */
package com.pritetor.kentonky;

import static com.pritetor.kentonky.AccountSetupTest.ANN;
import static com.pritetor.kentonky.AccountSetupTest.signIn;
import static com.pritetor.kentonky.AccountSetupTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class AccountItemsTest extends StandInTest {
    /**
     * ARGB row colours; Integer.toHexString(RED) gives "ffffb2b2", the text used in the checkouts
     * test.
     */
    static final int RED = 0xFFFFB2B2, GREEN = 0xFFC6FFA1, BLUE = 0xFFCFDEFF, GREY = 0xFFCCCCCC;

    /** Opens Ann's checkouts or holds from her record choice screen and waits for the rows. */
    private static CTManageAccountItemsActivity open(String list) {
        signIn(ANN, "1234");
        ActivityController<AccountMenuActivity> menu = Robolectric.buildActivity(AccountMenuActivity.class).setup();
        ActivityController<CTAccountItemsChoiceActivity> choice = openOver(menu, CTAccountItemsChoiceActivity.class, opened(menu.get(), "View Record"));
        CTManageAccountItemsActivity items = openOver(choice, CTManageAccountItemsActivity.class, opened(choice.get(), list)).get();
        // The screen sets its adapter only once the rows are there, so this waits for them.
        waitUntil(() -> items.listView.getAdapter() != null);
        return items;
    }

    /** Background colour of each row, "title:colour" joined; 0 is no colour. */
    private static String rows(ListView list) {
        // populateItems lays the rows out so that getChildAt can find them.
        shadowOf(list).populateItems();
        String all = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.mainLayout);
            // The title is the first "|"-separated text, so a row with no ColorDrawable reads
            // "Kentucky River Country:0".
            all += texts(row).split("\\|")[0] + ":" + Integer.toHexString(color(row)) + " ";
        }
        return all.trim();
    }

    private static int color(View row) {
        // 0 stands for a background that is not a ColorDrawable, including none.
        return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
    }

    /** Selects the rows, chooses the Manage option, checks the service's message and reloads. */
    private static void manage(CTManageAccountItemsActivity items, int option, String message, int... rows) {
        shadowOf(items.listView).populateItems();
        for (int row : rows) shadowOf(items.listView).performItemClick(row);
        click(items, "Manage");
        AlertDialog dialog = waitForDialog("Manage Items");
        // A negative option presses the dialog's positive button instead of choosing a list item;
        // the checkouts test renews this way.
        if (option < 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else shadowOf(dialog).clickOnItem(option);
        AlertDialog answer = waitForDialog("Manage Account");
        assertEquals(message, shadowOf(answer).getMessage().toString());
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Keeps the current progress dialog so the wait below ends only after a different one has
        // appeared and closed, that is, after the reload.
        AlertDialog acting = items.pDialog;
        waitUntil(() -> items.pDialog != acting && !items.pDialog.isShowing());
    }

    /** Checkouts: overdue row red, fines, selection colours, nothing selected, renewal clears overdue. */
    @Test
    public void checkoutsRenewTheSelectedItems() {
        CTManageAccountItemsActivity items = open("Checkouts");
        assertEquals("Fines: $2.50", items.lblFines.getText().toString());
        assertEquals("The Lighthouse Keeper's Daughter:ffffb2b2 Kentucky River Country:0", rows(items.listView));
        assertTrue(texts(items.listView.getChildAt(0)).contains("Overdue"));
        click(items, "Manage");
        // With no rows selected, Manage only shows this dialog.
        waitForDialog("No Items Selected");

        View first = items.listView.getChildAt(0).findViewById(R.id.mainLayout);
        // A click selects the row and turns it grey; a second click restores the overdue red
        // rather than clearing it.
        shadowOf(items.listView).performItemClick(0);
        assertEquals(GREY, color(first));
        shadowOf(items.listView).performItemClick(0);
        assertEquals(RED, color(first));

        // Renews row 0 with the positive button; the reloaded row loses its red and shows a due
        // date 21 days from today.
        manage(items, -1, "Renewed 1 item.", 0);
        assertEquals("The Lighthouse Keeper's Daughter:0 Kentucky River Country:0", rows(items.listView));
        assertTrue(texts(items.listView.getChildAt(0)).contains("Due " + LocalDate.now().plusDays(21)));
    }

    /** Holds: ready green, frozen blue; cancel, suspend and unsuspend change the reloaded list. */
    @Test
    public void holdsCancelSuspendAndUnsuspend() {
        CTManageAccountItemsActivity items = open("Holds");
        assertEquals("Cooking with Cast Iron:" + Integer.toHexString(GREEN) + " Gardening for Beginners:0 Whispers in the Orchard:"
                + Integer.toHexString(BLUE), rows(items.listView));
        // Options 0, 1 and 2 are cancel, suspend and unsuspend. Cancelling row 0 leaves Gardening
        // first, suspending row 0 turns it blue, and unsuspending row 1 clears Whispers' blue.
        manage(items, 0, "Cancelled 1 hold.", 0);
        assertEquals("Gardening for Beginners:0 Whispers in the Orchard:" + Integer.toHexString(BLUE), rows(items.listView));
        manage(items, 1, "Suspended 1 hold.", 0);
        manage(items, 2, "Unsuspended 1 hold.", 1);
        assertEquals("Gardening for Beginners:" + Integer.toHexString(BLUE) + " Whispers in the Orchard:0", rows(items.listView));
    }

    private static void typeBarcode(CTSelfCheckoutActivity self, String barcode) {
        // The size is recorded first so the wait ends once this barcode's row has been added.
        int before = self.patronCheckouts.size();
        click(self, "Enter Barcode");
        AlertDialog entry = waitForDialog("Enter Barcode");
        ((EditText) ((ViewGroup) shadowOf(entry).getView()).getChildAt(0)).setText(barcode);
        // The entry dialog is confirmed with its negative button.
        entry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> self.patronCheckouts.size() > before);
    }

    /** Self checkout: scanned and typed barcodes are lent or refused; the receipt lists only the loans. */
    @Test
    public void selfCheckoutListsEveryOutcomeAndMailsTheLoans() {
        signIn(ANN, "1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        CTSelfCheckoutActivity self = openOver(home, CTSelfCheckoutActivity.class, opened(home.get(), "Self Checkout")).get();
        assertTrue(((ViewGroup) self.findViewById(R.id.cameraPreview)).getChildAt(0) instanceof ZXingScannerView);

        self.handleResult(new Result("3100000100102", null, null, BarcodeFormat.CODE_128));
        waitUntil(() -> self.patronCheckouts.size() == 1);
        typeBarcode(self, "999");
        typeBarcode(self, "3100000100201");
        shadowOf(self.listView).populateItems();
        String due = LocalDate.now().plusDays(21).toString();
        // Only the first barcode is lent, with the title and due date; the other two rows show the
        // refusal text and their barcode.
        assertEquals("The Lighthouse Keeper's Daughter|" + due + "|", texts(self.listView.getChildAt(0)));
        assertEquals("Unable to checkout item.|999|", texts(self.listView.getChildAt(1)));
        assertEquals("Unable to checkout item.|3100000100201|", texts(self.listView.getChildAt(2)));
        assertEquals(RED, color(self.listView.getChildAt(1)));

        click(self, "Receipt");
        // The started intent wraps the mail, which is carried as its EXTRA_INTENT.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String receipt = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(receipt, receipt.contains("The Lighthouse Keeper's Daughter") && receipt.contains("Due Date:" + due));
        // Exactly one "Due Date:" shows that the receipt leaves out the two refused barcodes.
        assertEquals(receipt, 1, receipt.split("Due Date:").length - 1);

        // The scanner drops its handler when it hands a barcode over; a failed checkout restarts it.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) self.findViewById(R.id.cameraPreview)).getChildAt(0);
        scanner.setResultHandler(null);
        standIn.stop();
        self.handleResult(new Result("3100000100300", null, null, BarcodeFormat.CODE_128));
        waitForDialog("Error");
        // The activity is again the scanner's result handler after the failed checkout; the field
        // is read by reflection.
        assertEquals(self, ReflectionHelpers.getField(scanner, "mResultHandler"));
    }
}
