package com.norvirel.auriga.booking.ws;

import android.util.Log;

import com.norvirel.auriga.booking.ksoap.AurigaSoapEnvelope;

import java.util.Map;

/**
 * This wrap the 1 time transaction, and tries to make many of them. This act like a middleware, there was a need for this so the rest of
 * the code wasn't bloated with try-catch..while structures, delegating all of them here.
 */
public class WebserviceReconnectingClient {

    private final String TAG = getClass().getSimpleName();

    private WebserviceSimpleClient client;

    private int attemptCount;

    private Authentication authentication;

    public WebserviceReconnectingClient(int attemptNumber) {
        // There is always at least one attempt: 0 or a negative count becomes 1, and 3 allows up
        // to 3 attempts.
        attemptCount = Math.max(1, attemptNumber);
    }

    /**
     * Auth token is needed for a successful transaction that is passed.
     * 
     * @param authentication
     */
    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public void setClient(WebserviceSimpleClient client) {
        this.client = client;
    }

    private AurigaSoapEnvelope createEnvelopeForMethodWithParams(String method,
            Map<String, Object> parameters) {
        AurigaSoapEnvelope envelope = new AurigaSoapEnvelope(AurigaConstants.NAMESPACE, method);
        envelope.setManyProperties(parameters);
        return envelope;
    }

    /**
     * This method wraps the services from the client, until they get a result that needs no reconnect, or count down is ended.
     * @param methodName
     * @param parameters
     * @return the response of the last attempt
     */
    public WebserviceResponse executeWSMethod(String methodName, Map<String, Object> parameters) {
        Log.i(TAG, "BEGIN executeWSMethod " + methodName);
        // The envelope is built once and the same one is reused on every attempt.
        AurigaSoapEnvelope envelope = createEnvelopeForMethodWithParams(methodName, parameters);
        WebserviceResponse wsResult = null;
        // Attempts follow each other with no delay between them.
        for (int attempts = 0; attempts < attemptCount; attempts++) {
            // The token is read again on each attempt, so a change to the shared Authentication
            // takes effect on the next try.
            wsResult = client.singleAttempt(authentication.getAuthenticationToken(), envelope);
            // Only statuses flagged isReconnectNeeded are retried. With 3 attempts and three
            // network errors, the third NETWORK_ERROR response is returned.
            if (!wsResult.getStatus().isReconnectNeeded()) {
                break;
            }
        }
        Log.i(TAG, "END executeWSMethod " + methodName);
        return wsResult;
    }
}
