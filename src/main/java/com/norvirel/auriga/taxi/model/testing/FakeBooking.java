/*
 * Simulates a vehicle driving towards a pickup point for testing. It starts one degree above the
 * pickup in both latitude and longitude, and each getCurrentPosition call moves it closer and
 * advances a step counter. The counter also drives the reported status and car description.
 */
package com.norvirel.auriga.taxi.model.testing;

import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.booking.ksoap.model.Position;
import com.norvirel.auriga.taxi.database.model.Booking;

/**
 * This class is used for creating booking data for testing purposes
 * 
 */
public class FakeBooking {
	private Position position, startingPosition;
	private int currentStep = 0;
	private Position pickupPosition;
	private static final int STEP_COUNT = 5;

	public FakeBooking(final Position position) {
		pickupPosition = position;
		// A new Position is built so moving it later leaves the caller's pickup position
		// unchanged; startingPosition is a second copy for the same reason.
		this.position = new Position();
		this.position.setLatitude(position.getLatitude() + 1);
		this.position.setLongitude(position.getLongitude() + 1);
		startingPosition = new Position();
		startingPosition.setLatitude(this.position.getLatitude());
		startingPosition.setLongitude(this.position.getLongitude());
	}

	/**
	 * Returns {@link BookingStatus#DESPATCHED}, as it's the earliest possible, at
	 * which there are calls for point location, and {@link BookingStatus#DONE}
	 * once all steps have passed.
	 */
	public BookingStatus getCurrentStatus() {
		return currentStep > STEP_COUNT ? BookingStatus.DONE
		                : BookingStatus.DESPATCHED;
	}

	public String getCarDescription() {
		return "TEST CAR TYPE STEP" + currentStep + "/" + STEP_COUNT;
	}

	private double getWeightedPointOnLine(final double x1, final double x2) {
		// Moves the fraction currentStep/5 of the gap from x1 towards x2.
		return x1 + (x2 - x1) * ((double) currentStep / STEP_COUNT);
	}

	/**
	 * Works from the already moved position, so a 1 degree start offset becomes 1, 0.8, 0.48,
	 * 0.192, 0.0384 and then 0 on the sixth call; after that call the step is 6 and the status
	 * turns DONE.
	 */
	public Position getCurrentPosition() {
		position.setLatitude(getWeightedPointOnLine(position.getLatitude(),
		                pickupPosition.getLatitude()));
		position.setLongitude(getWeightedPointOnLine(position.getLongitude(),
		                pickupPosition.getLongitude()));
		currentStep++;
		return position;
	}

	public static final boolean isSubjectToFake(final Booking booking) {
		// Matched case-insensitively, and a null note simply gives false.
		return "TRACKTEST".equalsIgnoreCase(booking.getNotes());
	}

	public Position getStartingPosition() {
		return startingPosition;
	}

	public static boolean isProfileNameSpecialTestString(String name) {
		return "servertest".equalsIgnoreCase(name);
	}

}
