/*
 * Renders each checkout Bundle from the self-checkout screen as a row. Successful ones show the
 * title and due date on white. Failed ones show a fixed failure message and the scanned barcode on
 * a light red background.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CTSelfCheckoutAdapter extends ArrayAdapter<Bundle> {

    Context context;
    int resource;
    String response;

    public CTSelfCheckoutAdapter(Context context, int resource, List<Bundle> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Bundle checkoutInfo = getItem(position);
        LinearLayout returnView;

        // New rows wrap the inflated cell layout in a LinearLayout, and recycled rows are cast
        // back to LinearLayout.
        if (convertView == null) {
            returnView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, returnView, true);
        } else {
            returnView = (LinearLayout) convertView;
        }

        TextView cellTitle = returnView.findViewById(R.id.checkoutTitle);
        TextView cellDueDate = returnView.findViewById(R.id.checkoutDueDate);

        // Both branches set the background and both labels, so a recycled row never keeps the
        // colour or text of an earlier item.
        if (checkoutInfo.getBoolean("success")) {
            cellTitle.setText(checkoutInfo.getString("title"));
            cellDueDate.setText(checkoutInfo.getString("dueDate"));
            returnView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            returnView.setBackgroundColor(Color.parseColor("#FFB2B2"));
            cellTitle.setText("Unable to checkout item.");
            cellDueDate.setText(checkoutInfo.getString("barcode"));
        }

        return returnView;
    }

}
