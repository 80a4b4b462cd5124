/*
 * Checked base exception for the webservice errors; its protected constructors limit creation to
 * subclasses and same-package code.
 */
package com.norvirel.auriga.booking.ws.exceptions;

public class AurigaWebserviceException extends Exception {

    protected AurigaWebserviceException() {
        super();
    }
    
    protected AurigaWebserviceException(String message) {
        super(message);
    }
}
