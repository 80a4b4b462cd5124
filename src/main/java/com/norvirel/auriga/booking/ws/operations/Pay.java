/*
 * Both methods throw UnsupportedOperationException, so asking this operation for its name or its
 * result always fails at run time.
 */
package com.norvirel.auriga.booking.ws.operations;

import org.ksoap2.serialization.SoapObject;

public class Pay implements AuthenticatedOperation<Object> {

    @Override
    public String getName() {
        throw new UnsupportedOperationException("PAY NOT IMPLEMENTED");
    }

    @Override
    public Object parseResult(SoapObject response) {
        throw new UnsupportedOperationException("PAY NOT IMPLEMENTED");
    }
}
