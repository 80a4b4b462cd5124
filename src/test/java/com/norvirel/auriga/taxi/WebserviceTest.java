package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.address;
import static com.norvirel.auriga.taxi.AppDriver.bookCab;
import static com.norvirel.auriga.taxi.AppDriver.defaults;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.inject;
import static com.norvirel.auriga.taxi.AppDriver.openBookings;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvirel.auriga.booking.ksoap.model.Booking;
import com.norvirel.auriga.booking.ksoap.model.BookingResult;
import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.booking.ksoap.model.BookingStatusExtended;
import com.norvirel.auriga.booking.ws.AurigaWebservice;
import com.norvirel.auriga.booking.ws.Authentication;
import com.norvirel.auriga.booking.ws.BookingParamsBuilder;
import com.norvirel.auriga.booking.ws.Credentials;
import com.norvirel.auriga.booking.ws.WebserviceReconnectingClient;
import com.norvirel.auriga.booking.ws.WebserviceSimpleClient;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceDeviceBanException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNetworkException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNotAuthenticatedException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;
import com.norvirel.auriga.taxi.activity.BookingDetails;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.util.CommunicationSettingsProvider;
import com.norvirel.auriga.util.DeviceHelper;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** AurigaWebservice, wired as BookingService wires it, against the booking webservice. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest extends WithStandInServer {

    /**
     * Shared by the service and its client in every webservice this test instance builds, so it
     * reflects the latest login or logout through any of them.
     */
    private final Authentication authentication = new Authentication();

    /** The objects BookingService.createObjects makes, with the transport at the given URL. */
    private AurigaWebservice webservice(String url) {
        // The 5 shows up below: an unreachable URL logs "Network error: reconnecting" five times
        // before the network exception surfaces.
        WebserviceReconnectingClient client = new WebserviceReconnectingClient(5);
        client.setAuthentication(authentication);
        client.setClient(new WebserviceSimpleClient(new HttpTransportSE(url)));
        AurigaWebservice service = new AurigaWebservice();
        service.setAuthentication(authentication);
        service.setClient(client);
        return service;
    }

    /**
     * Credentials come from the app's injected settings provider; each test calls startApp before
     * using this.
     */
    private static Credentials credentials() {
        return inject(CommunicationSettingsProvider.class).getCredentials();
    }

    /**
     * The passenger and the Leeds addresses are fixed and only the notes vary, so an update can be
     * checked by its notes.
     */
    private static Booking newBooking(String notes) {
        return new BookingParamsBuilder().withGeneralProperties(new Date(), notes, 1)
                .withPassenger("Jo Bloggs", "07123456789", "jo@example.com", "TEXT")
                .withPickup("12", "High Street", "Leeds", "LS1 1AA", 53.8, -1.55)
                .withDest("3", "Park Lane", "Leeds", "LS2 2BB", 53.79, -1.54).build();
    }

    @Test
    public void operationsRunInTheLoggedInSession() throws Exception {
        startApp();
        AurigaWebservice ws = webservice(credentials().getUrl());
        assertTrue(ws.login(credentials(), "device"));
        // After login, the token kept in the shared Authentication starts with SESSIONID=.
        assertTrue(authentication.getAuthenticationToken().startsWith("SESSIONID="));
        assertEquals("taxiapp", server.getLastLoginUser());

        BookingResult[] booked = ws.book(newBooking("Ring the bell"));
        assertTrue(booked[0].isSuccess());
        String id = booked[0].getInformation().getId();
        assertEquals(BookingStatus.BOOKED, booked[0].getInformation().getStatus());
        // The server's listing starts with the booking just made: its id, job number and BOOKED.
        assertTrue(server.list().startsWith(id + " job " + booked[0].getInformation().getJobNumber() + " BOOKED"));
        assertEquals(BookingStatus.BOOKED, ws.getStatus(id));

        // Despatching on the server gives the extended status a vehicle with a description and a
        // position.
        server.despatch(id, 53.81, -1.56, "Silver estate", "Sam");
        BookingStatusExtended extended = ws.getStatusExtended(id);
        assertEquals(BookingStatus.DESPATCHED, extended.getStatus());
        assertEquals("Silver estate", extended.getVehicle().getVehicleDescription());
        assertEquals(53.81, extended.getVehicle().getPosition().getLatitude(), 1e-9);
        assertEquals(-1.56, extended.getVehicle().getPosition().getLongitude(), 1e-9);

        // A window from one hour ago to one hour ahead holds the booking just made. Filtering by
        // DESPATCHED finds it, while DONE finds none.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR, -1);
        Calendar finish = Calendar.getInstance();
        finish.add(Calendar.HOUR, 1);
        BookingStatusExtended[] found = ws.findStatusExtended(start, finish, null,
                new BookingStatus[] {BookingStatus.DESPATCHED}, 0);
        assertEquals(1, found.length);
        assertEquals(id, found[0].getId());
        assertEquals(0, ws.findStatusExtended(start, finish, null, new BookingStatus[] {BookingStatus.DONE}, 0).length);

        // Updating with the second booking changes the stored notes, and the passenger name stays
        // Jo Bloggs.
        assertTrue(ws.update(id, newBooking("Second gate")).isSuccess());
        Booking stored = ws.getBooking(id);
        assertEquals("Second gate", stored.getNotes());
        assertEquals("Jo Bloggs", stored.getPassenger().getName());
        // cancel returns the new status, and a later getStatus agrees.
        assertEquals(BookingStatus.CANCELLED, ws.cancel(id));
        assertEquals(BookingStatus.CANCELLED, ws.getStatus(id));

        ws.logout();
        // Logout clears the shared Authentication.
        assertFalse(authentication.isAuthenticated());
    }

    @Test
    public void bookingServiceLogsInAgainAfterALostSession() {
        MainMenu menu = startApp();
        defaults(address("12", "High Street", "LS1 1AA"), address("3", "Park Lane", "LS2 2BB"));
        saveValidProfile(menu, "Jo Bloggs");
        long id = bookCab(menu).getId();
        server.despatch(stored(id).getServiceId(), 53.8, -1.55, "Silver estate", "Sam");
        server.expireSessions();
        openBookings(menu);
        follow(BookingDetails.class);
        assertEquals("DESPATCHED", stored(id).getStatus());
    }

    @Test
    public void failuresBecomeTheirExceptions() throws Exception {
        startApp();
        // Clears earlier logs so only this login's reconnect messages are counted.
        ShadowLog.clear();
        // Nothing answers at localhost port 1, so each attempt by the reconnecting client fails.
        AurigaWebserviceException e = failure(() -> webservice("http://localhost:1/").login(credentials(), "device"));
        assertTrue(e instanceof AurigaWebserviceNetworkException);
        assertEquals("Error occurred", e.getMessage());
        assertEquals(5, ShadowLog.getLogsForTag("WebserviceSimpleClient").stream()
                .filter(log -> log.msg.equals("Network error: reconnecting")).count());

        // Refused before any request: a server there would have given a network error.
        e = failure(() -> webservice("http://localhost:1/").getStatus("BK1"));
        // The shared Authentication is still unauthenticated after the failed login, and that is
        // what makes this call be refused.
        assertTrue(e instanceof AurigaWebserviceNotAuthenticatedException);

        AurigaWebservice ws = webservice(credentials().getUrl());
        assertTrue(ws.login(credentials(), "device"));
        // An unknown booking id gives a reply that fails to parse, and the session stays logged in
        // afterwards.
        e = failure(() -> ws.getBooking("NO-SUCH-BOOKING"));
        assertTrue(e instanceof AurigaWebserviceXMLException);
        assertEquals("Errors while parsing returned XML", e.getMessage());
        assertTrue(authentication.isAuthenticated());

        // Once the device's entity id is banned, ordinary calls and a new login both fail with the
        // ban exception.
        server.ban(DeviceHelper.getEntityId());
        e = failure(() -> ws.getStatus("BK1"));
        assertTrue(e instanceof AurigaWebserviceDeviceBanException);
        assertEquals("Your device is banned, please call for taxi.", e.getMessage());
        e = failure(() -> ws.login(credentials(), "device"));
        assertTrue(e instanceof AurigaWebserviceDeviceBanException);
    }

    /**
     * Like Runnable, but may throw the checked webservice exception, so the lambdas above can call
     * the service directly.
     */
    private interface Call {
        void run() throws AurigaWebserviceException;
    }

    /**
     * Returns the webservice exception the call throws. If the call succeeds, fail ends the test,
     * so the null return is never reached; other exceptions propagate.
     */
    private static AurigaWebserviceException failure(Call call) {
        try {
            call.run();
        } catch (AurigaWebserviceException e) {
            return e;
        }
        fail("no exception");
        return null;
    }
}
