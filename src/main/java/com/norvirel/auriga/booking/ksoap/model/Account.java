/*
 * Holds a client's account name, reference and password, and converts it to and from a ksoap2
 * SoapObject through two static translator instances. parse copies only the properties present in
 * the incoming object and leaves the others null. getSoap writes only the non-null fields, under
 * an element named Account in the caller's namespace, so absent and null mean the same on both
 * sides.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

/**
 * This is a class representing the account of a client. It is an optional element in the booking.
 * 
 */
public class Account {
	
	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		// Turns a Date into a GregorianCalendar in the default time zone and locale.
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
			// Any input other than a SoapObject fails here with a ClassCastException; null was
			// handled above.
			SoapObject soapObject = (SoapObject) soap;
			Account result = new Account();
			
			if(soapObject.hasProperty("name")) {
				result.setName(soapObject.getPropertyAsString("name"));
			}
			
			if(soapObject.hasProperty("reference")) {
				result.setReference(soapObject.getPropertyAsString("reference"));
			}
			
			if(soapObject.hasProperty("password")) {
				result.setPassword(soapObject.getPropertyAsString("password"));
			}
			
			return result;
		}
		
	};
	
	/**
	 * Converts containing POJO into a SoapObject
	 */
	public static final POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {

		@Override
		public Object getSoap(Object object, String namespace) {
			if(object == null) {
				return null;
			}
			SoapObject result = new SoapObject(namespace, "Account");
			Account entity = (Account) object;
			
			// Null fields are skipped rather than written as empty elements, and the order of
			// these checks sets the order of the written elements.
			if(entity.getName() != null)
				result.addProperty("name", entity.getName());
			
			if(entity.getReference() != null)
				result.addProperty("reference", entity.getReference());
			
			if(entity.getPassword() != null)
				result.addProperty("password", entity.getPassword());
			
			return result;
		}

	};


	private String name;
	private String reference;
	private String password;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
}
