/*
 * Shows one event passed as JSON in the CHOSENEVENT extra, and offers two actions on it.
 * registerOnline opens the event's link in a browser. onAddToCalendar sends an ACTION_EDIT
 * calendar intent with the event's times, title, summary and place. Both handlers read
 * chosenEvent, so both depend on onCreate having decoded it first.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CTEventDetailsActivity extends CTBaseActivity {

    CTEvent chosenEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "EVENT DETAILS";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_eventdetails); //The id in R.layout points to the layout you want as main
        stub.inflate();

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        Gson gson = new Gson();
        // The launching intent must carry CHOSENEVENT, which CTEventsActivity fills with Gson
        // under the same key.
        chosenEvent = gson.fromJson(extras.getString("CHOSENEVENT"), CTEvent.class);

        TextView eventTitle = findViewById(R.id.eventTitle);
        TextView eventDetails = findViewById(R.id.eventDetails);
        TextView eventDate = findViewById(R.id.eventDate);
        TextView eventTime = findViewById(R.id.eventTime);

        eventTitle.setText(chosenEvent.title);
        eventDetails.setText(chosenEvent.summary);
        eventDate.setText(chosenEvent.date);
        eventTime.setText(chosenEvent.time);

        Button btnRegister = findViewById(R.id.btnRegister);

        // The register button appears only for events that allow signup. GONE also removes the
        // space the button would take.
        if(chosenEvent.allowsSignup){
            btnRegister.setVisibility(View.VISIBLE);
        }
        else {
            btnRegister.setVisibility(View.GONE);
        }
    }

    public void registerOnline(View v){
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Event Details - Register Online")
                .build());

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(chosenEvent.link));
        startActivity(browserIntent);
    }

    public void onAddToCalendar(View v){

        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Event Details - Add to Calendar")
                .build());

        Calendar cal = Calendar.getInstance();

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        // The pattern parses a compact local timestamp in the device's default time zone. Any text
        // after the seconds is ignored by parse.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // Defaults to now, so an unparsable start string makes the calendar entry begin at the
        // current time.
        Date startDate = new Date();
        try {
            startDate  = dateFormatter.parse(chosenEvent.iCalStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // beginTime and endTime are epoch milliseconds, which the calendar's insert screen reads
        // from these extras.
        intent.putExtra("beginTime", startDate.getTime());
        intent.putExtra("allDay", false);

        // The outer catch covers startActivity failing when no app handles the calendar intent,
        // and reports it with a dialog. The inner catch covers only a bad end time.
        try {
            try {
                Date endDate  = dateFormatter.parse(chosenEvent.iCalEnd);
                intent.putExtra("endTime", endDate.getTime());

                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);

                startActivity(intent);
            } catch (ParseException e) {
                e.printStackTrace();
                // With no usable end time, the event lasts 45 minutes: 45 * 60 * 1000 = 2,700,000
                // ms after the start.
                intent.putExtra("endTime", startDate.getTime() + (45 * 60 * 1000));

                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);

                startActivity(intent);
            }
        } catch (Exception e) {
            CharSequence choices[] = new CharSequence[] {"Close"};
            AlertDialog.Builder builder = new AlertDialog.Builder(CTEventDetailsActivity.this);
            builder.setTitle("Unable to Store Event. Do you have a calendar installed?");
            // The empty listener is enough, because tapping a list item dismisses the dialog.
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }
}
