package com.norvirel.auriga.booking.ws;

import org.ksoap2.serialization.SoapObject;

/**
 * Wrapper for the helper object the client provides for cookie grabbing, response content and error status.
 */
public class WebserviceResponse {
    /*
     * Generic web service invocation related statuses. Often defaulting for the identification of the error or lack of transaction
     * connection.
     */
    public static enum WebserviceResponseStatus {
        /**
         * Only NETWORK_ERROR makes the reconnecting client try again. Every other status is
         * returned after the first attempt.
         */
        OK(false),
        NETWORK_ERROR(true),
        XML_ERROR(false),
        // Here authenticated state also lost somewhere, probably on a higher level.
        SESSION_INVALID(false),
        DEVICE_BANNED(false);

        private boolean reconnectNeeded;

        private WebserviceResponseStatus(boolean reconnectNeeded) {
            this.reconnectNeeded = reconnectNeeded;
        }

        public boolean isReconnectNeeded() {
            return reconnectNeeded;
        }
    };

    /*
     * This can be tracked but after the auth-token taken out of the cookie string easily from the soap transaction.
     */
    private String cookie;

    /*
     * These holds the content of the web service body too
     */
    private SoapObject responseObject;

    /*
     * Also here we collect the both of errors & exceptions to the identifiable status and extra info
     */
    private WebserviceResponseStatus status;

    /**
     * Used as the exception message for network errors and, when non-empty, for device bans.
     */
    private String additionalErrorInfo;

    public SoapObject getResponseObject() {
        return responseObject;
    }

    public String getCookie() {
        return cookie;
    }

    public WebserviceResponseStatus getStatus() {
        return status;
    }

    public void setResponseObject(SoapObject responseObject) {
        this.responseObject = responseObject;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setStatus(WebserviceResponseStatus status) {
        this.status = status;
    }

    public String getAdditionalErrorInfo() {
        return additionalErrorInfo;
    }

    public void setAdditionalErrorInfo(String additionalInfo) {
        this.additionalErrorInfo = additionalInfo;
    }
}
