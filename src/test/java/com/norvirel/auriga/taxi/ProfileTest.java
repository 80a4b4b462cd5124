/*
 * Covers the path from Book into Profile when no profile exists, and the checks Profile applies on
 * save for each country. openProfile changes the country code Profile sees by wrapping the
 * settings in a proxy. save fills the three fields, taps save and turns any dialog shown into its
 * string id through messageName, so tests compare ids rather than text. After each step the stored
 * ProfileData is read from the RoboGuice injector.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.Profile;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import roboguice.RoboGuice;

/** The profile, its validation per country and the way Book sends the user to it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void bookWithoutProfileLeadsToValidatedProfileWhichSavesValidData() {
        MainMenu menu = startApp();
        tap(menu, R.id.bBook);
        Dialog noProfile = dialog();
        // Booking without a profile shows the onNoProfileDataMessage dialog; its OK opens Profile,
        // which itself opens with the onProfileEmpty dialog.
        assertEquals(app().getString(R.string.onNoProfileDataMessage), text(noProfile, R.id.dialog_message));
        tap(noProfile.findViewById(R.id.ok));

        Profile profile = follow(Profile.class);
        assertEquals(app().getString(R.string.onProfileEmpty), text(dialog(), R.id.dialog_message));
        tap(dialog().findViewById(R.id.ok));

        fill(profile, "Jo Smith", "07123456789", "jo@example.com");
        tap(profile, R.id.bSave);
        // A valid save finishes the activity and marks the data valid.
        assertTrue(profile.isFinishing());
        ProfileData data = profileData();
        assertTrue(data.isValidProfile());
        assertEquals("Jo Smith", data.getName());
        assertEquals("07123456789", data.getPhone());

        back();
        tap(menu, R.id.bProfile);
        profile = follow(Profile.class);
        assertEquals("jo@example.com", text(profile, R.id.etEmail));
        fill(profile, "Jo Smith", "0712", "jo@example.com");
        // Leaving by finish instead of save still stores the entered phone "0712", and that
        // too-short number makes the profile invalid.
        profile.finish();
        back();
        assertEquals("0712", profileData().getPhone());
        assertFalse(profileData().isValidProfile());
    }

    @Test
    public void phoneAndEmailRulesFollowTheCountryCode() {
        MainMenu menu = startApp();
        // Each row gives a too-short, a wrong-start and a valid number. For GB, 10 digits are too
        // short, 08 is a wrong start and an 11-digit 07 number passes.
        expectMessages(menu, "GB", "0712345678", "08123456789", "07123456789");
        expectMessages(menu, "ES", "61234567", "512345678", "612345678");
        expectMessages(menu, "IE", "0123456", "03123456", "04123456");
        expectMessages(menu, "PT", "91234567", "812345678", "212345678");

        Profile profile = openProfile(menu, "GB");
        assertEquals(R.string.onNoName, save(profile, "", "07123456789", "jo@example.com"));
        assertEquals(R.string.onNoPhone, save(profile, "Jo", "", "jo@example.com"));
        assertEquals(R.string.onNoEmail, save(profile, "Jo", "07123456789", ""));
        assertEquals(R.string.onEmailnotCorrect, save(profile, "Jo", "07123456789", "jo@example"));
        assertEquals(R.string.onEmailCOUK, save(profile, "Jo", "07123456789", "jo@example.couk"));
        // After these rejected saves the profile is not valid, although the last country round
        // left it valid.
        assertFalse(profileData().isValidProfile());
    }

    /** Too short, then wrong beginning (each shown as the one dialog), then valid. */
    private void expectMessages(MainMenu menu, String country, String tooShort, String wrongStart, String valid) {
        Profile profile = openProfile(menu, country);
        // Picks the wrong-start message for the country; GB and any other code fall back to the UK
        // one, while "IE", for example, gives onWrongIePhoneBegin.
        int wrongStartMessage = country.equals("ES") ? R.string.onWrongEsPhoneBegin
                : country.equals("IE") ? R.string.onWrongIePhoneBegin
                : country.equals("PT") ? R.string.onWrongPtPhoneBegin : R.string.onWrongUkPhoneBegin;
        assertEquals(country, R.string.onTooShortPhone, save(profile, "Jo", tooShort, "jo@example.com"));
        assertEquals(country, wrongStartMessage, save(profile, "Jo", wrongStart, "jo@example.com"));
        // 0 means no new dialog appeared, so the save passed.
        assertEquals(country, 0, save(profile, "Jo", valid, "jo@example.com"));
        assertTrue(profileData().isValidProfile());
        back();
    }

    private Profile openProfile(MainMenu menu, String country) {
        // real is whatever settings are current, and on a second call that is the previous proxy.
        CustomizationSettings real = Settings.getInstance().getSettings();
        // Chaining still works: the outer proxy answers getCountryCode first and passes every
        // other call on to real. The tracker goes back in unchanged, so only the settings object
        // is replaced.
        Settings.getInstance().initWith((CustomizationSettings) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CustomizationSettings.class},
                (proxy, method, args) -> method.getName().equals("getCountryCode") ? country : method.invoke(real, args)),
                Settings.getInstance().getTracker());
        tap(menu, R.id.bProfile);
        return follow(Profile.class);
    }

    /** Saves the fields; returns the message the dialog shows as a string id, or 0 when saved. */
    private int save(Profile profile, String name, String phone, String email) {
        // Remembering the current dialog lets a save that shows nothing be told apart from one
        // that shows a new dialog.
        Dialog before = dialog();
        fill(profile, name, phone, email);
        tap(profile, R.id.bSave);
        Dialog shown = dialog();
        // The same dialog as before, or one no longer showing, means nothing was shown for this
        // save.
        if (shown == before || !shown.isShowing()) {
            return 0;
        }
        String message = text(shown, R.id.dialog_message);
        tap(shown.findViewById(R.id.ok));
        // Resolves the matched resource name back to its R.string id, for example "onNoPhone" to
        // R.string.onNoPhone.
        return app().getResources().getIdentifier(messageName(message), "string", app().getPackageName());
    }

    private String messageName(String message) {
        for (String name : new String[] {"onNoName", "onNoPhone", "onTooShortPhone", "onWrongUkPhoneBegin",
                "onWrongEsPhoneBegin", "onWrongIePhoneBegin", "onWrongPtPhoneBegin", "onNoEmail",
                "onEmailnotCorrect", "onEmailCOUK", "onProfileEmpty"}) {
            // Compares each candidate's resource text with the shown message, and the first equal
            // one wins.
            if (app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName())).equals(message)) {
                return name;
            }
        }
        // Unknown text fails the test with the message included.
        throw new AssertionError("unexpected message " + message);
    }

    private static void fill(Profile profile, String name, String phone, String email) {
        ((EditText) profile.findViewById(R.id.etName)).setText(name);
        ((EditText) profile.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) profile.findViewById(R.id.etEmail)).setText(email);
    }

    private static ProfileData profileData() {
        // Reads ProfileData from the app's RoboGuice injector, where the assertions expect to find
        // the saved fields.
        return RoboGuice.getInjector(app()).getInstance(ProfileData.class);
    }
}
