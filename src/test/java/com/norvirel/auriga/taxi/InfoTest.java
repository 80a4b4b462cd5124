/*
 * Drives the info screen from the main menu through its call, mail, tell-a-friend and done
 * buttons, and checks each intent Robolectric records as started. The mail and tell-a-friend taps
 * each start a chooser that wraps the real message, and sentMail unwraps and checks it. Turning on
 * activity checks near the end makes a start with no matching handler fail, which is how the test
 * reaches the no-mail-client toast.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.norvirel.auriga.taxi.activity.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The info screen dials the office and sends mail through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void infoDialsAndMailsThroughTheChooser() {
        tap(startApp(), R.id.bInfo);
        Info info = follow(Info.class);
        String phone = app().getString(R.string.info_phone);
        // The phone button only has to end with the number, so any label in front of it is
        // allowed.
        assertTrue(text(info, R.id.bPhone).endsWith(phone));
        assertEquals(app().getString(R.string.info_email_address), text(info, R.id.bMail));

        tap(info, R.id.bPhone);
        Dialog call = dialog();
        assertEquals(app().getString(R.string.phoneCall), text(call, R.id.dialog_title));
        // Option two of the call dialog dials, and the dial data is the callActionBeginning string
        // followed by the same phone number.
        tap(call.findViewById(R.id.bOptionTwo));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals(app().getString(R.string.callActionBeginning) + phone, dial.getData().toString());

        tap(info, R.id.bMail);
        Intent mail = sentMail();
        assertArrayEquals(new String[] {app().getString(R.string.info_email_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app().getString(R.string.info_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(info, R.id.bTellAFriend);
        mail = sentMail();
        // Tell-a-friend passes an empty recipient array, not a missing one, so the test checks a
        // length of 0, and it puts the friend text in the body.
        assertEquals(0, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals(app().getString(R.string.friend_email_body), mail.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, starting an intent that no registered activity resolves fails,
        // so the mail tap shows the noEmailClients toast instead of a chooser.
        shadowOf(app()).checkActivities(true);
        tap(info, R.id.bMail);
        assertEquals(app().getString(R.string.noEmailClients), ShadowToast.getTextOfLatestToast());

        tap(info, R.id.bDone);
        assertTrue(info.isFinishing());
    }

    /** The mail intent handed to the chooser. */
    private static Intent sentMail() {
        // Consumes one recorded start per call, so each call must follow exactly one chooser
        // launch.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        return mail;
    }
}
