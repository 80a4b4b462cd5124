/*
 * Exercises the text search screen reached from the Book screen's From, To and Via slots, with the
 * Geocoder replaced by StaticGeocoderShadow, whose canned answers each test sets. The tests cover
 * results listed while typing, and picking one: it is stored as an Address row and shown on
 * MapSearch before it fills the Book slot. They also cover the no-match dialog that only the
 * search action raises, a Places network failure forced through a closed local proxy port, and the
 * parsing of a Places JSON reply. openTextSearch reaches Book once per test and keeps it in book,
 * so later calls in the same test reuse that screen.
 */
package com.norvirel.auriga.taxi;

import static com.norvirel.auriga.taxi.AppDriver.app;
import static com.norvirel.auriga.taxi.AppDriver.back;
import static com.norvirel.auriga.taxi.AppDriver.dialog;
import static com.norvirel.auriga.taxi.AppDriver.follow;
import static com.norvirel.auriga.taxi.AppDriver.saveValidProfile;
import static com.norvirel.auriga.taxi.AppDriver.startApp;
import static com.norvirel.auriga.taxi.AppDriver.tap;
import static com.norvirel.auriga.taxi.AppDriver.text;
import static com.norvirel.auriga.taxi.AppDriver.waitUntil;
import static com.norvirel.auriga.taxi.StaticGeocoderShadow.address;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norvirel.auriga.taxi.activity.Book;
import com.norvirel.auriga.taxi.activity.MainMenu;
import com.norvirel.auriga.taxi.activity.MapSearch;
import com.norvirel.auriga.taxi.activity.TextSearch;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.AddressToString;
import com.norvirel.auriga.taxi.utils.apisearchers.GooglePlaces;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;

/** Book > From/To/Via > text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StaticGeocoderShadow.class)
public class TextSearchTest {

    /**
     * Set by the first openTextSearch of a test; later calls tap its slots again instead of
     * restarting the app.
     */
    private Book book;

    @Before
    public void resetGeocoder() {
        // The shadow's suppliers and recorded lists are static, so they are reset before each test
        // to keep one test's answers and lookups out of the next.
        StaticGeocoderShadow.reset();
    }

    @Test
    public void typingListsResultsInsideTheBoxAndPickingOneStoresItAndOpensTheMapOnIt() {
        // Two geocoder matches on the same street in different towns; the assertions below expect
        // only the London one in the list.
        StaticGeocoderShadow.fromLocationName = () -> List.of(
                address("221", "Baker Street", "London", "NW1 6XE", 51.5237, -0.1585),
                address("221", "Baker Street", "Bristol", "BS1 1AA", 51.45, -2.59));
        TextSearch search = openTextSearch(R.id.bTo);
        EditText field = search.findViewById(R.id.etSearchText);
        ListView list = search.findViewById(R.id.lvSearchResults);
        // Of these edits only "Baker Street " reaches the geocoder, as the names assertion shows:
        // neither "Bak " nor the text without a trailing space is searched.
        field.setText("Bak ");
        field.setText("Baker Street");
        field.setText("Baker Street ");
        waitUntil(() -> list.getAdapter() != null);
        // A second trailing space, typed after the results are in, starts no new lookup.
        field.setText("Baker Street  ");
        assertEquals(List.of("Baker Street "), StaticGeocoderShadow.names);
        assertEquals(1, list.getAdapter().getCount());
        // List items join the address parts with spaces and end in a space, the same form
        // AddressToString gives the stored row below.
        assertEquals("221 Baker Street London NW1 6XE ", list.getAdapter().getItem(0));

        // Picking the item closes the search and starts MapSearch with the id of the Address row
        // it saved.
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // Peeking leaves the started intent in place for the follow call further down.
        long id = shadowOf(app()).peekNextStartedActivity().getLongExtra(MapSearch.EXTRA_ADDRESS_ID, -1);
        com.norvirel.auriga.taxi.database.model.Address row = new AddressDaoProvider().getAddressDao(app()).load(id);
        assertEquals("221 Baker Street London NW1 6XE ", AddressToString.convert(row));
        assertEquals(51.5237, row.getLatitude(), 1e-9);

        MapSearch map = follow(MapSearch.class);
        // GeoPoint takes microdegrees: 51.5237 and -0.1585 times 1e6 give 51523700 and -158500.
        assertEquals(new GeoPoint(51523700, -158500), ((MapView) map.findViewById(R.id.mapview)).getMapCenter());
        assertEquals("Baker Street, London, NW1 6XE", text(map, R.id.tvAddress));
        // Confirming on the map and going back returns to Book, whose To button then shows the
        // chosen address.
        tap(map, R.id.bOk);
        back();
        assertEquals("221 Baker Street London NW1 6XE ", text(book, R.id.bTo));
    }

    @Test
    public void onlyTheSearchActionShowsTheNoMatchDialog() {
        // Typing with a trailing space runs a lookup that finds nothing; the list gets an adapter,
        // but no dialog appears.
        TextSearch typing = openTextSearch(R.id.bFrom);
        ListView list = typing.findViewById(R.id.lvSearchResults);
        ((EditText) typing.findViewById(R.id.etSearchText)).setText("Nowhere ");
        waitUntil(() -> list.getAdapter() != null);
        assertFalse(dialog().isShowing());
        // Leaves this search so the next openTextSearch opens a new TextSearch from the same Book.
        tap(typing, R.id.bActionbarBack);
        back();

        TextSearch search = openTextSearch(R.id.bFrom);
        EditText field = search.findViewById(R.id.etSearchText);
        field.setText("Nowhere");
        // The IME search action searches the text as typed, without a trailing space, and only
        // this path raises the dialog.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> dialog().isShowing());
        assertEquals(app().getString(R.string.searchNoMatches), text(dialog(), R.id.dialog_message));
        // Both lookups are recorded in order: the typed one with its trailing space, then the
        // search action's.
        assertEquals(List.of("Nowhere ", "Nowhere"), StaticGeocoderShadow.names);
    }

    @Test
    public void withPlacesEnabledANetworkFailureShowsTheErrorDialog() throws Exception {
        // A dynamic proxy over the real settings answers true for textSearchUsePlacesAPI and
        // forwards every other method to the real object, so only the Places switch changes.
        CustomizationSettings real = Settings.getInstance().getSettings();
        Settings.getInstance().initWith((CustomizationSettings) Proxy.newProxyInstance(
                CustomizationSettings.class.getClassLoader(), new Class<?>[] {CustomizationSettings.class},
                (proxy, method, args) -> method.getName().equals("textSearchUsePlacesAPI") ? true : method.invoke(real, args)),
                Settings.getInstance().getTracker());
        // Binding port 0 takes a free port from the OS; closing the socket at the end of the try
        // leaves nothing listening on it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Whatever network the test has, the Places request goes to a closed local port.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        // The finally clears both proxy properties even when an assertion fails, so later code in
        // the JVM is not routed to the closed port.
        try {
            TextSearch search = openTextSearch(R.id.bVia);
            ((EditText) search.findViewById(R.id.etSearchText)).setText("Somerset House ");
            waitUntil(() -> dialog().isShowing());
            assertEquals("Cant get search results due to network related problems.", text(dialog(), R.id.dialog_message));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void placesReplyBecomesAddressesInsideTheBox() throws Exception {
        // org.json accepts single-quoted strings, which lets the reply be written inline.
        List<Address> found = new GooglePlaces().parseServerResponse(new JSONObject("{'results': ["
                + "{'name': 'Somerset House', 'vicinity': 'Strand, London', 'geometry': {'location': {'lat': 51.511, 'lng': -0.117}}},"
                + "{'name': 'Clifton Bridge', 'vicinity': 'Bridge Road, Bristol', 'geometry': {'location': {'lat': 51.455, 'lng': -2.627}}},"
                + "{'name': 'Kew Gardens', 'vicinity': 'Kew Road, Richmond, London', 'geometry': {'location': {'lat': 51.478, 'lng': -0.295}}}]}"));
        // Three results go in but two come out: the Clifton Bridge entry is not returned, and Kew
        // Gardens becomes the second.
        assertEquals(2, found.size());
        Address first = found.get(0);
        // The place name goes into the house-number field, the first part of the vicinity into the
        // street, and the rest into the locality: "Kew Road, Richmond, London" becomes "Kew Road"
        // and "Richmond, London".
        assertEquals("Somerset House", first.getSubThoroughfare());
        assertEquals("Strand", first.getThoroughfare());
        assertEquals("London", first.getLocality());
        assertEquals(51.511, first.getLatitude(), 1e-9);
        assertEquals(-0.117, first.getLongitude(), 1e-9);
        assertEquals("Kew Road", found.get(1).getThoroughfare());
        assertEquals("Richmond, London", found.get(1).getLocality());
    }

    /**
     * Opens TextSearch for a Book slot (bFrom, bTo or bVia). The first call starts the app, saves
     * a profile and opens Book. Every call then taps the slot and picks the second option of the
     * dialog it shows.
     */
    private TextSearch openTextSearch(int slot) {
        if (book == null) {
            MainMenu menu = startApp();
            saveValidProfile(menu, "Jo Bloggs");
            tap(menu, R.id.bBook);
            book = follow(Book.class);
        }
        tap(book, slot);
        tap(dialog().findViewById(R.id.bOptionTwo));
        return follow(TextSearch.class);
    }
}
