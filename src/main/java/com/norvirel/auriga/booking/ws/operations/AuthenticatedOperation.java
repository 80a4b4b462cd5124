package com.norvirel.auriga.booking.ws.operations;

import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import org.ksoap2.serialization.SoapObject;

/**
 * Each implementation pairs an operation name with a parser that turns the SOAP body into T.
 */
public interface AuthenticatedOperation<T> {
    
    /** Returns the name of the webservice operation. */
    public String getName();
    
    /** Returns the result of the webservice operation */
    public T parseResult(SoapObject response) throws AurigaWebserviceXMLException;
}
