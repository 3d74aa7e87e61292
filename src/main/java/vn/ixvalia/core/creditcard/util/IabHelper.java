/*
 * Drives the store's billing service through one bound connection. startSetup binds and reports
 * whether in-app billing is supported; every later call uses the service stored then, so they must
 * come after a successful setup. Inventory queries and consumption run on new background threads.
 * The purchase flow opens the store's screen and finishes only when the activity passes its result
 * to handleActivityResult. dispose unbinds and clears the stored service and any pending purchase
 * listener.
 */
package vn.ixvalia.core.creditcard.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * In-app billing (version 3) through the store's billing service: setup, product details and
 * owned purchases, the purchase flow and consumption. Purchases are accepted only when their
 * signature verifies with the app's public key. Listeners are called on the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	/**
	 * Failures raised inside this helper, such as exceptions or a failed bind, use -1000 instead
	 * of a store response code.
	 */
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final String publicKey;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private boolean debug;
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Together with purchaseListener this marks the one purchase awaiting its result; a second
	 * launch before the first returns replaces both.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The system calls this on the main thread after a successful bind, so the setup
				// listener is reached asynchronously rather than from startSetup.
				service = IInAppBillingService.Stub.asInterface(binder);
				int response = IABHELPER_ERROR;
				try {
					if (service != null) {
						// The store answers 0 when version 3 in-app items are supported; any other
						// code, or -1000 when there is no service or the call throws, reaches the
						// listener as a failure.
						response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					log("isBillingSupported: " + e);
				}
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When binding can't start, the failure is reported at once on the calling thread.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR, "Billing service unavailable"));
		}
	}

	public void dispose() {
		if (connection != null) {
			context.unbindService(connection);
		}
		// Clearing the fields makes a later dispose skip unbinding; calls made after that end in
		// their catch and report -1000 instead of using the old service.
		connection = null;
		service = null;
		purchaseListener = null;
	}

	/** Marks the end of an asynchronous operation; operations here may overlap, so nothing waits. */
	public void flagEndAsync() {
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory");
				try {
					Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; data != null && i < data.size(); i++) {
						// The data and signature lists are paired by index. A purchase whose
						// signature fails is dropped silently, and the overall result still
						// reports success.
						if (verify(data.get(i), signatures.get(i))) {
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
					}
					// Product details are fetched only when asked for and the SKU list is
					// non-empty; a failing response replaces the result but keeps the purchases
					// already gathered.
					if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
						Bundle skus = new Bundle();
						skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
						Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, skus);
						int response = details.getInt("RESPONSE_CODE");
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Product details");
						} else {
							for (String json : details.getStringArrayList("DETAILS_LIST")) {
								inventory.addSkuDetails(new SkuDetails(json));
							}
						}
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_ERROR, "Inventory: " + e);
				}
				final IabResult finalResult = result;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
					developerPayload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// The request code and listener are stored only after a valid buy intent arrives, so
			// handleActivityResult claims results only for a flow that actually launched.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase: " + e), null);
		}
	}

	/** Takes the purchase screen's result; false when the request code is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks let the activity pass every result here: unrelated request codes, and
		// results that come after the listener has been used, return false.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so each purchase is reported at most once
		// even if the result is delivered again.
		purchaseListener = null;
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// Example: the user backs out, so resultCode is RESULT_CANCELED with a response of 0;
			// the listener then gets 1, user cancelled. A store error code in the extras is passed
			// on unchanged.
			listener.onIabPurchaseFinished(new IabResult(
					response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response,
					"Purchase not made"), null);
			return true;
		}
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			// verify returns false instead of throwing on null or malformed input, so the catch
			// here handles exceptions from building the Purchase or from the listener.
			if (!verify(json, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Bad signature"), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchased"),
					new Purchase(json, signature));
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase: " + e), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// A response of 0 means the store consumed the item; any other code, or -1000
					// on an exception, reaches the listener together with the same purchase.
					response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private boolean verify(String json, String signature) {
		try {
			// The public key is decoded on every call, so a bad base64 key makes each verification
			// return false instead of failing when the helper is built.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(json.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("verify: " + e);
			return false;
		}
	}

	private void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
