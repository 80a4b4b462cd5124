/*
 * Describes the GetStatusExtended webservice operation: it supplies the operation name and
 * converts the SOAP response into one BookingStatusExtended through the shared translator.
 */
package com.norvirel.auriga.booking.ws.operations;

import com.norvirel.auriga.booking.ksoap.model.BookingStatusExtended;
import com.norvirel.auriga.booking.ws.Translator;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import org.ksoap2.serialization.SoapObject;

public class GetStatusExtended implements AuthenticatedOperation<BookingStatusExtended> {

    @Override
    public String getName() {
        return "GetStatusExtended";
    }

    @Override
    public BookingStatusExtended parseResult(SoapObject response) throws AurigaWebserviceXMLException {
        // Only the first property of the response is translated, unlike FindStatusExtended, which
        // passes the whole response.
        return Translator.getPOJO(response.getProperty(0), BookingStatusExtended.class);
    }
}
