/*
 * Turns a list of CTDatabase entries into list rows, showing each database's name, description and
 * subject in three labels.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DatabaseResultsAdapter extends ArrayAdapter<CTDatabase> {

    Context context;
    int resource;
    String response;

    public DatabaseResultsAdapter(Context context, int resource, List<CTDatabase> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CTDatabase result = getItem(position);
        LinearLayout rowView;

        // New rows wrap the inflated row layout in a LinearLayout, and recycled rows are cast
        // back. The cast holds because every row this adapter creates is a LinearLayout.
        if (convertView == null) {
            rowView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, rowView, true);
        } else {
            rowView = (LinearLayout) convertView;
        }

        TextView lblName = rowView.findViewById(R.id.databaseName);
        TextView lblDescription = rowView.findViewById(R.id.databaseDescription);
        TextView lblSubjects = rowView.findViewById(R.id.databaseSubjects);

        // All three labels are set on every call, so a recycled row shows only the current entry.
        lblName.setText(result.databaseName);
        lblDescription.setText(result.databaseDescription);
        lblSubjects.setText(result.databaseSubject);

        return rowView;
    }

}
