/*
 * Describes the GetBooking webservice operation: it supplies the operation name and converts the
 * SOAP response into one Booking through the shared translator.
 */
package com.norvirel.auriga.booking.ws.operations;

import com.norvirel.auriga.booking.ksoap.model.Booking;
import com.norvirel.auriga.booking.ws.Translator;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import org.ksoap2.serialization.SoapObject;

public class GetBooking implements AuthenticatedOperation<Booking> {

    @Override
    public String getName() {
        return "GetBooking";
    }

    @Override
    public Booking parseResult(SoapObject response) throws AurigaWebserviceXMLException {
        // Only the first property of the response is read, so any further properties are ignored.
        return Translator.getPOJO(response.getProperty(0), Booking.class);
    }
}
