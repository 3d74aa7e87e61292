/*
 * Dialog-themed screen listing agencies parsed from a JSON array passed in the AGENCY_DATA extra,
 * headed by the "title" extra. Back picks its target from the "type" extra. Type 0, or no extra,
 * returns to the province screen. Any other value returns to CardAgencyDistrict, handing the
 * "parent" extra back as that screen's data. Quit goes through finishAndClear, which also drops
 * the province cache.
 */
package vn.ixvalia.core.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.Agency;
import vn.ixvalia.core.util.CardAgencyAdapter;

public class CardAgencyList extends AbstractActivity{
	private ArrayList<Agency> agencyList;
	private ListView agencyListView;
	public static final String AGENCY_DATA = "agency_data";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it is in place before the window is built.
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.panel_card_agency_list);
		
		final Intent intent = getIntent();
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(intent.getStringExtra("title"));
			
		//show agency list
		agencyList = jsonStringToAgencyList(intent.getStringExtra(AGENCY_DATA));
		Log.d("", " cmnr agency la: " +agencyList);
		
		agencyListView = (ListView) findViewById(R.id.lv_card_agency);
		
		// The list may hold null entries for elements that lacked a field.
		CardAgencyAdapter adapter = new CardAgencyAdapter(CardAgencyList.this, R.layout.card_agency_row, agencyList);
		agencyListView.setAdapter(adapter);
		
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
				Intent backIntent;
				// getIntExtra returns 0 when "type" is absent, so a caller that omits it gets the
				// province screen.
				if (intent.getIntExtra("type",0) == 0){
					backIntent = new Intent(getApplicationContext(), CardAgencyMain.class);
				}
				else
				{
					backIntent = new Intent(getApplicationContext(), CardAgencyDistrict.class);
					backIntent.putExtra(AGENCY_DATA, intent.getStringExtra("parent"));
				}
				startActivity(backIntent);
				// Each navigation finishes the current screen, so the screens replace one another
				// rather than piling up on the back stack.
				finish();
			}
		});
				
	}

	/**
	 * Returns the agencies read before the text stopped being a JSON array of objects, so an
	 * unreadable text gives an empty list. An element missing a field becomes a null entry rather
	 * than being skipped.
	 */
	private ArrayList<Agency> jsonStringToAgencyList(String data){
		ArrayList<Agency> agencyList = new ArrayList<Agency>();
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i< jsonArray.length(); i++){
				Agency agency = jsontoAgency(jsonArray.getJSONObject(i));
				agencyList.add(agency);
			}
			return agencyList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return agencyList;
	}
	
	/**
	 * The fields are read in order, and getString throws when a key is missing. An object with
	 * "id" and "name" but no "address" therefore gives null, not a partly filled Agency.
	 */
	private Agency jsontoAgency(JSONObject json){
		Agency agency = new Agency();
		try {
			agency.setId(json.getString("id"));
			agency.setName(json.getString("name"));
			agency.setAddress(json.getString("address"));
		} catch (JSONException e) {
			e.printStackTrace();
			agency = null;
		}
		
		return agency;
	}
}
