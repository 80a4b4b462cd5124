/*
 * Lists the two results a payment can have and converts them to and from SOAP text by constant
 * name.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import org.ksoap2.serialization.SoapPrimitive;

public enum PaymentOutcome {
	DECLINED,
	ACCEPTED;
	
	public static SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		@Override
		public Object parse(Object soap) {
			if (soap == null) {
				return null;
			}				
			String soapStr = soap.toString();
			// Only the exact names DECLINED and ACCEPTED match; any other text, lower case
			// included, throws IllegalArgumentException.
			return PaymentOutcome.valueOf(soapStr);			
		}	
	}; 

	public static POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {
		@Override
		public Object getSoap(Object object, String namespace) {
			if (object == null) {
				return null;
			}
			return new SoapPrimitive(namespace, "PaymentOutcome", object.toString());
		}
	}; 
	
}
