package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.Notes;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** Job 8: notes typed for the draft booking are stored by OK and by back alike. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void okAndBackBothStoreTheNotesOnTheDraft() {
        MainMenu menu = startApp();
        saveValidProfile(menu, "Jo");
        tap(menu, R.id.bBook);
        Book book = follow(Book.class);

        tap(book, R.id.bNotes);
        Notes notes = follow(Notes.class);
        ((EditText) notes.findViewById(R.id.etNotes)).setText("Ring twice");
        tap(notes, R.id.bOk);
        assertEquals("Ring twice", storedNotes());
        back();
        assertEquals("Ring twice", text(book, R.id.bNotes));

        tap(book, R.id.bNotes);
        notes = follow(Notes.class);
        assertEquals("Ring twice", text(notes, R.id.etNotes));
        ((EditText) notes.findViewById(R.id.etNotes)).setText("Gate code 12");
        tap(notes, R.id.bActionbarBack);
        assertEquals("Gate code 12", storedNotes());
        back();
        assertEquals("Gate code 12", text(book, R.id.bNotes));
    }

    private static String storedNotes() {
        Long draft = RoboGuice.getInjector(app()).getInstance(EditedBookingProvider.class).getEditedBookingId();
        BookingDaoProvider provider = new BookingDaoProvider();
        String notes = provider.getBookingDao(app()).load(draft).getNotes();
        provider.closeDb();
        return notes;
    }
}
