// Stand-in for kobjects' IsoDate: ISO 8601 date-time text in UTC, e.g. 2026-12-16T10:15:30.000Z.
package org.kobjects.isodate;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class IsoDate {

    /** Combined date and time; the only form this stand-in supports. */
    public static final int DATE_TIME = 3;

    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static String dateToString(Date date, int type) {
        checkType(type);
        return FORMAT.format(date.toInstant());
    }

    /** Accepts optional fractional seconds and a Z or +hh:mm / -hh:mm offset. */
    public static Date stringToDate(String text, int type) {
        checkType(type);
        return Date.from(OffsetDateTime.parse(text.trim()).toInstant());
    }

    private static void checkType(int type) {
        if (type != DATE_TIME) {
            throw new IllegalArgumentException("only DATE_TIME is supported");
        }
    }
}
