/*
 * Runs a dialog-styled activity that tops up an account with a scratch card. On create it requests
 * the card types from the server and fills a spinner with them. It also broadcasts the raw
 * card-type response within the app's own package. The pay row builds a ScratchCard from the
 * serial, the code, the selected type, user data and the stored server id, then submits it. Both
 * network calls share one non-cancelable progress dialog: onStart shows it, and every other
 * callback dismisses it. The spinner listener writes the `card` field, and the pay handler reads
 * it.
 */
package vn.ixvalia.core.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.dao.Card;
import vn.ixvalia.core.dao.ScratchCard;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;

/**
 * Cards top-up screen
 * 
 *
 */
public class CardRecharge extends AbstractActivity {
	
	private EditText id_seri;

	private EditText id_code;

	private SpinAdapter adapter;
	
	private ProgressDialog progressDialog;
	
	private Spinner mySpinner;
	
	private List<Card> list;
	
	private Card card;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, and requestWindowFeature must run before
		// setContentView; Android throws if a window feature is requested after content is set.
		this.setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_card_recharge);
		
		id_seri = (EditText) this.findViewById(R.id.id_seri);

		id_code = (EditText) this.findViewById(R.id.id_code);
		
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage("Please wait...");
		// Being non-cancelable, the dialog blocks the screen until a callback dismisses it, so
		// each outcome callback below has to dismiss it.
		progressDialog.setCancelable(false);
		mySpinner = (Spinner) findViewById(R.id.spinner1);
		
		ApiManager.callCardTypeApi(SdkConfig.GAME, SdkConfig.CONTENT_PROVIDER, new HttpHandler() {
			
			@Override
			public void onStart(HttpResponse httpResp) {
				progressDialog.show();
			}
			
			@Override
			public void onSuccess(HttpResponse httpResp) {
				// When the body cannot be parsed, getListCard returns a partial or empty list, so
				// the spinner may show nothing and `card` then stays null.
				list = getListCard(httpResp.responseBody);
				mySpinner.setPrompt(CardRecharge.this.getString(R.string.id_choose_card));
			    adapter = new SpinAdapter(CardRecharge.this, R.layout.card_recharge_spinner, list );
			    mySpinner.setAdapter(adapter);
				Intent cardTypes = new Intent("com.mcsdk.cardtype");
				// Setting the package limits delivery of the broadcast to receivers inside this
				// application.
				cardTypes.setPackage(getPackageName());
				cardTypes.putExtra("com.mcsdk.response", httpResp.responseBody);
				sendBroadcast(cardTypes);
				progressDialog.dismiss();
			}
			
			@Override
			public void onRetry(HttpResponse httpResp) {
				progressDialog.dismiss();
			}
			
			@Override
			public void onError(HttpResponse httpResp) {
				progressDialog.dismiss();
			}
			
			@Override
			public void onCancel(HttpResponse httpResp) {
				progressDialog.dismiss();
			}
			
			@Override
			public void onTimeOut() {
				progressDialog.dismiss();
				// Only the timeout path tells the user something went wrong; retry, error and
				// cancel just close the progress dialog.
				CardRecharge.this.showTextDialog("Liên kết với hệ thống bị gián đoạn, bạn vui lòng thử lại");
			}
		});
		
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				// card stays null until the spinner reports a selection; the pay handler sends
				// nothing until one has happened.
				card = (Card) adapterView.getItemAtPosition(position);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		
		// Both branches below only test for empty serial or code (or no card type) and do nothing;
		// the request is sent only when both fields hold text and a card type is chosen.
		LinearLayout linearLayoutPay= (LinearLayout)findViewById(R.id.id_pay);
		linearLayoutPay.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Xử lý thanh toán thẻ
				if (card == null || StringUtils.isEmpty(id_seri.getText()) 	|| 
					StringUtils.isEmpty(id_code.getText())
					) {
		        }  else if (StringUtils.isEmpty(id_seri.getText()) 	|| 
					StringUtils.isEmpty(id_code.getText())) {
		        } else {
					ScratchCard scratchCard = new ScratchCard();
					scratchCard.setTarget(userResponse().getUsername());
					scratchCard.setCardSerial(id_seri.getText().toString());
					scratchCard.setCardCode(id_code.getText().toString());
					scratchCard.setCardType(card.getType());
					scratchCard.setContentProvider(SdkConfig.CONTENT_PROVIDER);
					scratchCard.setGame(SdkConfig.GAME);
					scratchCard.setMobile("0000000000");
					scratchCard.setEmail(userResponse().getEmail());
					// The server id is read when the form is submitted, not when the screen opens,
					// so the value current at payment time is used.
					ServerIdManager serverIdManger = new ServerIdManager(getApplicationContext());
					String serverId = serverIdManger.getServerId();
					scratchCard.setServerId(serverId);
					ApiManager.callRechargeFromScratchCard(scratchCard, new HttpHandler() {
						@Override
						public void onSuccess(HttpResponse httpResp) {
							// The response body is shown to the user first, then broadcast under
							// the same extra key the card-type broadcast uses.
							CardRecharge.this.showAlertDialog(httpResp.responseBody);
							Intent broadcast = new Intent("com.mcsdk.recharge.from.scratch.card");
							Bundle b = new Bundle();
							b.putString("com.mcsdk.response", httpResp.responseBody.toString());
							broadcast.putExtras(b);
							CardRecharge.this.sendBroadcast(broadcast);
							progressDialog.dismiss();
							// getStatus reads a status from the response body. Only status 1
							// closes the screen; any other value leaves the form open with its
							// entries.
							switch (CardRecharge.this.getStatus(httpResp.responseBody)) {
								case 1:
									CardRecharge.this.finish();
									break;
							}
						}
						
						@Override
						public void onStart(HttpResponse httpResp) {
							progressDialog.show();
						}
						
						@Override
						public void onRetry(HttpResponse httpResp) {
							progressDialog.dismiss();
						}
						
						@Override
						public void onError(HttpResponse httpResp) {
							progressDialog.dismiss();
						}
						
						@Override
						public void onCancel(HttpResponse httpResp) {
							progressDialog.dismiss();
						}
						
						@Override
						public void onTimeOut() {
							Log.d("", "cmnr post timeout 2222");
							progressDialog.dismiss();
							CardRecharge.this.showTextDialog("Liên kết với hệ thống bị gián đoạn, bạn vui lòng thử lại");
						}
					});
		        }
			
			}
		});
		
		Button quit = (Button) this.findViewById(R.id.button_quit);
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quit calls finishAndClear, while Back reopens the payment menu before finishing.
				CardRecharge.this.finishAndClear();
			}
		});
		
		Button back = (Button) this.findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back starts a new CardRechargeMain instead of just finishing, so the menu is
				// shown again even if it was finished earlier.
				Intent intent = new Intent(CardRecharge.this, CardRechargeMain.class);
				CardRecharge.this.startActivity(intent);
				CardRecharge.this.finish();
			}
		});
	}
	
	/**
	 * Expects an object whose "data" array holds objects with "type", "name" and "icon_image"
	 * strings. A JSONException stops the loop and returns what was parsed so far. Example: if the
	 * second of three entries lacks "name", the list holds only the first card.
	 */
	private List<Card> getListCard(String json) {
		List<Card> list = new ArrayList<Card>();

		try {
			JSONObject obj = new JSONObject(json);
			JSONArray data = obj.getJSONArray("data");
			
			for(int i = 0; i < data.length(); ++i) {
				Card card = new Card();
				JSONObject jsonObjectCard = data.getJSONObject(i);
				card.setType(jsonObjectCard.getString("type"));
				card.setName(jsonObjectCard.getString("name"));
				card.setIcon(jsonObjectCard.getString("icon_image"));
				list.add(card);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * SpinAdapter renders card names from the same list it passes to ArrayAdapter. getItemId
	 * returns the position itself.
	 */
	private class SpinAdapter extends ArrayAdapter<Card> {
	    private Context context;
	    private List<Card> values;
	    public SpinAdapter(Context context, int textViewResourceId,
	        List<Card> values) {
	       super(context, textViewResourceId, values);
	       this.context = context;
	       this.values = values;
	    }
	    public int getCount(){
	       return values.size();
	    }
	    public Card getItem(int position){
	       return values.get(position);
	    }
	    public long getItemId(int position){
	       return position;
	    }
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both the closed view and the drop-down rows inflate a fresh layout on each call, and
			// convertView is never reused.
			return getCustomView(position, convertView, parent);
		}
    
	    @Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomDropDownView(position, convertView, parent);
		}
	     public View getCustomView(int position, View convertView,
	   ViewGroup parent) {

	         // Inflating the layout for the custom Spinner
	         LayoutInflater inflater = getLayoutInflater();
	         View layout = inflater.inflate(R.layout.card_recharge_spinner, parent, false);
	         TextView tv = (TextView) layout
	      .findViewById(R.id.edittext);
	         tv.setText(values.get(position).getName());

	        return layout;
	    }
	     public View getCustomDropDownView(int position, View convertView,
	   ViewGroup parent) {

	         // Inflating the layout for the custom drop down spinner item
	         LayoutInflater inflater = getLayoutInflater();
	         View layout = inflater.inflate(R.layout.card_recharge_spinner, parent, false);
	         TextView tv = (TextView) layout
	      .findViewById(R.id.edittext);
	         tv.setText(values.get(position).getName());
		         // Drop-down rows hide this icon, so it appears only on the closed spinner.
		         ImageView imageView=(ImageView)layout.findViewById(R.id.id_icon_downt_grey);
		         imageView.setVisibility(View.GONE);
	       return layout;
	}
	}
}
