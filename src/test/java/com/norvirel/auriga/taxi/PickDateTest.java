/*
 * Drives the day, hour and minute wheels of PickDate from Book and checks the booking date stored
 * on the draft, where null means now. Each turn updates the draft at once, so draft() is read
 * while the picker is still open. Times before now snap back to today, and the Now button clears
 * the date. A stored future date puts the wheels back at its day, hour and minute when the picker
 * reopens.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.draft;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.openBook;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static com.norvirel.auriga.taxi.AppDriver.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.PickDate;
import com.norvirel.auriga.taxi.utils.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;
/** The pickup date is chosen on the wheels and shown again on reopening; past times snap to now (null). */
@RunWith(RobolectricTestRunner.class)
public class PickDateTest {

    /**
     * Day-wheel index of today; earlier days sit at lower indexes and later days at higher ones,
     * so tomorrow is TODAY + 1.
     */
    private static final int TODAY = 50000;

    @Test
    public void wheelsStoreAFutureDateAndSnapPastTimesToNow() {
        Book book = openBook(startApp());
        assertEquals(app().getString(R.string.now), text(book, R.id.bWhen));

        PickDate pick = openPickDate(book);
        WheelView days = pick.findViewById(R.id.day);
        WheelView hours = pick.findViewById(R.id.hour);
        WheelView minutes = pick.findViewById(R.id.mins);
        Calendar now = Calendar.getInstance();
        assertEquals(TODAY, days.getCurrentItem());
        // The hour wheel's index is the hour of day, 0 to 23.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), hours.getCurrentItem());

        turn(days, -1);
        assertEquals("yesterday snaps back to today", TODAY, days.getCurrentItem());
        assertNull(draft().getBookingDate());

        // Two days forward gives today plus 2 days at the current hour and minute wheel values.
        // Comparing DateFormatter output means only the fields it prints have to match.
        turn(days, 2);
        Date inTwoDays = draft().getBookingDate();
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 2);
        expected.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
        expected.set(Calendar.MINUTE, minutes.getCurrentItem());
        assertEquals(DateFormatter.format(expected.getTime()), DateFormatter.format(inTwoDays));

        // Now resets the day wheel to TODAY; after OK the draft date is null again and Book shows
        // the now label.
        tap(pick, R.id.bNow);
        assertEquals(TODAY, days.getCurrentItem());
        tap(pick, R.id.bOk);
        back();
        assertNull(draft().getBookingDate());
        assertEquals(app().getString(R.string.now), text(book, R.id.bWhen));

        // Tomorrow at 23:59, a later time of day than now's, is shown again on reopening.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 23);
        tomorrow.set(Calendar.MINUTE, 59);
        pick = openPickDate(book);
        // This is a new activity, so the wheels are fetched again. Turning by 23 minus the current
        // index lands on hour 23; from 14, for example, the turn is 9.
        turn(pick.findViewById(R.id.day), 1);
        hours = pick.findViewById(R.id.hour);
        turn(hours, 23 - hours.getCurrentItem());
        minutes = pick.findViewById(R.id.mins);
        turn(minutes, 59 - minutes.getCurrentItem());
        tap(pick, R.id.bOk);
        back();
        assertEquals(DateFormatter.format(tomorrow.getTime()), text(book, R.id.bWhen));

        pick = openPickDate(book);
        assertEquals(TODAY + 1, ((WheelView) pick.findViewById(R.id.day)).getCurrentItem());
        assertEquals(23, ((WheelView) pick.findViewById(R.id.hour)).getCurrentItem());
        minutes = pick.findViewById(R.id.mins);
        assertEquals(59, minutes.getCurrentItem());
        // One step back from 59 gives 58, which the stored date must then carry.
        turn(minutes, -1);
        tap(pick, R.id.bOk);
        back();
        tomorrow.set(Calendar.MINUTE, 58);
        assertEquals(DateFormatter.format(tomorrow.getTime()), DateFormatter.format(draft().getBookingDate()));
    }

    private static PickDate openPickDate(Book book) {
        tap(book, R.id.bWhen);
        return follow(PickDate.class);
    }
}
