/*
 * Collects free-text search terms and three spinner filters, then passes them to CTEventsActivity
 * as string extras and closes this screen. Pressing Done on the keyboard checks that some text was
 * typed before running the same onAdvancedSearch path a button would use. The layout is set before
 * super.onCreate is called.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class EventsParametersActivity extends CTBaseActivity{
	EditText txtSearchTerms;
	
	@Override
	public void onCreate( Bundle savedInstanceState){
		//ADD ANY LAYOUT VIEWS 
		setContentView(R.layout.layout_events_parameters);
		// CALL THE SUPER CLASS TO HANDLE THE REST OF THE FUNCTION
		super.onCreate(savedInstanceState); 
		
		// ADD ANY ADDITIONAL CUSTOM LOGIC
		txtSearchTerms = findViewById(R.id.txtSearchTerms);
		txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.e("PRESSED","PRESSED");
				// Only the Done action is handled here; any other IME action or key event skips to
				// the return below.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// An empty field opens a notice dialog instead of searching; a single space
					// counts as text and passes this check.
					if(txtSearchTerms.getText().length()<1){
						AlertDialog.Builder editalert = new AlertDialog.Builder(EventsParametersActivity.this);
						editalert.setTitle("Invalid Search Terms");
						editalert.setMessage("You have not entered any terms to search for.");
						editalert.setPositiveButton("Close", null);
						editalert.show();
					}else{
						// Passing null is fine because onAdvancedSearch never reads its view
						// argument.
						onAdvancedSearch(null);
					}	
			    }
			    // Returning false leaves the action unconsumed, so the framework's default
			    // handling for Done still runs.
			    return false;
			}
		});
	}
	
	public void onAdvancedSearch(View view){
		Spinner spnLocation=findViewById(R.id.spn_locations);
        Spinner spnAges=findViewById(R.id.spn_ages);
        Spinner spnCategory=findViewById(R.id.spn_category);
        
        // getSelectedItem returns null on a spinner with no entries, so each spinner needs at
        // least one item before toString is called.
        String selectedLocation=spnLocation.getSelectedItem().toString();
        String selectedCategory=spnCategory.getSelectedItem().toString();
        String selectedAge=spnAges.getSelectedItem().toString();
        
        // IF WE ARE "ALL" THEN WE WILL SEARCH FROM ALL
        if(selectedLocation.contains("Locations"))  selectedLocation="";
        // These are substring tests like the location test above: any age entry containing "All
        // Age" and any category containing "All " (with the space) becomes an empty string.
        if(selectedAge.contains("All Age")) selectedAge="";
        if(selectedCategory.contains("All ")) selectedCategory="";
		
		Intent intent = new Intent(this, CTEventsActivity.class);
		intent.putExtra("searchterm", txtSearchTerms.getText().toString());
		intent.putExtra("LOCATION", selectedLocation);
		intent.putExtra("AGES", selectedAge);
		intent.putExtra("CATEGORY", selectedCategory);
		startActivity(intent);
		// finish removes this form from the back stack, so Back from the results does not return
		// to it.
		finish();
	}
}
