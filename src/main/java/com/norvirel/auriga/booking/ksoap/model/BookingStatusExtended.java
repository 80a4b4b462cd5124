/*
 * Carries a booking's status snapshot (id, status, vehicle and last update time) and converts it
 * to and from kSOAP objects. Parsing fills only the properties that are present, hands status and
 * vehicle to the BookingStatus and VehicleInformation translators, and reads the time as an ISO
 * date-time string. Serialising requires status and lastUpdateTime to be set before anything is
 * written.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.SoapObject;

public class BookingStatusExtended {

	private String id;
	private BookingStatus status;
	private VehicleInformation vehicle;
	/**
	 * A Calendar on the Java side, but exchanged on the wire as an ISO date-time string, converted
	 * through IsoDate in both directions.
	 */
	private Calendar lastUpdateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BookingStatus getStatus() {
		return status;
	}

	public void setStatus(BookingStatus status) {
		this.status = status;
	}

	public VehicleInformation getVehicle() {
		return vehicle;
	}

	public void setVehicle(VehicleInformation vehicle) {
		this.vehicle = vehicle;
	}

	public Calendar getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Calendar lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		// Wraps the Date in a GregorianCalendar for the default time zone and locale, so the
		// instant is kept but field reads such as the hour depend on that zone.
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
		
			BookingStatusExtended result;
			SoapObject soapObject = (SoapObject) soap;
			result = new BookingStatusExtended();			
			if (soapObject.hasProperty("id")) {				
				result.setId(soapObject.getPropertyAsString("id"));			
			}
			if (soapObject.hasProperty("status")) {				
				// An unknown status name makes BookingStatus parsing throw, which aborts this
				// whole parse.
				result.setStatus((BookingStatus) BookingStatus.soapToPOJOTranslator.parse(soapObject.getProperty("status")));			
			}
			if (soapObject.hasProperty("vehicle")) {				
				result.setVehicle((VehicleInformation) VehicleInformation.soapToPOJOTranslator.parse(soapObject.getProperty("vehicle")));			
			}
			if (soapObject.hasProperty("lastUpdateTime")) {				
				// The text is read in IsoDate's DATE_TIME form and then wrapped in a Calendar by
				// the helper above; text that does not fit that form fails the parse.
				result.setLastUpdateTime(getCalendarFromDate(IsoDate.stringToDate(soapObject.getPropertyAsString("lastUpdateTime"), IsoDate.DATE_TIME)));			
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
			SoapObject result = new SoapObject(namespace, "BookingStatusExtended");
			BookingStatusExtended entity = (BookingStatusExtended) object;
			// Both required fields are checked before any property is added, so a missing one
			// throws RuntimeException and no partly built object is returned.
			if (entity.getStatus() == null) 
				 throw new RuntimeException("status in type BookingStatusExtended cannot be empty according to XSD");
			if (entity.getLastUpdateTime() == null) 
				 throw new RuntimeException("lastUpdateTime in type BookingStatusExtended cannot be empty according to XSD");
			if (entity.getId() != null) {
				result.addProperty("id", entity.getId());
			}
			if (entity.getStatus() != null) {
				result.addProperty("status", BookingStatus.POJOtoSoapTranslator.getSoap(entity.getStatus(), namespace));
			}			
			if (entity.getVehicle() != null) {
				result.addProperty("vehicle", VehicleInformation.POJOtoSoapTranslator.getSoap(entity.getVehicle(), namespace));
			}			
			if (entity.getLastUpdateTime() != null) {
				// getTime() extracts the instant from the Calendar, and IsoDate writes it in the
				// same DATE_TIME form the parser reads, so a round trip keeps the instant.
				result.addProperty("lastUpdateTime", IsoDate.dateToString(entity.getLastUpdateTime().getTime(), IsoDate.DATE_TIME));
			}			
			return result;
			
		}
	};

}
