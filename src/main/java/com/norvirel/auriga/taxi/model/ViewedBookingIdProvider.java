/*
 * Stores the id of the booking being viewed in SharedPreferences, with -1 standing for none, which
 * the getter turns into null.
 */
package com.norvirel.auriga.taxi.model;

import android.content.SharedPreferences;

import com.google.inject.Inject;

public class ViewedBookingIdProvider {
	private static final String VIEWED_BOOKING_ID = "viewedBookingId";
	private static final int DEFUALT_VALUE = -1;

	@Inject
	private SharedPreferences prefs;

	public Long getViewedBookingId() {
		long value = prefs.getLong(VIEWED_BOOKING_ID, DEFUALT_VALUE);
		return value == DEFUALT_VALUE ? null : Long.valueOf(value);
	}

	public void setViewedBookingId(Long viewedBookingId) {
		SharedPreferences.Editor editor = prefs.edit();
		// Unboxed to long, so the argument must not be null; no method here clears the value.
		editor.putLong(VIEWED_BOOKING_ID, viewedBookingId);
		editor.commit();
	}

}
