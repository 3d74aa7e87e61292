/*
 * Keeps request headers as name-value pairs in insertion order; a repeated name stays as a
 * separate entry, and getHeaders returns this same list rather than a copy.
 */
package vn.ixvalia.core.network.https;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request headers, in the order they were added.
 */
public class HttpHeaders {
	private final ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	ArrayList<NameValuePair> getHeaders() {
		return headers;
	}
}
