package com.norvirel.auriga.taxi.utils.geomath;

/**
 * A normalized vector is a geo point that uses cartesian X Y Z coordinates instead 
 * of uses latitude and longitude with degrees.
 * Note that this does not take in account height above the Earth's surface.
 */
public class NormalizedVector {
	
	private double nx;
	private double ny;
	private double nz;
	
	/**
	 * This builds a unit vector on the sphere. x points to latitude 0, longitude 0, and z points
	 * to the north pole, so its length is always 1.
	 */
	public NormalizedVector(double latitudeDeg, double longitudeDeg) {
		double latRad = Math.toRadians(latitudeDeg);
		double longRad = Math.toRadians(longitudeDeg);
		
		nx = Math.cos(latRad) * Math.cos(longRad);
		ny = Math.cos(latRad) * Math.sin(longRad);
		nz = Math.sin(latRad);
	}
	
	public double dotProductWith(NormalizedVector v) {
		return nx * v.nx + ny * v.ny + nz * v.nz;
	}

}
