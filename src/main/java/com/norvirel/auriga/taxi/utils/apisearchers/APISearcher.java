/*
 * Sends one request for a query to the URL the delegate builds, reads the whole body as UTF-8
 * JSON, and returns the addresses the delegate parses from it. Connection, read and JSON errors
 * reach the caller. The connection is disconnected on every path.
 */
package com.norvirel.auriga.taxi.utils.apisearchers;

import android.location.Address;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the delegate's URL for a query and hands the JSON reply to the delegate.
 */
public class APISearcher {

	private APISearcherDelegate delegate;

	public APISearcher(APISearcherDelegate delegate) {
		this.delegate = delegate;
	}

	public List<Address> search(String query) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(delegate.buildURLForQuery(query)).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			// The whole body must be one JSON object; for example, a top-level array throws
			// JSONException.
			return delegate.parseServerResponse(new JSONObject(body.toString("UTF-8")));
		} finally {
			connection.disconnect();
		}
	}
}
