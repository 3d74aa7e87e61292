package com.op.ophttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to an address: posts the body (or sends it as the query when not a post) and gives
 * the reply text, or null when the address can't be reached or answers with an error.
 */
public class OPHttpURL {
	private static final int TIMEOUT = 15000;
	private String url;
	private String body;
	private boolean post;

	public OPHttpURL(String url, String body, boolean post) {
		this.url = url;
		this.body = body;
		this.post = post;
	}

	public String opHttpConnect() {
		if (url == null) {
			return null;
		}
		HttpURLConnection con = null;
		try {
			// A post sends the body as content. Otherwise the body is appended to the query as
			// given, with no encoding.
			String address = (post || body == null) ? url : url + "?" + body;
			con = (HttpURLConnection) new URL(address).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (post) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				OutputStream out = con.getOutputStream();
				// A null body posts empty content.
				out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
				out.close();
			}
			// Any 2xx code is a reply. Every other code gives null.
			if (con.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// The reply is decoded as UTF-8, whatever charset the server declares.
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
