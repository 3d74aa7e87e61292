/*
 * Turns SDK broadcast results into typed callbacks. onReceive matches the intent action, reads the
 * JSON response from an extra, and calls one of the abstract success or fail hooks that a subclass
 * implements. Private helpers each re-parse the same response string to pull out status, time,
 * message, token or the card list, and return fixed sentinel values instead of throwing on
 * JSONException. The stored login's username is loaded on every broadcast and passed to several
 * recharge callbacks. When a recharge response can't be fully read, a callback still fires with
 * zeroed amounts and placeholder text, so the subclass hears about it.
 */
package vn.ixvalia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.dao.Card;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.util.ComplexPreferences;

/**
 * Base class only: it parses and dispatches, and subclasses supply every on-hook it calls.
 */
public abstract class Receiver extends BroadcastReceiver {
	/**
	 * The status value that selects a success branch. Any other value goes to the fail branch,
	 * including the Integer.MIN_VALUE that getStatus returns on bad JSON.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Reads the login object stored under key LOGIN. userName stays null when nothing is
		// stored, and that null is passed on to the recharge callbacks as is.
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_APPEND);
		UserResponse userResponse = complexPreferences.getObject("LOGIN",
				UserResponse.class);
		String userName = userResponse == null ? null : userResponse.getUsername();
		
		// No status check for card types. getListCard returns whatever cards it parsed, which may
		// be an empty list.
		if (TextUtils.equals(action, "com.mcsdk.cardtype")) {
			String responese = intent.getExtras().getString("com.mcsdk.response");
			onListCardTypeSuccess(getListCard(responese));
		} else if (TextUtils.equals(action, "com.mcsdk.register")) {
			String responese = intent.getExtras().getString("com.mcsdk.response");
			// The username comes from the response's data object, not from preferences. A missing
			// data object or username key drops to onRegisterFail, which still gets the response's
			// time and token.
			if (getStatus(responese) == SUCCESS) {
				try {
					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data = jsonObj.getJSONObject("data");
					
					onRegisterSuccess(data.getString("username"), getTime(responese), getToken(responese));				
				} catch (JSONException e) {					
					onRegisterFail(getTime(responese), getToken(responese));	
				} catch (Exception e) {
					onRegisterFail(getTime(responese), getToken(responese));	
				}				
			} else {
				onRegisterFail(getTime(responese), getToken(responese));	
			}
		} else if (TextUtils.equals(action, "com.mcsdk.recharge.from.scratch.card")) {
			String responese = intent.getExtras().getString("com.mcsdk.response");				
			Log.d("", "cmnr recharge success 0");
			
			if (getStatus(responese) == SUCCESS) {
				Log.d("", "cmnr recharge success 1");
				
				// data stays null if the response has no data object. That error is only printed,
				// and the next block runs anyway.
				JSONObject data = null;		
				try {
					JSONObject jsonObj = new JSONObject(responese);
					data = jsonObj.getJSONObject("data");				
				} catch (JSONException e) {
					e.printStackTrace();	
				}
				
				try {						
					Log.d("", "cmnr recharge success 1.11");
					// The success keys are amount, transId and serverID (capital D). amount
					// arrives as a string and is parsed, so "50000" becomes 50000. The 1 marks a
					// scratch-card recharge.
					onRechargeSuccess(1, 
							userName, 							
							Integer.parseInt((data.getString("amount"))), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese),
							data.getString("transId"),
							data.getString("serverID"));
					Log.d("", "cmnr recharge success 1.12");
					
				}catch (JSONException e) {
					Log.d("", "cmnr recharge success JSONException");
					
					// A missing serverID key lands here. The call is retried with the literal text
					// serverId in place of the server id, while amount and transId must still read
					// correctly.
					try {							
						Log.d("", "cmnr recharge success 1.21");
						onRechargeSuccess(1, 
								userName, 							
								Integer.parseInt((data.getString("amount"))), 
								getStatus(responese), 
								getMessage(responese), 
								getTime(responese), 
								getToken(responese),
								data.getString("transId"),
								"serverId"
								);
						Log.d("", "cmnr recharge success 1.22");
						
					} catch (NumberFormatException e2) {
						// The amount was not a number, but the callback still fires. It gets
						// amount 0, status 0, a message naming the exception, the device clock in
						// place of the response time, and placeholder ids.
						e2.printStackTrace();
						onRechargeSuccess(1, 
								userName, 
								0, 
								0, 
								"NumberFormatException", 
								System.currentTimeMillis(), 
								getToken(responese),
								"transId",
								"serverId");
					} catch (JSONException e1) {
						e1.printStackTrace();
						onRechargeSuccess(1, 
								userName, 
								0, 
								0, 
								"JSONException", 
								System.currentTimeMillis(), 
								getToken(responese),
								"transId",
								"serverId");
					}				
				} catch (Exception e) {
					// Other failures of the first attempt end here, such as a non-numeric amount,
					// which throws NumberFormatException rather than JSONException. The message
					// reported is still the text JSONException.
					Log.d("", "cmnr recharge success Exception e");
					
					onRechargeSuccess(1, 
							userName, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId");
				}
			} else {
				// The fail path reads serverId with a lower-case d, unlike the success path. A
				// missing key or bad amount produces the zeroed fallback below.
				try {
					Log.d("", "cmnr recharge success 2");
					
					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data = jsonObj.getJSONObject("data");
					onRechargeFail(1, 
							userName, 							
							Integer.parseInt((data.getString("amount"))), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese),
							data.getString("transId"),
							data.getString("serverId")
							);
				   
				} catch (JSONException e) { 					
					Log.d("", "cmnr recharge fail 2 JSONException");
					onRechargeFail(1, 
							userName, 							
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId"
				   );
					
				} catch (Exception e) {
					Log.d("", "cmnr recharge fail 2 Exception e");
					onRechargeFail(1, 
							userName, 							
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId"
				   );
				}				
			}
		} else if (TextUtils.equals(action, "com.mcsdk.recharge.from.mcpay")) {
			String responese = intent.getExtras().getString("com.mcsdk.response");
			
			// Same shape as the scratch-card branch, but it reports type 10 and calls the MC
			// hooks. Its success fallbacks pass serverID as the placeholder id text, while its
			// fail fallbacks pass serverId.
			if (getStatus(responese) == SUCCESS) {
				JSONObject data = null;						
				try {
					JSONObject jsonObj = new JSONObject(responese);					
					data = jsonObj.getJSONObject("data");
					
					onRechargeMCSuccess(10, 
							userName, 
							Integer.parseInt((data.getString("amount"))), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese),
							data.getString("transId"),
							data.getString("serverID")
							);
					
					Log.i("", "cmnr reveiver ngon");
					
				}  catch (JSONException e) {
					// Retries after a missing serverID key, passing the placeholder serverId. A
					// non-numeric amount here falls to the zeroed fallback.
					try {
						onRechargeMCSuccess(10, 
								userName, 	
								Integer.parseInt(data.getString("amount")),
								getStatus(responese), 
								getMessage(responese), 
								getTime(responese),
								getToken(responese),
								data.getString("transId"),
								"serverId");
					} catch (NumberFormatException e2) {
						onRechargeMCSuccess(10, 
								userName, 
								0, 
								0, 
								"NumberFormatException", 
								System.currentTimeMillis(), 
								getToken(responese),
								"transId",
								"serverID");
					} catch (Exception e1) {
						onRechargeMCSuccess(10, 
								userName, 
								0, 
								0, 
								"JSONException", 
								System.currentTimeMillis(), 
								getToken(responese),
								"transId",
								"serverID");
					}					
					Log.i("", "cmnr reveiver json e");
				} catch (Exception e) {
					onRechargeMCSuccess(10, 
							userName, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverID");
					Log.i("", "cmnr reveiver  e");
				}
			} else {
				// The fail path reads lower-case serverId. Any missing key or unparsable amount is
				// reported with zeros and the device clock.
				try {
					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data = jsonObj.getJSONObject("data");
					
					onRechargeMCFail(10, 
							userName, 							
							Integer.parseInt((data.getString("amount"))), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese),
							data.getString("transId"),
							data.getString("serverId"));
					
					Log.i("", "cmnr reveiver ngon 2");
					
				} catch (JSONException e) {				
					onRechargeMCFail(10, 
							userName, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId");
					Log.i("", "cmnr reveiver 2 json e");
					
				} catch (Exception e) {
					onRechargeMCFail(10, 
							userName, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId");
					
					Log.i("", "cmnr reveiver 2 e");
					
				}			
			}
		} else if (TextUtils.equals(action, "com.mcsdk.changepass")) {
			String responese = intent.getExtras().getString("com.mcsdk.response");
			// Needs both a success status and a stored login. The reported username is the stored
			// one, because the response is read only for status, time and token.
			if (getStatus(responese) == SUCCESS && userResponse != null) 
				onChangePassSuccess(userResponse.getUsername(), getTime(responese), getToken(responese));
			else onChangePassFail(getTime(responese), getToken(responese));
		} else if (TextUtils.equals(action, "com.mcsdk.login")) {
			String responese = intent.getExtras().getString("com.mcsdk.response");
			// Preferences were read at the top of onReceive. The username therefore reflects
			// whatever was stored before this broadcast arrived.
			if (getStatus(responese) == SUCCESS && userResponse != null) {
				
				Log.d("", "cmnr login success nh\ufffd " + userResponse.getFirstname());
				
				onLoginSuccess(userResponse.getUsername(), getTime(responese), getToken(responese));
			} else {
				onLoginFail(getTime(responese), getToken(responese));
			}
		} else if(TextUtils.equals(action, "com.mcsdk.newslist")){
			// The news and link actions forward the raw response string without parsing it.
			String responese = intent.getExtras().getString("com.mcsdk.response");
			onGetNewsList(responese);			
		} else if(TextUtils.equals(action, "com.mcsdk.newsdetaile")){
			String responese = intent.getExtras().getString("com.mcsdk.response");
			onGetNewsDetail(responese);			
		} else if(TextUtils.equals(action, "com.mcsdk.externallink")){
			String responese = intent.getExtras().getString("com.mcsdk.response");
			onGetExternalLink(responese);			
		} else if(TextUtils.equals(action, "com.mcsdk.onoffservice")){
			// Unlike the other actions, the payload is read from an extra keyed by the action name
			// itself, then passed on unparsed.
			String responese = intent.getExtras().getString("com.mcsdk.onoffservice");
			onOnOffService(responese);			
		} else if (TextUtils.equals(action, "com.mcsdk.credit.card")){
			Log.d("", "cmnr credit success nha 0");
			String responese = intent.getExtras().getString("com.mcsdk.response");
			Log.d("", "cmnr credit success 0"+responese);
			Log.d("", "cmnr credit success 0.1"+ getStatus(responese));
			// The credit-card flow mirrors the scratch-card one, but the username comes from the
			// response's data object. Only the fallbacks use the stored userName.
			if(getStatus(responese) == SUCCESS){
				Log.d("", "cmnr credit success 1");
				JSONObject data = null;		
				try {
					JSONObject jsonObj = new JSONObject(responese);
					data = jsonObj.getJSONObject("data");
				} catch (JSONException e) {					
					e.printStackTrace();	
				}
				
				try {						
					Log.d("", "cmnr credit success 1.11");
					onRechargeCreditSuccess(1, 
							data.getString("username"), 							
							Integer.parseInt((data.getString("amount"))),
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese),
							data.getString("transId"),
							data.getString("serverID"));
					Log.d("", "cmnr credit success 1.12");
					
				} catch (JSONException e) {
					Log.d("", "cmnr credit success JSONException");					
					try {							
						Log.d("", "cmnr credit success 1.21");
						// Retry after a missing serverID key. It still reads username, amount and
						// transId from data and substitutes the placeholder serverId.
						onRechargeCreditSuccess(1, 
								data.getString("username"), 							
								Integer.parseInt((data.getString("amount"))), 
								getStatus(responese), 
								getMessage(responese), 
								getTime(responese), 
								getToken(responese),
								data.getString("transId"),
								"serverId");
						Log.d("", "cmnr credit success 1.22");
						
					} catch (NumberFormatException e2) {
						e2.printStackTrace();
						onRechargeCreditSuccess(1, 
								userName, 
								0, 
								0, 
								"NumberFormatException", 
								System.currentTimeMillis(), 
								getToken(responese),
								"transId",
								"serverId");
					} catch (JSONException e1) {
						e1.printStackTrace();
						onRechargeCreditSuccess(1, 
								userName, 
								0, 
								0, 
								"JSONException", 
								System.currentTimeMillis(), 
								getToken(responese),
								"transId",
								"serverId");
					}				
				} catch (Exception e) {
					Log.d("", "cmnr credit success Exception e");
					
					onRechargeCreditSuccess(1, 
							userName, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId");
				}				
			} else {
				// The fail path reads username and serverId (lower-case d) from data. Any failure
				// reports the stored userName with zeros and the device clock.
				try {
					Log.d("", "cmnr credit success 2");
					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data = jsonObj.getJSONObject("data");
					onRechargeCreditFail(1, 
							data.getString("username"), 							
							Integer.parseInt((data.getString("amount"))), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese),
							data.getString("transId"),
							data.getString("serverId")
							);
				} catch (JSONException e) {
					Log.d("", "cmnr recharge fail 2 JSONException");
					onRechargeCreditFail(1, 
							userName, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId");
				} catch (Exception e) {
					Log.d("", "cmnr recharge fail 2 Exception e");
					onRechargeCreditFail(1, 
							userName, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese),
							"transId",
							"serverId");
				}	
			}
		}
		 
	}

	/**
	 * Parses the whole response again and reads its time field through toString. Both a number and
	 * a numeric string therefore work: 12345 and "12345" each give 12345. A missing field or bad
	 * JSON gives Long.MIN_VALUE, which callers unbox into their long parameters.
	 */
	private Long getTime(String json) {
		Long time;
		try {
			JSONObject jsonObject = new JSONObject(json);
			time = Long.parseLong(jsonObject.get("time").toString());
		} catch (JSONException e) {
			time = Long.MIN_VALUE;
		}
		return time;
	}

	/**
	 * Example: {"status":"1"} gives the text "1", which parses to 1 and equals SUCCESS. Bad JSON
	 * or a missing status gives Integer.MIN_VALUE, which matches no branch's success test.
	 */
	private int getStatus(String json) {
		int status;
		try {
			JSONObject jsonObject = new JSONObject(json);
			status = Integer.parseInt(jsonObject.get("status").toString());
		} catch (JSONException e) {
			status = Integer.MIN_VALUE;
		}
		return status;
	}

	/**
	 * Reads the msg field. On JSONException it returns the text JSONException, which callbacks
	 * receive as their message.
	 */
	private String getMessage(String json) {
		String message;
		try {
			JSONObject jsonObject = new JSONObject(json);
			message = jsonObject.get("msg").toString();
		} catch (JSONException e) {
			message = "JSONException";
		}
		return message;
	}

	/**
	 * Reads the token field. On failure it returns the text JSONException, and callbacks pass that
	 * on as the token.
	 */
	private String getToken(String json) {
		String token;
		try {
			JSONObject jsonObject = new JSONObject(json);
			token = jsonObject.get("token").toString();
		} catch (JSONException e) {
			token = "JSONException";
		}
		return token;
	}

	/**
	 * Builds a Card from the type, name and icon_image of each entry in the data array. Cards are
	 * added one at a time, so an error partway through returns the cards parsed so far. A missing
	 * array gives an empty list.
	 */
	private List<Card> getListCard(String json) {
		List<Card> list = new ArrayList<Card>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				Card card = new Card();
				JSONObject jsonObjectCard = array.getJSONObject(i);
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
	 * Hooks called from onReceive. time is the response's time field, or Long.MIN_VALUE when it
	 * can't be read.
	 */
	public abstract void onRegisterSuccess(String userName, long time,
			String token);

	public abstract void onRegisterFail(long time, String token);

	/**
	 * typeRC is 1 for scratch-card recharges. status is the parsed response status, or 0 in
	 * fallback calls.
	 */
	public abstract void onRechargeSuccess(int typeRC, String userName,
			int amountRC, int status, String message, long timeMillis,
			String token, String transId, String serverId);

	/**
	 * Called with typeRC 10. On a fallback, amountRC and status are 0 and timeMillis is the device
	 * clock.
	 */
	public abstract void onRechargeMCSuccess(int typeRC, String userName,
			int amountRC, int status, String message, long timeMillis,
			String token, String transId, String serverId);

	public abstract void onRechargeFail(int typeRC, String userName,
			int amountRC, int status, String message, long timeMillis,
			String token, String transId, String serverId);

	public abstract void onRechargeMCFail(int typeRC, String userName,
			int amountRC, int status, String message, long time, String token,
			String transId, String serverId);

	public abstract void onLoginSuccess(String userName, long time,
			String token);

	public abstract void onLoginFail(long time, String token);

	public abstract void onChangePassSuccess(String userName, long time,
			String token);

	public abstract void onChangePassFail(long time, String token);

	public abstract void onListCardTypeSuccess(List<Card> list);

	public abstract void error(String message);

	public abstract void onGetNewsList(String message);
	public abstract void onGetNewsDetail(String message);
	public abstract void onGetExternalLink(String message);
	/**
	 * Called with instance set to 1. userName comes from the response's data, or from preferences
	 * in fallbacks.
	 */
	public abstract void onRechargeCreditSuccess(int instance,
			String userName, int amountRC, int status, String message, long timeMillis,
			String token, String transId, String serverId);
	public abstract void onRechargeCreditFail(int instance, 
			String userName, int amountRC,
			int status, String message, long time, String token,
			String transId, String serverId);
	public abstract void onOnOffService(String responese);
	public abstract void onOpenRechargeCreditcard(String message);
}
