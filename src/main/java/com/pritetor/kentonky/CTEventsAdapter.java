/*
 * Renders each CTEvent as a list row with its title, date and time joined by " at ", location and
 * library. Each new row inflates the row layout into a fresh LinearLayout wrapper, and recycled
 * rows are reused as they are.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;

import java.util.List;

public class CTEventsAdapter extends ArrayAdapter<CTEvent> {
    /**
     * Layout id that getView inflates into every new row.
     */
    int resource;
    String response;
    Context context;

    //Initialize adapter
    public CTEventsAdapter(Context context, int resource, List<CTEvent> items) {
        super(context, resource, items);
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout eventView;
        CTEvent event = getItem(position);

        // Every row this adapter creates is a LinearLayout wrapper, which is why the cast of a
        // recycled convertView holds.
        if (convertView == null) {
            eventView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, eventView, true);
        } else {
            eventView = (LinearLayout) convertView;
        }

        TextView eventTitle = eventView.findViewById(R.id.eventTitle);
        TextView eventDateTime = eventView.findViewById(R.id.eventDateTime);
        TextView eventLocationType = eventView.findViewById(R.id.eventLocationType);
        TextView eventLibrary = eventView.findViewById(R.id.eventLibrary);

        eventTitle.setText(event.title);
        eventDateTime.setText(event.date + " at " + event.time);
        eventLocationType.setText(event.location);
        eventLibrary.setText(event.library);

        return eventView;
    }
}
