/*
 * Mirror of the outbound registry for the other direction: given a model class, it returns the
 * static translator that builds an instance of it from a SOAP value. The map is filled once in the
 * static initializer with the same seventeen classes, each paired with its own
 * soapToPOJOTranslator. Lookups afterwards are read-only. A caller that knows the expected result
 * type fetches the translator and casts the object that parse returns.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.SoapToPOJOTranslator;

import java.util.HashMap;
import java.util.Map;

public class RegisteredSoapToPOJOTranslators {
    
	/**
	 * Exact-class keys: a subclass of a registered type has no entry of its own.
	 */
	private static Map<Class<?>, SoapToPOJOTranslator> registeredTranslators = new HashMap<Class<?>, SoapToPOJOTranslator>();
	
	static {
		registeredTranslators.put(Account.class, Account.soapToPOJOTranslator);
		registeredTranslators.put(Address.class, Address.soapToPOJOTranslator);
		registeredTranslators.put(Booking.class, Booking.soapToPOJOTranslator);
		registeredTranslators.put(BookingError.class, BookingError.soapToPOJOTranslator);
		registeredTranslators.put(BookingInformation.class, BookingInformation.soapToPOJOTranslator);
		registeredTranslators.put(BookingResult.class, BookingResult.soapToPOJOTranslator);
		registeredTranslators.put(BookingStatus.class, BookingStatus.soapToPOJOTranslator);
		registeredTranslators.put(BookingStatusExtended.class, BookingStatusExtended.soapToPOJOTranslator);
		registeredTranslators.put(Contact.class, Contact.soapToPOJOTranslator);
		registeredTranslators.put(FlightInfo.class, FlightInfo.soapToPOJOTranslator);
		registeredTranslators.put(Payment.class, Payment.soapToPOJOTranslator);
		registeredTranslators.put(PaymentOutcome.class, PaymentOutcome.soapToPOJOTranslator);
		registeredTranslators.put(PaymentResult.class, PaymentResult.soapToPOJOTranslator);
		registeredTranslators.put(PaymentType.class, PaymentType.soapToPOJOTranslator);
		registeredTranslators.put(Position.class, Position.soapToPOJOTranslator);
		registeredTranslators.put(Price.class, Price.soapToPOJOTranslator);
		registeredTranslators.put(VehicleInformation.class, VehicleInformation.soapToPOJOTranslator);
	}
	
	/**
	 * Tells whether getTranslatorForClass would return a translator instead of null.
	 */
	public static boolean hasTranslatorForClass(final Class<?> cls) {
		return registeredTranslators.containsKey(cls);
	}
	
	/**
	 * Null for any class not registered above; parse on the result would then throw
	 * NullPointerException.
	 */
	public static SoapToPOJOTranslator getTranslatorForClass(final Class<?> cls) {
		return registeredTranslators.get(cls);
	}
}
