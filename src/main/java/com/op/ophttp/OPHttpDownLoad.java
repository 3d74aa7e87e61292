/*
 * Runs one HTTP GET on its own thread and streams the body into a file, reporting each stage to
 * the listener given to setDownLoadInterface. That listener must be set before start, because run
 * calls it first. The reports come in a fixed order: start, connect, one work call per buffer with
 * the running byte total, then success or fail. cancel and getFileSize may be called from other
 * threads; both fields are volatile so the worker and callers see each other's writes.
 */
package com.op.ophttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A download thread: fetches the url into the file path and reports each step to its interface.
 * A cancelled download stops and reports nothing more.
 */
public class OPHttpDownLoad extends Thread {
	private static final int TIMEOUT = 15000;
	private final String url;
	private final String filePath;
	private OPHttpDownLoadInterface downLoadInterface;
	private volatile boolean cancelled = false;
	private volatile long fileSize = 0;

	public OPHttpDownLoad(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}

	public void setDownLoadInterface(OPHttpDownLoadInterface downLoadInterface) {
		this.downLoadInterface = downLoadInterface;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		downLoadInterface.opHttpDownStart();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 is thrown into the catch below and reported as a failure,
			// so a redirect or a 206 partial reply also fails.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}
			// This is the Content-Length header, or -1 when the server sends none, so a caller
			// can't count on a positive size for progress.
			fileSize = connection.getContentLength();
			downLoadInterface.opHttpDownLoadConnect(connection);
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			try {
				// Cancellation is checked once per 8 KB buffer, so one more read may finish after
				// cancel but is not written; the bytes already written stay in the file.
				for (int n = in.read(buffer); n != -1 && !cancelled; n = in.read(buffer)) {
					out.write(buffer, 0, n);
					done += n;
					downLoadInterface.opHttpDownLoadWork(done);
				}
			} finally {
				// Closing in finally releases the file and the stream even when a read or write
				// throws, and that exception still reaches the outer catch.
				out.close();
				in.close();
			}
			if (!cancelled) {
				downLoadInterface.opHttpDownloadSuccess();
			}
		} catch (Exception e) {
			if (!cancelled) {
				downLoadInterface.opHttpDownLoadFail();
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
