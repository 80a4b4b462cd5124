/*
 * Base map activity that logs a page view named "/" plus the activity's local class name on each
 * resume.
 */
package com.norvirel.auriga.taxi.activity;

import com.norvirel.auriga.util.customization.Settings;

import roboguice.activity.RoboMapActivity;

public abstract class RoboMapTrackedActivity extends RoboMapActivity {

	@Override
	protected void onResume() {
		super.onResume();
		Settings.getInstance().getTracker().trackPageView("/" + getLocalClassName());
	}

}
