/*
 * Describes the Update webservice operation: it supplies the operation name and converts the SOAP
 * response into a single BookingResult through the shared translator.
 */
package com.norvirel.auriga.booking.ws.operations;

import com.norvirel.auriga.booking.ksoap.model.BookingResult;
import com.norvirel.auriga.booking.ws.Translator;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import org.ksoap2.serialization.SoapObject;

public class Update implements AuthenticatedOperation<BookingResult> {

    @Override
    public String getName() {
        return "Update";
    }

    @Override
    public BookingResult parseResult(SoapObject response) throws AurigaWebserviceXMLException {
        // Only the first property is translated, unlike Book, which turns the whole response into
        // an array.
        return Translator.getPOJO(response.getProperty(0), BookingResult.class);
    }
}
