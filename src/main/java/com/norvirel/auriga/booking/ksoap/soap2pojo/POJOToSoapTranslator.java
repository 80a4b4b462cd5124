/*
 * Converts a model object into its SOAP form under a namespace.
 */
package com.norvirel.auriga.booking.ksoap.soap2pojo;

public interface POJOToSoapTranslator {

	public Object getSoap(Object pojo, String fieldNameSpace);
	
}
