/*
 * Wraps the background GET and POST tasks behind callbacks: each call builds the URL or JSON body,
 * starts one task with a null context, and an adapter turns the task's status code and response
 * into one HttpHandler call.
 */
package vn.ixvalia.core.network.https;

import org.apache.http.util.EntityUtils;

import vn.ixvalia.core.network.AsyncHttpBase;
import vn.ixvalia.core.network.AsyncHttpGet;
import vn.ixvalia.core.network.AsyncHttpPost;
import vn.ixvalia.core.network.AsyncHttpResponseListener;

/**
 * Sends a request in the background and reports it to an HttpHandler on the main thread. GET
 * parameters go in the query string, POST parameters as a JSON body.
 */
public class HttpClient {
	public void get(String url, HttpHeaders headers, HttpParams params, HttpHandler handler) {
		String query = params.toString();
		// Joins with & when the url already has a ?, otherwise with ?; "/a?x=1" with "b=2" becomes
		// "/a?x=1&b=2". An empty query leaves the url as it is.
		String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		new AsyncHttpGet(null, listener(handler), headers.getHeaders()).execute(fullUrl);
	}

	public void post(String url, HttpHeaders headers, HttpParams params, HttpHandler handler) {
		new AsyncHttpPost(null, listener(handler), headers.getHeaders(), params.toJson()).execute(url);
	}

	private static AsyncHttpResponseListener listener(final HttpHandler handler) {
		return new AsyncHttpResponseListener() {
			@Override
			public void before() {
				handler.onStart(null);
			}

			@Override
			public void after(int responseCode, org.apache.http.HttpResponse response) {
				String body = null;
				try {
					if (response != null && response.getEntity() != null) {
						body = EntityUtils.toString(response.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
					body = null;
				}
				HttpResponse reply = new HttpResponse(body);
				// Integer division maps 200 to 299 onto 2, so any 2xx code is a success; the
				// internal codes 2, 3 and 4 all divide to 0, so TIMEOUT is checked on its own and
				// the rest reach onError.
				if (responseCode / 100 == 2) {
					handler.onSuccess(reply);
				} else if (responseCode == AsyncHttpBase.TIMEOUT) {
					handler.onTimeOut();
				} else {
					handler.onError(reply);
				}
			}
		};
	}
}
