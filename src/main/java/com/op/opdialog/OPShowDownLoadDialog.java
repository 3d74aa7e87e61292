/*
 * Drives a file download and mirrors its progress in an OPShowDefinedProgressDialog, forwarding
 * events to an optional caller-supplied listener. The constructor builds the dialog with a 0 to
 * 100 bar; opShowDialog then creates an OPHttpDownLoad, wires the internal callback object into
 * it, starts it and shows the dialog. Callbacks post their dialog work through
 * OPService.opSendHandle, and once the cancel listener sets opLockoBroadcastDownload those posted
 * updates skip the dialog. The downloader, context, result and progress counters are static, so
 * all instances share them, and each constructor resets the counters and result.
 */
package com.op.opdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.op.ophttp.OPHttpDownLoad;
import com.op.ophttp.OPHttpDownLoadInterface;
import com.op.oplang.OPService;

import java.net.URLConnection;

public class OPShowDownLoadDialog {
	/**
	 * Scale of the bar: progress is kept as a whole percent from 0 to 100.
	 */
	private final static int ProgressBarComp = 100;

	private static OPHttpDownLoad opHttpDownLoad = null;
	private static Context context = null;

	private OPShowDefinedProgressDialog progressDialog = null;

	private static boolean downloadResult = false;
	private String HTTPURL, downloadFilePath;

	private static double downloadSize = 0;

	public static final String DOWNLOAD_FAIL_TAG_FLAG = "download_faill_tag";
	public static final String DOWNLOAD_SUCCESSFUL_TAG_FLAG = "download_successful_tag";
	public static final String DOWNLOAD_WORK_TAG_FLAG = "download_work_tag";
	public static final String DOWNLOAD_CONNECT_TAG_FLAG = "download_connect_tag";
	/**
	 * Last whole percent sent to the dialog, used to skip updates that would not move the bar.
	 */
	private static int fileSizeCenter = 0;

	public OPShowDownLoadDialog(Context context, String HTTPURL,
			String downloadFilePath) {

		OPShowDownLoadDialog.context = context;
		this.HTTPURL = HTTPURL;
		this.downloadFilePath = downloadFilePath;

		opInitCancelListener();
		opInitDownloadContext();
		
		progressDialog = new OPShowDefinedProgressDialog(context);
		progressDialog.opSetTilte("正在下载任务");
		progressDialog.opSetProgressStyle(true);
		progressDialog.opSetCancelable(true);
		progressDialog.opSetText("下载中......");
		// fileSizeCenter is static; opInitDownloadContext has reset it for this download.
		progressDialog.opSetProgress(fileSizeCenter);
		progressDialog.opSetProgressTip("0/0");
		progressDialog.opSetMax(ProgressBarComp);
		progressDialog.opCancelListenling(onCancelListener);
	}

	private void opInitDownloadContext() {
		downloadResult = false;
		downloadSize = 0;
		fileSizeCenter = 0;
	}

	private OnCancelListener onCancelListener = null;

	private void opInitCancelListener() {
		onCancelListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Set first so that any update still waiting in the handler queue returns without
				// touching the dialog or the user listener.
				opLockoBroadcastDownload = true;
				// opHttpDownLoad is only assigned in opStartThread, so cancelling relies on
				// opShowDialog having run.
				opHttpDownLoad.cancel();
				if (onUserCancelListener != null)
					onUserCancelListener.onCancel(dialog);
			}
		};
	}

	// 用户对话框监听器
	private OnCancelListener onUserCancelListener = null;
	// 用户httpdownloadinterface
	private OPHttpDownLoadInterface opUserHttpDownLoadInterface = null;
	private OPHttpDownLoadInterface opHttpDownLoadInterface = null;

	private void opInitDownLoadInterface() {
		opHttpDownLoadInterface = new OPHttpDownLoadInterface() {
			@Override
			public void opHttpDownloadSuccess() {
				// Recorded at once on the calling thread, so opGetDownloadResult reflects it even
				// when a cancel suppresses the posted runnable.
				downloadResult = true;
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if (!opLockoBroadcastDownload) {
							progressDialog.opDismiss();
							if (opUserHttpDownLoadInterface != null)
								opUserHttpDownLoadInterface
										.opHttpDownloadSuccess();
						}
					}
				};
				OPService.opSendHandle(r);
			}

			@Override
			public void opHttpDownStart() {
			}

			@Override
			public void opHttpDownLoadFail() {
				downloadResult = false;
				Runnable opHandleInterface = new Runnable() {
					@Override
					public void run() {
						if (!opLockoBroadcastDownload) {
							progressDialog.opDismiss();
							if (opUserHttpDownLoadInterface != null)
								opUserHttpDownLoadInterface.opHttpDownLoadFail();
						}
					}
				};
				OPService.opSendHandle(opHandleInterface);
			}

			@Override
			public void opHttpDownLoadWork(long downloadVal) {
				int tempCenter = 0;
				downloadSize = downloadVal;
				// Whole percent of the bytes reported, e.g. 512000 of 1024000 bytes gives
				// 512000*100/1024000 = 50.
				tempCenter = (int) (downloadSize * ProgressBarComp / opHttpDownLoad
						.getFileSize());

				// Only a change in whole percent posts a dialog update, so byte-level callbacks
				// don't flood the handler; the user listener below still gets every call, directly
				// rather than through the handler.
				if (tempCenter != fileSizeCenter) {
					fileSizeCenter = tempCenter;
					Runnable opHandleInterface = new Runnable() {
						@Override
						public void run() {
							if (!opLockoBroadcastDownload) {
								// Reads the static fields when the runnable runs, so it shows the
								// newest values even if several updates were queued.
								progressDialog.opSetProgress(fileSizeCenter);
								OPFileSize maxSize = new OPFileSize(
										opHttpDownLoad.getFileSize());
								OPFileSize progresSize = new OPFileSize(
										downloadSize);
								progressDialog
										.opSetProgressTip(progresSize.opGetFileSize() + "/"
												+ maxSize.opGetFileSize());
							}

						}
					};
					OPService.opSendHandle(opHandleInterface);
				}
				if (opUserHttpDownLoadInterface != null)
					opUserHttpDownLoadInterface.opHttpDownLoadWork(downloadVal);
			}

			@Override
			public void opHttpDownLoadConnect(URLConnection connect) {
				Runnable opHandleInterface = new Runnable() {
					@Override
					public void run() {
						if (opLockoBroadcastDownload) {

						}
					}
				};

				OPService.opSendHandle(opHandleInterface);
				if (opUserHttpDownLoadInterface != null)
					opUserHttpDownLoadInterface
							.opHttpDownLoadConnect(connect);

			}
		};
	}

	private void opStartThread() {
		// A fresh downloader replaces the static one that opGetFilesize and the cancel listener
		// also use.
		opHttpDownLoad = new OPHttpDownLoad(HTTPURL, downloadFilePath);
		opInitDownLoadInterface();
		opHttpDownLoad.setDownLoadInterface(opHttpDownLoadInterface);
		opHttpDownLoad.start();
	}

	public void opShowDialog() {
		// Cleared before starting so a cancel from an earlier run doesn't suppress this run's
		// updates.
		opLockoBroadcastDownload = false;
		opStartThread();
		progressDialog.opShow();
	}

	public boolean opGetDownloadResult() {
		return downloadResult;
	}

	public void opSetInterfaceListener(OPHttpDownLoadInterface DownLoadInterface) {
		opUserHttpDownLoadInterface = DownLoadInterface;
	}

	public void opSetOnCancelListener(OnCancelListener onCancelListener) {
		onUserCancelListener = onCancelListener;
	}

	public void opSetTitle(String title) {
		progressDialog.opSetTilte(title);
	}

	public void opSetIcon(String iconPath) {
		progressDialog.opSetIcon(iconPath);
	}

	public void opSetMessage(String msg) {
		progressDialog.opSetText(msg);
	}

	public void opSetMax(int max) {
		progressDialog.opSetMax(max);
	}

	public static double opGetFilesize() {
		return opHttpDownLoad.getFileSize();
	}

	public void opSetCurrentVal(int size) {
		progressDialog.opSetProgress(size);
	}

	private boolean opLockoBroadcastDownload = false;

	private class OPFileSize {
		private String unit = "B";
		private double size = 0;

		public OPFileSize(double fileSize) {
			opSizeUp(fileSize);
		}

		/**
		 * Divides by 1024 and steps the unit until the value is at most 1024 or the unit is GB,
		 * e.g. 3145728 becomes 3072 KB then 3 MB, printed "3.00MB"; exactly 1024 stays "1024.00B"
		 * since the test is strictly greater.
		 */
		private void opSizeUp(double fileSize) {
			size = fileSize;
			if (fileSize > 1024 && !"GB".equals(unit)) {
				size = fileSize / 1024;
				unit = opUnitUp(unit);
				opSizeUp(size);
			}
		}

		private String opUnitUp(String unit) {
			if ("B".equals(unit))
				unit = "KB";
			else if ("KB".equals(unit))
				unit = "MB";
			else if ("MB".equals(unit))
				unit = "GB";
			return unit;
		}

		public String opGetFileSize() {
			return String.format("%.2f", size) + unit;
		}
	}
}
