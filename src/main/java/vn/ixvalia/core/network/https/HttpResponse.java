package vn.ixvalia.core.network.https;

/**
 * A reply: its status code and body text (null when there was none).
 */
public class HttpResponse {
	public int statusCode;
	public String responseBody;

	public HttpResponse(int statusCode, String responseBody) {
		this.statusCode = statusCode;
		this.responseBody = responseBody;
	}
}
