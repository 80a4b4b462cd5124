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
/** Job 7: the pickup date is chosen on the wheels; past times snap to now, which is stored as null. */
@RunWith(RobolectricTestRunner.class)
public class PickDateTest {

    private static final int TODAY = 50000;

    @Test
    public void wheelsStoreAFutureDateAndSnapPastTimesToNow() {
        Book book = openBook(startApp());
        assertEquals(app().getString(R.string.now), text(book, R.id.bWhen));

        tap(book, R.id.bWhen);
        PickDate pick = follow(PickDate.class);
        WheelView days = pick.findViewById(R.id.day);
        WheelView hours = pick.findViewById(R.id.hour);
        WheelView minutes = pick.findViewById(R.id.mins);
        Calendar now = Calendar.getInstance();
        assertEquals(TODAY, days.getCurrentItem());
        assertEquals(now.get(Calendar.HOUR_OF_DAY), hours.getCurrentItem());

        turn(days, -1);
        assertEquals("yesterday snaps back to today", TODAY, days.getCurrentItem());
        assertNull(draft().getBookingDate());

        turn(days, 2);
        Date inTwoDays = draft().getBookingDate();
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 2);
        expected.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
        expected.set(Calendar.MINUTE, minutes.getCurrentItem());
        assertEquals(DateFormatter.format(expected.getTime()), DateFormatter.format(inTwoDays));

        tap(pick, R.id.bNow);
        assertEquals(TODAY, days.getCurrentItem());
        tap(pick, R.id.bOk);
        back();
        assertNull(draft().getBookingDate());
        assertEquals(app().getString(R.string.now), text(book, R.id.bWhen));
    }
}
