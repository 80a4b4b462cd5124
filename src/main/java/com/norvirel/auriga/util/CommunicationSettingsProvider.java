package com.norvirel.auriga.util;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norvirel.auriga.booking.ws.Credentials;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

/**
 * Provides the credentials and other settings for the communication with the 
 * taxi web service.
 */
@Singleton
public class CommunicationSettingsProvider {

    @Inject
    private ProfileData profileData;
    
    private Credentials testCredentials;
    
    private Credentials prodCredentials;
    
    public CommunicationSettingsProvider() {
        // Both credential sets are read only once, here. With the singleton, later settings
        // changes are not picked up.
        readCredentialSettings();
    }
    
    /**
     * Read/update the current credential settings.
     */
    private void readCredentialSettings() {
        CustomizationSettings cs = Settings.getInstance().getSettings();
        testCredentials = new Credentials(
                cs.getWSTestUrl(), cs.getWSTestUser(), cs.getWSTestPassword(), cs.getWSTestPartner());
        prodCredentials = new Credentials(
                cs.getWSProdUrl(), cs.getWSProdUser(), cs.getWSProdPassword(), cs.getWSProdPartner());
    }

    @SuppressWarnings("boxing")
    /**
     * Indicates if testing credentials and fake method results should be used
     */
    private boolean shouldUseTestServer() {
        // profileData is field-injected after the constructor runs, so this must not be called
        // from the constructor. The test server is used only when the profile name matches
        // FakeBooking's special string.
        boolean result = FakeBooking.isProfileNameSpecialTestString(profileData.getName());
        if(result) {
            Log.i(getClass().getName(), "Turned to test server mode!");
        }
        return result;
    }
    
    /**
     * @return the credentials used for the communication with taxi web service
     */
    public Credentials getCredentials() {
        // This is re-evaluated on every call, so changing the profile name switches servers
        // without restarting.
        return shouldUseTestServer() ? testCredentials : prodCredentials;
    }
    

    /**
     * @return the id of current device
     */
    public String getDeviceId() {
        return "TODO";
    }
}
