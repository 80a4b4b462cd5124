/*
 * Checked webservice exception for network failures; its only constructor requires the caller's
 * message.
 */
package com.norvirel.auriga.booking.ws.exceptions;

public class AurigaWebserviceNetworkException extends AurigaWebserviceException {

    public AurigaWebserviceNetworkException(String message) {
        super(message);
    }
}
