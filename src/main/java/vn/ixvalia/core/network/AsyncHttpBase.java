package vn.ixvalia.core.network;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs request(url) in the background and hands the status code and response to the listener on
 * the main thread. request sets statusCode: the HTTP status, or 2 (error), 3 (unknown host),
 * 4 (connection timeout).
 */
public abstract class AsyncHttpBase extends AsyncTask<String, Void, String> {
	/**
	 * Equals the connection-timeout statusCode. HttpClient compares against it, so the two must
	 * match.
	 */
	public static final int TIMEOUT = 4;

	protected Context context;
	protected AsyncHttpResponseListener listener;
	protected ArrayList<NameValuePair> headers;
	protected String jsonBody;
	protected int statusCode;
	protected HttpResponse response;

	/**
	 * Leaves headers null.
	 */
	public AsyncHttpBase(Context context, AsyncHttpResponseListener listener, String jsonBody) {
		this(context, listener, null, jsonBody);
	}

	public AsyncHttpBase(Context context, AsyncHttpResponseListener listener, ArrayList<NameValuePair> headers,
			String jsonBody) {
		this.context = context;
		this.listener = listener;
		this.headers = headers;
		this.jsonBody = jsonBody;
	}

	protected abstract String request(String url);

	/**
	 * The url is not used here. It lets an override choose a client per address.
	 */
	protected HttpClient createHttpClient(String url, HttpParams params) {
		return new DefaultHttpClient(params);
	}

	@Override
	protected void onPreExecute() {
		listener.before();
	}

	@Override
	protected String doInBackground(String... urls) {
		// Only the first url is used, and any others are ignored.
		String result = request(urls[0]);
		// AsyncTask makes fields set here visible in onPostExecute.
		try {
			if (response != null && response.getEntity() != null) {
				// Read the body here, off the main thread, so the listener can take it at once.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
		} catch (Exception e) {
			// A body that cannot be read is reported as an error, with no response.
			statusCode = 2;
			response = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// The result string is not passed on. The listener gets only statusCode and response.
		listener.after(statusCode, response);
	}
}
