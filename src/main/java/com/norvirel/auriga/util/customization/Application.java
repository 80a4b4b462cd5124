/*
 * Bootstraps the app process: on creation it keeps a static reference to itself, starts an
 * analytics session, and hands the tracker plus a resource-backed settings object to the Settings
 * singleton. The settings object is an anonymous implementation whose getters look resources up by
 * name through four small helpers. Nothing is cached, so each call reads the current resources.
 * The static reference and the singleton are filled only once onCreate has run, so other code must
 * not use them earlier.
 */
package com.norvirel.auriga.util.customization;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Application extends android.app.Application {

	/**
	 * Set in onCreate and null until then, so getContext may only be called after the application
	 * has been created.
	 */
	private static Application me;
	private GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		me = this;
		// The tracker must be started before initWith, because initWith stores the field's current
		// value; swapping these steps would leave Settings holding null.
		initTracker();
		
		CustomizationSettings customizationSettings = initSettings();
		Settings.getInstance().initWith(customizationSettings, tracker);
	}
	
	@Override
	public void onTerminate() {
		// Ends the analytics session opened in initTracker.
		tracker.stopSession();
		
		super.onTerminate();
	}
	
	public static Context getContext() {
        return me.getApplicationContext();
    }
	
	/**
	 * Resolves a resource by its name and type within this package; an unknown name yields id 0,
	 * and the lookup by that id then throws Resources.NotFoundException.
	 */
	private String getString(String name) {
		int resourceId = getResources().getIdentifier(name, "string", getPackageName());
		return getResources().getString(resourceId);
	}
	
	private int getInteger(String name) {
		int resourceId = getResources().getIdentifier(name, "integer", getPackageName());
		return getResources().getInteger(resourceId);
	}
	
	/**
	 * Doubles are kept as string resources and parsed, so "47.5" gives 47.5; text that is not a
	 * number throws NumberFormatException.
	 */
	private double getDouble(String name) {
		int resourceId = getResources().getIdentifier(name, "string", getPackageName());
		return Double.parseDouble(getResources().getString(resourceId));
	}
	
	private String[] getStringArray(String name) {
		int resourceId = getResources().getIdentifier(name, "array", getPackageName());
		return getResources().getStringArray(resourceId);
	}
	
	private void initTracker() {
		tracker = GoogleAnalyticsTracker.getInstance();
    	// The account id is a string resource and the dispatch interval an integer resource; the
    	// application itself serves as the context.
    	tracker.startNewSession(getString("google_analytics_number"), getInteger("google_analytics_dispatch_interval_seconds"), this);
	}
	
	private CustomizationSettings initSettings() {
		// Each getter reads its resource anew on every call, so a missing or malformed resource
		// fails only when that particular getter is used.
		return new CustomizationSettings() {
			
			@Override
			public String getWSTestUser() {
				return getString("ws_test_user");
			}
			
			@Override
			public String getWSTestUrl() {
				return getString("ws_test_url");
			}
			
			@Override
			public String getWSTestPassword() {
				return getString("ws_test_pass");
			}
			
			@Override
			public String getWSTestPartner() {
				return getString("ws_test_partner");
			}
			
			@Override
			public String getWSProdUser() {
				return getString("ws_prod_user");
			}
			
			@Override
			public String getWSProdUrl() {
				return getString("ws_prod_url");
			}
			
			@Override
			public String getWSProdPassword() {
				return getString("ws_prod_pass");
			}
			
			@Override
			public String getWSProdPartner() {
				return getString("ws_prod_partner");
			}
			
			@Override
			public int getTestTrackRefreshIntervalInSeconds() {
				return getInteger("track_test_refresh_time_in_seconds");
			}
			
			@Override
			public int getProdTrackRefreshIntervalInSeconds() {
				return getInteger("track_prod_refresh_time_in_seconds");
			}
			
			@Override
			public String getPhoneCallMessage() {
				return getString("phone_call_message");
			}
			
			@Override
			public String getInfoPhone() {
				return getString("info_phone");
			}
			
			@Override
			public String getInfoFriendEmailSubject() {
				return getString("friend_email_subject");
			}
			
			@Override
			public String getInfoFriendEmailBody() {
				return getString("friend_email_body");
			}
			
			@Override
			public String getInfoEmailSubject() {
				return getString("info_email_subject");
			}
			
			@Override
			public String getInfoEmailBody() {
				return getString("info_email_body");
			}
			
			@Override
			public String getInfoEmailAddress() {
				return getString("info_email_address");
			}
			
			@Override
			public String[] getAvailableCallbackOptions() {
				return getStringArray("callback_options");
			}
			
			@Override
			public String getGooglePlaceApiKey() {
				return getString("places_api_key");
			}
			
			@Override
			public String getGooglePlaceRadius() {
				return getString("places_api_radius");
			}
			
			@Override
			public String getGooglePlaceLocationLat() {
				return getString("places_api_lat");
			}
			
			@Override
			public String getGooglePlaceLocationLong() {
				return getString("places_api_long");
			}
			
			@Override
			public boolean textSearchUseGeocoder() {
				// Boolean.valueOf yields true only for the text "true" in any letter case; "yes",
				// "1" or an empty string all give false.
				return Boolean.valueOf(getString("text_search_use_geocoder"));
			}
			
			@Override
			public boolean textSearchUsePlacesAPI() {
				return Boolean.valueOf(getString("text_search_use_places_api"));
			}
			
			@Override
			public String[] getCallbackHintOptions() {
				return getStringArray("callback_hints");
			}
			
			@Override
			public String getCountryCode() {
				return getString("country_code");
			}
			
			@Override
			public double getBoundingBoxMaxLat() {
				// The bounding box edges are parsed from string resources through getDouble.
				return getDouble("boundingbox_max_lat");
			}
			
			@Override
			public double getBoundingBoxMinLat() {
				return getDouble("boundingbox_min_lat");
			}
			
			@Override
			public double getBoundingBoxMaxLon() {
				return getDouble("boundingbox_max_lon");
			}
			
			@Override
			public double getBoundingBoxMinLon() {
				return getDouble("boundingbox_min_lon");
			}
		};
	}
}
