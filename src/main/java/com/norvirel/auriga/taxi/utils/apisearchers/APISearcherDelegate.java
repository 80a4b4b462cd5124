/*
 * Splits a place search into two steps: building a request URL from typed text, then parsing the
 * JSON reply into addresses.
 */
package com.norvirel.auriga.taxi.utils.apisearchers;

import android.location.Address;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface APISearcherDelegate {
	
	String buildURLForQuery(String query);
	List<Address> parseServerResponse(JSONObject jsonObject) throws JSONException;

}
