/*
 * Holds a vehicle's latitude and longitude as doubles and converts them to and from ksoap2
 * SoapObject trees. The two static translator instances are what the registries and
 * VehicleInformation call. Both map the properties "latitude" and "longitude" onto the fields,
 * carrying each value as a decimal string.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

/**
 * Information about the location of a vehicle.
 */
public class Position   {
	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		private Calendar getCalendarFromDate(final Date date) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			return cal;
		}

		@Override
		public Object parse(Object soap) {
			Position pojo;
			// A null input yields null rather than an empty Position. Any non-null input must be a
			// SoapObject, or the cast throws ClassCastException.
			if (soap == null) {
				pojo = null;
			}
			else {
				SoapObject so = (SoapObject)soap;
				pojo = new Position();
				// A coordinate is read only when its property is present, so a missing one stays
				// at 0.0. Text that is not a number makes new Double throw NumberFormatException.
				if (so.hasProperty("latitude")) pojo.setLatitude((new Double(so.getPropertyAsString("latitude"))).doubleValue());
				if (so.hasProperty("longitude")) pojo.setLongitude((new Double(so.getPropertyAsString("longitude"))).doubleValue());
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
				soap = new SoapObject(namespace, "Position");
				Position entity = (Position)object;
				// Both coordinates are always written in Double's string form, which parse reads
				// back unchanged; for example, 51.5 becomes "51.5" and then 51.5 again.
				soap.addProperty("latitude", String.valueOf(entity.getLatitude()));
				soap.addProperty("longitude", String.valueOf(entity.getLongitude()));
			}
			
			return soap;
		}
	};

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	private double latitude;
	private double longitude;

}
