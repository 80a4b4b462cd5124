/*
 * Exercises favourite and recent addresses: addresses are written straight to the database, then
 * the profile's Favourites screen and the booking form's favourites picker are driven through a
 * sticky-header list. position finds an address's row by adapter item id, row scrolls that row
 * into view after running the main looper, and open taps it to get the options dialog. load reads
 * an address back so the checks see what the screen saved, and profileData reads the default
 * address ids through the RoboGuice injector.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.draft;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.openBook;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emilsjolander.components.StickyListHeaders.StickyListHeadersListView;
import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.Favourites;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.Profile;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/** Managing favourite addresses from the profile, and picking one for a booking. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void profileManagesFavouritesAndTheDefaultsFollow() {
        MainMenu menu = startApp();
        tap(menu, R.id.bProfile);
        Profile profile = follow(Profile.class);
        // With no addresses stored, the profile's favourites button is invisible.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.bFavouriteAddresses).getVisibility());
        profile.finish();
        back();

        // Of the three addresses only home is a favourite. Once they exist, the reopened profile
        // lets the favourites screen open.
        Address home = insert("12", "High Street", true);
        Address station = insert("1", "Station Road", false);
        Address market = insert("3", "Market Square", false);
        tap(menu, R.id.bProfile);
        profile = follow(Profile.class);
        tap(profile, R.id.bFavouriteAddresses);
        Favourites favourites = follow(Favourites.class);
        assertEquals(app().getString(R.string.manageFavourites), text(favourites, R.id.tvActivityName));
        StickyListHeadersListView list = favourites.findViewById(R.id.stickyListFavourites);
        // Favourites are headed before recents, so home, a favourite, sits above station, a recent
        // address.
        List<String> headers = visibleHeaders(list);
        assertEquals(app().getString(R.string.favouriteAddresses), headers.get(0));
        assertEquals(app().getString(R.string.recentAddresses), headers.get(1));
        assertTrue(position(list, home) < position(list, station));

        // A recent address gets the recent-address dialog, and unset-from is hidden because the
        // address is not a default. Setting it as from default stores its id in the profile, marks
        // it favourite and favourite-from, and labels its row as default from.
        Dialog options = open(list, station);
        assertEquals(app().getString(R.string.recentAddressDialogMsg), text(options, R.id.dialog_message));
        assertEquals(View.GONE, options.findViewById(R.id.btn_unset_from_as_default).getVisibility());
        tap(options.findViewById(R.id.btn_set_from_as_default));
        assertEquals((long) station.getId(), profileData().getDefaultFromAddressId());
        assertTrue(load(station).getFavourite() && load(station).getFavouriteFrom());
        assertEquals(app().getString(R.string.defaultFrom), ((TextView) row(list, station).findViewById(R.id.tvIsFavourite)).getText().toString());

        // After home becomes the to default, its dialog hides add-as-favourite because home is
        // already a favourite. Unsetting resets the profile id to -1 and clears favourite-to but
        // keeps favourite.
        tap(open(list, home).findViewById(R.id.btn_set_to_as_default));
        assertEquals((long) home.getId(), profileData().getDefaultToAddressId());
        options = open(list, home);
        assertEquals(View.GONE, options.findViewById(R.id.btn_add_as_favourite).getVisibility());
        tap(options.findViewById(R.id.btn_unset_to_as_default));
        assertEquals(-1, profileData().getDefaultToAddressId());
        assertFalse(load(home).getFavouriteTo());
        assertTrue(load(home).getFavourite());

        // Adding market, a recent address, makes it a favourite.
        tap(open(list, market).findViewById(R.id.btn_add_as_favourite));
        assertTrue(load(market).getFavourite());

        // Delete marks station inactive, and load still finds the row. It also clears the from
        // default to -1 and drops the row from the list.
        tap(open(list, station).findViewById(R.id.btn_delete));
        assertFalse(load(station).getActive());
        assertEquals(-1, profileData().getDefaultFromAddressId());
        assertNull(row(list, station));
    }

    @Test
    public void favouritePickedForABookingFillsTheChosenSlot() {
        Address home = insert("12", "High Street", true);
        // The picker opened from a booking slot is titled for favourites, not for managing them.
        Book book = openBook(startApp());
        tap(book, R.id.bTo);
        tap(dialog().findViewById(R.id.bOptionThree));
        Favourites favourites = follow(Favourites.class);
        assertEquals(app().getString(R.string.favourites), text(favourites, R.id.tvActivityName));

        StickyListHeadersListView list = favourites.findViewById(R.id.stickyListFavourites);
        // Picking a row closes the picker and writes home's id into the draft's to slot. After
        // back the button shows the converted address, with a trailing space.
        list.performItemClick(row(list, home), position(list, home), home.getId());
        assertTrue(favourites.isFinishing());
        assertEquals(home.getId(), draft().getToAddressId());
        back();
        assertEquals("12 High Street London SW1A 1AA ", text(book, R.id.bTo));
    }

    private static Address insert(String houseNo, String street, boolean favourite) {
        // The id is left null, and the tests read getId after this call, so they rely on insert
        // filling the id in. Each helper closes the database after its single call.
        Address address = new Address(null, houseNo, street, "London", "SW1A 1AA", -0.12, 51.5, favourite, false, false, true, false);
        AddressDaoProvider provider = new AddressDaoProvider();
        provider.getAddressDao(app()).insert(address);
        provider.closeDb();
        return address;
    }

    private static Address load(Address address) {
        AddressDaoProvider provider = new AddressDaoProvider();
        Address loaded = provider.getAddressDao(app()).load(address.getId());
        provider.closeDb();
        return loaded;
    }

    private static ProfileData profileData() {
        return RoboGuice.getInjector(app()).getInstance(ProfileData.class);
    }

    /** Taps the address's row in the list and returns the options dialog it opens. */
    private static Dialog open(StickyListHeadersListView list, Address address) {
        list.performItemClick(row(list, address), position(list, address), address.getId());
        return dialog();
    }

    /** The address's row, scrolled into view, or null when the list doesn't hold it. */
    private static View row(StickyListHeadersListView list, Address address) {
        // A missing address gives position -1 and so null. Otherwise the list is scrolled to the
        // row and the main looper is run, so the row is laid out. The child index is the position
        // minus the first visible position.
        int position = position(list, address);
        if (position < 0) {
            return null;
        }
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int position(StickyListHeadersListView list, Address address) {
        // A linear scan compares each item id with the address id, and returns -1 when no item
        // matches.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (list.getAdapter().getItemId(position) == address.getId()) {
                return position;
            }
        }
        return -1;
    }

    private static List<String> visibleHeaders(StickyListHeadersListView list) {
        // Running the main looper first lays the rows out. Each child's first view is taken as its
        // header, and only visible headers are collected, so a header hidden inside a row is not
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> headers = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View header = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (header.getVisibility() == View.VISIBLE) {
                headers.add(((TextView) header.findViewById(R.id.text)).getText().toString());
            }
        }
        return headers;
    }
}
