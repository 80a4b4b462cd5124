/*
 * Checked webservice exception for an invalid user session; its only constructor always sets the
 * same fixed message.
 */
package com.norvirel.auriga.booking.ws.exceptions;

public class AurigaWebserviceNotAuthenticatedException extends AurigaWebserviceException {

    public AurigaWebserviceNotAuthenticatedException() {
        super("Cannot authenticate on the server. Invalid user session."); 
    }
    
}
