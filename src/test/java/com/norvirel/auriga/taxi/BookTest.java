/*
 * Drives the Book screen from the main menu under Robolectric and checks what reaches the server
 * log, the stored draft and the dialogs. Each test opens a form with openBook and reads the
 * draft's id with draftId, so that stored can reload that row after each step. The tests cover a
 * sent booking, the address options dialog, the passenger limits, local validation, refusals by
 * the server, a recreated form and the prompt that back shows before discarding a draft. The
 * helper assertions close the dialog they check, so the next tap reaches the form.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.address;
import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.defaults;
import static com.norvirel.auriga.taxi.AppDriver.destroy;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.inject;
import static com.norvirel.auriga.taxi.AppDriver.rotate;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.stored;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static com.norvirel.auriga.taxi.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.Favourites;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.MapSearch;
import com.norvirel.auriga.taxi.activity.TextSearch;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.utils.AddressToString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** MainMenu > Book makes a draft, checks it and sends it to the booking webservice. */
@RunWith(RobolectricTestRunner.class)
public class BookTest extends WithStandInServer {

    /**
     * JUnit builds a fresh instance for each test, so this starts null in every test. Later
     * openBook calls in the same test reuse the same app start and saved profile.
     */
    private MainMenu menu;

    /**
     * Only the first call in a test starts the app and saves the profile "Jo Bloggs", whose name
     * the sent-booking test expects in the server log. defaults runs on every call, so each new
     * form opens with the given from and to, and either may be null. The Book returned is what
     * follow yields after the menu tap.
     */
    private Book openBook(Address from, Address to) {
        if (menu == null) {
            menu = startApp();
            saveValidProfile(menu, "Jo Bloggs");
        }
        defaults(from, to);
        tap(menu, R.id.bBook);
        return follow(Book.class);
    }

    /**
     * The id is read just after a form opens, so it names the draft that form edits and can be
     * passed to stored.
     */
    private static long draftId() {
        return inject(EditedBookingProvider.class).getEditedBookingId();
    }

    @Test
    public void bookSendsTheDraftAndStoresTheConfirmedBooking() {
        // A new form shows both default addresses through AddressToString, and its draft is still
        // flagged as setting up.
        Address from = address("12", "High Street", "LS1 1AA");
        Address to = address("3", "Park Lane", "LS2 2BB");
        Book book = openBook(from, to);
        long id = draftId();
        assertTrue(stored(id).getSettingUp());
        assertEquals(AddressToString.convert(from), text(book, R.id.bFrom));
        assertEquals(AddressToString.convert(to), text(book, R.id.bTo));
        assertEquals(app().getString(R.string.booking_via_button_prompt), text(book, R.id.bVia));

        // The booking completes after the tap returns, so the test waits for the success message
        // view before it reloads the row.
        tap(book, R.id.bBook);
        waitUntil(() -> dialog().findViewById(R.id.tvBookingSuccessMessage) != null);
        // The row is reloaded after success, so the job number, service id, status and setting-up
        // flag checked below are the values the form saved.
        Booking booking = stored(id);
        assertEquals("Your cab is booked. Job number: " + booking.getJob(), text(dialog(), R.id.tvBookingSuccessMessage));
        assertEquals("BOOKED", booking.getStatus());
        assertFalse(booking.getSettingUp());
        // The whole server log is the failure message, so a miss prints every entry. Each entry
        // reads service id, "job", job number and status.
        assertTrue(server.list(), server.list().contains(booking.getServiceId() + " job " + booking.getJob() + " BOOKED"));
        assertTrue(server.list().contains("passenger Jo Bloggs"));
        // Robolectric's ShadowLog holds the logged tracker call, and the event string must match
        // exactly.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
                .anyMatch(log -> log.msg.equals("trackEvent category=book action=book a cab label=BookActivity value=0")));

        // OK closes the form. After destroy the row is still BOOKED, whereas the unsent drafts in
        // the back-button tests are gone once their form is destroyed.
        tap(dialog().findViewById(R.id.bOk));
        assertTrue(book.isFinishing());
        destroy(book);
        assertEquals("BOOKED", stored(id).getStatus());
    }

    @Test
    public void addressDialogOpensSearchesAndClearsTheSlot() {
        Address from = address("12", "High Street", "LS1 1AA");
        Address to = address("3", "Park Lane", "LS2 2BB");
        Book book = openBook(from, to);

        // The slot's options dialog offers map search, text search, favourites and a clear option,
        // which is labelled for the slot that was tapped.
        tap(book, R.id.bTo);
        Dialog options = dialog();
        assertEquals(app().getString(R.string.setToLocation), text(options, R.id.dialog_title));
        assertEquals(app().getString(R.string.clearTo), text(options, R.id.bOptionFour));
        tap(options.findViewById(R.id.bOptionOne));
        // The peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity. The extra carries the current to-address id, and it is boxed to
        // Long to compare with getId.
        assertEquals(to.getId(), (Long) shadowOf(app()).peekNextStartedActivity().getLongExtra("extraAddressId", 0));
        assertEquals(MapSearch.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Each get removes the intent it returns, so the dialog is reopened for every option that
        // is checked.
        tap(book, R.id.bTo);
        tap(dialog().findViewById(R.id.bOptionTwo));
        assertEquals(TextSearch.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        tap(book, R.id.bTo);
        tap(dialog().findViewById(R.id.bOptionThree));
        assertEquals(Favourites.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Clearing from touches only that slot: its button shows the tap-to-select prompt again,
        // the draft's from id becomes null and the to id is kept.
        tap(book, R.id.bFrom);
        assertEquals(app().getString(R.string.clearFrom), text(dialog(), R.id.bOptionFour));
        tap(dialog().findViewById(R.id.bOptionFour));
        assertEquals(app().getString(R.string.tapToselect), text(book, R.id.bFrom));
        assertEquals(AddressToString.convert(to), text(book, R.id.bTo));
        assertNull(stored(draftId()).getFromAddressId());
        assertEquals(to.getId(), stored(draftId()).getToAddressId());
    }

    @Test
    public void passengersStayBetweenOneAndFour() {
        Book book = openBook(null, null);
        // The count starts at 1, and minus stays disabled while the count is 1.
        assertFalse(book.findViewById(R.id.bPassengersMinus).isEnabled());
        // Three taps on the count button take it from 1 to 4. A fourth tap shows the limit dialog
        // and wraps the count back to 1.
        for (int i = 0; i < 3; i++) {
            tap(book, R.id.bPassengers);
        }
        assertEquals("4", text(book, R.id.bPassengers));
        assertTrue(book.findViewById(R.id.bPassengersMinus).isEnabled());
        tap(book, R.id.bPassengers);
        assertTooManyPassengersDialog();
        assertEquals("1", text(book, R.id.bPassengers));
        assertFalse(book.findViewById(R.id.bPassengersMinus).isEnabled());

        // Three plus taps go from 1 to 4 without a dialog. The fourth plus tap shows the limit
        // dialog but, unlike the count button, leaves the count at 4.
        for (int i = 0; i < 3; i++) {
            tap(book, R.id.bPassengersPlus);
        }
        assertFalse(dialog().isShowing());
        tap(book, R.id.bPassengersPlus);
        assertTooManyPassengersDialog();
        assertEquals("4", text(book, R.id.bPassengers));
        // Three minus taps bring 4 down to 1, and the fourth leaves it at 1 with minus disabled
        // again.
        for (int i = 0; i < 4; i++) {
            tap(book, R.id.bPassengersMinus);
        }
        assertEquals("1", text(book, R.id.bPassengers));
        assertFalse(book.findViewById(R.id.bPassengersMinus).isEnabled());
    }

    /**
     * Tapping ok closes the dialog, so the caller's next taps reach the form. The isShowing check
     * after the plus taps therefore sees only a dismissed dialog.
     */
    private void assertTooManyPassengersDialog() {
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.maxPassengers), text(dialog, R.id.dialog_title));
        tap(dialog.findViewById(R.id.ok));
    }

    @Test
    public void incompleteBookingsAreNotSent() {
        Address to = address("3", "Park Lane", "LS2 2BB");
        // Each case opens a new form on the same menu: no from address, no to address, and a from
        // address with no house number.
        assertRefused(openBook(null, to), R.string.booking_validation_address_from_message);
        assertRefused(openBook(address("12", "High Street", "LS1 1AA"), null),
                R.string.booking_validation_address_to_message);
        assertRefused(openBook(address(null, "High Street", "LS1 1AA"), to),
                R.string.booking_validation_address_from_no_house);
    }

    /**
     * The server log is captured before the tap and compared after the dialog closes, so equal
     * strings mean nothing was sent. The title is the shared validation error, and only the
     * message differs by case.
     */
    private void assertRefused(Book book, int message) {
        String before = server.list();
        tap(book, R.id.bBook);
        Dialog dialog = dialog();
        assertEquals(app().getString(R.string.booking_validation_error), text(dialog, R.id.dialog_title));
        assertEquals(app().getString(message), text(dialog, R.id.dialog_message));
        tap(dialog.findViewById(R.id.ok));
        assertEquals(before, server.list());
    }

    @Test
    public void refusedBookingShowsTheMappedMessage() {
        Address to = address("3", "Park Lane", "LS2 2BB");
        // The finally block turns busy mode off even if the first check fails, so the second case
        // is refused for its address and not for being busy.
        server.setBusy(true);
        try {
            assertBookingError(openBook(address("12", "High Street", "LS1 1AA"), to),
                    "We may be too busy to accept bookings via the app.");
        } finally {
            server.setBusy(false);
        }
        // A from address with a house number but no street or postcode gets past the form's own
        // checks. The refusal for it then comes back as a booking error.
        assertBookingError(openBook(address("12", null, null), to),
                "There was a problem with the 'from' address in your booking.");
    }

    /**
     * Only the start of the error text is compared. After Back the form stays open and the draft
     * is as unsent: still setting up, with no status and no service id.
     */
    private void assertBookingError(Book book, String message) {
        tap(book, R.id.bBook);
        waitUntil(() -> dialog().findViewById(R.id.tvBookingErrorMessage) != null);
        assertTrue(text(dialog(), R.id.tvBookingErrorMessage).startsWith(message));
        tap(dialog().findViewById(R.id.bBack));
        assertFalse(book.isFinishing());
        Booking draft = stored(draftId());
        assertTrue(draft.getSettingUp());
        assertNull(draft.getStatus());
        assertNull(draft.getServiceId());
    }

    @Test
    public void aRecreatedFormKeepsEditingItsDraft() {
        // Two plus taps take the count from 1 to 3 before the form is recreated.
        Book book = openBook(null, null);
        long id = draftId();
        tap(book, R.id.bPassengersPlus);
        tap(book, R.id.bPassengersPlus);
        // The recreated form keeps the same draft id and shows 3. Minus is enabled because 3 is
        // above 1.
        Book rotated = (Book) rotate();
        assertEquals(id, draftId());
        assertEquals("3", text(rotated, R.id.bPassengers));
        assertTrue(rotated.findViewById(R.id.bPassengersMinus).isEnabled());

        // Back on the edited form asks first, and option two discards it. The row is gone once the
        // form is destroyed.
        tap(rotated, R.id.bActionbarBack);
        tap(dialog().findViewById(R.id.bOptionTwo));
        destroy(rotated);
        assertNull(stored(id));
    }

    @Test
    public void backAsksBeforeDiscardingAnEditedDraft() {
        // A form nobody changed closes on back with no question, and its draft is deleted when it
        // is destroyed.
        Book untouched = openBook(null, null);
        long untouchedId = draftId();
        tap(untouched, R.id.bActionbarBack);
        assertTrue(untouched.isFinishing());
        destroy(untouched);
        assertNull(stored(untouchedId));

        Book edited = openBook(null, null);
        long editedId = draftId();
        // A single plus tap is enough to make back ask before discarding.
        tap(edited, R.id.bPassengersPlus);
        tap(edited, R.id.bActionbarBack);
        Dialog question = dialog();
        assertEquals(app().getString(R.string.book_cancel_dialog_question), text(question, R.id.dialog_message));
        // Option one keeps the form open. Option two closes it, but the row still exists until
        // destroy removes it.
        tap(question.findViewById(R.id.bOptionOne));
        assertFalse(edited.isFinishing());
        tap(edited, R.id.bActionbarBack);
        tap(dialog().findViewById(R.id.bOptionTwo));
        assertTrue(edited.isFinishing());
        assertTrue(stored(editedId) != null);
        destroy(edited);
        assertNull(stored(editedId));
    }
}
