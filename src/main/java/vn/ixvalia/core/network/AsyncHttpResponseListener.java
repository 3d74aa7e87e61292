/*
 * Callbacks around a request: before() first, then after() with the code and response.
 */
package vn.ixvalia.core.network;

import org.apache.http.HttpResponse;

public interface AsyncHttpResponseListener {
	public void before();
	public void after(int responseCode, HttpResponse response);
}
