/*
 * Converts a received SOAP value back into a model object.
 */
package com.norvirel.auriga.booking.ksoap.soap2pojo;

public interface SoapToPOJOTranslator {

	public Object parse(Object soap);
	
}
