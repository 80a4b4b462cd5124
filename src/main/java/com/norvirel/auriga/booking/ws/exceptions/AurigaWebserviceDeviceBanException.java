/*
 * Checked webservice exception for a banned device, carrying either a default user-facing message
 * or one supplied by the caller.
 */
package com.norvirel.auriga.booking.ws.exceptions;

public class AurigaWebserviceDeviceBanException extends AurigaWebserviceException {

    public AurigaWebserviceDeviceBanException() {
        super("Your device is banned, please call for taxi."); 
    }
    
    public AurigaWebserviceDeviceBanException(String message) {
        super(message);
    }
}
