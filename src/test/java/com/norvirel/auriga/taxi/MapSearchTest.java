/*
 * Exercises the map screen opened from Book's From, To and Via slots, with reverse geocoding
 * answered by StaticGeocoderShadow. Each test sets the shadow's fromLocation supplier to the
 * addresses it should return, and reads its points list to see which coordinates were looked up. A
 * location fix centres the map and a drag moves it. A delayed lookup then turns the centre into
 * the address line and house number. OK writes the address into the draft booking's slot and the
 * address table.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.drag;
import static com.norvirel.auriga.taxi.AppDriver.draft;
import static com.norvirel.auriga.taxi.AppDriver.fix;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.idleFor;
import static com.norvirel.auriga.taxi.AppDriver.locationFix;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static com.norvirel.auriga.taxi.AppDriver.waitUntil;
import static com.norvirel.auriga.taxi.StaticGeocoderShadow.address;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.MapSearch;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Book > From/To/Via > map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StaticGeocoderShadow.class)
public class MapSearchTest {

    /**
     * Book activity from openBook; every map in these tests is reached from it through openMap.
     */
    private Book book;

    @Before
    public void openBook() {
        // Clears shadow state left by an earlier test, so the points counts start afresh.
        StaticGeocoderShadow.reset();
        MainMenu menu = startApp();
        // A valid profile is saved first; without one, Book leads to the profile prompt instead of
        // opening, as ProfileTest shows.
        saveValidProfile(menu, "Jo Bloggs");
        tap(menu, R.id.bBook);
        book = follow(Book.class);
    }

    @Test
    public void fixCentresTheMapDragLooksUpTheCentreAfterTheDelayOkStoresIntoFrom() {
        MapSearch map = openMap(R.id.bFrom);
        MapView mapView = map.findViewById(R.id.mapview);
        // Before any fix the map centre is 0,0, at sea far outside the service area: no address.
        waitUntil(() -> text(map, R.id.tvAddress).equals(app().getString(R.string.outOfBounds)));

        StaticGeocoderShadow.fromLocation = () -> List.of(address("12", "High Street", "London", "SW1A 1AA", 51.5, -0.12));
        locationFix(51.5, -0.12);
        // GeoPoint works in microdegrees: 51.5 × 1e6 = 51500000 and −0.12 × 1e6 = −120000, so the
        // fix moved the centre exactly onto its coordinates.
        assertEquals(new GeoPoint(51500000, -120000), mapView.getMapCenter());
        assertEquals(17, mapView.getZoomLevel());
        waitUntil(() -> text(map, R.id.tvAddress).equals("High Street, London, SW1A 1AA"));
        assertEquals("12", text(map, R.id.etHomeNumber));

        StaticGeocoderShadow.fromLocation = () -> List.of(address("3", "Baker Street", "London", "NW1 6XE", 51.5005, -0.121));
        // Snapshot of the lookups so far, used to prove that the drag's lookup has not run by the
        // 400 ms check.
        int lookups = StaticGeocoderShadow.points.size();
        // Worked: 50 px × 10.73 ≈ 536 is added to latitude 51500000, and 100 px × 10.73 ≈ 1073 is
        // taken from longitude −120000, giving the centre checked next.
        drag(mapView, 100, 50);
        // Right and down shows what lies west and north, about 10.73 microdegrees a pixel.
        assertEquals(new GeoPoint(51500536, -121073), mapView.getMapCenter());
        // After 400 ms the lookup count must be unchanged, so the centre lookup waits longer than
        // that after a drag.
        idleFor(400);
        assertEquals("looked up before the delay", lookups, StaticGeocoderShadow.points.size());
        waitUntil(() -> text(map, R.id.tvAddress).equals("Baker Street, London, NW1 6XE"));
        // The last looked-up point is the new centre in degrees: 51500536 and −121073 microdegrees
        // divided by 1e6.
        assertArrayEquals(new double[] {51.500536, -0.121073},
                StaticGeocoderShadow.points.get(StaticGeocoderShadow.points.size() - 1), 1e-9);

        tap(map, R.id.bOk);
        assertTrue(map.isFinishing());
        back();
        // Book shows the house number, street, town and postcode separated by spaces, with a
        // trailing space.
        assertEquals("3 Baker Street London NW1 6XE ", text(book, R.id.bFrom));
        // OK stored a single active address row.
        assertEquals(1, activeAddresses());
    }

    @Test
    public void toReusesTheSameActiveAddressAndFromStartsAtItsAddressAndNeedsAHouseNumber() {
        StaticGeocoderShadow.fromLocation = () -> List.of(address("3", "Baker Street", "London", "NW1 6XE", 51.5235, -0.1585));
        locationFix(51.5235, -0.1585);
        // From and To both pick the same geocoded place, and the draft must end up pointing both
        // slots at one address row.
        for (int slot : new int[] {R.id.bFrom, R.id.bTo}) {
            MapSearch map = openMap(slot);
            waitUntil(() -> text(map, R.id.tvAddress).equals("Baker Street, London, NW1 6XE"));
            tap(map, R.id.bOk);
            back();
            assertEquals("3 Baker Street London NW1 6XE ", text(book, slot));
        }
        assertEquals(1, activeAddresses());
        Booking draft = draft();
        assertEquals(draft.getFromAddressId(), draft.getToAddressId());

        // Opened on the stored address, a fix elsewhere does not move the map.
        locationFix(51.45, -0.3);
        // The map opens on the address stored for From, so the later fix at 51.45, −0.3 is ignored
        // and the centre stays at 51523500, −158500 through the 300 ms idle.
        MapSearch map = openMap(R.id.bFrom);
        MapView mapView = map.findViewById(R.id.mapview);
        idleFor(300);
        assertEquals(new GeoPoint(51523500, -158500), mapView.getMapCenter());
        assertEquals("Baker Street, London, NW1 6XE", text(map, R.id.tvAddress));
        assertEquals("3", text(map, R.id.etHomeNumber));

        ((EditText) map.findViewById(R.id.etHomeNumber)).setText("");
        // With the house number emptied, OK shows the noHouseNo dialog, leaves the map open and
        // keeps the stored house number "3".
        tap(map, R.id.bOk);
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.noHouseNo), text(dialog, R.id.dialog_title));
        assertEquals(app().getString(R.string.pleaseFillHouseNo), text(dialog, R.id.dialog_message));
        assertFalse(map.isFinishing());
        assertEquals("3", addresses().load(draft.getFromAddressId()).getHouseNo());
    }

    @Test
    public void aStreetAloneIsAnAddressATownAloneIsNotAndOkWithoutAnAddressDoesNothing() {
        // Only the street is known, and the street alone is shown as the address.
        StaticGeocoderShadow.fromLocation = () -> List.of(address(null, "Baker Street", null, null, 51.5, -0.12));
        locationFix(51.5, -0.12);
        MapSearch map = openMap(R.id.bVia);
        MapView mapView = map.findViewById(R.id.mapview);
        waitUntil(() -> text(map, R.id.tvAddress).equals("Baker Street"));

        StaticGeocoderShadow.fromLocation = () -> List.of(address(null, null, "London", null, 51.5, -0.12));
        // A result with just a town counts as no address: the drag prompt is shown and the house
        // number field is hidden.
        drag(mapView, 10, 0);
        waitUntil(() -> text(map, R.id.tvAddress).equals(app().getString(R.string.dragTheMap)));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.etHomeNumber).getVisibility());

        // An empty geocoder result. Waiting for a newly recorded point and a hidden progress
        // circle makes sure the lookup finished before OK is tried.
        StaticGeocoderShadow.fromLocation = List::of;
        int lookups = StaticGeocoderShadow.points.size();
        drag(mapView, 10, 0);
        waitUntil(() -> StaticGeocoderShadow.points.size() > lookups
                && map.findViewById(R.id.progressCircle).getVisibility() == View.INVISIBLE);
        tap(map, R.id.bOk);
        // With no address resolved, OK leaves the screen open.
        assertFalse(map.isFinishing());
    }

    @Test
    public void theMapStartsAtAFreshFixNotAMoreAccurateStaleOne() {
        long now = System.currentTimeMillis();
        LocationManager locations = app().getSystemService(LocationManager.class);
        String gps = LocationManager.GPS_PROVIDER;
        String network = LocationManager.NETWORK_PROVIDER;
        // The GPS fix is three hours old (3 × 3600 × 1000 = 10800000 ms) but accurate to 5. The
        // network fix is current but accurate to 100. The centre lands on the network point, so
        // freshness wins over accuracy.
        shadowOf(locations).setLastKnownLocation(gps, fix(gps, 51.45, -0.3, 5, now - 3 * 3600 * 1000));
        shadowOf(locations).setLastKnownLocation(network, fix(network, 51.5, -0.12, 100, now));
        MapSearch map = openMap(R.id.bFrom);
        assertEquals(new GeoPoint(51500000, -120000), ((MapView) map.findViewById(R.id.mapview)).getMapCenter());
    }

    /**
     * Taps the slot on Book, picks option one of the dialog that follows (the map), and returns
     * the MapSearch that started.
     */
    private MapSearch openMap(int slot) {
        tap(book, slot);
        tap(dialog().findViewById(R.id.bOptionOne));
        return follow(MapSearch.class);
    }

    private static AddressDao addresses() {
        // Builds a new provider on each call to read the app's address table, so counts reflect
        // what OK has committed.
        return new AddressDaoProvider().getAddressDao(app());
    }

    private static long activeAddresses() {
        // Counts rows whose Active property is true; the tests expect one after the same place is
        // chosen for several slots.
        return addresses().queryBuilder().where(AddressDao.Properties.Active.eq(true)).count();
    }
}
