/*
 * Holds the short form of a booking (its id, job number, status and price) and converts it to and
 * from a ksoap2 SoapObject. parse fills only the properties that are present and hands status and
 * price to the BookingStatus and Price translators. getSoap writes an element named
 * BookingInformation: it requires status first, then adds each non-null field in a fixed order.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

/**
 * This is a class holding some basic information about a booking.
 * 
 */
public class BookingInformation {
	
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
			BookingInformation result = new BookingInformation();
			
			if(soapObject.hasProperty("id")) {
				result.setId(soapObject.getPropertyAsString("id"));
			}
			
			if(soapObject.hasProperty("jobNumber")) {
				result.setJobNumber(soapObject.getPropertyAsString("jobNumber"));
			}
			
			// A response without status leaves it null, and getSoap would then throw for the same
			// object.
			if(soapObject.hasProperty("status")) {
				result.setStatus((BookingStatus)BookingStatus.soapToPOJOTranslator.parse(soapObject.getProperty("status")));
			}
			
			if(soapObject.hasProperty("price")) {
				result.setPrice((Price)Price.soapToPOJOTranslator.parse(soapObject.getProperty("price")));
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
			SoapObject result = new SoapObject(namespace, "BookingInformation");
			BookingInformation entity = (BookingInformation) object;
			// status is checked before anything is added, so a null status throws RuntimeException
			// and nothing is returned.
			if(entity.getStatus() == null) {
				throw new RuntimeException("status in type BookingInformation cannot be empty according to XSD");
			}
			
			
			if(entity.getId() != null)
				result.addProperty("id", entity.getId());
			
			if(entity.getJobNumber() != null)
				result.addProperty("jobNumber", entity.getJobNumber());
			
			// This test always passes after the check above; status is serialized by
			// BookingStatus's translator in the same namespace.
			if(entity.getStatus() != null)
				result.addProperty("status", BookingStatus.POJOtoSoapTranslator.getSoap(entity.getStatus(), namespace));
			
			// price is optional and, when set, is nested as Price's SoapObject.
			if(entity.getPrice() != null)
				result.addProperty("price", Price.POJOtoSoapTranslator.getSoap(entity.getPrice(), namespace));
			
			return result;
		}

	};


	private String id;
	private String jobNumber;
	private BookingStatus status;
	private Price price;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJobNumber() {
		return jobNumber;
	}
	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}
	public BookingStatus getStatus() {
		return status;
	}
	public void setStatus(BookingStatus status) {
		this.status = status;
	}
	public Price getPrice() {
		return price;
	}
	public void setPrice(Price price) {
		this.price = price;
	}
	
}
