/*
 * Reads and writes the user's profile as separate keys in the injected SharedPreferences, through
 * one Guice singleton: name, phone, email, validity flag, default from/to address ids and
 * preferred callback method. Getters read straight from the preferences with a fixed default on
 * each call, so nothing is cached here. Setters share one lazily created editor and commit after
 * every put, so each change is written before the setter returns.
 */
package com.norvirel.auriga.taxi.model;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Persistent, singleton object that contains all data, read from
 * {@link SharedPreferences}.
 */
@Singleton
public class ProfileData {
    private static final String KEY_IS_VALID_PROFILE = "isValidProfile";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_NAME = "name";
    private static final String KEY_DEFAUL_FROM_ADDRESS_ID = "defaultFromAddress";
    private static final String KEY_DEFAUL_TO_ADDRESS_ID = "defaultToAddress";

    /**
     * Returned by both address id getters when no id has been stored.
     */
    public static final int NO_VALUE = -1;

    private static final String KEY_CALLBACK = "callback";
    private SharedPreferences.Editor editor;

    /**
     * Each constant carries the text sent for it to the booking service; None has no text, so
     * getServiceText returns null for it.
     */
    public enum CallbackMethod {
        None(null),
        Callback("CALL"),
        SMS("TEXT"),
        Email("EMAIL");

        private String serviceText;

        private CallbackMethod(final String serviceText) {
            this.serviceText = serviceText;
        }

        public String getServiceText() {
            return serviceText;
        }

    }

    @Inject
    private SharedPreferences prefs;

    public long getDefaultFromAddressId() {
        return prefs.getLong(KEY_DEFAUL_FROM_ADDRESS_ID, NO_VALUE);
    }

    public void setDefaultFromAddressId(final long addressIdFrom) {
        putLongToPrefs(KEY_DEFAUL_FROM_ADDRESS_ID, addressIdFrom);
    }

    public long getDefaultToAddressId() {
        return prefs.getLong(KEY_DEFAUL_TO_ADDRESS_ID, NO_VALUE);
    }

    public void setDefaultToAddressId(final long addressIdTo) {
        putLongToPrefs(KEY_DEFAUL_TO_ADDRESS_ID, addressIdTo);
    }

    public String getName() {
        // Unset name, phone and email read back as an empty string rather than null.
        return prefs.getString(KEY_NAME, "");
    }

    public void setName(final String name) {
        putStringToPrefs(KEY_NAME, name);
    }

    public String getPhone() {
        return prefs.getString(KEY_PHONE, "");
    }

    public void setPhone(final String phone) {
        putStringToPrefs(KEY_PHONE, phone);
    }

    public String getEmail() {
        return prefs.getString(KEY_EMAIL, "");
    }

    public void setEmail(final String email) {
        putStringToPrefs(KEY_EMAIL, email);
    }

    public boolean isValidProfile() {
        return prefs.getBoolean(KEY_IS_VALID_PROFILE, false);
    }

    public void setValidProfile(final boolean isValidProfile) {
        putBooleanToPrefs(KEY_IS_VALID_PROFILE, isValidProfile);
    }

    public CallbackMethod getCallback() {
        // Stored by constant name, so the round trip through setCallback holds; an unset key gives
        // None, and a string that isn't a constant name makes valueOf throw
        // IllegalArgumentException.
        return CallbackMethod.valueOf(prefs.getString(KEY_CALLBACK, CallbackMethod.None.name()));
    }

    public void setCallback(final CallbackMethod callbackMethod) {
        putStringToPrefs(KEY_CALLBACK, callbackMethod.name());
    }

    private SharedPreferences.Editor getEditor() {
        // Creates the editor on first use and returns the same one afterwards, so all setters
        // write through a single editor.
        return editor == null ? (editor = prefs.edit()) : editor;
    }

    private void putStringToPrefs(final String key, final String value) {
        editor = getEditor();
        editor.putString(key, value);
        // commit writes the change to storage before returning, unlike apply.
        editor.commit();
    }

    private void putBooleanToPrefs(final String key, final boolean value) {
        editor = getEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void putLongToPrefs(final String key, final long value) {
        editor = getEditor();
        editor.putLong(key, value);
        editor.commit();
    }
}
