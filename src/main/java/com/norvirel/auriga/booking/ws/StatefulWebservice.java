package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceDeviceBanException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNetworkException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNotAuthenticatedException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;
import com.norvirel.auriga.booking.ws.operations.AuthenticatedOperation;
import com.norvirel.auriga.util.CommonUtil;

/**
 * Life cycle of this class is not only binded to the business logic, so it can be useful for a
 * session, or anything else if it's bound by another object.
 * Represents a connection with some kind of, maybe uncorrelated instance, parameters. 
 * Also
 * it's encapsulated the hold authentication token and the helpful authentication X-check the
 * authentication.
 */
public abstract class StatefulWebservice {
    /*
     * Holds the authentication token and shares it with the
     * client in all the
     * WSMethods operations.
     */
    private Authentication authentication;

    /*
     * Wrapper for the client method calls, so it handles the errors, and the lifecycle of the data
     * in and out
     */
    private WebserviceReconnectingClient client;

    /**
     * We are catching here the blocker error statuses in the web service layer, and converting all
     * of them to the suitable exception classes, most of them are
     * non-reconnectable, except network error.
     * 
     * @param wsResult
     * @throws AurigaWebserviceException
     */
    private void handleErrorStatus(WebserviceResponse wsResult) throws AurigaWebserviceException {
        // NETWORK_ERROR only reaches this point after the reconnecting client has used up its
        // attempts. Of all the statuses, only SESSION_INVALID clears the local token.
        switch (wsResult.getStatus()) {
        case NETWORK_ERROR:
            throw new AurigaWebserviceNetworkException(wsResult.getAdditionalErrorInfo());
        case XML_ERROR:
            throw new AurigaWebserviceXMLException();
        case SESSION_INVALID:
            authentication.lostAuthentication();
            throw new AurigaWebserviceNotAuthenticatedException();
        case DEVICE_BANNED:
            // The server's detail becomes the exception message only when it is non-empty.
            if (wsResult != null && wsResult.getAdditionalErrorInfo() != null
                    && wsResult.getAdditionalErrorInfo().length() > 0) {
                throw new AurigaWebserviceDeviceBanException(wsResult.getAdditionalErrorInfo());
            } else {
                throw new AurigaWebserviceDeviceBanException();
            }
        // OK falls through and returns normally.
        case OK:
            // nothing to do, all is OK!
        }
        return;
    }

    /**
     * This is the concrete place, where the transaction take place, for only one time. This is why it is hidden and not accessible for
     * the outside world.
     * 
     * @throws AurigaWebserviceException
     */
    protected WebserviceResponse executeMethodAndHandleErrors(String methodName,
            WebserviceParamsBuilder params) throws AurigaWebserviceException {
        // There is no login check here, so Login and Logout can use this path directly.
        // Authenticated operations go through executeAuthenticatedOperation instead.
        WebserviceResponse wsResult = client.executeWSMethod(methodName, params.build());
        handleErrorStatus(wsResult);
        return wsResult;
    }

    /**
     * Check before any web service method call with this
     * @throws AurigaWebserviceException
     */
    private void checkLoggedIn() throws AurigaWebserviceException {
        // A purely local check that never causes network traffic.
        if (!authentication.isAuthenticated())
            throw new AurigaWebserviceNotAuthenticatedException();
    }

    // ////////////////// COMMON ONES /////////////////

    public boolean login(Credentials credentials, String deviceId) throws AurigaWebserviceException {
        // The old token is cleared first, so a login that fails or throws leaves this side
        // unauthenticated.
        authentication.lostAuthentication();
        boolean result;

        WebserviceParamsBuilder params = buildLoginParams(credentials, deviceId);
        WebserviceResponse wsResult = executeMethodAndHandleErrors("Login", params);

        // e.g. <LoginResult>true</LoginResult>
        result = Boolean.valueOf(wsResult.getResponseObject().getPropertyAsString("LoginResult"));

        // We propagate if we have cookie our session
        if (result && CommonUtil.isStringNotEmpty(wsResult.getCookie())) {
            result = true;
        } else {
            result = false;
        }

        if (result == true) {
            authentication.authenticated(wsResult.getCookie());
        }

        return result;
    }

    private WebserviceParamsBuilder buildLoginParams(Credentials credentials, String deviceId) {
        return WebserviceParamsBuilder.newWith("userName", credentials.getAuthUser())
                .add("userPassword", credentials.getAuthPass()).add("userPartner", credentials.getAuthParter());
    }

    public void logout() throws AurigaWebserviceException {
        // The token is cleared before the call, so the local logout stands even if the Logout
        // request throws.
        authentication.lostAuthentication();
        executeMethodAndHandleErrors("Logout", new WebserviceParamsBuilder());
    }

    // ////////////// COMMON ENDS /////////////////////

    protected <T> T executeAuthenticatedOperation(AuthenticatedOperation<T> operation,
            WebserviceParamsBuilder params) throws AurigaWebserviceException {
        // The check comes before the request, so no traffic is sent without a token.
        checkLoggedIn();
        WebserviceResponse wsResult = executeMethodAndHandleErrors(operation.getName(), params);
        return operation.parseResult(wsResult.getResponseObject());
    }

    /**
     * Must be set before any call. Every request passes through this client.
     */
    public void setClient(WebserviceReconnectingClient client) {
        this.client = client;
    }

    /**
     * Must be set before any call. login, logout, checkLoggedIn and the SESSION_INVALID handling
     * all read and change this object.
     */
    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }
}
