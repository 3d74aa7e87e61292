/*
 * Performs the POST request for the AsyncHttpBase flow. It uses the same connect and read timeouts
 * from WebServiceConfig.NETWORK_TIME_OUT, the inherited createHttpClient and the stored headers,
 * and it can attach jsonBody as a JSON entity. The reply lands in the inherited response and
 * statusCode fields. An exception becomes code 3 for an unknown host, TIMEOUT for a connect
 * timeout, or 2 otherwise. request returns null on every path, so callers see only those fields.
 */
package vn.ixvalia.core.network;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import vn.ixvalia.core.config.WebServiceConfig;
import vn.ixvalia.core.utility.SmartLog;
import vn.ixvalia.core.utility.StringUtility;

public class AsyncHttpPost extends AsyncHttpBase {
    private static final String TAG = "AsyncHttpPost";

    public AsyncHttpPost(Context context, AsyncHttpResponseListener listener, String postString) {
        super(context, listener, postString);
    }

    public AsyncHttpPost(Context context, AsyncHttpResponseProcess listener, String postString) {
        super(context, listener, postString);
    }

    public AsyncHttpPost(Context context, AsyncHttpResponseListener listener, ArrayList<NameValuePair> headers, String postString) {
        super(context, listener, headers, postString);
    }

    @Override
    protected String request(String url) {
        // Params
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServiceConfig.NETWORK_TIME_OUT);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, WebServiceConfig.NETWORK_TIME_OUT);

            // Create network client
            HttpClient httpclient = createHttpClient(url, httpParameters);

            // Create request
            HttpPost httppost = new HttpPost(url);

            // Headers are optional, so a null or empty list sends none. A name given twice keeps
            // its last value, because setHeader replaces the first one.
            if (headers != null && headers.size() > 0) {
                for (NameValuePair valuePair : headers) {
                    httppost.setHeader(valuePair.getName(), valuePair.getValue());
                    SmartLog.d(TAG, "Set header key:" + valuePair.getName() + " - Set header value:" + valuePair.getValue());
                }
            }

            // If set post data
            if (!StringUtility.isEmpty(jsonBody)) {
                StringEntity entity = new StringEntity(jsonBody, "UTF-8");
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(entity);
            }

            // Make request
            response = httpclient.execute(httppost);
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception ex) {
            // Code 2 is the fallback for any failure. The checks below refine it, and
            // UnknownHostException is tested before ConnectTimeoutException.
            statusCode = 2;
            if (ex != null) {
                if (ex instanceof UnknownHostException)
                    statusCode = 3;
                else if (ex instanceof ConnectTimeoutException)
                    statusCode = TIMEOUT;
            }
            SmartLog.log(TAG, "Error:" + ex.getMessage() + ", code:" + statusCode);
        }

        return null;
    }
}
