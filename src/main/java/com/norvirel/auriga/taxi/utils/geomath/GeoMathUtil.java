package com.norvirel.auriga.taxi.utils.geomath;

public class GeoMathUtil {
	
	/**
	 * All distances use this single spherical radius.
	 */
	private static final double EARTH_RADIUS_IN_METRES = 6372800;
	
	/**
	 * Distance between two points
	 * @param latitudeDeg
	 * @param longitudeDeg
	 * @param searchCenterLatDeg
	 * @param searchCenterLongDeg
	 */
	public static double distanceInMeters(double latitudeDeg, double longitudeDeg, double searchCenterLatDeg, double searchCenterLongDeg) {
		NormalizedVector searchCenterNV = new NormalizedVector(searchCenterLatDeg, searchCenterLongDeg);
		NormalizedVector pointNV = new NormalizedVector(latitudeDeg, longitudeDeg);
		return distanceInMetersNV(searchCenterNV, pointNV);
	}
	
	/**
	 * Distance between two points given by vectors
	 * @param fromNV
	 * @param toNV
	 */
	public static double distanceInMetersNV(NormalizedVector fromNV, NormalizedVector toNV) {
		// The dot product of two unit vectors is the cosine of the angle between them. Its arc
		// cosine is the central angle in radians, and identical points give 0.
		double dPhi = Math.acos(fromNV.dotProductWith(toNV));
		return EARTH_RADIUS_IN_METRES * dPhi;
	}

}
