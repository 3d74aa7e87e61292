/*
 * Province picker fed by the "data" object of the agency-list request. That object is kept in the
 * static jsonObject, so later openings within the same process skip the request until
 * finishAndClear resets it. play lists the object's keys in a list filtered by the search box. A
 * key whose value is an object opens CardAgencyDistrict with that object. Otherwise the value is
 * read as an array and opens CardAgencyList with type 0. The progress dialog appears when the
 * request starts and is dismissed by play or by any failure callback.
 */
package vn.ixvalia.core.ui.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.R;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;
import vn.ixvalia.core.util.AutoCompleteAdapter;

public class CardAgencyMain extends AbstractActivity{
	private ArrayList<String> provinceList;
	private ListView lvProvince;
	private ProgressDialog progressDialog;
	/**
	 * This static field is shared across instances, read by onCreate and the item clicks, and
	 * nulled by AbstractActivity.finishAndClear.
	 */
	static JSONObject jsonObject = null;
	AutoCompleteAdapter<String> adapter;
	public static final String AGENCY_DATA = "agency_data";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.panel_card_agency_main);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		
		// With a cached object, no request is made and the list is built at once.
		if (jsonObject != null) {
			play(jsonObject);
		}
		else
		getList();
		
		Button quit = (Button) findViewById(R.id.button_quit);
		quit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishAndClear();
			}
		});
		
		Button back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back keeps the cache, so returning here later shows the list without a new
				// request. Only quit clears it.
				Intent intent = new Intent(getApplicationContext(), CardRechargeMain.class);
				startActivity(intent);
				finish();
			}
		});
		
	}
	
	protected void getList(){
		// Only a timeout shows a message to the user. Retry, error and cancel just close the
		// progress dialog.
		ApiManager.callGetCardAgencyList(new HttpHandler() {
			
			@Override
			public void onTimeOut() {
				progressDialog.dismiss();
				showTextDialog(TIMEOUT_MSG);
			}
			
			@Override
			public void onSuccess(HttpResponse response) {
				Log.d("", "cmnr agency Response la: "+ response.responseBody);
				try {
					// The cache is replaced only when the reply parses and has a "data" object. On
					// failure the progress dialog is closed.
					jsonObject = new JSONObject(response.responseBody).getJSONObject("data");
					if (jsonObject != null) {
						play(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onStart(HttpResponse response) {
				progressDialog.show();
			}
			
			@Override
			public void onRetry(HttpResponse response) {
				progressDialog.dismiss();
			}
			
			@Override
			public void onError(HttpResponse response) {
				progressDialog.dismiss();
			}
			
			@Override
			public void onCancel(HttpResponse response) {
				progressDialog.dismiss();
			}
		});
	}
	
	// the argument is ignored; the static jsonObject is always used
	protected void play(JSONObject data){
		// getNames returns null for an empty object. In that case nothing is listed, and only the
		// dismiss at the end runs.
		provinceList = getNames(jsonObject);
		if (provinceList != null){
		// get(0) is safe here because a non-null result from getNames has at least one key.
		Log.d("", "cmnr province la:" + provinceList.get(0));
		
		final EditText etProvince = (EditText) findViewById(R.id.et_search);
		
		lvProvince = (ListView) findViewById(R.id.lv_province);
		
		adapter = new AutoCompleteAdapter<String>(getApplicationContext(), R.layout.card_agency_area_item, provinceList);
		lvProvince.setAdapter(adapter);
		
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the adapter, not from provinceList, because after
				// filtering the position refers to the filtered rows.
				String province = (String) parent.getAdapter().getItem(position);
				JSONObject agencyobject = null;
				try {
					// getJSONObject throws when the value is an array, leaving agencyobject null,
					// which sends the tap to the list branch below.
					agencyobject = jsonObject.getJSONObject(province);
					
				} catch (JSONException e) {
					Log.d("", "cmnr agencyobject err:");
					e.printStackTrace();
				}
				if (agencyobject != null){
					Intent intent = new Intent(getApplicationContext(), CardAgencyDistrict.class);
					intent.putExtra(AGENCY_DATA, agencyobject.toString());
					intent.putExtra("title", province);
					startActivity(intent);
					finish();
				}
				else{
					JSONArray jArray = null;
					try {
						jArray = jsonObject.getJSONArray(province);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent(getApplicationContext(), CardAgencyList.class);
					intent.putExtra(AGENCY_DATA, jArray.toString());
					intent.putExtra("title", province);
					// Type 0 makes CardAgencyList's back button return to this screen rather than
					// to the district screen.
					intent.putExtra("type", 0);
					startActivity(intent);
					finish();
				}
				
			}
		});
			
		etProvince.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				adapter.getFilter().filter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		}
		// This runs on both branches and on the cached path, where the dialog was never shown.
		progressDialog.dismiss();
	}
	
	private ArrayList<String> getNames(JSONObject jo)
	{
		ArrayList<String> array = null;
		int len = jo.length();
		if (len == 0) {
			return null;
		}
		// Keys are collected in the order JSONObject's iterator yields them, and that order
		// becomes the order of the on-screen list.
		Iterator<String> temp = jo.keys();
		array = new ArrayList<String>();
		int i = 0;
		while (temp.hasNext())
		{
		    String key = temp.next();
		    array.add(key);
		    i++;
		}

		return array;
	}
}
