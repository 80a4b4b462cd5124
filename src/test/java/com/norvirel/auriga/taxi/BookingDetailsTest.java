/*
 * Books cabs through the main menu and drives the booking details screen against the server: the
 * status refresh, cancel, delete, and when the track button shows. bookCabFromMenu starts a new
 * app on every call, sets default addresses, saves a profile and returns the booking that bookCab
 * made. The menu field keeps that app, so later bookCab and openBookings calls act on it. shown
 * treats anything other than VISIBLE, whether INVISIBLE or GONE, as hidden.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.address;
import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.bookCab;
import static com.norvirel.auriga.taxi.AppDriver.defaults;
import static com.norvirel.auriga.taxi.AppDriver.destroy;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.openBookings;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.store;
import static com.norvirel.auriga.taxi.AppDriver.stored;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static com.norvirel.auriga.taxi.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.norvirel.auriga.taxi.activity.BookingDetails;
import com.norvirel.auriga.taxi.activity.Bookings;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.Track;
import com.norvirel.auriga.taxi.database.model.Booking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A booking's details refresh its status; cancel, delete and track act on it. */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailsTest extends WithStandInServer {

    private MainMenu menu;

    private Booking bookCabFromMenu() {
        menu = startApp();
        defaults(address("12", "High Street", "LS1 1AA"), address("3", "Park Lane", "LS2 2BB"));
        saveValidProfile(menu, "Jo Bloggs");
        return bookCab(menu);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void detailsRefreshTheStatusThenCancelAndDelete() {
        Booking booking = bookCabFromMenu();
        openBookings(menu);
        // The job is marked despatched only after openBookings has run its refresh, so the
        // DESPATCHED status awaited below comes from the details screen's own request.
        server.despatch(booking.getServiceId(), 53.8, -1.55, "Silver estate", "Sam");
        BookingDetails details = follow(BookingDetails.class);
        // The refresh finishes after the screen opens, so the test waits for the status text
        // before it checks the stored row.
        waitUntil(() -> text(details, R.id.tvStatus).equals("DESPATCHED"));
        assertEquals("DESPATCHED", stored(booking.getId()).getStatus());
        // While a booking is despatched, cancel and track are shown and delete is hidden.
        assertTrue(shown(details, R.id.bCancel) && shown(details, R.id.bTrackCab));
        assertFalse(shown(details, R.id.bDelete));
        // The Track screen is destroyed at once, which leaves the details screen on top for the
        // cancel steps.
        tap(details, R.id.bTrackCab);
        destroy(follow(Track.class));

        tap(details, R.id.bCancel);
        Dialog ask = dialog();
        assertEquals(app().getString(R.string.cancelBookingMessage), text(ask, R.id.dialog_message));
        // Option one declines, so the server log still holds a DESPATCHED entry. Option two,
        // below, confirms, and the test waits for delete to appear as the sign that the cancel is
        // done.
        tap(ask.findViewById(R.id.bOptionOne));
        assertTrue(server.list().contains(" DESPATCHED "));
        tap(details, R.id.bCancel);
        tap(dialog().findViewById(R.id.bOptionTwo));
        waitUntil(() -> shown(details, R.id.bDelete));
        assertEquals("CANCELLED", stored(booking.getId()).getStatus());
        assertTrue(server.list().contains(booking.getServiceId() + " job " + booking.getJob() + " CANCELLED"));
        assertFalse(shown(details, R.id.bCancel) || shown(details, R.id.bTrackCab));

        // Confirming the delete closes the screen and removes the local row. The server log keeps
        // the CANCELLED entry.
        tap(details, R.id.bDelete);
        assertEquals(app().getString(R.string.deleteRecord), text(dialog(), R.id.dialog_message));
        tap(dialog().findViewById(R.id.bOptionTwo));
        assertTrue(details.isFinishing());
        assertNull(stored(booking.getId()));
        assertTrue(server.list().contains(booking.getServiceId() + " job " + booking.getJob() + " CANCELLED"));

        // The menu that listed the deleted booking shows and keeps the next one, booked.
        back();
        Booking next = bookCab(menu);
        openBookings(menu);
        // The only booking left is the new one, so openBookings opens its details directly and no
        // list is shown.
        assertEquals(next.getJob(), text(follow(BookingDetails.class), R.id.tvJob));
        assertEquals("BOOKED", stored(next.getId()).getStatus());
        assertEquals(next.getJob(), stored(next.getId()).getJob());
    }

    @Test
    public void trackShowsForBookedBookingsOnlyWithTracktestNotes() {
        // Two bookings are made, and only the second is stored with TRACKTEST notes.
        bookCabFromMenu();
        Booking tracktest = bookCab(menu);
        tracktest.setNotes("TRACKTEST");
        store(tracktest);
        openBookings(menu);
        ListView rows = follow(Bookings.class).findViewById(R.id.lvBookings);
        // populateItems lays the rows out so getChildAt can read each row's tag, which holds the
        // booking id.
        shadowOf(rows).populateItems();
        // Each row is opened in turn. Track shows only for the row whose tag equals the TRACKTEST
        // booking's id, and cancel shows on both because both are booked.
        for (int row = 0; row < 2; row++) {
            shadowOf(rows).performItemClick(row);
            BookingDetails details = follow(BookingDetails.class);
            assertEquals(tracktest.getId().equals(rows.getChildAt(row).getTag()), shown(details, R.id.bTrackCab));
            assertTrue(shown(details, R.id.bCancel));
        }
    }
}
