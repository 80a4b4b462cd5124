package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.address;
import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.defaults;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.idleFor;
import static com.norvirel.auriga.taxi.AppDriver.locationFix;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static com.norvirel.auriga.taxi.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.Bookings;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.Notes;
import com.norvirel.auriga.taxi.activity.Track;
import com.norvirel.auriga.taxi.database.dao.BookingDao;

import com.norvirel.auriga.taxi.itamizedoverlay.TrackItemizedOverlay;

import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.UserLocationItemizedOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainMenu > Track. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest extends WithStandInServer {

    private MainMenu menu;

    /** A valid profile whose default pickup is 12 High Street (51.5, -0.12) and destination Station Road. */
    @Before
    public void openMenu() {
        menu = startApp();
        saveValidProfile(menu, "Jo Bloggs");
        defaults(address("12", "High Street", "London", "SW1A 1AA", 51.5, -0.12),
                address("1", "Station Road", "London", "TW9 1AA", 51.46, -0.3));
    }

    @Test
    public void noBookingsOnlyBookedAndSeveralDespatchedGiveTheirDialogs() {
        assertEquals(app().getString(R.string.noBookingsInProgress), trackDialog());
        // The no-bookings dialog starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        String first = bookCab(null);
        assertEquals("No cab is on the way yet. Bookings waiting for one: 1.", trackDialog());
        // With bookings waiting, dismissing the dialog leads on to the Bookings screen.
        follow(Bookings.class);

        String second = bookCab(null);
        // Despatching both bookings moves the case from waiting to several cabs on the way.
        server.despatch(first, 51.51, -0.14, "Blue saloon", null);
        server.despatch(second, 51.49, -0.11, "Red estate", null);
        assertEquals("You have 2 cabs on the way. Please choose one from the list.", trackDialog());
        follow(Bookings.class);
    }

    @Test
    public void oneDespatchedBookingIsTrackedUntilTheOperatorMarksItDone() {
        // The user's own position is set before tracking, so it joins the pickup and the vehicle
        // in the box the map is fitted to.
        locationFix(51.52, -0.10);
        String id = bookCab(null);
        server.despatch(id, 51.51, -0.14, "Silver estate AB12 CDE", "Sam");
        Track track = openTrack();
        waitUntil(() -> text(track, R.id.tvCabDetails).equals("Silver estate AB12 CDE"));
        assertEquals(app().getString(R.string.trackingCab), text(track, R.id.tvTrackStatus));
        MapView mapView = track.findViewById(R.id.mapview);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        // Pickup 51.5,-0.12, vehicle 51.51,-0.14 and user 51.52,-0.10: the box's centre.
        assertEquals(new GeoPoint(51510000, -120000), mapView.getMapCenter());
        // The highest zoom at which the span (26000 x 52000 microdegrees) fits the 320x291 px map.
        assertEquals(13, mapView.getZoomLevel());
        // Exactly two overlays of the TrackItemizedOverlay class itself (the class check excludes
        // subclasses) and one user-location overlay.
        assertEquals(2, mapView.getOverlays().stream().filter(o -> o.getClass() == TrackItemizedOverlay.class).count());
        assertEquals(1, mapView.getOverlays().stream().filter(o -> o instanceof UserLocationItemizedOverlay).count());

        // Once the server marks the booking done, the screen swaps the map for the done message.
        server.done(id);
        waitUntil(() -> text(track, R.id.tvMiddleMessage).equals(app().getString(R.string.track_middle_message_not_despatched_but_done)));
        assertEquals(View.VISIBLE, track.findViewById(R.id.tvMiddleMessage).getVisibility());
        assertEquals(View.GONE, mapView.getVisibility());
        // Lets 1500 ms of scheduled work run before the refreshing label is checked.
        idleFor(1500);
        // A running timer would show "Waiting" again on its next tick.
        assertEquals(View.INVISIBLE, track.findViewById(R.id.tvRefreshing).getVisibility());
        // The local booking row is updated to DONE as well.
        assertEquals("DONE", bookings().queryBuilder().where(BookingDao.Properties.ServiceId.eq(id)).unique().getStatus());
    }

    @Test
    public void aTracktestBookingRunsTheFakeCarUntilDone() {
        // The notes TRACKTEST give a booking whose car details step from STEP1/5 to STEP5/5 and
        // which ends done without any server.despatch call.
        bookCab("TRACKTEST");
        Track track = openTrack();
        waitUntil(() -> text(track, R.id.tvCabDetails).equals("TEST CAR TYPE STEP1/5"));
        waitUntil(() -> text(track, R.id.tvMiddleMessage).equals(app().getString(R.string.track_middle_message_not_despatched_but_done)));
        assertEquals("TEST CAR TYPE STEP5/5", text(track, R.id.tvCabDetails));
    }

    /**
     * Taps Track, waits until a dialog exists and is showing, reads its message, then dismisses it
     * with OK.
     */
    private String trackDialog() {
        tap(menu, R.id.bTrack);
        waitUntil(() -> dialog() != null && dialog().isShowing());
        String message = text(dialog(), R.id.dialog_message);
        tap(dialog().findViewById(R.id.ok));
        return message;
    }

    private Track openTrack() {
        tap(menu, R.id.bTrack);
        // Waits for Track to start an activity before following it.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return follow(Track.class);
    }

    /** Book with the default addresses, optionally with notes; returns the server's booking id. */
    private String bookCab(String notes) {
        tap(menu, R.id.bBook);
        Book book = follow(Book.class);
        // Notes are entered on the Notes screen; OK there, then back, returns to Book with them
        // set.
        if (notes != null) {
            tap(book, R.id.bNotes);
            Notes notesScreen = follow(Notes.class);
            ((EditText) notesScreen.findViewById(R.id.etNotes)).setText(notes);
            tap(notesScreen, R.id.bOk);
            back();
        }
        tap(book, R.id.bBook);
        // The booking has gone through once the success dialog's message view exists.
        waitUntil(() -> dialog().findViewById(R.id.tvBookingSuccessMessage) != null);
        tap(dialog().findViewById(R.id.bOk));
        // Rows are ordered by local id, highest first, and only the first row with a service id is
        // taken, which is the booking just made.
        return bookings().queryBuilder().where(BookingDao.Properties.ServiceId.isNotNull())
                .orderDesc(BookingDao.Properties.Id).limit(1).unique().getServiceId();
    }

    private static BookingDao bookings() {
        return new BookingDaoProvider().getBookingDao(app());
    }
}
