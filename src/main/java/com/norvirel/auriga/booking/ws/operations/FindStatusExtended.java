/*
 * Describes the FindStatusExtended webservice operation: it supplies the operation name and
 * converts the SOAP response into an array of BookingStatusExtended.
 */
package com.norvirel.auriga.booking.ws.operations;

import com.norvirel.auriga.booking.ksoap.model.BookingStatusExtended;
import com.norvirel.auriga.booking.ws.Translator;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import org.ksoap2.serialization.SoapObject;

public class FindStatusExtended implements AuthenticatedOperation<BookingStatusExtended[]> {

    @Override
    public String getName() {
        return "FindStatusExtended";
    }

    @Override
    public BookingStatusExtended[] parseResult(SoapObject response) throws AurigaWebserviceXMLException {
        // Unlike GetStatusExtended, the whole response object goes to the array translator rather
        // than its first property alone.
        return Translator.getPOJOArray(response, BookingStatusExtended.class);
    }
}
