/*
 * Lists three payment methods and converts them to and from SOAP text by constant name.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import org.ksoap2.serialization.SoapPrimitive;

public enum PaymentType {
	CASH,
	ACCOUNT,
	CARD;

	public static SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		@Override
		public Object parse(Object soap) {
			if (soap == null) {
				return null;
			}				
			String soapStr = soap.toString();
			// The text must match CASH, ACCOUNT or CARD exactly, case included; anything else
			// throws IllegalArgumentException.
			return PaymentType.valueOf(soapStr);			
		}	
	}; 

	public static POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {
		@Override
		public Object getSoap(Object object, String namespace) {
			if (object == null) {
				return null;
			}
			// The value is the constant name, for example "CARD", which is the form parse expects
			// back.
			return new SoapPrimitive(namespace, "PaymentType", object.toString());
		}
	}; 
	
}
