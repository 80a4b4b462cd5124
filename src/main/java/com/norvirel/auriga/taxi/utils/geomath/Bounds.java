package com.norvirel.auriga.taxi.utils.geomath;

/**
 * Geo bounds representing approximate radius in meters from the center point, 
 * defined by latitude and longitude in degrees.
 */
public class Bounds {
	
	private double lowerLeftLatDeg;
	private double lowerLeftLongDeg;
	
	private double upperRightLatDeg;
	private double upperRightLongDeg;
	
	/*
	 * We calculate the corners before and after the center point.
	 * If we take the center lat and long, and add the radius (in degrees) to each and 
	 * subtract the radius (in degrees) from each, we find corners lower left and upper right
	 */
	public Bounds(double centerLatDeg, double centerLongDeg, double radiusInMeters) {
		// One degree is measured at the center's own latitude, so the longitude span grows toward
		// the poles.
		NormalizedVector centerNV = new NormalizedVector(centerLatDeg, centerLongDeg);
		NormalizedVector longNV = new NormalizedVector(centerLatDeg, centerLongDeg + 1);
		NormalizedVector latNV =  new NormalizedVector(centerLatDeg + 1, centerLongDeg);
		
		double oneDegreeLatInMeters = GeoMathUtil.distanceInMetersNV(centerNV, latNV);
		double oneDegreeLongInMeters = GeoMathUtil.distanceInMetersNV(centerNV, longNV);
		
		// At the equator one degree is about 6372800 × π/180 ≈ 111,226 m, so a 5000 m radius gives
		// about 0.045°. At latitude 60° one degree of longitude is about 55,614 m, giving about
		// 0.09°.
		double dLatDeg = radiusInMeters / oneDegreeLatInMeters;
		double dLongDeg =  radiusInMeters / oneDegreeLongInMeters;
		
		// The result is a box around the center, not a circle. Each corner is offset by the full
		// radius in both directions.
		lowerLeftLatDeg = centerLatDeg - dLatDeg;
		lowerLeftLongDeg = centerLongDeg - dLongDeg;
		
		upperRightLatDeg = centerLatDeg + dLatDeg;
		upperRightLongDeg = centerLongDeg + dLongDeg;
		System.out.println("Radius: " + radiusInMeters + ", lat: " + centerLatDeg + ", long: " + centerLongDeg);
		System.out.println("Lower left lat: " + lowerLeftLatDeg + ", long: " + lowerLeftLongDeg);
		System.out.println("Upper right lat: " + upperRightLatDeg + ", long: " + upperRightLongDeg);
	}
	
	public double getLowerLeftLatDeg() {
		return lowerLeftLatDeg;
	}
	
	public double getLowerLeftLongDeg() {
		return lowerLeftLongDeg;
	}
	
	public double getUpperRightLatDeg() {
		return upperRightLatDeg;
	}
	
	public double getUpperRightLongDeg() {
		return upperRightLongDeg;
	}

}
