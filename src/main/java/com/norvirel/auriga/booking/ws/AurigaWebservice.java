/*
 * Exposes the booking web service calls as typed Java methods on top of StatefulWebservice. Each
 * method packs its arguments into an ordered WebserviceParamsBuilder, turning model objects into
 * SOAP with Translator.getSOAP. It then hands a fresh operation from RegisteredOperations to
 * executeAuthenticatedOperation, which checks the shared Authentication, sends the call through
 * the reconnecting client, turns error statuses into exceptions and lets the operation parse the
 * reply. setClient, setAuthentication and a successful login must come before any of these calls,
 * or they throw AurigaWebserviceNotAuthenticatedException.
 */
package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.booking.ksoap.model.Booking;
import com.norvirel.auriga.booking.ksoap.model.BookingResult;
import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.booking.ksoap.model.BookingStatusExtended;
import com.norvirel.auriga.booking.ksoap.model.Payment;
import com.norvirel.auriga.booking.ksoap.model.PaymentResult;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceException;

import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class AurigaWebservice extends StatefulWebservice {

    public BookingResult[] book(Booking booking) throws AurigaWebserviceException {
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("newBooking", Translator.getSOAP(booking));
        // instantiate returns a raw AuthenticatedOperation, so the generic result comes back as
        // Object and is cast here; the cast must match what the Book operation parses, or a
        // ClassCastException follows.
        return (BookingResult[]) executeAuthenticatedOperation(RegisteredOperations.Book.instantiate(), params);
    }

    public BookingStatus getStatus(String bookingId) throws AurigaWebserviceException {
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("bookingId", bookingId);
        return (BookingStatus) executeAuthenticatedOperation(RegisteredOperations.GetStatus.instantiate(), params);
    }

    public BookingStatusExtended[] findStatusExtended(Calendar start, Calendar finish, String customerReference,
            BookingStatus[] bookingStatus, int offset) throws AurigaWebserviceException {
        // Parameters go out in insertion order because the builder keeps a LinkedHashMap: start,
        // finish, customerReference, then the optional bookingStatus, then offset.
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("start", start).add("finish", finish)
                .add("customerReference", customerReference);
        // A null or empty status filter leaves bookingStatus out entirely; with two statuses, the
        // array holds two item children in NAMESPACE.
        if (bookingStatus != null && bookingStatus.length > 0) {
            SoapObject arrayOfStatus = new SoapObject(AurigaConstants.NAMESPACE, "ArrayOfBookingStatus");
            for (BookingStatus bs : bookingStatus) {
                arrayOfStatus.addProperty("item", BookingStatus.POJOtoSoapTranslator.getSoap(bs, AurigaConstants.NAMESPACE));
            }
            params.add("bookingStatus", arrayOfStatus);
        }
        params.add("offset", offset);
        return (BookingStatusExtended[]) executeAuthenticatedOperation(RegisteredOperations.FindStatusExtended.instantiate(), params);
    }

    public BookingStatusExtended getStatusExtended(String bookingId) throws AurigaWebserviceException {
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("bookingId", bookingId);
        return (BookingStatusExtended) executeAuthenticatedOperation(RegisteredOperations.GetStatusExtended.instantiate(), params);
    }

    public BookingStatus cancel(String bookingId) throws AurigaWebserviceException {
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("bookingId", bookingId);
        return (BookingStatus) executeAuthenticatedOperation(RegisteredOperations.Cancel.instantiate(), params);
    }

    public Booking getBooking(String bookingId) throws AurigaWebserviceException {
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("bookingId", bookingId);
        return (Booking) executeAuthenticatedOperation(RegisteredOperations.GetBooking.instantiate(), params);
    }

    public BookingResult update(String bookingId, Booking modifiedBooking) throws AurigaWebserviceException {
        // A null modifiedBooking goes out as a null parameter value, since Translator.getSOAP
        // returns null for null input.
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("bookingId", bookingId).add("modifiedBooking",
                Translator.getSOAP(modifiedBooking));
        return (BookingResult) executeAuthenticatedOperation(RegisteredOperations.Update.instantiate(), params);
    }

    public PaymentResult pay(String bookingId, Payment cardPayment) throws AurigaWebserviceException {
        WebserviceParamsBuilder params = WebserviceParamsBuilder.newWith("bookingId", bookingId).add("cardPayment",
                Translator.getSOAP(cardPayment));
        return (PaymentResult) executeAuthenticatedOperation(RegisteredOperations.Pay.instantiate(), params);
    }
}
