package com.pritetor.kentonky;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Hours screen. onLibraryHours opens the page stored under "hours" in a custom tab.
 */
public class HoursActivity extends CTBaseActivity{

	@Override
	public void onCreate( Bundle savedInstanceState){
		//ADD ANY LAYOUT VIEWS 
		setContentView(R.layout.activity_main);
		// The layout is set and the stub inflated before super.onCreate, so the base class sees
		// the full view tree.
		screenName="HOURS";
		// Inflate your custom layout
		ViewStub stub = findViewById(R.id.includeLayout);
	    stub.setLayoutResource(R.layout.layout_hours);
	    stub.inflate();
		// CALL THE SUPER CLASS TO HANDLE THE REST OF THE FUNCTION
		super.onCreate(savedInstanceState); 
		
		// TRACK THE SCREEN VIEW
		gaTracker.setScreenName("HOURS");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void onLibraryHours(View view){
		customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("hours")));
	}
}
