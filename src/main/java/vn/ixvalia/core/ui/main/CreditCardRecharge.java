/*
 * Activity, shown as a dialog, that sells coin packs through in-app billing. It asks the server
 * for a billing key and a list of product ids, sets up billing with them, then lists the products
 * sorted by price. Tapping a product starts a purchase tagged with the logged-in username. A
 * finished purchase is consumed, and an order built from it is appended to a queue stored in
 * preferences under "CREDIT_CARD_ORDER_QUEUE". That queue is then sent to the recharge API one
 * order at a time, and each server reply is broadcast. mHelper is shared state: setup creates it
 * and onDestroy disposes and nulls it, and the setup and inventory callbacks check it so results
 * that arrive late are dropped.
 */
package vn.ixvalia.core.ui.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.creditcard.util.CreditCardManager;
import vn.ixvalia.core.creditcard.util.IabHelper;
import vn.ixvalia.core.creditcard.util.IabResult;
import vn.ixvalia.core.creditcard.util.Inventory;
import vn.ixvalia.core.creditcard.util.Purchase;
import vn.ixvalia.core.creditcard.util.SkuDetails;
import vn.ixvalia.core.dao.CoinProduct;
import vn.ixvalia.core.dao.CreditCardOrder;
import vn.ixvalia.core.dao.CreditCardOrderQueue;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;
import vn.ixvalia.core.util.ComplexPreferences;
import vn.ixvalia.core.util.CreditCardAdapter;

public class CreditCardRecharge extends AbstractActivity {
	IInAppBillingService mService;
	// The helper object
	IabHelper mHelper;
	CreditCardManager creditCardManager;

	
	// Google InApp params
	private static final int RC_REQUEST = 0; // (arbitrary) request code for
												// the
												// purchase flow

	final String TAG = "creditcard";

	/**
	 * Shared by both API calls: each handler shows it in onStart and dismisses it in every other
	 * callback.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Rebuilt on each successful inventory query and sorted by ascending price; the list click
	 * handler indexes into it by row position, so it must keep the same order the adapter was
	 * given.
	 */
	ArrayList<CoinProduct> arrCoin;

	ListView lvCoin;

	// Remaining retries of the recharge call after a timeout
	int count = 2;
	int maxRetry = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog theme is applied before super.onCreate so the window is built with it, and
		// requestWindowFeature must run before setContentView or Android rejects it.
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.panel_credit_card_recharge);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);

		ApiManager.callCreditCardInfo(SdkConfig.GAME, SdkConfig.CONTENT_PROVIDER, new HttpHandler() {
			@Override
			public void onCancel(HttpResponse response) {
				progressDialog.dismiss();
			}

			@Override
			public void onRetry(HttpResponse response) {
				progressDialog.dismiss();
			}

			@Override
			public void onStart(HttpResponse response) {
				progressDialog.show();
			}

			@Override
			public void onSuccess(HttpResponse response) {
				Log.d("", "cmnr call credicard success");
				String responseBody = response.responseBody;
				// Only status 1 continues to billing setup; a JSON failure is just logged, and the
				// dialog is dismissed in every case.
				if (getStatus(responseBody) == 1) {
					try {
						JSONObject json = new JSONObject(responseBody);
						JSONObject data = json.getJSONObject("data");

						// Expects {"data":{"key":"...","type":["id1","id2"]}}; the key goes to
						// IabHelper and each array entry becomes a product id.
						JSONArray arrId = data.getJSONArray("type");
						setup(data.getString("key"), arrId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				progressDialog.dismiss();
			}

			@Override
			public void onTimeOut() {
				progressDialog.dismiss();
				showTextDialog("Liên kết với hệ thống bị gián đoạn, bạn vui lòng thử lại");
			}

			@Override
			public void onError(HttpResponse response) {
				progressDialog.dismiss();
			}
		});
		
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
				// Back returns to the main recharge screen and closes this one, so it is not left
				// on the back stack.
				Intent i = new Intent(CreditCardRecharge.this, CardRechargeMain.class);
				startActivity(i);
				finish();

			}
		});

	}

	/**
	 * Billing setup runs asynchronously; only after it succeeds is the product list converted and
	 * the inventory queried. A failed setup only shows an error, so no products appear. A null
	 * array yields an empty id list, and entries that fail to read are skipped with a logged
	 * error.
	 */
	protected void setup(String key, final JSONArray arrId) {
		mHelper = new IabHelper(this, key);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("", "cmnr Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d("", "Setup successful. Querying inventory.");
				List<String> skuList = new ArrayList<String>();
				if (arrId != null) {
					for (int i = 0; i < arrId.length(); i++) {
						try {
							skuList.add(arrId.get(i).toString());
							Log.i("", "cmnr arrId: " + arrId.get(i).toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The true flag asks for product details as well as ownership, which the listener
				// needs for each product's title and price.
				mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
			}
		});
	}
	
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// For each product id, this builds a CoinProduct from its details. An already owned
		// purchase is consumed only when its payload matches the current username. Otherwise the
		// purchase is left as is.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
			} else {
				arrCoin = new ArrayList<CoinProduct>();
				ArrayList<String> arrId = inventory.getAllSkus();
				Log.d(TAG, "Query inventory was successful." + arrId.size());
				int i;
				Purchase purchase;
				for (i = 0; i < arrId.size(); i++) {
	
					SkuDetails skuDetail = inventory.getSkuDetails(arrId.get(i));
					Log.d(TAG, "Query inventory was successful id:" + arrId.get(i) + "##" + skuDetail.getPrice());

					String coinPrice, nameProduct;
					coinPrice = skuDetail.getPrice();
					nameProduct = skuDetail.getTitle();
					// The title is cut at its first "(": "500 Coins (Game)" gives "500 Coins "
					// with the trailing space kept, and a title with no "(" stays whole.
					String[] arr = skuDetail.getTitle().split("\\(", 2);
					Log.d(TAG, "Query inventory was successful id:" + arrId.get(i) + "##" + coinPrice);
					nameProduct = arr[0];
					CoinProduct coinProduct = new CoinProduct(arrId.get(i), nameProduct, coinPrice);

					
					purchase = inventory.getPurchase(arrId.get(i));
					if (purchase != null && verifyDeveloperPayload(purchase)) {
						Log.d(TAG, "We have gas. Consuming it.");
						// The helper's in-progress flag is cleared first so consumeAsync is not
						// treated as overlapping another async operation.
						mHelper.flagEndAsync();
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}

					arrCoin.add(coinProduct);

				}

				int size = arrCoin.size();

				// Bubble sort by compare, ascending: size-1 passes of size-1 neighbour checks. For
				// example, "$1.99" and "$0.99" compare as 199 against 99, which is positive, so
				// the two are swapped.
				if (size > 1) {
					for (i = 0; i < size - 1; i++) {
						for (int j = 0; j < size - 1; j++) {
							if (compare(arrCoin.get(j).getPrice(), arrCoin.get(j + 1).getPrice()) > 0) {
								Log.d(TAG, "gia:" + arrCoin.get(j).getPrice() + "##" + arrCoin.get(j + 1).getPrice());
								CoinProduct temp = arrCoin.get(j);
								arrCoin.set(j, arrCoin.get(j + 1));
								arrCoin.set(j + 1, temp);
							}
						}
					}
				}

				lvCoin = (ListView) findViewById(R.id.lv_coin);
				CreditCardAdapter adapter = new CreditCardAdapter(CreditCardRecharge.this, R.layout.credit_card_row,
						arrCoin);
				lvCoin.setAdapter(adapter);

				// The SKU at the clicked row goes to pay.
				lvCoin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						pay(arrCoin.get(position).getId());

						Log.d("", "cmnr item click la" + arrCoin.get(position).getId());
					}

				});
				Log.d(TAG, "cmnr Initial inventory query finished:");
			}
			
		}
	};

	/**
	 * The stored login's username is passed as the developer payload, which verifyDeveloperPayload
	 * later matches. The purchase screen's result comes back through onActivityResult, where
	 * RC_REQUEST links it to mPurchaseFinishedListener.
	 */
	private void pay(String sku) {
		mHelper.flagEndAsync();
		ComplexPreferences sp = ComplexPreferences.getComplexPreferences(getApplicationContext(), null,
				32768);
		UserResponse u = sp.getObject("LOGIN", UserResponse.class);

		mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, u.getUsername());
		Log.d(TAG, "begin purchasing: " + u.getUsername());

	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure is only logged. A purchase with a null SKU does nothing. Otherwise the consume
		// starts at once, while the order is queued and sent in parallel.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			} else if (purchase.getSku() != null) {

				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				ComplexPreferences sp = ComplexPreferences.getComplexPreferences(getApplicationContext(), null, 0);
				// When preferences are unavailable the purchase is still consumed, but no order is
				// queued or sent.
				if (sp == null) {
					Log.d(TAG, "cmnr purchasing null: ");
				} else {
					Log.d(TAG, "cmnr purchasing  null 1: ");
					ServerIdManager serverManager = new ServerIdManager(getApplicationContext());
					String serverId = serverManager.getServerId();
					UserResponse u = sp.getObject("LOGIN", UserResponse.class);
					String username = u.getUsername();

					Log.d(TAG, "cmnr serverId success get 0: " + serverId);

					CreditCardOrder order = new CreditCardOrder(purchase.getSku(), purchase.getOrderId(), username,
							SdkConfig.CONTENT_PROVIDER, SdkConfig.GAME, serverId, purchase.getOriginalJson(),
							purchase.getSignature());

					Log.d(TAG, "cmnr success get 1: " + serverId + "##" + order.getServerId());

					// The stored queue is loaded, or a new one is created when absent, and the new
					// order goes at the end. This way orders left from earlier unsent attempts are
					// kept.
					CreditCardOrderQueue queue = sp.getObject("CREDIT_CARD_ORDER_QUEUE", CreditCardOrderQueue.class);

					if (queue == null) {
						queue = new CreditCardOrderQueue();
					}

					queue.add(order);
					// The key is deleted and committed before the updated queue is written back
					// and committed again.
					sp.deleting("CREDIT_CARD_ORDER_QUEUE");
					sp.commit();

					Log.d(TAG, "cmnr success get 3: ");
					sp.putObject("CREDIT_CARD_ORDER_QUEUE", queue);
					sp.commit();
					Log.d(TAG, "cmnr success get 3: ");
					
					// Sends the head of the queue, which may be an older unsent order rather than
					// this purchase.
					callRecharge();
				}
			}

		}

	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs; the outcome does not affect whether the order is sent.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isSuccess()) {

				Log.d("", "cmnr consume finish sucess" );
			} else {
				Log.d("", "cmnr consume finish err" );
			}

		}
	};

	void complain(String message) {
		Log.e("", "**** billing Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * Strips every non-digit and compares the remaining numbers: "$12.50" becomes 1250. The result
	 * is the plain difference, so only its sign matters to the sort.
	 */
	protected int compare(String gia, String gia2) {
		// hàm trả về số dương nếu gia >gia2
		// hàm trả về số âm nếu gia<gia2
		String p1 = gia.replaceAll("\\D", "");
		String p2 = gia2.replaceAll("\\D", "");
		int int1 = Integer.parseInt(p1);
		int int2 = Integer.parseInt(p2);
		return int1 - int2;
	}
	
	/**
	 * Loads the stored queue and takes its head, but the stored copy is not changed until success.
	 * A success shows and broadcasts the reply, rewrites the stored queue without the sent order,
	 * and recurses while orders remain; otherwise it finishes the activity. A timeout recurses
	 * from the stored queue, so the same order is sent again. Errors and cancels leave the order
	 * stored for a later call.
	 */
	protected void callRecharge() {

		final ComplexPreferences sp = ComplexPreferences.getComplexPreferences(getApplicationContext(), null, 0);
		final CreditCardOrderQueue queue = sp.getObject("CREDIT_CARD_ORDER_QUEUE", CreditCardOrderQueue.class);
		CreditCardOrder order = queue.poll();

		ApiManager.callRechargeCreditCard(order, new HttpHandler() {

			@Override
			public void onCancel(HttpResponse response) {
				progressDialog.dismiss();
			}

			@Override
			public void onRetry(HttpResponse response) {
				progressDialog.dismiss();
			}

			@Override
			public void onStart(HttpResponse response) {
				progressDialog.show();
			}

			@Override
			public void onSuccess(HttpResponse response) {
				showAlertDialog(response.responseBody);
				// Other components receive the raw server reply under action
				// "com.mcsdk.credit.card", in extra "com.mcsdk.response".
				Intent broadcast = new Intent("com.mcsdk.credit.card");
				Bundle b = new Bundle();
				b.putString("com.mcsdk.response", response.responseBody.toString());
				broadcast.putExtras(b);
				sendBroadcast(broadcast);
				progressDialog.dismiss();
				
				// When nothing remains, the key stays deleted rather than holding an empty queue.
				sp.deleting("CREDIT_CARD_ORDER_QUEUE");
				sp.commit();
				if(queue.size()>0){
					sp.putObject("CREDIT_CARD_ORDER_QUEUE", queue);
					sp.commit();
					
					callRecharge();
				}
				else
				{
					finish();
				}
				

			}

			@Override
			public void onTimeOut() {
				progressDialog.dismiss();
				// Once count reaches 0, a timeout only dismisses the dialog and the order stays
				// stored.
				if (count > 0) {
					count--;
					callRecharge();
				}
			}

			@Override
			public void onError(HttpResponse response) {
				progressDialog.dismiss();
			}
		});

	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d("", "Showing alert dialog: " + message);
		bld.create().show();
	}

	/* The developer payload must match the username of the logged-in user that started the purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		// A missing payload, missing preferences, a missing stored login, or a missing username
		// each give false, so the inventory listener leaves such purchases unconsumed.
		String payload = p.getDeveloperPayload();
		if (payload == null) {
			return false;
		}

		ComplexPreferences sp = ComplexPreferences.getComplexPreferences(getApplicationContext(), null, 0);
		if (sp == null) {
			return false;
		}
		UserResponse u = sp.getObject("LOGIN", UserResponse.class);
		if (u == null || u.getUsername() == null) {
			return false;
		}

		return payload.equals(u.getUsername());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase results reach the helper only through this forwarding. When mHelper is null,
		// the result is only logged and not passed to super.
		if (mHelper == null) {
			Log.d(TAG, "cmnr onActivityResult null");
		} else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else

			Log.d(TAG, "cmnr onActivityResult handled by IABUtil.");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling mHelper after dispose is what the setup and inventory callbacks check before
		// touching it.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
