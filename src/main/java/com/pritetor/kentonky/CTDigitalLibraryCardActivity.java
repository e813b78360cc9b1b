/*
 * Shows a patron's library card on screen. onCreate inflates the card layout into the shared
 * activity frame and logs a screen view. It then decodes the chosen account from the CHOSENACCOUNT
 * intent extra, or falls back to the first stored account, and fills the barcode, name and expiry
 * labels from it. createBarcodeBitmap turns the account's barcode string into a Code 128 image.
 * The card layout is inflated before super.onCreate runs, so the card views already exist when the
 * base class setup executes.
 */
package com.pritetor.kentonky;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Objects;

public class CTDigitalLibraryCardActivity extends CTBaseActivity {
    ImageView imgLibraryCard;
    ImageView imgBarcode;
    TextView lblPatronBarcode;
    TextView lblPatronName;
    TextView lblPatronExpiration;
    CTPatronAccount currentPatronAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "DIGITAL LIBRARY CARD";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitalcard); //The id in R.layout points to the layout you want as main
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("DIGITAL LIBRARY CARD");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lblPatronBarcode = findViewById(R.id.lblBarcode);
        lblPatronName = findViewById(R.id.lblName);
        lblPatronExpiration = findViewById(R.id.lblExpiration);

        imgLibraryCard = findViewById(R.id.imgLibraryCard);
        imgBarcode = findViewById(R.id.imgBarcode);

        try {
            // The extra holds the account serialized as JSON by whichever screen launched this
            // one.
            String accountString = getIntent().getStringExtra("CHOSENACCOUNT");
            Gson gson = new Gson();
            // Gson gives null for a missing extra, which falls back too.
            currentPatronAccount = Objects.requireNonNull(gson.fromJson(accountString, CTPatronAccount.class));
        }
        catch(Exception e){
            // A missing or unreadable account falls back to the first stored account.
            currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
        }

        // Only the barcode encoder's WriterException is caught here. The three labels are set
        // before encoding, so they still show text if the barcode image fails.
        try {
            // The width and bar height are given in dp and converted to pixels by the base helper.
            // The width is only a minimum, because the bitmap takes its width from the encoded
            // matrix.
            int imageLength = densityPixelsToPixels(260);
            int imageHeight = densityPixelsToPixels(60);

            lblPatronBarcode.setText(currentPatronAccount.barcode);
            lblPatronName.setText(currentPatronAccount.name);
            lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);
            imgBarcode.setImageBitmap(createBarcodeBitmap(currentPatronAccount.barcode, imageLength, imageHeight));

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes a single-row matrix and stretches each module into a full-height column, which is
     * cheaper than encoding imageHeight identical rows. The bitmap width comes from bm.getWidth(),
     * which can exceed imageLength when the code needs more modules. Uri.encode percent-escapes
     * reserved characters first, so a plain digit barcode is encoded unchanged.
     */
    private Bitmap createBarcodeBitmap(String data, int imageLength, int imageHeight) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Encode a single row and stretch each column to the full image height
        BitMatrix bm = multiFormatWriter.encode(Uri.encode(data), BarcodeFormat.CODE_128, imageLength, 1);
        Bitmap barcodeBitmap = Bitmap.createBitmap(bm.getWidth(), imageHeight, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < bm.getWidth(); i++) {
            int[] column = new int[imageHeight];
            Arrays.fill(column, bm.get(i, 0) ? Color.BLACK : Color.WHITE);
            // Writes one vertical strip: offset 0, stride 1, at x = i, y = 0, one pixel wide and
            // imageHeight tall.
            barcodeBitmap.setPixels(column, 0, 1, i, 0, 1, imageHeight);
        }
        return barcodeBitmap;
    }
}
