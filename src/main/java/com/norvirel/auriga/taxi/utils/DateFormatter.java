/*
 * Formats dates in the default locale as day, short month and 12-hour time with an AM/PM marker,
 * e.g. "5 Mar 3:07PM".
 */
package com.norvirel.auriga.taxi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {
	public final static String DATE_FORMAT = "d MMM h:mma";
	private static final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);

	public static final String format(final Date date) {
		return format.format(date);
	}
}
