/*
 * Base activity for injected screens that logs an analytics page view on each resume and holds
 * string constants for event labels, actions and categories.
 */
package com.norvirel.auriga.taxi.activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.norvirel.auriga.util.customization.Settings;

import roboguice.activity.RoboActivity;

public abstract class RoboTrackedActivity extends RoboActivity {

	public GoogleAnalyticsTracker getTracker() {
		return Settings.getInstance().getTracker();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An activity whose local class name is "Profile" logs "/Profile".
		getTracker().trackPageView("/" + getLocalClassName());
	}

	public static interface Label {
		String BOOK_LABEL = "BookActivity";
		String BOOK_DETAILS_LABEL = "DetailsBookActivity";
	}

	public static interface Action {
		String BOOK_CAB = "book a cab";
		String BOOK_CANCEL = "cancel booked cab";
		String MAP_SEARCH = "map search";
		String TEXT_SEARCH = "text search";
	}

	public static interface Category {
		String BOOK = "book";
		String SEARCH = "search";
	}


}
