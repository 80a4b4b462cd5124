/*
 * Collects booking details through chained with* calls and turns them into a Booking model for
 * Translator.getSOAP and AurigaWebservice.book or update. Each with* call overwrites what the same
 * call set earlier. build reads whatever is stored at that moment, so fields never set stay null,
 * or zero for the vehicle count.
 */
package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.booking.ksoap.model.Address;
import com.norvirel.auriga.booking.ksoap.model.Booking;
import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.booking.ksoap.model.Contact;
import com.norvirel.auriga.booking.ksoap.model.PaymentType;
import com.norvirel.auriga.booking.ksoap.model.Position;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BookingParamsBuilder {
    private Date pickupDateTime;
    private int numberOfVehicles;
    private String passengerName;
    private String passengerEmail;
    private String notes;
    private Address pickup;
    private Address destination;
    private Address via;
    private String passengerPhone;
    private String notification;

    public BookingParamsBuilder withGeneralProperties(Date pickupTime, String notes, int vehicleNumber) {
        pickupDateTime = pickupTime;
        this.notes = notes;
        numberOfVehicles = vehicleNumber;
        return this;
    }

    public BookingParamsBuilder withPassenger(String name, String phone, String email, String notification) {
        passengerEmail = email;
        passengerName = name;
        passengerPhone = phone;
        this.notification = notification;
        return this;
    }

    /**
     * Each address gets its own new Position, so pickup, via and destination never share
     * coordinates; calling withPickup again replaces the whole address.
     */
    public BookingParamsBuilder withPickup(String buildingNumber, String streetaddres, String city, String postcode, double lat,
            double lon) {
        pickup = new Address();
        pickup.setPosition(new Position());
        pickup.setBuildingNameorNumber(buildingNumber);
        pickup.setPostCode(postcode);
        pickup.setStreetName(streetaddres);
        pickup.setTownOrDistrict(city);
        pickup.getPosition().setLatitude(lat);
        pickup.getPosition().setLongitude(lon);
        return this;
    }

    public BookingParamsBuilder withDest(String buildingNumber, String streetaddres, String city, String postcode, double lat,
            double lon) {
        destination = new Address();
        destination.setPosition(new Position());
        destination.setBuildingNameorNumber(buildingNumber);
        destination.setPostCode(postcode);
        destination.setStreetName(streetaddres);
        destination.setTownOrDistrict(city);
        destination.getPosition().setLatitude(lat);
        destination.getPosition().setLongitude(lon);
        return this;
    }

    public BookingParamsBuilder withVia(String buildingNumber, String streetaddres, String city, String postcode, double lat,
            double lon) {
        via = new Address();
        via.setPosition(new Position());
        via.setBuildingNameorNumber(buildingNumber);
        via.setPostCode(postcode);
        via.setStreetName(streetaddres);
        via.setTownOrDistrict(city);
        via.getPosition().setLatitude(lat);
        via.getPosition().setLongitude(lon);
        return this;
    }

    /**
     * Each call creates a new Booking and Contact, but the Address objects are put in as they are,
     * so bookings built from one builder share them.
     */
    public Booking build() {
        Booking result = new Booking();

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(pickupDateTime);
        result.setPickupDateTime(calendar);
        result.setNotes(notes);
        result.setNumberOfVehicles(numberOfVehicles);

        Contact passenger = new Contact();
        passenger.setName(passengerName);
        passenger.setEmail(passengerEmail);
        passenger.setPhone(passengerPhone);
        result.setPassenger(passenger);
        result.setNotification(notification);

        // Addresses are ordered pickup, via, destination. Pickup is added even when withPickup was
        // never called, while via and destination are skipped when null. With pickup and
        // destination but no via, the array is [pickup, destination], length 2.
        List<Address> addresses = new ArrayList<Address>();
        addresses.add(pickup);
        if (via != null)
            addresses.add(via);
        if (destination != null)
            addresses.add(destination);
        result.setAddresses(addresses.toArray(new Address[addresses.size()]));

        // Status and payment type are fixed here for every booking built: BOOKED and CASH, with no
        // builder method to change them.
        result.setStatus(BookingStatus.BOOKED);

        result.setPaymentType(PaymentType.CASH);

        return result;
    }
}
