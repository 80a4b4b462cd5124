/*
 * Collects, into a new list in input order, the bookings whose parsed status CommonUtil.isIn
 * accepts against DESPATCHED and BOOKED; the input list is left as it is.
 */
package com.norvirel.auriga.taxi.utils;

import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BookingRefreshUtils {
	public static List<Booking> getBookingToUpdate(List<Booking> bookings) {
		List<Booking> elementsToUpdate = new ArrayList<Booking>();
		for (Booking booking : bookings) {
			// Bookings without a status are skipped; a status string that isn't a BookingStatus
			// name makes valueOf throw IllegalArgumentException.
			if (booking.getStatus() != null) {
				BookingStatus status = BookingStatus.valueOf(booking.getStatus());
				if (CommonUtil.isIn(status, BookingStatus.DESPATCHED, BookingStatus.BOOKED)) {
					elementsToUpdate.add(booking);
				}
			}
		}
		return elementsToUpdate;
	}
}
