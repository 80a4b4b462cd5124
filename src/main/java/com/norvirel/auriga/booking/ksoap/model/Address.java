/*
 * Holds one booking address (building, street, town or district, post code and an optional
 * Position) and converts it to and from a ksoap2 SoapObject. The two static translators mirror
 * each other: parse reads each property only if it is present, and getSoap writes each field only
 * if it is non-null. Both hand the nested position to Position's own translators. The caller's
 * namespace is passed down to Position, so the whole subtree shares it.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

/**
 * This a class representing an address in a booking.
 * 
 */
public class Address {
	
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
			Address result = new Address();
			
			if(soapObject.hasProperty("buildingNameorNumber")) {
				result.setBuildingNameorNumber(soapObject.getPropertyAsString("buildingNameorNumber"));
			}
			
			if(soapObject.hasProperty("streetName")) {
				result.setStreetName(soapObject.getPropertyAsString("streetName"));
			}
			
			if(soapObject.hasProperty("townOrDistrict")) {
				result.setTownOrDistrict(soapObject.getPropertyAsString("townOrDistrict"));
			}
			
			if(soapObject.hasProperty("postCode")) {
				result.setPostCode(soapObject.getPropertyAsString("postCode"));
			}
			
			// The raw position property, not its string form, goes to Position's parser, which
			// therefore receives the nested SoapObject.
			if(soapObject.hasProperty("position")) {
				result.setPosition((Position)Position.soapToPOJOTranslator.parse(soapObject.getProperty("position")));
			}
			
			return result;
		}
		
	};
	
	public static final POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {

		@Override
		public Object getSoap(Object object, String namespace) {
			// A null address yields null, which Booking's getSoap then stores as an item value
			// when its addresses array holds a null.
			if(object == null) {
				return null;
			}
			// The element name is fixed as Address; only the namespace comes from the caller.
			SoapObject result = new SoapObject(namespace, "Address");
			Address entity = (Address) object;
			
			if(entity.getBuildingNameorNumber() != null)
				result.addProperty("buildingNameorNumber", entity.getBuildingNameorNumber());
			
			if(entity.getStreetName() != null)
				result.addProperty("streetName", entity.getStreetName());
			
			if(entity.getTownOrDistrict() != null)
				result.addProperty("townOrDistrict", entity.getTownOrDistrict());
			
			if(entity.getPostCode() != null)
				result.addProperty("postCode", entity.getPostCode());
			
			// Position is serialized with the same namespace, and its SoapObject is nested as the
			// position property.
			if(entity.getPosition() != null)
				result.addProperty("position", Position.POJOtoSoapTranslator.getSoap(entity.getPosition(), namespace));
			
			return result;
		}

	};


	private String buildingNameorNumber;
	private String streetName;
	private String townOrDistrict;
	private String postCode;
	private Position position;
	
	public String getBuildingNameorNumber() {
		return buildingNameorNumber;
	}
	public void setBuildingNameorNumber(String buildingNameorNumber) {
		this.buildingNameorNumber = buildingNameorNumber;
	}
	public String getStreetName() {
		return streetName;
	}
	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
	public String getTownOrDistrict() {
		return townOrDistrict;
	}
	public void setTownOrDistrict(String townOrDistrict) {
		this.townOrDistrict = townOrDistrict;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	public Position getPosition() {
		return position;
	}
	public void setPosition(Position position) {
		this.position = position;
	}
	
}
