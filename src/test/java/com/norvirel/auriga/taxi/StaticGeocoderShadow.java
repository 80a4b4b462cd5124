package com.norvirel.auriga.taxi;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Geocoder whose answers are set by the test and shared by every instance (the app makes a new
 * Geocoder for each lookup). Each call builds fresh Address objects, since the app edits them.
 */
@Implements(Geocoder.class)
public class StaticGeocoderShadow {
    public static volatile Supplier<List<Address>> fromLocation = List::of;
    public static volatile Supplier<List<Address>> fromLocationName = List::of;
    /** The points reverse-geocoded and the texts searched, in order. */
    public static final List<double[]> points = new CopyOnWriteArrayList<>();
    public static final List<String> names = new CopyOnWriteArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        points.add(new double[] {latitude, longitude});
        return fromLocation.get();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        names.add(locationName);
        return fromLocationName.get();
    }

    public static void reset() {
        fromLocation = List::of;
        fromLocationName = List::of;
        points.clear();
        names.clear();
    }

    /** An address as a geocoder gives it: lines "house street", "town postcode". */
    public static Address address(String house, String street, String town, String postcode, double lat, double lon) {
        Address address = new Address(Locale.UK);
        address.setSubThoroughfare(house);
        address.setThoroughfare(street);
        address.setLocality(town);
        address.setPostalCode(postcode);
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setAddressLine(0, house + " " + street);
        address.setAddressLine(1, town + " " + postcode);
        return address;
    }
}
