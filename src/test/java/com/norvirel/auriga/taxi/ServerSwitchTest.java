package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.address;
import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.bookCab;
import static com.norvirel.auriga.taxi.AppDriver.defaults;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.openBookings;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.norvirel.auriga.taxi.activity.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile name servertest switches the webservice calls to the test credentials. */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchTest extends WithStandInServer {

    @Test
    public void profileNameServertestSwitchesToTheTestServerAndBack() {
        MainMenu menu = startApp();
        defaults(address("12", "High Street", "LS1 1AA"), address("3", "Park Lane", "LS2 2BB"));
        saveValidProfile(menu, "Jo Bloggs");
        bookCab(menu);
        // With an ordinary profile name, the booking's login reaches the server as taxiapp.
        assertEquals("taxiapp", server.getLastLoginUser());

        saveValidProfile(menu, "servertest");
        assertUrlDialog("Test base URL set", R.string.ws_test_url);
        bookCab(menu);
        assertEquals("taxitest", server.getLastLoginUser());

        saveValidProfile(menu, "Jo Bloggs");
        assertUrlDialog("Prod base URL set", R.string.ws_prod_url);
        // Opening the bookings list is enough to make the app log in again; otherwise the last
        // login user would still be taxitest.
        openBookings(menu);
        assertEquals("taxiapp", server.getLastLoginUser());
    }

    /**
     * Checks the dialog left by saving the profile: its title, and that its message is the string
     * resource for the given URL. It then dismisses the dialog with OK and presses back before the
     * caller continues.
     */
    private void assertUrlDialog(String title, int url) {
        Dialog dialog = dialog();
        assertEquals(title, text(dialog, R.id.dialog_title));
        assertEquals(app().getString(url), text(dialog, R.id.dialog_message));
        tap(dialog.findViewById(R.id.ok));
        back();
    }
}
