/*
 * Maps each permitted operation to its class so AurigaWebservice can get a fresh
 * AuthenticatedOperation per call.
 */
package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.booking.ws.operations.AuthenticatedOperation;
import com.norvirel.auriga.booking.ws.operations.Book;
import com.norvirel.auriga.booking.ws.operations.Cancel;
import com.norvirel.auriga.booking.ws.operations.FindStatusExtended;
import com.norvirel.auriga.booking.ws.operations.GetBooking;
import com.norvirel.auriga.booking.ws.operations.GetStatus;
import com.norvirel.auriga.booking.ws.operations.GetStatusExtended;
import com.norvirel.auriga.booking.ws.operations.Pay;
import com.norvirel.auriga.booking.ws.operations.Update;

/**
 * These are the operations, which belong here and are to be used by the login session.
 * It won't instantiate other operations without register them here.
 */
public enum RegisteredOperations {
    Book(Book.class),

    GetBooking(GetBooking.class),

    GetStatus(GetStatus.class), GetStatusExtended(GetStatusExtended.class), FindStatusExtended(FindStatusExtended.class),

    Update(Update.class), Cancel(Cancel.class), Pay(Pay.class);

    /**
     * Raw Class, so the cast in instantiate is unchecked; registering a class that is not an
     * AuthenticatedOperation fails only there, with a ClassCastException.
     */
    private Class clazz;

    private RegisteredOperations(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * Uses reflection, so each registered class needs an accessible no-argument constructor. A new
     * instance is made on every call, and either reflection failure becomes an
     * UnsupportedOperationException that drops the original exception.
     */
    public AuthenticatedOperation instantiate() {
        try {
            return (AuthenticatedOperation) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new UnsupportedOperationException();
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException();
        }
    }
}
