package com.norvirel.auriga.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.Profile;
import com.norvirel.auriga.taxi.activity.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.function.BooleanSupplier;

import standin.bookingservice.BookingWebserviceStandIn;

/** Drives the app the way a user does: screens are reached by the intents the app itself starts. */
public final class AppDriver {

    /** The port the ws URLs in res/values/strings.xml point at. */
    public static final int SERVER_PORT = 8089;

    private AppDriver() {
    }

    public static BookingWebserviceStandIn startServer() throws Exception {
        BookingWebserviceStandIn server = new BookingWebserviceStandIn();
        server.start(SERVER_PORT);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher entry and returns the main menu the splash screen opens. */
    public static MainMenu startApp() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return follow(MainMenu.class);
    }

    /** Main menu > Profile: saves a valid UK profile and returns to the menu. */
    public static void saveValidProfile(MainMenu menu, String name) {
        tap(menu, R.id.bProfile);
        Profile profile = follow(Profile.class);
        ((EditText) profile.findViewById(R.id.etName)).setText(name);
        ((EditText) profile.findViewById(R.id.etPhone)).setText("07123456789");
        ((EditText) profile.findViewById(R.id.etEmail)).setText("jo@example.com");
        tap(profile, R.id.bSave);
    }

    /** Opens the screen the app asked for last, checking it is the expected one. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Jobs 9, 10, 14: leaving a screen for another and coming back to it.

    /** Pauses the current screen, as Android does when it opens another, then opens that one. */
    public static <T extends Activity> T leaveFor(Activity current, Class<T> expected) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(current);
        return follow(expected);
    }

    /** Resumes a screen once the one above it has finished. */
    public static void backTo(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the main looper running for the given real time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The device gets a GPS fix here (also its last known location). */
    public static void locationFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
