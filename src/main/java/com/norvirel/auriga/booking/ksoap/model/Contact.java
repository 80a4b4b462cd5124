/*
 * Holds a contact's name, phone and email and converts it to and from a flat kSOAP object with
 * three string properties of the same names. Parsing copies only the properties that are present,
 * and serialising writes only the non-null fields. A null field and an absent property therefore
 * map onto each other in both directions.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

public class Contact {

	private String name;
	private String phone;
	private String email;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		private Calendar getCalendarFromDate(Date date) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			return gc;
		}
		
		@Override
		public Object parse(Object soap) {
			// A null SOAP value gives null instead of an empty Contact, so callers can tell a
			// missing element from one with no fields.
			if (soap == null) {
				return null;
			}
		
			Contact result;
			// The cast expects a structured element; a value that is not a SoapObject throws
			// ClassCastException here.
			SoapObject soapObject = (SoapObject) soap;
			result = new Contact();			
			if (soapObject.hasProperty("name")) {				
				result.setName(soapObject.getPropertyAsString("name"));			
			}
			if (soapObject.hasProperty("phone")) {				
				result.setPhone(soapObject.getPropertyAsString("phone"));			
			}
			if (soapObject.hasProperty("email")) {				
				result.setEmail(soapObject.getPropertyAsString("email"));			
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
			SoapObject result = new SoapObject(namespace, "Contact");
			Contact entity = (Contact) object;
			// Each string is added as is, with no trimming or format check, so whatever the caller
			// set is sent unchanged.
			if (entity.getName() != null) {
				result.addProperty("name", entity.getName());
			}
			if (entity.getPhone() != null) {
				result.addProperty("phone", entity.getPhone());
			}
			if (entity.getEmail() != null) {
				result.addProperty("email", entity.getEmail());
			}
			return result;
			
		}
	};

}
