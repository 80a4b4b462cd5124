/*
 * Checked webservice exception for a response whose XML could not be parsed; its only constructor
 * always uses the fixed message below.
 */
package com.norvirel.auriga.booking.ws.exceptions;

public class AurigaWebserviceXMLException extends AurigaWebserviceException {

    private final static String XML_ERROR_IN_RESPONSE = "Errors while parsing returned XML";

    /**
     * Constructor. Fills in the error message.
     */
    public AurigaWebserviceXMLException() {
        super(XML_ERROR_IN_RESPONSE);
    }
}
