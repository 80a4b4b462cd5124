package com.norvirel.auriga.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.Profile;
import com.norvirel.auriga.taxi.activity.SplashScreen;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;
import roboguice.RoboGuice;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import standin.bookingservice.BookingWebserviceStandIn;

/** Drives the app the way a user does: screens are reached by the intents the app itself starts. */
public final class AppDriver {

    private static final Deque<ActivityController<?>> screens = new ArrayDeque<ActivityController<?>>();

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
        screens.clear();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return follow(MainMenu.class);
    }

    /** Main menu > Book after saving a valid profile: the booking form with a new draft. */
    public static Book openBook(MainMenu menu) {
        saveValidProfile(menu, "Jo");
        tap(menu, R.id.bBook);
        return follow(Book.class);
    }

    /** The draft booking the form edits, as stored. */
    public static Booking draft() {
        Long id = inject(EditedBookingProvider.class).getEditedBookingId();
        BookingDaoProvider provider = new BookingDaoProvider();
        Booking booking = provider.getBookingDao(app()).load(id);
        provider.closeDb();
        return booking;
    }

    /**
     * Main menu > Profile: saves a valid UK profile and returns to the menu, unless the profile
     * stays open behind a test/prod server dialog.
     */
    public static void saveValidProfile(MainMenu menu, String name) {
        tap(menu, R.id.bProfile);
        Profile profile = follow(Profile.class);
        ((EditText) profile.findViewById(R.id.etName)).setText(name);
        ((EditText) profile.findViewById(R.id.etPhone)).setText("07123456789");
        ((EditText) profile.findViewById(R.id.etEmail)).setText("jo@example.com");
        tap(profile, R.id.bSave);
        if (profile.isFinishing()) {
            back();
        }
    }

    /**
     * Opens the screen the app asked for last, checking it is the expected one; the screen below
     * it is paused and stopped, as Android does.
     */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        screens.push(controller);
        return controller.get();
    }

    /**
     * The top screen has finished: destroys it, and any finished screens below it, and resumes
     * the one below, which is returned.
     */
    public static Activity back() {
        assertTrue("the screen did not finish", screens.peek().get().isFinishing());
        screens.pop().pause().stop().destroy();
        while (screens.peek().get().isFinishing()) {
            screens.pop().destroy();
        }
        return screens.peek().restart().resume().get();
    }

    /** The device turns: the top screen is recreated from its saved state, as Android does. */
    public static Activity rotate() {
        return screens.peek().recreate().get();
    }

    /** Takes a screen through to destroy, as Android does after finish; a top screen is left by back. */
    public static void destroy(Activity activity) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == activity) {
                if (controller == screens.peek()) {
                    activity.finish();
                    back();
                } else {
                    screens.remove(controller);
                    controller.destroy();
                }
                return;
            }
        }
    }

    public static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(app()).getInstance(type);
    }

    /** Stores an active address as the app's address screens do. */
    public static Address address(String houseNo, String street, String postCode) {
        return address(houseNo, street, "Leeds", postCode, 53.8, -1.55);
    }

    public static Address address(String houseNo, String street, String town, String postCode, double latitude,
            double longitude) {
        Address address = new Address(null, houseNo, street, town, postCode, longitude, latitude, false, false, false,
                true, false);
        AddressDaoProvider provider = new AddressDaoProvider();
        provider.getAddressDao(app()).insert(address);
        provider.closeDb();
        return address;
    }

    /** Sets the profile's default from and to addresses (null leaves a slot without default). */
    public static void defaults(Address from, Address to) {
        ProfileData profile = inject(ProfileData.class);
        profile.setDefaultFromAddressId(from == null ? ProfileData.NO_VALUE : from.getId());
        profile.setDefaultToAddressId(to == null ? ProfileData.NO_VALUE : to.getId());
    }

    /** The booking row as stored now, or null. */
    public static Booking stored(long id) {
        BookingDaoProvider provider = new BookingDaoProvider();
        Booking booking = provider.getBookingDao(app()).load(id);
        provider.closeDb();
        return booking;
    }

    public static void store(Booking booking) {
        BookingDaoProvider provider = new BookingDaoProvider();
        provider.getBookingDao(app()).update(booking);
        provider.closeDb();
    }

    /** Main menu > Book with the default addresses > Book > OK; returns the stored booking. */
    public static Booking bookCab(MainMenu menu) {
        tap(menu, R.id.bBook);
        Book book = follow(Book.class);
        long id = inject(EditedBookingProvider.class).getEditedBookingId();
        tap(book, R.id.bBook);
        waitUntil(() -> dialog().findViewById(R.id.bOk) != null);
        tap(dialog().findViewById(R.id.bOk));
        destroy(book);
        return stored(id);
    }

    /** Main menu > Bookings: waits until the statuses are refreshed and a screen is started. */
    public static void openBookings(MainMenu menu) {
        tap(menu, R.id.bBookings);
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** A finger drag on the view by (dx, dy) pixels: down, one move, up. */
    public static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = 100, y = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a wheel by the given number of items (positive: to later items). */
    public static void turn(WheelView wheel, int items) {
        int itemHeight = wheel.getChildAt(wheel.getChildCount() / 2).getHeight();
        if (itemHeight == 0) {
            itemHeight = 50; // the wheel's own height for items not laid out yet
        }
        drag(wheel, 0, -items * itemHeight - itemHeight / 4f * Integer.signum(items));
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

    // Leaving a screen for another and coming back to it.

    /** Keeps the main looper running for the given real time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The device gets a GPS fix here (also its last known location). */
    public static void locationFix(double latitude, double longitude) {
        Location location = fix(LocationManager.GPS_PROVIDER, latitude, longitude, 20, System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix of the given accuracy in metres, taken at the given time. */
    public static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }
}
