/*
 * Base activity for these screens: windows without a title bar, modal message dialogs built from
 * the shared dialog layout, and parsing of JSON replies that carry "status" and "msg" fields. It
 * also reads and removes the login object stored under "LOGIN" in private preferences.
 * showAlertDialog relies on getStatus to decide whether to show anything and on getMessage for the
 * text. finishAndClear resets CardAgencyMain's static province cache before closing, so that
 * screen fetches the list again the next time it opens.
 */
package vn.ixvalia.core.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.util.ComplexPreferences;

public abstract class AbstractActivity extends Activity {

	/**
	 * showAlertDialog compares the parsed status against SUCCESS, so any other value counts as a
	 * failure, including the parse-failure sentinel from getStatus.
	 */
	protected final int SUCCESS = 1;
	protected final int FAILED = 0;

	public final String TIMEOUT_MSG = "Liên kết với hệ thống bị gián đoạn, bạn vui lòng thử lại";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before setContentView, because a window feature can
		// only be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void showDialog(String msg) {

		// msg is expected as {"data":{"content":...}}. If any step of that parse fails, the label
		// keeps the layout's own text. The dialog is not cancelable, so only OK closes it.
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(false);

		TextView t1 = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		try {
			JSONObject data = new JSONObject(msg);
			JSONObject response = (JSONObject) data.get("data");
			t1.setText(response.getString("content"));
		} catch (Exception e) {
		}

		Button id_ok = (Button) dialog.findViewById(R.id.id_ok);

		id_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	public void signout() {

		ComplexPreferences comlexPreferences = ComplexPreferences
				.getComplexPreferences(getApplicationContext(), null, Context.MODE_PRIVATE); 
		// The change is only written once commit is called on the next line.
		comlexPreferences.deleting("LOGIN");
		comlexPreferences.commit();
	}
	
	public UserResponse userResponse() {

		ComplexPreferences comlexPreferences = ComplexPreferences
				.getComplexPreferences(getApplicationContext(), null, Context.MODE_PRIVATE);

		UserResponse user = comlexPreferences.getObject("LOGIN", UserResponse.class);

		return user;
	}
	
	public void showAlertDialog(String response) {
		// A reply that is not JSON gives Integer.MIN_VALUE, which is not SUCCESS, so it still
		// produces a dialog.
		if (getStatus(response) != SUCCESS) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);

			TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			
			// The literal network-error text is not JSON, so getMessage would return
			// "JSONException". It is replaced by TIMEOUT_MSG instead.
			if (!"network error, please retry".equals(response)){
				message.setText(getMessage(response).toString());
			} else {
				message.setText(TIMEOUT_MSG);
			}

			Button id_ok = (Button) dialog.findViewById(R.id.id_ok);

			id_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("", "cmnr timeout onclick");
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}
	
	public void showTextDialog(String response) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);

			TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			message.setText(response);

			Button id_ok = (Button) dialog.findViewById(R.id.id_ok);

			id_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
	}

	public int getStatus(String msg) {
		// Integer.MIN_VALUE is returned when msg is not JSON or has no "status" key. getString
		// also accepts a number, so both {"status":"1"} and {"status":1} give 1.
		int status = Integer.MIN_VALUE;
		JSONObject object;
		try {
			object = new JSONObject(msg);
			String status_code = object.getString("status").toString();
			status = Integer.parseInt(status_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}

	public String getMessage(String msg) {
		// This literal is what callers get back when msg is not JSON or has no "msg" key.
		String message = "JSONException";
		JSONObject object;
		try {
			object = new JSONObject(msg);
			message = object.getString("msg").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}
	
	public String encodeUTF(String str) {
		try {
			byte[] bytes = str.getBytes("UTF-8");
			str = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public void finishAndClear(){
		// The static cache is cleared so the next CardAgencyMain starts with a fresh request
		// instead of reusing old data.
		CardAgencyMain.jsonObject = null;
		finish();
	}

}
