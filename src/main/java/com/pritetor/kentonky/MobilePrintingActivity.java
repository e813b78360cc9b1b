/*
 * Lets a user request a mobile print job from one of three library branches by email. Each branch
 * button passes a fixed branch name to showPrintOptions, which logs an analytics event and shows a
 * two-item dialog. The chosen item passes that name and a colour word to launchPrintEmail, which
 * picks a configured address by key and hands it to onPrintEmail. The branch names must match the
 * cases in launchPrintEmail exactly, or no email is started.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public class MobilePrintingActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host layout and the stub's content are inflated before super.onCreate runs, and the
        // title label is set only after it.
        setContentView(R.layout.activity_main);
        screenName = "MOBILE PRINTING";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_mobileprinting);
        stub.inflate();

        super.onCreate(savedInstanceState);

        lblTopTitle.setText("MOBILE PRINTING");

        gaTracker.setScreenName("MOBILE PRINTING");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onCovington(View v) {
        showPrintOptions("Covington");
    }

    public void onErianger(View v) {
        showPrintOptions("Erlanger");
    }

    public void onWilliam(View v) {
        showPrintOptions("William E. Durr");
    }

    public void showPrintOptions(String library) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Show " + library + " Print Options")
                .build());

        // Items are added in a fixed order, so index 0 is always the colour request and index 1
        // the black-and-white one; the click handler relies on that order.
        ArrayList<String> options = new ArrayList<String>();
        options.add("Request " + library + " Color Print");
        options.add("Request " + library + " B&W Print");

        CharSequence[] opts = options.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Request Mobile Printing");
        builder.setItems(opts, (dialog, item) -> {
            switch (item) {
                case 0:
                    launchPrintEmail(library, "Color");
                break;
                case 1:
                    launchPrintEmail(library, "Black");
                    break;
            }
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The branch name picks a pair of address keys and the colour word picks within it. Only the
     * exact string "Color" selects the colour address, since the pattern has no regex
     * metacharacters, and anything else, such as "Black", selects black-and-white. A name with no
     * case logs the event and does nothing more.
     */
    public void launchPrintEmail(String library, String color) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction(library + " " + color + " Print Selected")
                .build());

        switch (library) {
            case "Covington":
                if (color.matches("Color")) {
                    onPrintEmail(getWebsiteByKey("covingtonLibraryColor"));
                }
                else {
                    onPrintEmail(getWebsiteByKey("covingtonLibraryBW"));
                }
                break;
            case "Erlanger":
                if (color.matches("Color")) {
                    onPrintEmail(getWebsiteByKey("erlangerLibraryColor"));
                }
                else {
                    onPrintEmail(getWebsiteByKey("erlangerLibraryBW"));
                }
                break;
            case "William E. Durr":
                if (color.matches("Color")) {
                    onPrintEmail(getWebsiteByKey("independencedurrColor"));
                }
                else {
                    onPrintEmail(getWebsiteByKey("independencedurrBW"));
                }
                break;
        }
    }
    public void onPrintEmail(String address) {
        // The address goes both into the mailto URI and into EXTRA_EMAIL, and the chooser lets the
        // user pick the mail app.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",address, null));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        startActivity(Intent.createChooser(sendIntent, "Send email"));
    }
}
