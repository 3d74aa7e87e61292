/*
 * Shows a dialog-styled payment menu with up to five options: scratch card, an in-house pay
 * option, credit card, help and card agency list. Whether each option is shown comes from the
 * "onOff" JSON string kept in ComplexPreferences, under keys "1.1" to "1.5". An option is listed
 * when its value parses to 1. A missing key, unreadable value or absent JSON defaults to shown.
 * Tapping an option matches the item's numeric id in a switch and starts the matching activity.
 * Every option except help also finishes this screen.
 */
package vn.ixvalia.core.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.R;
import vn.ixvalia.core.bean.KeyItemInfo;
import vn.ixvalia.core.util.ComplexPreferences;

/**
 * Main features top-up by card
 * 
 *
 */
public class CardRechargeMain extends AbstractActivity {

	private ListView listViewCardRecharge;
	
	private List<KeyItemInfo> list;
	
	/**
	 * Holds this activity's window so onResume can add lock-screen flags to it.
	 */
	private Window wind;
	 
	private final String TAG = CardRechargeMain.class.getName();
	
	/**
	 * Stays null if the stored preference is missing or is not valid JSON; every later lookup on
	 * it sits inside a catch-all.
	 */
	private JSONObject jsonObject;
	
	public void setTitle(String title) {
	    TextView textViewTitle = (TextView) this.findViewById(R.id.id_title);
	    textViewTitle.setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_card_recharge_main);
		setTitle("Thanh toán");
		listViewCardRecharge = (ListView) this.findViewById(R.id.card_recharge);
		View footerView = getLayoutInflater().inflate(R.layout.footer, null);
		// The footer is added as non-selectable, so tapping it never reaches the item click
		// listener. Because it sits after the items, item positions are not shifted.
		listViewCardRecharge.addFooterView(footerView, null, false);
		Log.d("", "cmnr setshowhide 0:");
		// `list` is created before any call that can throw, so the code after this block can still
		// use it when the preferences fail to load.
		try {
			Log.d("", "cmnr setshowhide 0.1:");
			list = new ArrayList<KeyItemInfo>();
			Log.d("", "cmnr setshowhide 0.2:");
			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(
					this.getApplicationContext(), null, Context.MODE_PRIVATE);
			Log.d("", "cmnr setshowhide 0.3:");
			jsonObject = new JSONObject(complexPreferences.getObject("onOff", String.class));
			Log.d("", "json getstring  x 1.1: " + jsonObject.getString("1.1"));
			Log.d("", "cmnr setshowhide 0.4:");
		} catch(Exception e){
			Log.i(TAG, "Exception");
			Log.d("", "cmnr setshowhide 0.4 error:");
		}
		list.clear();

		KeyItemInfo keyItemCardRecharge = new KeyItemInfo();
		Log.d("", "cmnr setshowhide 1.0:");
		// This id is the value the click switch matches; here 65554 opens CardRecharge.
		keyItemCardRecharge.setId(65554);
		keyItemCardRecharge.setTitle(getString(R.string.scratch_cards));
		Log.d("", "cmnr setshowhide 1.0.1:");
		// Worked cases: "1.1":"1" shows the item and "0" hides it. "abc" throws
		// NumberFormatException and a missing key throws JSONException; both show it. A null
		// jsonObject throws a NullPointerException, which the final catch turns into shown.
		try {
			keyItemCardRecharge.setShowHide(Integer.parseInt(jsonObject.getString("1.1")));
			Log.d("", "cmnr setshowhide 1.1:" + Integer.parseInt(jsonObject.getString("1.1")));
		} catch (NumberFormatException e) {
			Log.i(TAG, "Exception");
			keyItemCardRecharge.setShowHide(1);
		} catch (JSONException e) {
			Log.i(TAG, "Exception");
			keyItemCardRecharge.setShowHide(1);
		} catch (Exception e) {
			Log.i(TAG, "Exception");
			keyItemCardRecharge.setShowHide(1);
		}
		// Only an exact 1 adds the item, and the order of these add calls is the display order.
		if(keyItemCardRecharge.getShowHide() == 1) {
			list.add(keyItemCardRecharge);
		}

		KeyItemInfo keyItemMcCardRecharge = new KeyItemInfo();
		keyItemMcCardRecharge.setId(65810);
		keyItemMcCardRecharge.setTitle(getString(R.string.mc_pay));
		try {
			keyItemMcCardRecharge.setShowHide(Integer.parseInt(jsonObject.getString("1.2")));
			Log.d("", "cmnr setshowhide 1.2:" + Integer.parseInt(jsonObject.getString("1.2")));
		}  catch (NumberFormatException e) {
			Log.i(TAG, "Exception");
			keyItemMcCardRecharge.setShowHide(1);
		} catch (JSONException e) {
			Log.i(TAG, "Exception");
			keyItemMcCardRecharge.setShowHide(1);
		} catch (Exception e) {
			Log.i(TAG, "Exception");
			keyItemMcCardRecharge.setShowHide(1);
		}
		if(keyItemMcCardRecharge.getShowHide() == 1){
			list.add(keyItemMcCardRecharge);
		}

		KeyItemInfo keyItemCreditCardRecharge = new KeyItemInfo();
		keyItemCreditCardRecharge.setId(65794);
		keyItemCreditCardRecharge.setTitle(getString(R.string.credit_card));
		try {
			keyItemCreditCardRecharge.setShowHide(Integer.parseInt(jsonObject.getString("1.3")));
			Log.d("", "cmnr setshowhide 1.3:" + Integer.parseInt(jsonObject.getString("1.3")));
		} catch (NumberFormatException e) {
			Log.i(TAG, "Exception");
			keyItemCreditCardRecharge.setShowHide(1);
		} catch (JSONException e) {
			Log.i(TAG, "Exception");
			keyItemCreditCardRecharge.setShowHide(1);
		} catch (Exception e) {
			Log.i(TAG, "Exception");
			keyItemCreditCardRecharge.setShowHide(1);
		}
		if(keyItemCreditCardRecharge.getShowHide() == 1){
			list.add(keyItemCreditCardRecharge);
		}

		KeyItemInfo keyItemPayHelp = new KeyItemInfo();
		keyItemPayHelp.setId(65538);
		keyItemPayHelp.setTitle(getString(R.string.id_help));
		try {
			keyItemPayHelp.setShowHide(Integer.parseInt(jsonObject.getString("1.4")));
			Log.d("", "cmnr setshowhide 1.4:" + Integer.parseInt(jsonObject.getString("1.4")));
		} catch (NumberFormatException e) {
			Log.i(TAG, "Exception");
			keyItemPayHelp.setShowHide(1);
		} catch (JSONException e) {
			Log.i(TAG, "Exception");
			keyItemPayHelp.setShowHide(1);
		} catch (Exception e) {
			Log.i(TAG, "Exception");
			keyItemPayHelp.setShowHide(1);
		}
		if(keyItemPayHelp.getShowHide() == 1){
			list.add(keyItemPayHelp);
		}

		KeyItemInfo keyItemCardAgencyList = new KeyItemInfo();
		keyItemCardAgencyList.setId(131073);
		keyItemCardAgencyList.setTitle(getString(R.string.get_card_agency_list));
		try {
			keyItemCardAgencyList.setShowHide(Integer.parseInt(jsonObject.getString("1.5")));
			Log.d("", "cmnr setshowhide 1.5:" + Integer.parseInt(jsonObject.getString("1.5")));
		} catch (NumberFormatException e) {
			Log.i(TAG, "Exception");
			keyItemCardAgencyList.setShowHide(1);
		} catch (JSONException e) {
			Log.i(TAG, "Exception");
			keyItemCardAgencyList.setShowHide(1);
		} catch (Exception e) {
			Log.i(TAG, "Exception");
			keyItemCardAgencyList.setShowHide(1);
		}
		if(keyItemCardAgencyList.getShowHide() == 1) {
			list.add(keyItemCardAgencyList);
		}

		// The adapter holds the same list, so it shows only the items that passed their visibility
		// check.
		MainPanelAdapter mainPanelAdapter = new MainPanelAdapter(getApplicationContext(), list);
		listViewCardRecharge.setAdapter(mainPanelAdapter);
		
		Button quit = (Button) this.findViewById(R.id.button_quit);
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardRechargeMain.this.finishAndClear();
			}
		});
		
		Button back = (Button) this.findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the extra "type" set to 1, Back just finishes and returns to the screen
				// below. Otherwise it opens MainForm explicitly.
				if(getIntent().getIntExtra("type", 0) == 1) {
					CardRechargeMain.this.finish();
				} else {
					Intent intent = new Intent(CardRechargeMain.this, MainForm.class);
					CardRechargeMain.this.startActivity(intent);
					CardRechargeMain.this.finish(); 
				}
			}
		});
		
		listViewCardRecharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map directly onto the list because the footer cannot be clicked.
				KeyItemInfo keyItemInfo = (KeyItemInfo) parent.getItemAtPosition(position);
				switch (keyItemInfo.getId()) {
					case 65810: {
						Intent intentMCCardRecharge = new Intent(CardRechargeMain.this, MCCardRecharge.class);
						intentMCCardRecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CardRechargeMain.this.startActivity(intentMCCardRecharge);
				        CardRechargeMain.this.finish();
						break;
					}
	
					case 65794: {
						ComplexPreferences.getComplexPreferences(
								CardRechargeMain.this.getApplicationContext(), null, Context.MODE_PRIVATE);
							Intent intentCreditCardRecharge = new Intent(CardRechargeMain.this, CreditCardRecharge.class);
				            intentCreditCardRecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            CardRechargeMain.this.startActivity(intentCreditCardRecharge);
				            CardRechargeMain.this.finish();
						break;
					}
					
					case 65554: {
						Intent intentCardRecharge = new Intent(CardRechargeMain.this, CardRecharge.class);
			            intentCardRecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            CardRechargeMain.this.startActivity(intentCardRecharge);
			            CardRechargeMain.this.finish();
						break;
					}
					
					case 65538: {
						Intent intentPayHelp = new Intent(CardRechargeMain.this, PayHelp.class);
						Bundle bundle = new Bundle();
						// Help passes its address under the "URL" key and does not finish, so this
						// menu is still there when PayHelp closes.
						bundle.putString("URL", "https://payment.example/help/index");
						intentPayHelp.putExtras(bundle);
						CardRechargeMain.this.startActivity(intentPayHelp);
						break;
					}
					
					case 131073: {
						Intent intentCardAgencyMain = new Intent(CardRechargeMain.this, CardAgencyMain.class);
						intentCardAgencyMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CardRechargeMain.this.startActivity(intentCardAgencyMain);
				        CardRechargeMain.this.finish();
						break;
					}
					
				}
			}
		});
	}

	@Override
	public void finishAndClear() {
		// Resets the static field shared with CardAgencyMain before closing, so the next visit
		// does not start from its old value.
		CardAgencyMain.jsonObject = null;
		this.finish();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    wind = this.getWindow();
	    // The flags are added on every resume so the dialog can appear over the lock screen,
	    // dismiss the keyguard and wake the screen.
	    wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
	    wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	    wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	private class MainPanelAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		private List<KeyItemInfo> list;
		
		public MainPanelAdapter(Context context, List<KeyItemInfo> list){
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public KeyItemInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows without a ViewHolder tag are inflated again. Tagged rows reuse their
			// stored title view.
			if(convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.key_grid_item, null, false);
				holder = new ViewHolder();
				
		        holder.title = (TextView) convertView.findViewById(R.id.key_item_title_text);
		        convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			KeyItemInfo keyItemInfo = getItem(position);
	        holder.title.setText(keyItemInfo.getTitle());
			return convertView;
		}
		
		private class ViewHolder {
	        TextView title;
	    }
		
	}

}
