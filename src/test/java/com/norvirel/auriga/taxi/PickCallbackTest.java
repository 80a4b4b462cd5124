/*
 * Opens the profile from the main menu and picks a callback method on the PickCallback wheel. It
 * then checks that the choice reaches ProfileData through the RoboGuice injector, the profile's
 * button label and the wheel position on reopening. The hint under the wheel is the callback_hints
 * entry at the wheel's current index.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static com.norvirel.auriga.taxi.AppDriver.turn;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.norvirel.auriga.taxi.activity.PickCallback;
import com.norvirel.auriga.taxi.activity.Profile;
import com.norvirel.auriga.taxi.model.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;
import roboguice.RoboGuice;

/** The callback method is picked on a wheel whose hint follows it, and stored on OK. */
@RunWith(RobolectricTestRunner.class)
public class PickCallbackTest {

    @Test
    public void wheelPicksTheCallbackMethodForTheProfile() {
        String[] hints = app().getResources().getStringArray(R.array.callback_hints);
        tap(startApp(), R.id.bProfile);
        Profile profile = follow(Profile.class);
        // The callback row is visible and starts at "None", which is wheel position 0.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llCalbackLayout).getVisibility());
        assertEquals("None", text(profile, R.id.bCallbackOption));

        tap(profile, R.id.bCallbackOption);
        PickCallback pick = follow(PickCallback.class);
        WheelView wheel = pick.findViewById(R.id.wheelCallbackMethod);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals(hints[0], text(pick, R.id.tvCallbackHint));

        // Turning two steps lands on index 2, whose hint is hints[2]; OK then stores SMS, so index
        // 2 stands for that method.
        turn(wheel, 2);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(hints[2], text(pick, R.id.tvCallbackHint));
        tap(pick, R.id.bOk);
        assertEquals(ProfileData.CallbackMethod.SMS,
                RoboGuice.getInjector(app()).getInstance(ProfileData.class).getCallback());

        back();
        assertEquals("SMS", text(profile, R.id.bCallbackOption));
        tap(profile, R.id.bCallbackOption);
        // Reopening starts the wheel at the stored method's index instead of 0.
        assertEquals(2, ((WheelView) follow(PickCallback.class).findViewById(R.id.wheelCallbackMethod)).getCurrentItem());
    }
}
