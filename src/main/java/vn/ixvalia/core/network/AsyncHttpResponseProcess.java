/*
 * Default AsyncHttpResponseListener that shows a non-cancelable progress dialog in before() and
 * closes it in after(). It then dispatches on the code: 200 reads the body to a string for
 * processIfResponseSuccess, 1 goes to the one-argument fail hook, and any other code goes to the
 * two-argument hook with the response. The hooks here only log or do nothing, so result handling
 * comes from overriding them. simpleProgressDialog is the state shared by the show and close
 * methods.
 */
package vn.ixvalia.core.network;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import vn.ixvalia.core.R;
import vn.ixvalia.core.utility.SmartLog;
import vn.ixvalia.core.utility.StringUtility;
import vn.ixvalia.core.utility.UiUtil;

public class AsyncHttpResponseProcess implements AsyncHttpResponseListener {
	
	private static final String TAG = "AsyncHttpResponseProcess";
	
	private Context context;
	private String msgWaiting = "";
	private Dialog simpleProgressDialog = null;
	/**
	 * before() shows the titled dialog with text only when this is true and msgWaiting is
	 * non-empty. The Activity constructors and the two shorter Context constructors leave it
	 * false.
	 */
	private boolean isShowMessage = false;
 	
	public AsyncHttpResponseProcess(Activity ac) {
		this.context =ac;
		msgWaiting = "";
	}
	
	public AsyncHttpResponseProcess(Activity ac, String msg) {
		this.context = ac;
		this.msgWaiting = msg;
	}
	
	public AsyncHttpResponseProcess(Context context) {
		this.context = context;
		this.msgWaiting = "";
		this.isShowMessage = false;
	}
	
	public AsyncHttpResponseProcess(Context context, String msg) {
		this.context = context;
		this.msgWaiting = msg;
		this.isShowMessage = false; //Don't show still wait message
	}
	
	public AsyncHttpResponseProcess(Context context, String msg, boolean isShowMessage) {
		this.context = context;
		this.msgWaiting = msg;
		this.isShowMessage = isShowMessage;
	}
	
	// Event before execute AsyncTask
	@Override
	public void before() {
		if (context != null) {
			// Show progress
			if (isShowMessage && !StringUtility.isEmpty(msgWaiting)) {
				showSimpleProgressDialog(this.context, msgWaiting);
			} else {
				showSimpleProgressDialog(this.context);
			}
		}
	}
	
	// Event after execute AsyncTask
	@Override
	public void after(int responseCode, HttpResponse response) {
		// With a null context the dialog is left alone and no hook runs, so the result is dropped.
		if (context != null) {
			closeProgressDialog();

			// Result
			SmartLog.d("Response code:" + responseCode);
			switch(responseCode) {
				case 200:
					processHttpResponse(response);
					break;
				case 1:
					processIfResponseFailWithCode(responseCode);
					break;
				default:
					processIfResponseFailWithCode(responseCode, response);
					break;
			}
		}
	}
	
	// Process if has response
	public void processHttpResponse(HttpResponse response) {
		try {
			HttpEntity repEntry = response.getEntity();
			// EntityUtils.toString reads the whole body. A null entity or a read error ends in the
			// catch, which logs and calls processIfResponseFail instead.
			String strResult = EntityUtils.toString(repEntry);
			SmartLog.d(TAG, "200 OK - response string:" + strResult);
			
			processIfResponseSuccess(strResult); // send response string
		} catch (Exception ex) {
			SmartLog.logError(TAG, ex);
			processIfResponseFail();
		}
	}
	
	public void processIfResponseSuccess(String responseData) {
		SmartLog.log(TAG, "Process if response is success ===================");
	}
	
	public void processIfResponseFailWithCode(int responseCode, HttpResponse response) {
	}
	
	public void processIfResponseFailWithCode(int responseCode) {
	}

	public void processIfResponseFail() {}

	
	public void showSimpleProgressDialog(Context context) {
		if (context != null) {
			simpleProgressDialog = new Dialog(context);
			simpleProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			simpleProgressDialog.setContentView(R.layout.dialog_progress_simple);
			simpleProgressDialog.setCancelable(false);
			UiUtil.setDialogOpacity(simpleProgressDialog, Color.WHITE, 0); // Set opacity 0%
			simpleProgressDialog.show();
		}
	}
	
	// Show dialog if has message
	public void showSimpleProgressDialog(Context context, String msg) {
		if (context != null) {
			// The titled variant is an indeterminate ProgressDialog that uses the app_name string
			// as its title.
			simpleProgressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), msg, true);
			simpleProgressDialog.setCancelable(false);
		}
	}

	public void closeProgressDialog() {
		if (simpleProgressDialog != null) {
			// Errors from cancel are swallowed; if cancel throws, the field keeps its reference.
			try {
					simpleProgressDialog.cancel();
					simpleProgressDialog = null;
			} catch (Exception ex) {
			}
		}
	}
}
