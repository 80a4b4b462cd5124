/*
 * Edits the draft booking's notes twice, leaving once by OK and once by the action bar back
 * button. After each exit it reads the notes both from the draft and from Book's notes button. The
 * second pass also checks that reopening shows the stored text before it is replaced.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.draft;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.openBook;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notes typed for the draft booking are stored by OK and by back alike. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void okAndBackBothStoreTheNotesOnTheDraft() {
        Book book = openBook(startApp());

        tap(book, R.id.bNotes);
        Notes notes = follow(Notes.class);
        ((EditText) notes.findViewById(R.id.etNotes)).setText("Ring twice");
        // OK writes the notes to the draft before going back, so draft() already sees them.
        tap(notes, R.id.bOk);
        assertEquals("Ring twice", draft().getNotes());
        back();
        assertEquals("Ring twice", text(book, R.id.bNotes));

        tap(book, R.id.bNotes);
        notes = follow(Notes.class);
        assertEquals("Ring twice", text(notes, R.id.etNotes));
        ((EditText) notes.findViewById(R.id.etNotes)).setText("Gate code 12");
        // The action bar back button also stores the edited text, replacing the first notes.
        tap(notes, R.id.bActionbarBack);
        assertEquals("Gate code 12", draft().getNotes());
        back();
        assertEquals("Gate code 12", text(book, R.id.bNotes));
    }
}
