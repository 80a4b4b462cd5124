/*
 * Holds a flight's identifier, destination and time as plain strings and converts them to and from
 * a kSOAP object with properties of the same names. Parsing sets a field only when its property is
 * present. Serialising skips null fields, so an unset field is left out of the element entirely.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

public class FlightInfo {

	private String identifier;
	private String destination;
	/**
	 * Kept as free text rather than a Calendar, so no date parsing happens and the value
	 * round-trips exactly as received.
	 */
	private String time;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		private Calendar getCalendarFromDate(Date date) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			return gc;
		}
		
		@Override
		public Object parse(Object soap) {
			// Null input returns null, so an absent flight element becomes a null reference on the
			// enclosing object.
			if (soap == null) {
				return null;
			}
		
			FlightInfo result;
			SoapObject soapObject = (SoapObject) soap;
			result = new FlightInfo();			
			if (soapObject.hasProperty("identifier")) {				
				result.setIdentifier(soapObject.getPropertyAsString("identifier"));			
			}
			if (soapObject.hasProperty("destination")) {				
				result.setDestination(soapObject.getPropertyAsString("destination"));			
			}
			if (soapObject.hasProperty("time")) {				
				// Copied straight through; unlike the date-time fields elsewhere, no IsoDate
				// conversion is applied.
				result.setTime(soapObject.getPropertyAsString("time"));			
			}
						
			return result;
		
		}
	};

	public static final POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {
		
		@Override
		public Object getSoap(Object object, String namespace) {
			if (object == null) {
				return null;
			}
			// The element name is fixed to "FlightInfo", whatever property of a parent it is later
			// added under.
			SoapObject result = new SoapObject(namespace, "FlightInfo");
			FlightInfo entity = (FlightInfo) object;
			if (entity.getIdentifier() != null) {
				result.addProperty("identifier", entity.getIdentifier());
			}
			if (entity.getDestination() != null) {
				result.addProperty("destination", entity.getDestination());
			}
			if (entity.getTime() != null) {
				result.addProperty("time", entity.getTime());
			}
			return result;
			
		}
	};

}
