/*
 * Turns a stored address, or an Android geocoder address, into one line of space-separated text.
 */
package com.norvirel.auriga.taxi.utils;

import com.norvirel.auriga.taxi.database.model.Address;

public final class AddressToString {

	public static final String convert(final Address address) {
		// Appends house number, street, town or district and post code in that order, skipping
		// null parts; every part is followed by a space, so the result ends with a space and is
		// empty when all parts are null.
		final StringBuilder strBuilder = new StringBuilder();
		if (address.getHouseNo() != null) {
			strBuilder.append(address.getHouseNo()).append(" ");
		}
		if (address.getStreetName() != null) {
			strBuilder.append(address.getStreetName()).append(" ");
		}
		if (address.getTownOrDistrict() != null) {
			strBuilder.append(address.getTownOrDistrict()).append(" ");
		}
		if (address.getPostCode() != null) {
			strBuilder.append(address.getPostCode()).append(" ");
		}
		return strBuilder.toString();
	}

	public static String androidAddressToString(final android.location.Address address) {
		final StringBuilder strBuilder = new StringBuilder();
		// Inclusive bound; an address with no lines reports -1 here and yields an empty string.
		for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
			strBuilder.append(address.getAddressLine(index)).append(" ");
		}
		return strBuilder.toString();
	}
}
