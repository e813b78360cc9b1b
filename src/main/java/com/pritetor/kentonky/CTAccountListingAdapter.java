package com.pritetor.kentonky;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

/**
 * Shows one stored account per row. All rows come from the same layout, so recycled rows are
 * reused.
 */
public class CTAccountListingAdapter  extends ArrayAdapter<CTPatronAccount> {

    Context context;
    int resource;
    String response;

    public CTAccountListingAdapter(Context context, int resource, List<CTPatronAccount> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        CTPatronAccount item = getItem(position);


        LinearLayout newView;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            newView = new LinearLayout(getContext());

            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated into a LinearLayout wrapper, which is what the cast on reuse
            // expects.
            li.inflate(resource, newView, true);
        }
        else {
            // A recycled row is reused as-is, and every field is overwritten below.
            newView = (LinearLayout) convertView;
        }
        // Lookup view for data population
        TextView patronName = newView.findViewById(R.id.patronName);
        TextView patronExpiration = newView.findViewById(R.id.patronExpiration);
        TextView patronBarcode = newView.findViewById(R.id.patronBarcode);
        TextView patronHomeLibrary = newView.findViewById(R.id.patronHomeLibrary);
        LinearLayout btnRemove = newView.findViewById(R.id.btnRemove);

        // Fill Data

        patronName.setText(item.name);
        // Expiration, barcode and home library are shown with fixed labels in front of the raw
        // values.
        patronExpiration.setText("Expires: " + item.expirationDate);
        patronBarcode.setText("Barcode: " + item.barcode);
        patronHomeLibrary.setText("Home Library: " + item.homeLibrary);
        // The position lets removeAccount find the account behind this button
        btnRemove.setTag(position);

        this.notifyDataSetChanged();

        // Return the completed view to render on screen
        return newView;
    }
}
