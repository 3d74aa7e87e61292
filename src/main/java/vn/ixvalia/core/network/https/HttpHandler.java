package vn.ixvalia.core.network.https;

/**
 * Outcome of one request, called on the main thread: onStart before it is sent, then onSuccess
 * (2xx), onTimeOut (the connection timed out) or onError (anything else).
 */
public interface HttpHandler {
	void onStart(HttpResponse response);

	void onSuccess(HttpResponse response);

	/**
	 * HttpClient never calls this, nor onCancel.
	 */
	void onRetry(HttpResponse response);

	void onTimeOut();

	void onError(HttpResponse response);

	void onCancel(HttpResponse response);
}
