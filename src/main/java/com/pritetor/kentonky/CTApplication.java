/*
 * Application subclass that runs once per process start. It creates the analytics tracker that
 * activities fetch through getTracker. It also starts downloading two configuration files from the
 * configuration manager's URL.
 */
package com.pritetor.kentonky;

import android.app.Application;

import com.pritetor.ctutilities.CTConfigurationManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CTApplication extends Application {
	GoogleAnalytics analytics;
	Tracker tracker;
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	
	private CTConfigurationManager configurationManager;
	
	/**
	 * Returns the tracker created in onCreate, which is null until that has run.
	 */
	public synchronized Tracker getTracker() {
		return(tracker);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set up GA service and tracker
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(PROPERTY_ID);
		
		configurationManager = new CTConfigurationManager(this);
		// Both downloads use the same base URL and differ only in file name.
		configurationManager.downloadConfigurationFromUrl("library.json", configurationManager.getConfigurationUrl());
		configurationManager.downloadConfigurationFromUrl("androidinterface.json", configurationManager.getConfigurationUrl());
	}
}
