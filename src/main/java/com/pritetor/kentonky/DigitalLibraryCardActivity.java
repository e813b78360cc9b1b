/*
 * Shows a patron's digital library card: name, barcode text, expiry and a drawn CODE 128 barcode.
 * It starts on the first stored account. Each left swipe in the swipe area moves to the next
 * account, wrapping to the first, when more than one account is stored. currentCardIndex is the
 * only state linking the first card shown in onCreate with switchCard. createBarcodeBitmap draws
 * the barcode image one pixel column at a time.
 */
package com.pritetor.kentonky;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class DigitalLibraryCardActivity extends CTDigitalLibraryCardActivity {


    TextView lblPatronBarcode;
    TextView lblPatronName;
    TextView lblPatronExpiration;
    ImageView imgLibraryCard;
    ImageView imgBarcode;
    RelativeLayout swipeArea;
    /**
     * Index into getAllStoredAccounts() of the card on screen; it starts at 0 to match the account
     * onCreate shows.
     */
    int currentCardIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName = "DIGITAL LIBRARY CARD";

        ViewStub stubView = findViewById(R.id.includeLayout);
        stubView.setLayoutResource(R.layout.layout_digitalcard);
        stubView.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("DIGITAL LIBRARY CARD");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lblPatronBarcode = findViewById(R.id.lblBarcode);
        lblPatronName = findViewById(R.id.lblName);
        lblPatronExpiration = findViewById(R.id.lblExpiration);
        imgLibraryCard = findViewById(R.id.imgLibraryCard);
        imgBarcode = findViewById(R.id.imgBarcode);
        swipeArea = findViewById(R.id.swipeArea);

        // Only left swipes change the card; right swipes are logged and otherwise ignored.
        swipeArea.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()){
            @Override
            public void onSwipeLeft() {
                Log.e("Swipe", "Swiped Left");
                // With one stored account, a left swipe does nothing beyond the log.
                if (accountManager.numberOfAccounts() > 1) {
                    switchCard();
                }
            }
            @Override
            public void onSwipeRight() {
                Log.e("Swipe", "Swiped Right");
            }
        });


        // get(0) needs at least one stored account; with none, the list access throws before
        // anything is shown.
        CTPatronAccount theAccount = accountManager.getAllStoredAccounts().get(0);

        try {

            lblPatronBarcode.setText(theAccount.barcode);
            lblPatronName.setText(theAccount.name);
            lblPatronExpiration.setText("Expires: " + theAccount.expirationDate);
            // A WriterException from encoding leaves the labels filled but the barcode image
            // unset.
            imgBarcode.setImageBitmap(createBarcodeBitmap(theAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60)));
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    public void switchCard() {

        int numberOfCards = accountManager.numberOfAccounts();
        Log.e("COUNT", String.valueOf(numberOfCards));
        Log.e("CURRENT CARD", String.valueOf(currentCardIndex));
        // Example: with 3 accounts and the index at 2, the index becomes 3, which is ≥ 3, so it
        // wraps to 0 and the first card shows again.
        currentCardIndex += 1;
        if (currentCardIndex >= numberOfCards) {
            Log.e("RESET", "SHOULD BE RESETTING BACK TO FIRST CARD");

            currentCardIndex = 0;
        }

        CTPatronAccount theAccount = accountManager.getAllStoredAccounts().get(currentCardIndex);

        try {

            lblPatronBarcode.setText(theAccount.barcode);
            lblPatronName.setText(theAccount.name);
            lblPatronExpiration.setText("Expires: " + theAccount.expirationDate);
            imgBarcode.setImageBitmap(createBarcodeBitmap(theAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private Bitmap createBarcodeBitmap(String data, int codeWidth, int codeHeight) throws WriterException {
        // Uri.encode percent-encodes characters outside the unreserved set, so a space, for
        // example, becomes %20, and the bars encode that form.
        String contentsEncoded = Uri.encode(data);
        MultiFormatWriter writer = new MultiFormatWriter();
        // Encoding with height 1 yields a single row. Its real width, read next, may differ from
        // codeWidth, and the bitmap uses that width.
        BitMatrix result = writer.encode(contentsEncoded, BarcodeFormat.CODE_128, codeWidth, 1);
        int width = result.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, codeHeight, Bitmap.Config.ARGB_8888);
        // Each column is one colour from top to bottom: black where the row has a bar, white
        // otherwise, repeated codeHeight times. With a codeHeight of 60, every x gets 60 identical
        // pixels.
        for (int x = 0; x < width; x++) {
            int[] column = new int[codeHeight];
            Arrays.fill(column, result.get(x, 0) ? Color.BLACK : Color.WHITE);
            bitmap.setPixels(column, 0, 1, x, 0, 1, codeHeight);
        }
        return bitmap;
    }

}
