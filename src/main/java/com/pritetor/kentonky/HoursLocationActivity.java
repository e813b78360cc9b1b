/*
 * Lists the library's branches with hours, address and phone, read from the JSON branch map on
 * currentLibrary. onCreate binds an adapter to an empty branches list and then fills that same
 * list through loadBranchData, so the activity and the adapter share one list. Tapping a row
 * toggles that row's detail panel. The directions and call buttons read the row position stored in
 * their tag to find the branch in the shared list, then start a maps or dial intent.
 */
package com.pritetor.kentonky;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HoursLocationActivity extends CTBaseActivity{
	/**
	 * Shared with the adapter: positions in this list match the tags the adapter puts on each
	 * row's views.
	 */
	ArrayList<ObjLibraryBranch> branches=null;
	LinearLayout layoutBranchData;
    ListView lstBranches;
    LibraryHoursAdapter arrayAdapter;
	
	@Override
	public void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		screenName="HOURS & LOCATIONS";
		ViewStub stub = findViewById(R.id.includeLayout);
	    stub.setLayoutResource(R.layout.layout_hourslocation);
	    stub.inflate();
		// CALL THE SUPER CLASS TO HANDLE THE REST OF THE FUNCTION
		super.onCreate(savedInstanceState); 
   	 gaTracker.setScreenName("HOURS & LOCATIONS");
	 gaTracker.send(new HitBuilders.AppViewBuilder().build());

		lstBranches=findViewById(R.id.listView);
		branches=new ArrayList<>();
		// The adapter is given this same list object, so branches added later appear once the
		// adapter is notified.
		arrayAdapter=new LibraryHoursAdapter(this,R.layout.cell_library,branches);
		lstBranches.setAdapter(arrayAdapter);
		loadBranchData();

	    lstBranches.setOnItemClickListener(
	            new AdapterView.OnItemClickListener() {

	                @Override
	                public void onItemClick(AdapterView<?> parent, final View view,
	                        int position, long id) {                       
	                    
	                    Log.e("CALLED","CALLED");
	                        // Each row's panel toggles on its own; opening one row leaves the
	                        // others as they are.
	                        RelativeLayout branchData=view.findViewById(R.id.layoutBranchData);
	                        if(branchData.getVisibility()==View.VISIBLE){
	                            Log.e("Visibility","Gone");
	                            branchData.setVisibility(View.GONE);
	                        }else{
	                            Log.e("Visibility","Visible");
	                            branchData.setVisibility(View.VISIBLE);
	                        }
	                 }
	             });
	}
	
	/**
	 * Expects the tapped view to contain a layoutBranchData child, since the lookup searches only
	 * inside that view.
	 */
	public void onBranchTouch(View view){
		RelativeLayout branchData=view.findViewById(R.id.layoutBranchData);
		if(branchData.getVisibility()==View.VISIBLE){
			Log.e("Visibility","Gone");
			branchData.setVisibility(View.GONE);

			// No layout gives layoutBranchData a view, so without one only the panel toggles.
			if(layoutBranchData!=null){
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)layoutBranchData.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// Adding BELOW with anchor 0 removes that rule, so afterwards the layout is pinned
				// only to the parent's bottom.
				layoutParams.addRule(RelativeLayout.BELOW,0);
				layoutBranchData.setLayoutParams(layoutParams);
			}
		}else{
			Log.e("Visibility","Visible");
			branchData.setVisibility(View.VISIBLE);
		}
	}

	public void showDirections(View view){
		gaTracker.send(new HitBuilders.EventBuilder()
    	            .setCategory("User Interaction")
    	            .setAction("Show Directions")
    	            .build());
	    	
		// The tag is the row position set in LibraryHoursAdapter.getView, used here as an index
		// into branches.
		Integer selectedIndex=(Integer)view.getTag();
		ObjLibraryBranch selectedBranch=branches.get(selectedIndex);
		// Spaces in the address become "+" in the daddr parameter, so "12 Main St" is sent as
		// "12+Main+St".
		Intent intent = new Intent(
			android.content.Intent.ACTION_VIEW, 
			Uri.parse("http://maps.google.com/?saddr&daddr="+selectedBranch.branchAddress.replace(" ", "+")+"&directionsmode=driving"));
			startActivity(intent);
	}
	
	public void dialBranch(View view){
	    gaTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("User Interaction")
	            .setAction("Dial Branch")
	            .build());
	    	
    	Integer selectedIndex=(Integer)view.getTag();
    	ObjLibraryBranch selectedBranch=branches.get(selectedIndex);
    	
		// Dashes are stripped, so "555-123-4567" becomes "5551234567".
		String phone=selectedBranch.branchPhone.replace("-", "");
    	// ACTION_VIEW on a tel: URI opens a dialer with the number filled in rather than placing
    	// the call.
    	Intent callIntent = new Intent(Intent.ACTION_VIEW);
	    callIntent.setData(Uri.parse("tel:"+phone));
	    try {
	        startActivity(callIntent);
	    } catch (ActivityNotFoundException e) {
	        // If no app handles tel: URIs, startActivity throws, and a toast is shown instead.
	        Toast.makeText(this, "You have no phone app installed.", Toast.LENGTH_LONG).show();
	    }
	}

	
	/**
	 * Each key is a branch name, and each value needs hours, address1, address2 and phone. A
	 * missing field throws JSONException, which ends the loop. Branches added before that point
	 * stay in the list, and the adapter is told of them.
	 */
	private void loadBranchData(){
		JSONObject branchesObject=currentLibrary.branches;
		 Log.e("branches",branchesObject+"");
		
		try{
			 // Keys are copied into a list first so the loop below can index them; their order is
			 // whatever JSONObject.keys returns.
			 ArrayList<String> branchKeys=new ArrayList<>();
            Iterator<String> iter = branchesObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Log.e("key",key);
                branchKeys.add(key);
            }
         
            for(int iLocation=0;iLocation<branchKeys.size();iLocation++){
				ObjLibraryBranch objLocation=new ObjLibraryBranch();
				JSONObject branchObject=branchesObject.getJSONObject(branchKeys.get(iLocation));
				objLocation.branchName=branchKeys.get(iLocation);
				objLocation.branchHours=branchObject.getString("hours");
				// address1 and address2 are joined with a newline so the address shows on two
				// lines; address2 is read with get rather than getString.
				objLocation.branchAddress=branchObject.getString("address1")+"\n"+branchObject.get("address2");
				objLocation.branchPhone=branchObject.getString("phone");
				branches.add(objLocation);
			}
            // Setting the adapter again and notifying it makes the list view redraw with the
            // filled list.
            lstBranches.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
        }
        catch(JSONException e){
            e.printStackTrace();
            // Still notifies so that branches parsed before the failure are shown.
            arrayAdapter.notifyDataSetChanged();
        } 
	}
}
