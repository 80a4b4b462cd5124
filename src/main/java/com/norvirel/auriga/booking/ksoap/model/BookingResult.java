/*
 * Maps a booking outcome between a plain Java object and a kSOAP SoapObject in both directions.
 * The nested error and information parts go to the translators held by BookingError and
 * BookingInformation. Parsing reads only the properties the SOAP object carries, so an absent one
 * leaves its field at the default. Serialising always writes success and writes the nested parts
 * only when they are set.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

public class BookingResult {

	/**
	 * Stays false when the SOAP payload has no success property, because parsing then leaves it
	 * untouched.
	 */
	private boolean success;
	private BookingError error;
	private BookingInformation information;
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public BookingError getError() {
		return error;
	}

	public void setError(BookingError error) {
		this.error = error;
	}


	public BookingInformation getInformation() {
		return information;
	}

	public void setInformation(BookingInformation information) {
		this.information = information;
	}

	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		private Calendar getCalendarFromDate(Date date) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			return gc;
		}
		
		@Override
		public Object parse(Object soap) {
			// A null input yields null rather than an empty result, so a missing element stays
			// distinguishable from a failed one.
			if (soap == null) {
				return null;
			}
		
			BookingResult result;
			SoapObject soapObject = (SoapObject) soap;
			result = new BookingResult();			
			if (soapObject.hasProperty("success")) {				
				// The Boolean(String) constructor gives true only for "true" in any letter case;
				// any other text, such as "1" or "yes", becomes false.
				result.setSuccess(new Boolean(soapObject.getPropertyAsString("success")));			
			}
			if (soapObject.hasProperty("error")) {				
				result.setError((BookingError) BookingError.soapToPOJOTranslator.parse(soapObject.getProperty("error")));			
			}
			if (soapObject.hasProperty("information")) {				
				result.setInformation((BookingInformation) BookingInformation.soapToPOJOTranslator.parse(soapObject.getProperty("information")));			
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
			SoapObject result = new SoapObject(namespace, "BookingResult");
			BookingResult entity = (BookingResult) object;
			// Always written as the text "true" or "false", even when success was never set.
			result.addProperty("success", String.valueOf(entity.isSuccess()));
			if (entity.getError() != null) {
				// Nested parts are built with the same namespace, so the whole tree shares one
				// namespace.
				result.addProperty("error", BookingError.POJOtoSoapTranslator.getSoap(entity.getError(), namespace));
			}			
			if (entity.getInformation() != null) {
				result.addProperty("information", BookingInformation.POJOtoSoapTranslator.getSoap(entity.getInformation(), namespace));
			}			
			return result;
			
		}
	};

}
