/*
 * Describes the Book webservice operation: it supplies the operation name and converts the SOAP
 * response into an array of BookingResult through the shared translator.
 */
package com.norvirel.auriga.booking.ws.operations;

import com.norvirel.auriga.booking.ksoap.model.BookingResult;
import com.norvirel.auriga.booking.ws.Translator;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import org.ksoap2.serialization.SoapObject;

public class Book implements AuthenticatedOperation<BookingResult[]> {

    @Override
    public String getName() {
        return "Book";
    }

    @Override
    public BookingResult[] parseResult(SoapObject response) throws AurigaWebserviceXMLException {
        // The whole response object, not its first property, goes to the array translator.
        return Translator.getPOJOArray(response, BookingResult.class);
    }
}
