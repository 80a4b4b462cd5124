package com.norvirel.auriga.taxi.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;
import com.norvirel.auriga.taxi.activity.MapSearch;
import com.norvirel.auriga.util.CommonUtil;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Geocoding limited to the bounding box of the customization settings.
 */
public final class ValidatedGeocoder {

	public enum ValidationResult {OK, NO_ADDRESS, OUT_OF_BOUNDS}

	/**
	 * The address found for a point, null when none was found, with the outcome of its validation.
	 */
	public static class GeocoderResult {
		private final Address address;
		private final ValidationResult validationResult;

		public GeocoderResult(Address address, ValidationResult validationResult) {
			this.address = address;
			this.validationResult = validationResult;
		}

		public Address getAddress() {
			return address;
		}

		public ValidationResult getValidationResult() {
			return validationResult;
		}
	}

	private ValidatedGeocoder() {
	}

	/**
	 * Reverse geocodes the point. The address keeps the point's coordinates when the geocoder gives
	 * none. A point outside the bounding box is OUT_OF_BOUNDS, found address or not; inside it, no
	 * address or one with neither street nor postcode is NO_ADDRESS.
	 */
	public static GeocoderResult obtainAddressOfTheMapCenter(Context context, GeoPoint mapCenter) throws IOException {
		double latitude = GeoCoordinatesUtil.geoPointIntToCoord(mapCenter.getLatitudeE6());
		double longitude = GeoCoordinatesUtil.geoPointIntToCoord(mapCenter.getLongitudeE6());
		List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
		Address address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		if (address != null && (!address.hasLatitude() || !address.hasLongitude())) {
			address.setLatitude(latitude);
			address.setLongitude(longitude);
		}
		if (isOutOfBounds(latitude, longitude)) {
			return new GeocoderResult(address, ValidationResult.OUT_OF_BOUNDS);
		}
		if (address == null || isGoogleAddressElementEmpty(address.getThoroughfare()) && isGoogleAddressElementEmpty(address.getPostalCode())) {
			return new GeocoderResult(address, ValidationResult.NO_ADDRESS);
		}
		return new GeocoderResult(address, ValidationResult.OK);
	}

	/**
	 * Addresses matching the text inside the bounding box, at most maxResults of them.
	 */
	public static List<Address> getFromLocationName(Context context, String locationName, int maxResults) throws IOException {
		List<Address> found = new Geocoder(context).getFromLocationName(locationName, maxResults);
		List<Address> result = new ArrayList<Address>();
		if (found != null) {
			for (Address address : found) {
				if (address.hasLatitude() && address.hasLongitude() && !isOutOfBounds(address.getLatitude(), address.getLongitude())) {
					result.add(address);
				}
			}
		}
		return result;
	}

	public static boolean isOutOfBounds(double latitude, double longitude) {
		CustomizationSettings cs = Settings.getInstance().getSettings();
		return latitude < cs.getBoundingBoxMinLat() || latitude > cs.getBoundingBoxMaxLat()
				|| longitude < cs.getBoundingBoxMinLon() || longitude > cs.getBoundingBoxMaxLon();
	}

	/**
	 * Street, town and postcode, e.g. "High Street, London, SW1A 1AA"; the house number is shown
	 * in its own field.
	 */
	public static String buildAddressStringFromAddress(Address address) {
		return joinNonEmpty(address.getThoroughfare(), address.getLocality(), address.getPostalCode());
	}

	public static String buildAddressStringFromAddressEntity(com.norvirel.auriga.taxi.database.model.Address address) {
		return joinNonEmpty(address.getStreetName(), address.getTownOrDistrict(), address.getPostCode());
	}

	/**
	 * Empty, or the text geocoders give for a missing element.
	 */
	public static boolean isGoogleAddressElementEmpty(String element) {
		return CommonUtil.isStringEmpty(element) || MapSearch.NULL_ADDRESS_VAULE.equals(element);
	}

	private static String joinNonEmpty(String... elements) {
		List<String> present = new ArrayList<String>();
		for (String element : elements) {
			if (!isGoogleAddressElementEmpty(element)) {
				present.add(element);
			}
		}
		return present.isEmpty() ? "" : CommonUtil.join(", ", present.toArray(new String[present.size()]));
	}
}
