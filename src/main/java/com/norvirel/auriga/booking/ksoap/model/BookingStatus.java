/*
 * Enumerates the states of a booking and converts them to and from SOAP text by constant name, one
 * translator for each direction.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import org.ksoap2.serialization.SoapPrimitive;

public enum BookingStatus {
	UNKNOWN,
	BOOKED,
	DESPATCHED,
	DONE,
	CANCELLED;
	
	public static SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		@Override
		public Object parse(Object soap) {
			if (soap == null) {
				return null;
			}				
			String soapStr = soap.toString();
			// valueOf needs an exact, case-sensitive constant name, so "booked" or any unlisted
			// state throws IllegalArgumentException.
			return BookingStatus.valueOf(soapStr);			
		}	
	}; 

	public static POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {
		@Override
		public Object getSoap(Object object, String namespace) {
			if (object == null) {
				return null;
			}
			return new SoapPrimitive(namespace, "BookingStatus", object.toString());
		}
	}; 
	
}
