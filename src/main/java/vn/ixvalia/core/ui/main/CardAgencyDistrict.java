/*
 * Reads the province JSON object passed in under CardAgencyMain.AGENCY_DATA and shows its keys as
 * district rows through an AutoCompleteAdapter. Typing in the search box filters those rows.
 * Tapping a row starts CardAgencyList with that district's array, the district name as title, type
 * 1 and the whole province object as "parent", then closes this picker. Back starts CardAgencyMain
 * again, and quit calls finishAndClear.
 */
package vn.ixvalia.core.ui.main;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import vn.ixvalia.core.R;
import vn.ixvalia.core.util.AutoCompleteAdapter;

/**
 * Dialog-themed district picker, one level below CardAgencyMain: lists and filters the districts
 * of the province passed as a JSON object under AGENCY_DATA; a district opens its agencies in
 * CardAgencyList with type 1 and this object as "parent".
 */
public class CardAgencyDistrict extends AbstractActivity {
	/**
	 * Province object keyed by district name, where each value is read as a JSON array of
	 * agencies. It is kept whole so it can be forwarded as "parent".
	 */
	private JSONObject districts;
	private AutoCompleteAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so that the window is built as a dialog.
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.panel_card_agency_main);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getIntent().getStringExtra("title"));
		ArrayList<String> names = new ArrayList<String>();
		try {
			// Rows keep the order that keys() yields; nothing here sorts them.
			districts = new JSONObject(getIntent().getStringExtra(CardAgencyMain.AGENCY_DATA));
			for (Iterator<String> keys = districts.keys(); keys.hasNext();) {
				names.add(keys.next());
			}
		} catch (JSONException e) {
			// Malformed data falls back to an empty object, so the screen opens with an empty list
			// instead of failing.
			districts = new JSONObject();
		}
		ListView lvDistrict = (ListView) findViewById(R.id.lv_province);
		adapter = new AutoCompleteAdapter<String>(getApplicationContext(), R.layout.card_agency_area_item, names);
		lvDistrict.setAdapter(adapter);
		lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is read from the adapter rather than from names, because after
				// filtering, position counts rows of the filtered list.
				String district = (String) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getApplicationContext(), CardAgencyList.class);
				intent.putExtra(CardAgencyList.AGENCY_DATA, districts.optJSONArray(district).toString());
				intent.putExtra("title", district);
				intent.putExtra("type", 1);
				intent.putExtra("parent", districts.toString());
				startActivity(intent);
				finish();
			}
		});
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke reruns the filter over the full name list, so deleting characters
				// brings rows back.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		((Button) findViewById(R.id.button_quit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAndClear();
			}
		});
		((Button) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back starts a new CardAgencyMain and then closes this screen.
				startActivity(new Intent(getApplicationContext(), CardAgencyMain.class));
				finish();
			}
		});
	}
}
