/*
 * Binds each ObjLibraryBranch to a row inflated from the given layout, filling in name, address,
 * hours and phone. It also stores the row position as the tag on the address, phone and button
 * views, which HoursLocationActivity reads to find the branch again in its list.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class LibraryHoursAdapter extends ArrayAdapter<ObjLibraryBranch>{
	String response;
	Context appContext;
	int resource;
	
	public LibraryHoursAdapter(Context context,int resourceID,List<ObjLibraryBranch> branches){
		super(context,resourceID,branches);
		appContext=context;
		resource=resourceID;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Get the current branch object
        ObjLibraryBranch branchLocation = getItem(position);

        // New rows wrap the inflated layout in a LinearLayout; recycled rows are cast back to
        // LinearLayout, which holds because every row this adapter creates is one.
        LinearLayout rowView = null;

        //Inflate the view
        if(convertView==null)
        {
            rowView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot set to true, the inflated layout is added as a child of rowView.
            vi.inflate(resource, rowView, true);
        }
        else
        {
            rowView = (LinearLayout) convertView;
        }

        //Get the views from the row layout
        TextView txtLibraryName =rowView.findViewById(R.id.txtLibraryName);
        TextView txtLibraryAddress =rowView.findViewById(R.id.txtLibraryAddress);
        TextView txtLibraryHours=rowView.findViewById(R.id.txtLibraryHours);
        TextView txtPhone=rowView.findViewById(R.id.txtLibraryPhone);
        LinearLayout layoutAddress=rowView.findViewById(R.id.layoutAddress);
        
    	final Button directionsButton=rowView.findViewById(R.id.directionsButton);
    	final Button callButton=rowView.findViewById(R.id.callButton);
    	
    	txtLibraryName.setText(branchLocation.branchName);
        txtLibraryAddress.setText(branchLocation.branchAddress);
        txtLibraryHours.setText(branchLocation.branchHours);
        // Tags are set again on every bind, so a recycled row always points at its current
        // position rather than the one it first showed.
        txtLibraryAddress.setTag(position);
        txtPhone.setTag(position);
        layoutAddress.setTag(position);
        directionsButton.setTag(position);
        callButton.setTag(position);
        txtPhone.setText(branchLocation.branchPhone);
        
        return rowView;
    }

}
