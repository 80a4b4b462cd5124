package com.norvirel.auriga.booking.ws;

import android.util.Log;

import com.norvirel.auriga.util.CommonUtil;

/**
 * This class allows to store and pass information about the authentication status and authentication token of a particular connection.
 * Each call update the valid authentication details of each connection.
 */
public class Authentication {
    private final String TAG = getClass().getSimpleName();

    private String authenticationToken;

    /**
     * The state depends only on what trimToNull returns, because isAuthenticated just tests for
     * null.
     */
    public void authenticated(String authToken) {
        this.authenticationToken = CommonUtil.trimToNull(authToken);
        Log.i(TAG, "Authenticated called.");
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * Authenticated exactly while a token is held. No expiry is tracked here; the token is cleared
     * only by lostAuthentication or by a null result from authenticated.
     */
    public boolean isAuthenticated() {
        return authenticationToken != null;
    }

    public void lostAuthentication() {
        this.authenticationToken = null;
        Log.i(TAG, "Lost authentication.");
    }
}
