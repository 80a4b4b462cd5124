/*
 * Searches places through the Google Places web service. The URL is built from the center, radius
 * and API key in the customization settings, followed by the URL-encoded query. The reply's
 * results array becomes a list of Address objects. Any entry that ValidatedGeocoder reports as out
 * of bounds is dropped.
 */
package com.norvirel.auriga.taxi.utils.apisearchers;

import android.location.Address;

import com.norvirel.auriga.taxi.utils.ValidatedGeocoder;
import com.norvirel.auriga.util.CommonUtil;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaces implements APISearcherDelegate {

	// the query to search places with
    private static final String PLACES_QUERY_TEMPLATE = "https://maps.googleapis.com/maps/api/place/search/json?location=%s,%s&radius=%s&sensor=false&key=%s&name=";
    
	@Override
	public String buildURLForQuery(String query) {
        CustomizationSettings cs = Settings.getInstance().getSettings();
        // The template ends with name=, so the encoded query is appended straight after the
        // formatted part.
        String placesQuery = String.format(PLACES_QUERY_TEMPLATE, cs.getGooglePlaceLocationLat(), cs.getGooglePlaceLocationLong(), cs.getGooglePlaceRadius(), cs.getGooglePlaceApiKey());
        String escapedPhrase = "";
        // If encoding throws, escapedPhrase stays as set above and the URL ends at name= with no
        // query.
        try {
            escapedPhrase = URLEncoder.encode(query, "utf-8");
        } catch (Exception e) {
            //nothing we can do here (dont think this happens but ya never know)
        }
        return placesQuery + escapedPhrase;
	}

	@Override
	public List<Address> parseServerResponse(JSONObject jsonObject) throws JSONException {
		List<Address> result = new ArrayList<Address>();
        // A reply without a results key throws a JSONException to the caller, and an empty array
        // yields an empty list.
        JSONArray results = jsonObject.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            Address address = createAddressFrom(item);
            if(!ValidatedGeocoder.isOutOfBounds(address.getLatitude(), address.getLongitude())) {
                result.add(address);
            }
        }
        return result;
	}

	private Address createAddressFrom(JSONObject item) throws JSONException {
        // getString throws if name or vicinity is missing, which aborts the parse of the whole
        // reply.
        String name = item.getString("name");
        String vicinity = item.getString("vicinity");

        JSONObject location = item.getJSONObject("geometry").getJSONObject("location");
        double latitude = location.getDouble("lat");
        double longitude = location.getDouble("lng");

        Address address = new Address(null);
        address.setSubThoroughfare(name);
        // Vicinity is split on comma plus space. "High Street, Leeds" gives thoroughfare High
        // Street and locality Leeds. "A, B, C" gives thoroughfare A and locality "B, C". Text with
        // no separator becomes the thoroughfare alone, and the locality is left unset.
        String[] addressFragments = vicinity.split(", ");
        if (addressFragments.length == 2) {
            address.setThoroughfare(addressFragments[0]);
            address.setLocality(addressFragments[1]);
        } else if (addressFragments.length < 2) {
            address.setThoroughfare(vicinity);
        } else {
            address.setThoroughfare(addressFragments[0]);
            String[] withoutFirst = Arrays.copyOfRange(addressFragments, 1, addressFragments.length);
            address.setLocality(CommonUtil.join(", ", withoutFirst));
        }
        // The address lines keep the place name and the unsplit vicinity.
        address.setAddressLine(0, name);
        address.setAddressLine(1, vicinity);
        address.setLatitude(latitude);
        address.setLongitude(longitude);

        return address;
	}

}
