package com.norvirel.auriga.booking.ws;

import android.util.Log;

import com.norvirel.auriga.booking.ksoap.AurigaSoapEnvelope;
import com.norvirel.auriga.booking.ws.WebserviceResponse.WebserviceResponseStatus;
import com.norvirel.auriga.util.DeviceHelper;
import com.norvirel.auriga.util.customization.Application;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceSimpleClient {

    private final String TAG = this.getClass().getSimpleName();

    private static final String SOAPENV_SERVER_USER_EXCEPTION = "soapenv:Server.userException";
    private static final String SET_COOKIE_HTTP_HEADER = "Set-cookie";
    private static final String COOKIE_HTTP_HEADER = "Cookie";
    private static final String SESSION_INVALID = "SESSION INVALID";
    private static final String BAN_MESSAGE = "Your Device is on Ban List!";

    private HttpTransportSE transport;

    public WebserviceSimpleClient(HttpTransportSE transport) {
        this.transport = transport;
    }

    /**
     * Makes one SOAP call with no retry. Exceptions are not thrown to the caller; each outcome is
     * reported through the status of the returned response.
     */
    public WebserviceResponse singleAttempt(String cookie,
            AurigaSoapEnvelope envelope) {

        WebserviceResponse result = new WebserviceResponse();
        // UnknownHostException and ConnectException are subclasses of IOException, so they must be
        // caught before it or their handlers become unreachable.
        try {
            List<HeaderProperty> outgoingHeaders = createHeaderPropertyList(cookie);
            // Device headers go after the optional Cookie header, so the list always holds at
            // least these four entries.
            addDeviceHeadersTo(outgoingHeaders);

            String methodName = envelope.getMethodName();
            List<HeaderProperty> responseHeadersList = transport.call(methodName, envelope, outgoingHeaders);
            
            // After the call, bodyIn holds either the parsed SoapObject or a SoapFault.
            Object response = envelope.bodyIn;

            handleResponse(result, response, responseHeadersList);
            
        } catch (UnknownHostException e) {
            result.setStatus(WebserviceResponseStatus.NETWORK_ERROR);
            result.setAdditionalErrorInfo("A server with the specified hostname could not be found");
            Log.i(TAG, "Network error: reconnecting");        
        } catch (ConnectException e) {
            result.setStatus(WebserviceResponseStatus.NETWORK_ERROR);
            result.setAdditionalErrorInfo("Error occurred");
            Log.i(TAG, "Network error: reconnecting");
        } catch (IOException e) {
            result.setStatus(WebserviceResponseStatus.NETWORK_ERROR);
            result.setAdditionalErrorInfo("Connection lost");
            Log.i(TAG, "Network error: reconnecting");
        } catch (XmlPullParserException e) {
            String message = e.getMessage();
            if (message == null) {
                message = "Error occurred";
            }
            Log.i(TAG, message);
            result.setStatus(WebserviceResponseStatus.XML_ERROR);            
        } catch (Exception e) {
            // Any other exception, unchecked ones included, is also reported as XML_ERROR.
            String message = e.getMessage();
            if (message == null) {
                message = "Error occurred";
            }
            Log.i(TAG, message);
            result.setStatus(WebserviceResponseStatus.XML_ERROR);
        } 

        return result;
    }

    private void addDeviceHeadersTo(List<HeaderProperty> headers) {
        headers.add(new HeaderProperty("entityId", DeviceHelper.getEntityId()));
        headers.add(new HeaderProperty("entityMakeAndModel", DeviceHelper.getEntityMakeAndModel()));
        headers.add(new HeaderProperty("entityOSVersion", DeviceHelper.getEntityOSVersion()));
        headers.add(new HeaderProperty("entityAppVersion", DeviceHelper.getEntityAppVersion(Application.getContext())));
    }

    private void handleResponse(WebserviceResponse result, Object response, List<HeaderProperty> responseHeadersList) {
        // An empty body is treated like a parse failure.
        if (response == null) {
            result.setStatus(WebserviceResponseStatus.XML_ERROR);
        } else if (response instanceof SoapObject) {
            // The cookie is only captured on success. It stays null when no Set-cookie header came
            // back.
            result.setCookie(findCookieInHTTPHeaders(responseHeadersList));
            result.setResponseObject((SoapObject) response);
            result.setStatus(WebserviceResponseStatus.OK);
        } else if (response instanceof SoapFault) {
            handleSoapFault(result, (SoapFault) response);
        }
    }

    private void handleSoapFault(WebserviceResponse result, SoapFault s) {
        // The session check runs first, so a fault matching both texts yields SESSION_INVALID.
        if (isSessionInvalidFault(s)) {
            result.setStatus(WebserviceResponseStatus.SESSION_INVALID);
        } else if (isDeviceOnBanList(s)) {
            result.setStatus(WebserviceResponseStatus.DEVICE_BANNED);
        } else {
            result.setStatus(WebserviceResponseStatus.XML_ERROR);            
        }
    }

    /**
     * Checks the faultcode and faultstring of the returned SoapFault to find out whether the device is on the ban list.
     * 
     * @param s
     *            SoapFault that was returned from the server.
     * @return True if the SoapFault contains a "device is on ban list" error, False otherwise.
     */
    private boolean isDeviceOnBanList(SoapFault s) {
        // The faultcode match ignores case, but the ban text must match exactly, case included.
        return SOAPENV_SERVER_USER_EXCEPTION.equalsIgnoreCase(s.faultcode) && s.faultstring.contains(BAN_MESSAGE);
    }

    /**
     * Checks the faultcode and faultstring of the returned SoapFault to find out whether the Session is invalid.
     * 
     * @param s
     *            SoapFault that was returned from the server.
     * @return True if the SoapFault contains a "session is invalid" error, False otherwise.
     */
    private boolean isSessionInvalidFault(SoapFault s) {
        // The faultstring is upper-cased first, in any device locale, so "Session invalid" also matches.
        return SOAPENV_SERVER_USER_EXCEPTION.equalsIgnoreCase(s.faultcode)
                && s.faultstring.toUpperCase(Locale.ROOT).contains(SESSION_INVALID);
    }

    /**
     * Returns the cookie that was returned from the server in the HTTP response headers.
     * 
     * @param responseHeadersList
     *            List of the HTTP response headers.
     * @return Cookie returned from the server or null if was not return in the HTTP response headers.
     */
    private String findCookieInHTTPHeaders(List<HeaderProperty> responseHeadersList) {
        for (HeaderProperty headerProperty : responseHeadersList) {
            // The header name match ignores case, and the first matching header wins.
            if (headerProperty.getKey() != null && SET_COOKIE_HTTP_HEADER.equalsIgnoreCase(headerProperty.getKey())) {
                return headerProperty.getValue();
            }
        }
        return null;
    }

    /**
     * Creates the list of HTTP headers cookie to be send to the server.
     * 
     * @param cookie
     *            Cookie returned from the server.
     * @return List of HTTP headers to be send to the server.
     */
    private List<HeaderProperty> createHeaderPropertyList(String cookie) {
        List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
        // When the cookie is null, no Cookie header is sent.
        if (cookie != null) {
            headers.add(new HeaderProperty(COOKIE_HTTP_HEADER, cookie));
        }
        return headers;
    }

}
