package com.norvirel.auriga.taxi;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.bookingservice.BookingWebserviceStandIn;

/** Base of the tests that reach the booking webservice: its stand-in runs on loopback meanwhile. */
public abstract class WithStandInServer {

    protected static BookingWebserviceStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
