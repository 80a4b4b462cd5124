/*
 * Carries a payment's outcome and authorisation code and converts them to and from a kSOAP object.
 * Parsing fills each field only when its property is present and uses the PaymentOutcome
 * translator for the outcome. Serialising requires an outcome and writes authCode only when it is
 * set.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

public class PaymentResult {

	private PaymentOutcome outcome;
	/**
	 * Stays null when the SOAP payload lacks it, and is then left out on serialisation too.
	 */
	private String authCode;
	
	public PaymentOutcome getOutcome() {
		return outcome;
	}

	public void setOutcome(PaymentOutcome outcome) {
		this.outcome = outcome;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		private Calendar getCalendarFromDate(Date date) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			return gc;
		}
		
		@Override
		public Object parse(Object soap) {
			if (soap == null) {
				return null;
			}
		
			PaymentResult result;
			SoapObject soapObject = (SoapObject) soap;
			result = new PaymentResult();			
			if (soapObject.hasProperty("outcome")) {				
				// Text that does not exactly name a PaymentOutcome constant throws
				// IllegalArgumentException out of this parse.
				result.setOutcome((PaymentOutcome) PaymentOutcome.soapToPOJOTranslator.parse(soapObject.getProperty("outcome")));			
			}
			if (soapObject.hasProperty("authCode")) {				
				result.setAuthCode(soapObject.getPropertyAsString("authCode"));			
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
			SoapObject result = new SoapObject(namespace, "PaymentResult");
			PaymentResult entity = (PaymentResult) object;
            // Checked before anything is added, so a result without an outcome throws
            // RuntimeException instead of producing an element.
            if (entity.getOutcome() == null) 
				 throw new RuntimeException("outcome in type PaymentResult cannot be empty according to XSD");
			if (entity.getOutcome() != null) {
				result.addProperty("outcome", PaymentOutcome.POJOtoSoapTranslator.getSoap(entity.getOutcome(), namespace));
			}			
			if (entity.getAuthCode() != null) {
				result.addProperty("authCode", entity.getAuthCode());
			}
			return result;
			
		}
	};

}
