/*
 * Bundles a vehicle's Position with two optional text descriptions and converts the bundle to and
 * from ksoap2 SoapObjects. Both translators delegate the nested position to Position's own static
 * translators, so the SOAP tree carries a child object under "position" in the same namespace.
 * Writing omits any null field and reading sets only the properties present, so a null field
 * survives a round trip as null.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;

/**
 * The position of a vehicle with optional human-readable vehicle and driver descriptions.
 */
public class VehicleInformation   {
	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		private Calendar getCalendarFromDate(final Date date) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			return cal;
		}

		@Override
		public Object parse(Object soap) {
			VehicleInformation pojo;
			// Null input yields null; non-null input must be a SoapObject.
			if (soap == null) {
				pojo = null;
			}
			else {
				SoapObject so = (SoapObject)soap;
				pojo = new VehicleInformation();
				// The raw child is passed to Position's parser, which casts it to SoapObject and
				// builds the nested Position; a null child value yields a null position.
				if (so.hasProperty("position")) pojo.setPosition((Position) Position.soapToPOJOTranslator.parse(so.getProperty("position")));
				// Absent descriptions are left null, not set to an empty string.
				if (so.hasProperty("vehicleDescription")) pojo.setVehicleDescription(so.getPropertyAsString("vehicleDescription"));
				if (so.hasProperty("driverDescription")) pojo.setDriverDescription(so.getPropertyAsString("driverDescription"));
			}
			
			return pojo;
		}
	};
	
	public static final POJOToSoapTranslator POJOtoSoapTranslator = new POJOToSoapTranslator() {
		@Override
		public Object getSoap(Object object, final String namespace) {
			SoapObject soap;
			if (object == null) {
				soap = null;
			}
			else {
				soap = new SoapObject(namespace, "VehicleInformation");
				VehicleInformation entity = (VehicleInformation)object;
				// Each field is added only when non-null, so the SoapObject may have zero to three
				// properties. The position is nested as a child SoapObject built with the same
				// namespace.
				if (entity.getPosition() != null) {
					soap.addProperty("position", Position.POJOtoSoapTranslator.getSoap(entity.getPosition(), namespace));
				}
				if (entity.getVehicleDescription() != null) {
					// Descriptions are added as plain strings without conversion.
					soap.addProperty("vehicleDescription", entity.getVehicleDescription());
				}
				if (entity.getDriverDescription() != null) {
					soap.addProperty("driverDescription", entity.getDriverDescription());
				}
			}
			
			return soap;
		}
	};

	/**
	 * The vehicle's position.
	 */
	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	/**
	 * Optional human-readable vehicle description (e.g. &#39;Black Ford Focus&#39;).
	 */
	public String getVehicleDescription() {
		return vehicleDescription;
	}

	public void setVehicleDescription(String vehicleDescription) {
		this.vehicleDescription = vehicleDescription;
	}

	/**
	 * Optional human-readable driver description (e.g. &#39;John&#39;).
	 */
	public String getDriverDescription() {
		return driverDescription;
	}

	public void setDriverDescription(String driverDescription) {
		this.driverDescription = driverDescription;
	}

	private Position position;
	private String vehicleDescription;
	private String driverDescription;

}
