/*
 * Eagerly created process-wide holder that lets any code reach the customization settings and
 * analytics tracker without a context. Both fields stay null until initWith runs, which
 * Application.onCreate does; a later call replaces both.
 */
package com.norvirel.auriga.util.customization;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Settings {
	
	private static final Settings instance = new Settings();
	
	private CustomizationSettings customizationSettings;
	private GoogleAnalyticsTracker  tracker;
	
	private Settings() {
	}
	
	public void initWith (CustomizationSettings customizationSettings, GoogleAnalyticsTracker  tracker) {
		this.customizationSettings = customizationSettings;
		this.tracker = tracker;
	}
	
	public static Settings getInstance() {
		return instance;
	}
	
	public CustomizationSettings getSettings() {
		return customizationSettings;
	}
	
	public GoogleAnalyticsTracker getTracker() {
		return tracker;
	}

}
