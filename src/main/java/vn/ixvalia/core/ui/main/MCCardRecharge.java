/*
 * Looks up the user's MC pay account as soon as the screen opens, then lets the pay button submit
 * a recharge against that account. accountUK is the state the two requests share: it stays null
 * until the info reply parses, and pay does nothing while it, the amount or the password is empty.
 * Both requests use the inner Handler, which shows the progress dialog on start and dismisses it
 * on retry, timeout, error and cancel. The recharge reply is always shown and broadcast, and its
 * status then decides whether the screen closes.
 */
package vn.ixvalia.core.ui.main;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.dao.MCPay;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;

/**
 * Dialog-themed MC pay recharge: shows the user's MC pay account, then pays an amount with the
 * payment password. The reply is shown and broadcast as com.mcsdk.recharge.from.mcpay; status 1
 * closes the screen.
 */
public class MCCardRecharge extends AbstractActivity {
	private EditText amount, paymentPassword;
	private TextView account;
	private ProgressDialog progressDialog;
	/**
	 * Account key from the info reply. Null means no account has been read yet, which keeps pay
	 * from sending.
	 */
	private String accountUK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mc_card_recharge);
		account = (TextView) findViewById(R.id.tv_account);
		amount = (EditText) findViewById(R.id.id_amount);
		paymentPassword = (EditText) findViewById(R.id.id_payment_password);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		// It can't be dismissed by the user, so only the handler callbacks hide it.
		progressDialog.setCancelable(false);
		// userResponse() supplies the stored login, and its email picks the account to look up.
		ApiManager.callMCPayInfo(userResponse().getEmail(), SdkConfig.GAME, SdkConfig.CONTENT_PROVIDER,
				new Handler() {
					@Override
					public void onSuccess(HttpResponse response) {
						progressDialog.dismiss();
						try {
							// A non-JSON body or a missing data, account_uk or balance falls to
							// the catch. That shows the raw body and leaves accountUK null.
							JSONObject data = new JSONObject(response.responseBody).getJSONObject("data");
							accountUK = data.getString("account_uk");
							// Shown as the account key, a dash, then the balance; for example, key
							// AB12 with balance 50000 reads "AB12 - 50000".
							account.setText(accountUK + " - " + data.getString("balance"));
						} catch (Exception e) {
							showAlertDialog(response.responseBody);
						}
					}
				});
		((LinearLayout) findViewById(R.id.id_pay)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns without any message when the account or either field is missing.
				if (accountUK == null || StringUtils.isEmpty(amount.getText())
						|| StringUtils.isEmpty(paymentPassword.getText())) {
					return;
				}
				MCPay mcPay = new MCPay();
				mcPay.setAccountUK(accountUK);
				// The amount is sent as the typed text, without parsing.
				mcPay.setAmount(amount.getText().toString());
				mcPay.setPaymentPassWord(paymentPassword.getText().toString());
				mcPay.setTarget(userResponse().getUsername());
				mcPay.setContentProvider(SdkConfig.CONTENT_PROVIDER);
				mcPay.setGame(SdkConfig.GAME);
				// The server id comes from ServerIdManager at the moment pay is tapped.
				mcPay.setServerId(new ServerIdManager(getApplicationContext()).getServerId());
				ApiManager.callRechargeFromMCPay(mcPay, new Handler() {
					@Override
					public void onSuccess(HttpResponse response) {
						// Shown and broadcast whatever the status, so listeners receive refusals
						// as well as successes.
						showAlertDialog(response.responseBody);
						Intent broadcast = new Intent("com.mcsdk.recharge.from.mcpay");
						broadcast.setPackage(getPackageName());
						broadcast.putExtra("com.mcsdk.response", response.responseBody);
						sendBroadcast(broadcast);
						progressDialog.dismiss();
						// Only SUCCESS closes the screen; any other status leaves it open for
						// another attempt.
						if (getStatus(response.responseBody) == SUCCESS) {
							finish();
						}
					}
				});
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
				// Back starts CardRechargeMain and then closes this screen.
				startActivity(new Intent(MCCardRecharge.this, CardRechargeMain.class));
				finish();
			}
		});
	}

	/** Shows the progress dialog while a request runs; a timeout shows TIMEOUT_MSG. */
	private abstract class Handler implements HttpHandler {
		@Override
		public void onStart(HttpResponse response) {
			progressDialog.show();
		}

		@Override
		public void onRetry(HttpResponse response) {
			progressDialog.dismiss();
		}

		@Override
		public void onTimeOut() {
			progressDialog.dismiss();
			showTextDialog(TIMEOUT_MSG);
		}

		@Override
		public void onError(HttpResponse response) {
			progressDialog.dismiss();
		}

		@Override
		public void onCancel(HttpResponse response) {
			progressDialog.dismiss();
		}
	}
}
