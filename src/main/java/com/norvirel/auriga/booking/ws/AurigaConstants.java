package com.norvirel.auriga.booking.ws;

/**
 * All these constants related to the auriga java binding technical details: the bindings are valid for the NAMESPACE provided.
 * 
 * @warning This is an interface and forbidden to implement methods here!
 */
public interface AurigaConstants {
    /**
     * Every SOAP envelope and model object is built in this namespace, and the bindings only hold
     * for it.
     */
    static final public String NAMESPACE ="http://auriga.co.uk/";
}
