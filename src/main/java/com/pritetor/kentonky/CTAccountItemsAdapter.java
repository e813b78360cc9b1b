/*
 * Builds list rows for a mixed list of hold and checkout items, choosing cell_hold or
 * cell_checkout for each row by the item's runtime type. Each row shows the title, cut to 150
 * characters, and the item's status. Ready, frozen and overdue items get a background tint.
 * getView returns a new LinearLayout wrapping the inflated cell on every call.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;

import java.util.List;

public class CTAccountItemsAdapter  extends ArrayAdapter<Object> {

    Context context;
    int resource;
    String response;

    /**
     * Only resource is assigned here. The items live in the ArrayAdapter, and getItem(position)
     * reads them from there.
     */
    public CTAccountItemsAdapter(Context context, int resource, List<Object> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        Object item = getItem(position);


        LinearLayout newView;

        // A new view is always inflated, matching the item's type
        if (convertView == null) {
            newView = new LinearLayout(getContext());

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (item instanceof CTHoldItem)
                li.inflate(R.layout.cell_hold, newView, true);
            else if (item instanceof CTCheckoutItem)
                li.inflate(R.layout.cell_checkout, newView, true);
        }
        else {
            // The offered convertView is not reused, so both branches produce the same result for
            // the same item.
            newView = new LinearLayout(getContext());

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (item instanceof CTHoldItem)
                li.inflate(R.layout.cell_hold, newView, true);
            else if (item instanceof CTCheckoutItem)
                li.inflate(R.layout.cell_checkout, newView, true);
        }

        // Lookup view for data population
        TextView lblTitle = newView.findViewById(R.id.lblTitle);
        TextView lblStatus = newView.findViewById(R.id.lblStatus);
        LinearLayout linLayout = newView.findViewById(R.id.mainLayout);

        // Any item that is not a CTHoldItem goes to the else branch and is treated as a
        // CTCheckoutItem.
        if (item instanceof CTHoldItem){
            CTHoldItem holdItem = (CTHoldItem)item;
            String cleanTitle = holdItem.title;
            // Example: a 200-character title becomes its first 150 characters plus "...", 153
            // characters in all. A title of 150 characters or fewer is shown unchanged.
            int characterLimit = 150;
            if (holdItem.title.length() > characterLimit){
                String shorterTitle = holdItem.title.substring(0,characterLimit);
                cleanTitle = shorterTitle + "...";
            }
            lblTitle.setText(cleanTitle);
            lblStatus.setText(holdItem.status);

            // The frozen tint is applied after the ready tint, so an item that is both ready and
            // frozen shows the frozen colour.
            if (holdItem.isReady){
                linLayout.setBackgroundColor(Color.parseColor("#c6ffa1"));
            }
            if (holdItem.isFrozen){
                linLayout.setBackgroundColor(Color.parseColor("#cfdeff"));
            }
        }
        else{
            CTCheckoutItem checkoutItem = (CTCheckoutItem)item;
            String cleanTitle = checkoutItem.title;
            int characterLimit = 150;
            if (checkoutItem.title.length() > characterLimit){
                String shorterTitle = checkoutItem.title.substring(0,characterLimit);
                cleanTitle = shorterTitle + "...";
            }
            lblTitle.setText(cleanTitle);
            lblStatus.setText(checkoutItem.status);

            // Overdue is the only state that tints a checkout row.
            if (checkoutItem.isOverdue){
                linLayout.setBackgroundColor(Color.parseColor("#FFB2B2"));
            }
        }


        // Return the completed view to render on screen
        return newView;
    }
}
