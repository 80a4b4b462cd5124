/*
 * Converts a booking between the Booking model and a ksoap2 SoapObject tree. parse reads each
 * known property only when present and hands nested values to the static translators of
 * BookingStatus, Contact, Address, FlightInfo, VehicleInformation, Price, PaymentType, Account and
 * Payment. It turns pickupDateTime from an IsoDate string into a Calendar and unpacks the
 * addresses and preferences wrappers into arrays. getSoap runs the reverse path: it first rejects
 * a Booking whose status, pickupDateTime or paymentType is null, then writes the non-null fields
 * in a fixed order, with numberOfVehicles always written. notification is written but never
 * parsed.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;
import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * This a class represents a booking.
 * 
 */
public class Booking {
	
	public static final SoapToPOJOTranslator soapToPOJOTranslator = new SoapToPOJOTranslator() {
		
		// Wraps a parsed Date in a GregorianCalendar using the default time zone, so Booking holds
		// pickupDateTime as a Calendar.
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
			// A fresh Booking is filled field by field, and the nested parsers each build their
			// own objects.
			Booking result = new Booking();
			
			// Each property is optional on input. A missing one leaves the field at its default:
			// null for objects and 0 for numberOfVehicles.
			if(soapObject.hasProperty("id")) {
				result.setId(soapObject.getPropertyAsString("id"));
			}
			
			if(soapObject.hasProperty("jobNumber")) {
				result.setJobNumber(soapObject.getPropertyAsString("jobNumber"));
			}
			
			if(soapObject.hasProperty("status")) {
				result.setStatus((BookingStatus)BookingStatus.soapToPOJOTranslator.parse(soapObject.getProperty("status")));
			}
			
			// Without this property pickupDateTime stays null, and getSoap would then refuse to
			// serialize the same Booking.
			if(soapObject.hasProperty("pickupDateTime")) {
				// DATE_TIME is IsoDate's combined date and time form, the same one getSoap writes.
				// The parsed Date becomes a GregorianCalendar in the device's default time zone.
				result.setPickupDateTime(getCalendarFromDate(IsoDate.stringToDate(soapObject.getPropertyAsString("pickupDateTime"), IsoDate.DATE_TIME)));
			}
			
			if(soapObject.hasProperty("passenger")) {
				result.setPassenger((Contact)Contact.soapToPOJOTranslator.parse(soapObject.getProperty("passenger")));
			}
			
			if(soapObject.hasProperty("addresses")) {
				// addresses arrives as a wrapper SoapObject whose child properties are the
				// individual Address objects, read by index.
				SoapObject array = (SoapObject)soapObject.getProperty("addresses");
				Address[] res = new Address[array.getPropertyCount()];
				for(int i = 0; i < array.getPropertyCount(); i++) {
					res[i] = (Address) Address.soapToPOJOTranslator.parse(array.getProperty(i));
					// setAddresses runs inside the loop with the same array each time, so an empty
					// addresses wrapper leaves addresses null rather than an empty array.
					result.setAddresses(res);
				}
			}
			
			if(soapObject.hasProperty("flightInfo")) {
				result.setFlightInfo((FlightInfo)FlightInfo.soapToPOJOTranslator.parse(soapObject.getProperty("flightInfo")));
			}
			
			if(soapObject.hasProperty("notes")) {
				result.setNotes(soapObject.getPropertyAsString("notes"));
			}
			
			if(soapObject.hasProperty("numberOfVehicles")) {
				// The value is parsed from text, so "2" becomes 2; non-numeric text throws
				// NumberFormatException.
				result.setNumberOfVehicles(Integer.valueOf(soapObject.getPropertyAsString("numberOfVehicles")));
			}
			
			if(soapObject.hasProperty("preferences")) {
				SoapObject array = (SoapObject)soapObject.getProperty("preferences");
				String[] res = new String[array.getPropertyCount()];
				for(int i = 0; i < array.getPropertyCount(); i++) {
					// Each child is taken in its string form. As with addresses, an empty wrapper
					// leaves preferences null.
					res[i] = array.getPropertyAsString(i);
					result.setPreferences(res);
				}
			}
			
			if(soapObject.hasProperty("vehicle")) {
				result.setVehicle((VehicleInformation)VehicleInformation.soapToPOJOTranslator.parse(soapObject.getProperty("vehicle")));
			}
			
			if(soapObject.hasProperty("price")) {
				result.setPrice((Price)Price.soapToPOJOTranslator.parse(soapObject.getProperty("price")));
			}
			
			if(soapObject.hasProperty("paymentType")) {
				result.setPaymentType((PaymentType)PaymentType.soapToPOJOTranslator.parse(soapObject.getProperty("paymentType")));
			}
			
			if(soapObject.hasProperty("account")) {
				result.setAccount((Account)Account.soapToPOJOTranslator.parse(soapObject.getProperty("account")));
			}
			
			if(soapObject.hasProperty("payment")) {
				result.setPayment((Payment)Payment.soapToPOJOTranslator.parse(soapObject.getProperty("payment")));
			}
			
			if(soapObject.hasProperty("clientReference")) {
				result.setClientReference(soapObject.getPropertyAsString("clientReference"));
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
			SoapObject result = new SoapObject(namespace, "Booking");
			// Any argument other than a Booking fails this cast with a ClassCastException.
			Booking entity = (Booking) object;
			// These three checks run before any property is added, so a missing required field
			// throws RuntimeException and no partial SoapObject is returned.
			if(entity.getStatus() == null) {
				throw new RuntimeException("status in type Booking cannot be empty according to XSD");
			}
			
			if(entity.getPickupDateTime() == null) {
				throw new RuntimeException("pickupDateTime in type Booking cannot be empty according to XSD");
			}
			
			if(entity.getPaymentType() == null) {
				throw new RuntimeException("paymentType in type Booking cannot be empty according to XSD");
			}
			
			
			if(entity.getId() != null)
				result.addProperty("id", entity.getId());
			
			if(entity.getJobNumber() != null)
				result.addProperty("jobNumber", entity.getJobNumber());
			
			// After the checks above this test always passes, so status, pickupDateTime and
			// paymentType are always written.
			if(entity.getStatus() != null)
				result.addProperty("status", BookingStatus.POJOtoSoapTranslator.getSoap(entity.getStatus(), namespace));
			
			// Calendar.getTime gives the instant, which IsoDate writes in its DATE_TIME form, the
			// same form parse reads.
			if(entity.getPickupDateTime() != null)
				result.addProperty("pickupDateTime", IsoDate.dateToString(entity.getPickupDateTime().getTime(), IsoDate.DATE_TIME));
			
			if(entity.getPassenger() != null)
				result.addProperty("passenger", Contact.POJOtoSoapTranslator.getSoap(entity.getPassenger(), namespace));
			
			// Addresses are wrapped in an ArrayOfAddress object with one unnamed PropertyInfo per
			// item. A null item passes through Address's translator as a null value.
			if(entity.getAddresses() != null) {
				SoapObject array = new SoapObject(namespace, "ArrayOfAddress");
				for(Address singleItem: entity.getAddresses()) {
					PropertyInfo pi = new PropertyInfo();
					pi.setValue(Address.POJOtoSoapTranslator.getSoap(singleItem, namespace));
					array.addProperty(pi);
				}
				result.addProperty("addresses", array);
			}
			
			if(entity.getFlightInfo() != null)
				result.addProperty("flightInfo", FlightInfo.POJOtoSoapTranslator.getSoap(entity.getFlightInfo(), namespace));
			
			if(entity.getNotes() != null)
				result.addProperty("notes", entity.getNotes());
			
			// numberOfVehicles is a primitive int, so it is always written; an unset count is sent
			// as "0".
			result.addProperty("numberOfVehicles", String.valueOf(entity.getNumberOfVehicles()));
			
			if(entity.getPreferences() != null) {
				// Preferences are wrapped in an ArrayOfString object, and each string becomes a
				// SoapPrimitive with no name in the caller's namespace.
				SoapObject array = new SoapObject(namespace, "ArrayOfString");
				for(String singleItem: entity.getPreferences()) {
					PropertyInfo pi = new PropertyInfo();
					pi.setValue(new SoapPrimitive(namespace, null, singleItem));
					array.addProperty(pi);
				}
				result.addProperty("preferences", array);
			}
			
			if(entity.getVehicle() != null)
				result.addProperty("vehicle", VehicleInformation.POJOtoSoapTranslator.getSoap(entity.getVehicle(), namespace));
			
			if(entity.getPrice() != null)
				result.addProperty("price", Price.POJOtoSoapTranslator.getSoap(entity.getPrice(), namespace));
			
			if(entity.getPaymentType() != null)
				result.addProperty("paymentType", PaymentType.POJOtoSoapTranslator.getSoap(entity.getPaymentType(), namespace));
			
			if(entity.getAccount() != null)
				result.addProperty("account", Account.POJOtoSoapTranslator.getSoap(entity.getAccount(), namespace));
			
			if(entity.getPayment() != null)
				result.addProperty("payment", Payment.POJOtoSoapTranslator.getSoap(entity.getPayment(), namespace));
			
			if(entity.getClientReference() != null)
				result.addProperty("clientReference", entity.getClientReference());
			
			// notification is output-only: parse does not read it, so a parsed Booking has it
			// null.
			if(entity.getNotification() != null)
				result.addProperty("notification", entity.getNotification());
			
			return result;
		}

	};


	private String id;
	private String jobNumber;
	private BookingStatus status;
	private Calendar pickupDateTime;
	private Contact passenger;
	private Address[] addresses;
	private FlightInfo flightInfo;
	private String notes;
	private int numberOfVehicles;
	private String[] preferences;
	private VehicleInformation vehicle;
	private Price price;
	private PaymentType paymentType;
	private Account account;
	private Payment payment;
	private String clientReference;
	private String notification;
	
	/**
	 * Set only by callers; getSoap writes it as its last property.
	 */
	public String getNotification() {
		return notification;
	}
	public void setNotification(String notification) {
		this.notification = notification;
	}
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
	public Calendar getPickupDateTime() {
		return pickupDateTime;
	}
	public void setPickupDateTime(Calendar pickupDateTime) {
		this.pickupDateTime = pickupDateTime;
	}
	public Contact getPassenger() {
		return passenger;
	}
	public void setPassenger(Contact passenger) {
		this.passenger = passenger;
	}
	public Address[] getAddresses() {
		return addresses;
	}
	public void setAddresses(Address[] addresses) {
		this.addresses = addresses;
	}
	public FlightInfo getFlightInfo() {
		return flightInfo;
	}
	public void setFlightInfo(FlightInfo flightInfo) {
		this.flightInfo = flightInfo;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public int getNumberOfVehicles() {
		return numberOfVehicles;
	}
	public void setNumberOfVehicles(int numberOfVehicles) {
		this.numberOfVehicles = numberOfVehicles;
	}
	public String[] getPreferences() {
		return preferences;
	}
	public void setPreferences(String[] preferences) {
		this.preferences = preferences;
	}
	public VehicleInformation getVehicle() {
		return vehicle;
	}
	public void setVehicle(VehicleInformation vehicle) {
		this.vehicle = vehicle;
	}
	public Price getPrice() {
		return price;
	}
	public void setPrice(Price price) {
		this.price = price;
	}
	public PaymentType getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public Payment getPayment() {
		return payment;
	}
	public void setPayment(Payment payment) {
		this.payment = payment;
	}
	public String getClientReference() {
		return clientReference;
	}
	public void setClientReference(String clientReference) {
		this.clientReference = clientReference;
	}
	
}
