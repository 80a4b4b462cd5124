/*
 * Checks what the main menu's Bookings button does. Statuses are refreshed from the server first;
 * one booking opens straight into its details, several open a list ordered newest booking date
 * first, and a failed refresh shows an error and starts nothing. bookingMenu returns a started app
 * with default addresses and a saved profile, ready for bookCab.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.address;
import static com.norvirel.auriga.taxi.AppDriver.app;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.norvirel.auriga.taxi.activity.BookingDetails;
import com.norvirel.auriga.taxi.activity.Bookings;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.database.model.Booking;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainMenu > Bookings refreshes the statuses, then opens the details or the list. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest extends WithStandInServer {

    private MainMenu bookingMenu() {
        MainMenu menu = startApp();
        defaults(address("12", "High Street", "LS1 1AA"), address("3", "Park Lane", "LS2 2BB"));
        saveValidProfile(menu, "Jo Bloggs");
        return menu;
    }

    @Test
    public void refreshedBookingsOpenTheDetailsOrTheNewestFirstList() {
        MainMenu menu = bookingMenu();
        Booking first = bookCab(menu);
        server.despatch(first.getServiceId(), 53.8, -1.55, "Silver estate", "Sam");
        openBookings(menu);
        // The status is already stored as DESPATCHED when openBookings returns. With one booking
        // the details open directly, and their back button is labelled for the main menu.
        assertEquals("DESPATCHED", stored(first.getId()).getStatus());
        BookingDetails details = follow(BookingDetails.class);
        assertEquals(app().getString(R.string.mainMenu), text(details, R.id.bActionbarBack));
        // The details screen's own status request ends before the job is done on the server.
        View progress = details.findViewById(R.id.progressLayout);
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        // Once the job is done on the server, going back and opening Bookings again refreshes the
        // stored status to DONE.
        server.done(first.getServiceId());
        tap(details, R.id.bActionbarBack);
        openBookings(menu);
        assertEquals("DONE", stored(first.getId()).getStatus());
        follow(BookingDetails.class);

        Booking second = bookCab(menu);
        // A booking for later than the one booked after it is listed first.
        first.setBookingDate(new Date(second.getBookingDate().getTime() + 3600000));
        store(first);
        Booking third = bookCab(menu);
        // Worked order: first is set to second's booking time plus 3600000 ms (one hour), and
        // third was booked after second. The list is therefore first, third, second, checked by
        // the booking ids held in the row tags.
        openBookings(menu);
        Bookings list = follow(Bookings.class);
        ListView rows = list.findViewById(R.id.lvBookings);
        shadowOf(rows).populateItems();
        assertEquals(3, rows.getChildCount());
        assertEquals(first.getId(), rows.getChildAt(0).getTag());
        assertEquals(third.getId(), rows.getChildAt(1).getTag());
        assertEquals(second.getId(), rows.getChildAt(2).getTag());
        // Row 2 is the second booking. Opened from the list, the details' back button is labelled
        // for Bookings.
        shadowOf(rows).performItemClick(2);
        details = follow(BookingDetails.class);
        assertEquals(app().getString(R.string.bookings), text(details, R.id.bActionbarBack));
        assertEquals(second.getJob(), text(details, R.id.tvJob));
        destroy(list);
    }

    @Test
    public void refreshFailureShowsTheErrorAndOpensNothing() throws Exception {
        MainMenu menu = bookingMenu();
        bookCab(menu);
        // Stopping the server makes the refresh fail. The finally block puts a new server into the
        // inherited field even if the wait fails.
        server.stop();
        try {
            tap(menu, R.id.bBookings);
            waitUntil(() -> dialog().isShowing());
        } finally {
            server = AppDriver.startServer();
        }
        // The error dialog has the refresh-error title and the message "Error occurred", and no
        // activity was queued to start.
        assertEquals(app().getString(R.string.details_error_refreshing_status), text(dialog(), R.id.dialog_title));
        assertEquals("Error occurred", text(dialog(), R.id.dialog_message));
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }
}
