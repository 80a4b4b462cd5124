/*
 * Holds an error's integer code and message, and converts it to and from a ksoap2 SoapObject.
 * parse reads each property only when present, and getSoap writes an element named BookingError.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

/**
 * This is a class containing the code and message of a booking error.
 * 
 */
public class BookingError {
	
	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		// Converts a Date to a GregorianCalendar in the default time zone.
		private Calendar getCalendarFromDate(Date date) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			return gc;
		}
		
		@Override
		public Object parse(Object soap) {
			if(soap == null) {
				return null;
			}
			SoapObject soapObject = (SoapObject) soap;
			BookingError result = new BookingError();
			
			if(soapObject.hasProperty("code")) {
				// The code text is parsed to an Integer and unboxed, so "12" becomes 12.
				// Non-numeric text throws NumberFormatException, and a missing code leaves 0.
				result.setCode(new Integer(soapObject.getPropertyAsString("code")));
			}
			
			if(soapObject.hasProperty("message")) {
				result.setMessage(soapObject.getPropertyAsString("message"));
			}
			
			return result;
		}
		
	};
	
	public static final POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {

		@Override
		public Object getSoap(Object object, String namespace) {
			if(object == null) {
				return null;
			}
			SoapObject result = new SoapObject(namespace, "BookingError");
			BookingError entity = (BookingError) object;
			
			// code is a primitive int, so it is always written as text, and as 0 when never set;
			// message is written only when non-null.
			result.addProperty("code", String.valueOf(entity.getCode()));
			
			if(entity.getMessage() != null)
				result.addProperty("message", entity.getMessage());
			
			return result;
		}

	};


	private int code;
	private String message;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
