/*
 * Keeps two values in the injected SharedPreferences: the id of the booking being edited, with -1
 * stored to mean none, and which address of it (from, to or via) is being edited. Each setter
 * commits at once, so a later getter sees the new value. EditedAddressTask reads the stored
 * address kind to pick one of its three callbacks.
 */
package com.norvirel.auriga.taxi.model;

import android.content.SharedPreferences;

import com.google.inject.Inject;

/**
 * Provides currently edited booking id (might be <tt>null</tt> if none of the
 * bookings are being edited), until {@link #setEditedBookingToNull() } is run.
 */
public class EditedBookingProvider {
	
	private static final String EDITED_BOOKING_ID = "editedBookingId";
	private static final String ADDRES_DESCRIPTION = "addressDesc";
	private static final int DEFAULT_VALUE = -1;

	@Inject
	private SharedPreferences prefs;

	public Long getEditedBookingId() {
		long value = prefs.getLong(EDITED_BOOKING_ID, DEFAULT_VALUE);
		// Any stored -1 reads back as null, so -1 can't be kept as a real id.
		return value == DEFAULT_VALUE ? null : Long.valueOf(value);
	}

	public void setEditedBookingId(Long editedBookingId) {
		SharedPreferences.Editor editor = prefs.edit();
		// The argument is unboxed to long, so it must not be null; setEditedBookingToNull is the
		// way to clear it.
		editor.putLong(EDITED_BOOKING_ID, editedBookingId);
		editor.commit();
	}

	public void setEditedBookingToNull() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(EDITED_BOOKING_ID, DEFAULT_VALUE);
		editor.commit();
	}
	
	public void setAddressDescription(AddressDescription addressDescription) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ADDRES_DESCRIPTION, addressDescription.name());
		editor.commit();
	}
	
	public AddressDescription getAddressDescription() {
		// Falls back to From when nothing is stored; a stored string that isn't a constant name
		// makes valueOf throw IllegalArgumentException.
		return AddressDescription.valueOf(prefs.getString(ADDRES_DESCRIPTION, AddressDescription.From.name()));
	}
	
	public enum AddressDescription {From, To, Via}

	/**
	 * Being an inner, non-static class, each task belongs to a provider instance and reads that
	 * provider's stored address kind on every execute.
	 */
	public abstract class EditedAddressTask<T> {
		public final T execute() {
			switch (getAddressDescription()) {
				case From:
					return whenFrom();
				case To:
					return whenTo();
				// Via, the only remaining constant, lands here.
				default:
					return whenVia();
			}
		}

		public abstract T whenFrom();

		public abstract T whenTo();

		public abstract T whenVia();
	}

}
