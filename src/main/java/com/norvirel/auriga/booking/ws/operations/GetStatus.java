/*
 * Describes the GetStatus webservice operation: it supplies the operation name and converts the
 * SOAP response into a single BookingStatus through the shared translator.
 */
package com.norvirel.auriga.booking.ws.operations;

import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.booking.ws.Translator;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import org.ksoap2.serialization.SoapObject;

public class GetStatus implements AuthenticatedOperation<BookingStatus> {

    @Override
    public String getName() {
        return "GetStatus";
    }

    @Override
    public BookingStatus parseResult(SoapObject response) throws AurigaWebserviceXMLException {
        // Only the first property of the response is translated, so any further properties are
        // ignored.
        return Translator.getPOJO(response.getProperty(0), BookingStatus.class);
    }
}
