/*
 * Converts locations and positions to Google Maps GeoPoints in microdegrees and back, and compares
 * GeoPoints. It also computes a Span: the center and the padded latitude and longitude extents
 * that cover a set of points.
 */
package com.norvirel.auriga.taxi.utils;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.norvirel.auriga.booking.ksoap.model.Position;

/**
 * Contains various utility methods for working with <i>Google Maps</i> API.
 */
public final class GeoCoordinatesUtil {

    private GeoCoordinatesUtil() {
    }

    /**
     * Static factory method for building <code>GeoPoint</code> from 2D coordinates. <b>Note:</b>
     * the <i>latitude</i> and the <i>longitude</i> are represented as integers in microdegrees
     * (degrees * 1E6).
     */
    public static GeoPoint produceGeoPoint(final Location location) {
        // The cast truncates toward zero, e.g. latitude 51.5000009 becomes 51500000; a null
        // location gives null.
        return location == null ? null : new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }

    public static GeoPoint produceGeoPoint(final Position position) {
        return position == null ? null : new GeoPoint((int) (position.getLatitude() * 1E6),
                                                      (int) (position.getLongitude() * 1E6));
    }

    // interaction with google maps
    public static Span span(final GeoPoint pointNotNull, final GeoPoint... points) {
        // The first point seeds the bounding box, so it is required; null points among the rest
        // are skipped.
        if (pointNotNull == null) {
            throw new IllegalArgumentException();
        }
        int minLat = pointNotNull.getLatitudeE6();
        int maxLat = minLat;
        int minLong = pointNotNull.getLongitudeE6();
        int maxLong = minLong;

        for (GeoPoint point : points) {
            if (point != null) {
                minLat = Math.min(minLat, point.getLatitudeE6());
                maxLat = Math.max(maxLat, point.getLatitudeE6());
                minLong = Math.min(minLong, point.getLongitudeE6());
                maxLong = Math.max(maxLong, point.getLongitudeE6());
            }
        }
        // Each extent is padded by 1.3 and floored at 8000 microdegrees; e.g. latitudes 51500000
        // and 51510000 give 10000 * 1.3 = 13000, while equal longitudes give 0 and so 8000.
        int latSpan = (int) (Math.abs(maxLat - minLat) * ZOOM_SPAN_FACTOR);
        int longSpan = (int) (Math.abs(maxLong - minLong) * ZOOM_SPAN_FACTOR);

        Span result = new Span();
        result.latitudeSpan = Math.max(latSpan, MAP_MIN_SPAN);
        result.longitudeSpan = Math.max(longSpan, MAP_MIN_SPAN);

        // Midpoint of the box by integer division, e.g. 51505000 for the latitudes above.
        result.center = new GeoPoint((minLat + maxLat) / 2, (minLong + maxLong) / 2);
        return result;
    }

    public static double geoPointIntToCoord(final int pointE6) {
        return pointE6 / 1E6;
    }

    public static class Span {
        /** in microdegrees (degrees * 1E6) */
        public int latitudeSpan;
        /** in microdegrees (degrees * 1E6) */
        public int longitudeSpan;
        public GeoPoint center;
    }

    private static final double ZOOM_SPAN_FACTOR = 1.3;
    private static final int MAP_MIN_SPAN = 8000;

    public static boolean areGeoPointsEqual(final GeoPoint p1, final GeoPoint p2) {
        boolean value = true;
        // Two nulls are equal and one null is not; otherwise both microdegree coordinates must
        // match.
        if (p1 == null && p2 == null) {
            // ok
        } else if (p1 == null || p2 == null) {
            value = false;
        } else {
            if (p1.getLatitudeE6() != p2.getLatitudeE6() || p1.getLongitudeE6() != p2.getLongitudeE6()) {
                value = false;
            }
        }
        return value;
    }

}
