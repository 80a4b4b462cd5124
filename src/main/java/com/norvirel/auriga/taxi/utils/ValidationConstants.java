/*
 * Holds shared validation constants: one accepted country code and passenger count limits.
 */
package com.norvirel.auriga.taxi.utils;

public class ValidationConstants {

    public static final String VALID_GB_COUNTRY_CODE = "GB";

    public static final int MIN_PASSENGER_VALUE = 1;
    public static final int MAX_PASSENGERS = 4;

}
