package vn.ixvalia.core.network.https;

/**
 * A reply's body text (null when there was none).
 */
public class HttpResponse {
	/**
	 * Public and writable, so any handler can replace it.
	 */
	public String responseBody;

	public HttpResponse(String responseBody) {
		this.responseBody = responseBody;
	}
}
