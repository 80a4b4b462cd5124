/*
 * Lets the user pick the date and time of the booking currently being edited, using a day wheel
 * centred on today and cyclic hour and minute wheels. onCreate loads the booking by the id from
 * EditedBookingProvider. It places the wheels on the booking's stored date, or on now when there
 * is none or it has passed, and grays out hours and minutes already gone today. Once every wheel
 * has stopped scrolling, a time that is not in the future snaps back to now, and the choice is
 * written through the DAO; onPause writes it again. A selection not later than now is stored as a
 * null booking date.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class PickDate extends RoboTrackedActivity {

    /**
     * Total span of the day wheel. Index DAYS_TO_PRESENT_ON_WHEEL / 2 = 50000 is today, so the
     * wheel reaches 50000 days, about 137 years, either way. getSelectedTime, getDayToShow and
     * DayArrayAdapter all rely on this same centre.
     */
    private static final int DAYS_TO_PRESENT_ON_WHEEL = 100000;
    private WheelView hours;
    private WheelView mins;
    private WheelView days;

    private HourWheelAdapterWithGrayingOut hoursAdapter;
    private MinuteWheelAdapterWithGrayingOut minutesAdapter;
    private Booking booking;
    @Inject
    private EditedBookingProvider editedBookingProvider;
    @Inject
    private BookingDaoProvider bookingDaoProvider;
    /**
     * Assigned in loadCurrentlyEditedBooking; every save goes through it, so that load has to run
     * before any save.
     */
    private BookingDao bookingDao;
    private Button bOk;
    private Button bNow;
    private Button bActiobarBack;
    /**
     * Each flag is set while its wheel is moving. A check and save happen only when the last
     * moving wheel stops, so a half-finished combination of positions is never validated or
     * stored.
     */
    private boolean hoursScrolling;
    private boolean minsScrolling;
    private boolean daysScrolling;
    private LinearLayout wheelsBody;

    protected void bindResourcesToFields() {
        wheelsBody = (LinearLayout) findViewById(R.id.llWheelsBody);
        bNow = (Button) findViewById(R.id.bNow);
        hours = (WheelView) findViewById(R.id.hour);
        mins = (WheelView) findViewById(R.id.mins);
        days = (WheelView) findViewById(R.id.day);
        bOk = (Button) findViewById(R.id.bOk);
        bActiobarBack = (Button) findViewById(R.id.bActionbarBack);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_date);
        bindResourcesToFields();
        setUpHourWheel();
        setUpMinWheel();

        booking = loadCurrentlyEditedBooking();
        Calendar calendar = loadDisplayedDateWithValidation();

        // The day adapter must be installed before setWheelsDate, which moves this wheel to index
        // 50000 plus the day offset.
        days.setViewAdapter(new DayArrayAdapter(this, Calendar.getInstance()));
        setWheelsDate(calendar, false);
        // Reads the wheel positions through getSelectedTime, so it has to follow setWheelsDate.
        grayOutWheelsIfToday();
        fixWheelBackground();
        setOnClickListeners();
        setScrollingListeners();
    }

    /**
     * Now when the booking has no date; otherwise its date, replaced by now if that date has
     * already passed.
     */
    private Calendar loadDisplayedDateWithValidation() {
        Calendar calendar = Calendar.getInstance();
        if(booking.getBookingDate() != null){
            calendar.setTime(booking.getBookingDate());
            calendar = validateIfDateNotBeforeNow(calendar);
        }
        return calendar;
    }

    private Calendar validateIfDateNotBeforeNow(Calendar calendar) {
        return calendar.before(Calendar.getInstance()) ? Calendar.getInstance() : calendar;
    }

    private void setUpMinWheel() {
        // The range starts at 0, so the item index equals the minute, which setWheelsDate relies
        // on when it passes a minute as an index. The "%02d" format gives texts like "07", which
        // the graying check parses back to 7.
        minutesAdapter = new MinuteWheelAdapterWithGrayingOut(this, 0, 59, "%02d");
        minutesAdapter.setItemResource(R.layout.pick_date_wheel_text_item);
        minutesAdapter.setItemTextResource(R.id.text);
        mins.setViewAdapter(minutesAdapter);
        mins.setCyclic(true);
    }

    private void setUpHourWheel() {
        hoursAdapter = new HourWheelAdapterWithGrayingOut(this, 0, 23, "%02d");
        hoursAdapter.setItemResource(R.layout.pick_date_wheel_text_item);
        hoursAdapter.setItemTextResource(R.id.text);
        hours.setViewAdapter(hoursAdapter);
        hours.setCyclic(true);
    }

    private Booking loadCurrentlyEditedBooking() {
        bookingDao = bookingDaoProvider.getBookingDao(this);
        Long bookingId = editedBookingProvider.getEditedBookingId();
        return bookingDao.load(bookingId);
    }

    private void setScrollingListeners() {
        hours.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                hoursScrolling = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                hoursScrolling = false;
                if (!minsScrolling && !daysScrolling) {
                    setWheelDateToCurrentIfSelectedTimeInvalid();
                    putSelectedDateToDb();
                }
            }
        });
        mins.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                minsScrolling = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                minsScrolling = false;
                if (!hoursScrolling && !daysScrolling) {
                    setWheelDateToCurrentIfSelectedTimeInvalid();
                    putSelectedDateToDb();
                }
            }
        });

        days.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                daysScrolling = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                daysScrolling = false;
                if (!minsScrolling && !hoursScrolling) {
                    setWheelDateToCurrentIfSelectedTimeInvalid();
                    putSelectedDateToDb();
                }
            }
        });
    }

    /**
     * Example with now at 14:30: today at 14:xx grays hours 0 to 13 and minutes 0 to 29, today at
     * 16:xx grays only hours 0 to 13, and any other day grays nothing.
     */
    protected void grayOutWheelsIfToday() {
        Calendar now = Calendar.getInstance();
        if (isSelectedDayTheSame(now) && isSelectedHourTheSame(now)) {
            setWheelsTodayAndMinsNotToday(true);
        } else if (isSelectedDayTheSame(now)) {
            setHoursToday(true);
        } else
            setWheelsTodayAndMinsNotToday(false);
    }

    private boolean isSelectedHourTheSame(Calendar now) {
        return getSelectedTime().get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY);
    }

    private boolean isSelectedDayTheSame(Calendar now) {
        // The year is compared too, because day-of-year alone would also match the same date in
        // another year.
        return getSelectedTime().get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && getSelectedTime().get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    /**
     * A time not in the future jumps the wheels back to now with animation. Both wheels are then
     * grayed, since the new selection is the current hour of today.
     */
    private void setWheelDateToCurrentIfSelectedTimeInvalid() {
        if (!isSelectedTimeOk()) {
            setWheelsDate(Calendar.getInstance(), true);
            setWheelsTodayAndMinsNotToday(true);
        } else
            grayOutWheelsIfToday();

    }

    private void setWheelsTodayAndMinsNotToday(boolean today) {
        minutesAdapter.setToday(today);
        hoursAdapter.setToday(today);
        mins.invalidateWheel(true);
        hours.invalidateWheel(true);
    }

    private void setHoursToday(boolean today) {
        // Minutes are never grayed here: in a later hour of today every minute is still ahead.
        minutesAdapter.setToday(false);
        hoursAdapter.setToday(today);
        mins.invalidateWheel(true);
        hours.invalidateWheel(true);
    }

    private boolean isSelectedTimeOk() {
        Calendar selectedTime = getSelectedTime();
        // The test is strictly after now. getSelectedTime keeps the seconds and milliseconds of
        // the moment it was built, so the current hour and minute today are not later than the
        // fresh now and count as invalid.
        return selectedTime != null && selectedTime.after(Calendar.getInstance());
    }

    /**
     * Builds the choice from now: it shifts by the day index minus 50000, then sets minute and
     * hour. Example: day index 50002, hour 14 and minute 5 give the day after tomorrow at 14:05.
     */
    private Calendar getSelectedTime() {
        int min = mins.getCurrentItem();
        int hour = hours.getCurrentItem();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days.getCurrentItem() - DAYS_TO_PRESENT_ON_WHEEL / 2);
        day.set(Calendar.MINUTE, min);
        day.set(Calendar.HOUR_OF_DAY, hour);
        return day;
    }

    private void setWheelsDate(Calendar calendar, boolean animate) {
        // Hour and minute values are used directly as indices because both adapters start at 0.
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY), animate);
        mins.setCurrentItem(calendar.get(Calendar.MINUTE), animate);

        days.setCurrentItem(getDayToShow(calendar), animate);
    }

    private int getDayToShow(Calendar calendar) {
        // Example: a date three calendar days ahead gives index 50000 + 3 = 50003.
        return DAYS_TO_PRESENT_ON_WHEEL / 2 + getDaysDifferenceFromNow(calendar);
    }

    private int getDaysDifferenceFromNow(Calendar calendar) {
        Calendar today = Calendar.getInstance();
        // Today at the chosen time of day, so the steps count calendar days. The displayed date was
        // already clamped to now or later, so this is not negative when called from onCreate.
        today.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        today.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
        return (int) daysBetween(today, calendar);
    }

    /**
     * Counts one-day steps from startDate while the date is still before endDate. Returns 0 when
     * endDate is not after startDate. Start 10:00 today and end 09:00 tomorrow give 1, end 11:00
     * tomorrow gives 2: these are calendar days only when both share a time of day. The loop runs
     * once per day counted.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Cloned so that stepping forward does not change the caller's start calendar.
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    private void setOnClickListeners() {
        bNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only moves the wheels; this handler itself saves nothing, and onPause stores the
                // selection.
                setWheelsDate(Calendar.getInstance(), true);
            }
        });
        bOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish leads to onPause, which stores the selection, so OK and back need no save
                // of their own.
                finish();
            }
        });
        bActiobarBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void fixWheelBackground() {
        ViewTreeObserver vto = wheelsBody.getViewTreeObserver();
        // Runs on every layout pass. Layer 1 of the background gets a top inset of half the body
        // height, so it covers only the lower half. The cast needs a LayerDrawable background with
        // at least two layers.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LayerDrawable ld = (LayerDrawable) wheelsBody.getBackground();
                ld.setLayerInset(1, 0, wheelsBody.getHeight() / 2, 0, 0);
            }
        });
    }

    @Override
    protected void onPause() {
        // Saves before leaving, so a selection that no finished scroll has stored, such as one set
        // by the Now button, is kept.
        putSelectedDateToDb();
        super.onPause();
    }

    private void putSelectedDateToDb() {
        // compareTo below 1 means not later than now; such a selection stores a null date instead
        // of a timestamp.
        if (getSelectedTime().compareTo(Calendar.getInstance()) < 1)
            updateBookingDateToNow();
        else
            updateBookingDateToSelected();
    }

    private void updateBookingDateToSelected() {
        // The onPause save also runs after finish(); only a late scroll save after onDestroy, whose
        // database is closed, is skipped.
        if (!isDestroyed()) {
            booking.setBookingDate(getSelectedTime().getTime());
            bookingDao.insertOrReplace(booking);
        }
    }

    private void updateBookingDateToNow() {
        booking.setBookingDate(null);
        bookingDao.insertOrReplace(booking);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database behind bookingDao, which putSelectedDateToDb writes through.
        bookingDaoProvider.closeDb();
    }

    /**
     * Same graying as the minute adapter, but items are compared with the current hour.
     */
    private class HourWheelAdapterWithGrayingOut extends MinuteWheelAdapterWithGrayingOut {

        public HourWheelAdapterWithGrayingOut(Context context, int minValue, int maxValue, String format) {
            super(context, minValue, maxValue, format);
            displayedField = Calendar.HOUR_OF_DAY;
        }

    }

    private class MinuteWheelAdapterWithGrayingOut extends NumericWheelAdapter {

        private boolean today;
        /**
         * Calendar field that item values are compared against; the hour subclass replaces it with
         * HOUR_OF_DAY.
         */
        protected int displayedField = Calendar.MINUTE;

        public MinuteWheelAdapterWithGrayingOut(Context context, int minValue, int maxValue, String format) {
            super(context, minValue, maxValue, format);
        }

        public void setToday(boolean today) {
            this.today = today;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View item = super.getItem(index, convertView, parent);
            TextView textView = getTextView(item, itemTextResourceId);
            // An item is gray only while the wheel is flagged as today and its value is below the
            // current value of displayedField; at minute 30, items 00 to 29 are gray. Otherwise
            // the color is set back to black, so a reused view does not keep an earlier gray.
            if (today && isDisplayedTimeTextLowerThanCurrent(textView)) {
                textView.setTextColor(Color.GRAY);
            } else
                textView.setTextColor(Color.BLACK);
            return item;
        }

        private boolean isDisplayedTimeTextLowerThanCurrent(TextView textView) {
            return Integer.parseInt(textView.getText().toString()) < Calendar.getInstance().get(displayedField);
        }
    }

    private class DayArrayAdapter extends AbstractWheelTextAdapter {

        // Count of days to be shown
        private final int daysCount = DAYS_TO_PRESENT_ON_WHEEL;

        /**
         * Base day for every label, fixed at the moment onCreate built the adapter.
         */
        Calendar calendar;

        private static final String DAY_AND_MONTH_FORMAT = "d MMM";

        protected DayArrayAdapter(Context context, Calendar calendar) {
            // No text view id is passed here; setItemTextResource below points the adapter at the
            // month-day view.
            super(context, R.layout.pick_date_wheel_day, 0);

            this.calendar = calendar;

            setItemTextResource(R.id.wheel_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Offset from the base day: index 0 is -50000, index 50000 is today and index 100000
            // is +50000, matching the 100001 items from getItemsCount.
            int day = -(daysCount / 2) + index;
            Calendar newCalendar = (Calendar) calendar.clone();
            newCalendar.add(Calendar.DAY_OF_YEAR, day);

            View view = super.getItem(index, cachedView, parent);

            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            // Today shows no weekday and the label "Today" in a fixed color. Later days are dark
            // and earlier days gray, each with the formatted day and month and the day's calendar
            // as the view tag.
            if (day == 0) {
                weekday.setText("");
            } else {
                DateFormat weekdayFormat = new SimpleDateFormat("EEE");
                String weekday_text = weekdayFormat.format(newCalendar.getTime());
                weekday.setText(weekday_text);
            }
            TextView monthday = (TextView) view.findViewById(R.id.wheel_monthday);
            if (day == 0) {
                monthday.setText("Today");
                monthday.setTextColor(0xFF0000F0);
            }
            else if (day > 0) {
                DateFormat format = new SimpleDateFormat(DAY_AND_MONTH_FORMAT);
                String date = format.format(newCalendar.getTime());
                monthday.setText(date);
                monthday.setTextColor(0xFF111111);
                monthday.setTag(newCalendar);
            } else {
                DateFormat format = new SimpleDateFormat(DAY_AND_MONTH_FORMAT);
                String date = format.format(newCalendar.getTime());
                monthday.setText(date);
                monthday.setTextColor(Color.GRAY);
                monthday.setTag(newCalendar);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return daysCount + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Empty because getItem writes both labels itself.
            return "";
        }
    }
}
