/*
 * Holds a booking's fare, distance and fixed-fare flag, and converts them to and from ksoap2
 * SoapObjects. The static parse translator reads the properties "isFixed", "fare" and "distance"
 * as strings into a boolean, a double and a float. The static write translator emits the same
 * three names under the caller's namespace, so output from one can be fed to the other.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

/**
 * The fare and distance of a booking, and whether the fare is fixed.
 */
public class Price   {
	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		private Calendar getCalendarFromDate(final Date date) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			return cal;
		}

		@Override
		public Object parse(Object soap) {
			Price pojo;
			// Null in gives null out; a non-SoapObject input fails the cast.
			if (soap == null) {
				pojo = null;
			}
			else {
				SoapObject so = (SoapObject)soap;
				pojo = new Price();
				// Boolean(String) gives true only for "true" in any letter case, so "1" or "yes"
				// parse as false.
				if (so.hasProperty("isFixed")) pojo.setIsFixed((new Boolean(so.getPropertyAsString("isFixed"))).booleanValue());
				if (so.hasProperty("fare")) pojo.setFare((new Double(so.getPropertyAsString("fare"))).doubleValue());
				// Each property is optional: when it is absent, the field keeps its default of
				// false, 0.0 or 0.0f. A malformed number throws NumberFormatException.
				if (so.hasProperty("distance")) pojo.setDistance((new Float(so.getPropertyAsString("distance"))).floatValue());
			}
			
			return pojo;
		}
	};
	
	public static final POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {
		@Override
		public Object getSoap(Object object, final String namespace) {
			SoapObject soap;
			if (object == null) {
				soap = null;
			}
			else {
				soap = new SoapObject(namespace, "Price");
				Price entity = (Price)object;
				// All three values are always written, even when they are defaults; for example, a
				// distance of 12.5f is sent as "12.5" and the flag as "true" or "false".
				soap.addProperty("isFixed", String.valueOf(entity.isIsFixed()));
				soap.addProperty("fare", String.valueOf(entity.getFare()));
				soap.addProperty("distance", String.valueOf(entity.getDistance()));
			}
			
			return soap;
		}
	};

	public boolean isIsFixed() {
		return isFixed;
	}

	public void setIsFixed(boolean isFixed) {
		this.isFixed = isFixed;
	}

	public double getFare() {
		return fare;
	}

	public void setFare(double fare) {
		this.fare = fare;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	private boolean isFixed;
	private double fare;
	private float distance;

}
