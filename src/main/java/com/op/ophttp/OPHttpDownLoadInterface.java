package com.op.ophttp;

import java.net.URLConnection;

/**
 * What a download reports: start, connection, bytes so far, success or failure.
 */
public interface OPHttpDownLoadInterface {
	public void opHttpDownStart();

	public void opHttpDownLoadConnect(URLConnection connect);

	/**
	 * Total bytes written so far, not the size of the last read.
	 */
	public void opHttpDownLoadWork(long downloadVal);

	public void opHttpDownloadSuccess();

	public void opHttpDownLoadFail();
}
