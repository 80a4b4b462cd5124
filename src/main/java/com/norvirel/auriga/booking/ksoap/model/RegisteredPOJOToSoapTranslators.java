/*
 * Looks up, by exact model class, the static translator that turns an instance of that class into
 * a SoapObject. The static block fills the map once, when the class is first loaded, with one
 * entry for each of seventeen model types. After that, only reads happen. Callers are expected to
 * check hasTranslatorForClass, or handle a null result, before calling getSoap on what
 * getTranslatorForClass returns.
 */
package com.norvirel.auriga.booking.ksoap.model;

import com.norvirel.auriga.booking.ksoap.soap2pojo.POJOToSoapTranslator;

import java.util.HashMap;
import java.util.Map;

public class RegisteredPOJOToSoapTranslators {
    
	/**
	 * Keyed by Class objects, so a lookup matches only the exact registered class, not a subclass
	 * or an interface.
	 */
	private static Map<Class<?>, POJOToSoapTranslator> registeredTranslators = new HashMap<Class<?>, POJOToSoapTranslator>();
	
	static {
		registeredTranslators.put(Account.class, Account.POJOtoSoapTranslator);
		registeredTranslators.put(Address.class, Address.POJOtoSoapTranslator);
		registeredTranslators.put(Booking.class, Booking.POJOtoSoapTranslator);
		registeredTranslators.put(BookingError.class, BookingError.POJOtoSoapTranslator);
		registeredTranslators.put(BookingInformation.class, BookingInformation.POJOtoSoapTranslator);
		registeredTranslators.put(BookingResult.class, BookingResult.POJOtoSoapTranslator);
		registeredTranslators.put(BookingStatus.class, BookingStatus.POJOtoSoapTranslator);
		registeredTranslators.put(BookingStatusExtended.class, BookingStatusExtended.POJOtoSoapTranslator);
		registeredTranslators.put(Contact.class, Contact.POJOtoSoapTranslator);
		registeredTranslators.put(FlightInfo.class, FlightInfo.POJOtoSoapTranslator);
		registeredTranslators.put(Payment.class, Payment.POJOtoSoapTranslator);
		registeredTranslators.put(PaymentOutcome.class, PaymentOutcome.POJOtoSoapTranslator);
		registeredTranslators.put(PaymentResult.class, PaymentResult.POJOtoSoapTranslator);
		registeredTranslators.put(PaymentType.class, PaymentType.POJOtoSoapTranslator);
		registeredTranslators.put(Position.class, Position.POJOtoSoapTranslator);
		registeredTranslators.put(Price.class, Price.POJOtoSoapTranslator);
		registeredTranslators.put(VehicleInformation.class, VehicleInformation.POJOtoSoapTranslator);
	}
	
	/**
	 * True only for one of the classes put in the static block.
	 */
	public static boolean hasTranslatorForClass(final Class<?> cls) {
		return registeredTranslators.containsKey(cls);
	}
	
	/**
	 * Returns null for an unregistered class, so the caller must check before use.
	 */
	public static POJOToSoapTranslator getTranslatorForClass(final Class<?> cls) {
		return registeredTranslators.get(cls);
	}
}
