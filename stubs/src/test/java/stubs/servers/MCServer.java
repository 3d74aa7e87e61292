package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import vn.ixvalia.core.R;

/**
 * Stand-in for the MC SDK's REST server (a game's server): plain, in memory, on 127.0.0.1 at the
 * port of the settings' server url (R.string.sdk_server_url). Every request must carry a
 * SHA1withRSA signature over method, path and sorted params that verifies with the public half of
 * the settings' key; a bad one is refused (status 0). The Authorization and Content-Type headers
 * are kept in authorizations and contentTypes.
 * Replies are {"status","msg","time","token","data"} computed from what was sent and what is stored.
 */
public class MCServer {
	public static class User {
		public String userid, username, password, email, firstname = "", lastname = "", gender = "",
				birthday = "", phone = "", socialid = "", contentProvider = "", channel = "";
	}

	/** A recharge the server accepted. */
	public static class Recharge {
		public String kind, username, transId, serverId;
		public int amount;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** serial + ":" + code → [type, amount] of unused scratch cards. */
	private final Map<String, String[]> scratchCards = new HashMap<String, String[]>();
	/** email → [account_uk, payment password, balance]. */
	private final Map<String, String[]> mcPayAccounts = new HashMap<String, String[]>();
	/** product id → amount credited. */
	public final Map<String, Integer> products = new LinkedHashMap<String, Integer>();
	public String billingKey = "";
	public final JSONObject onOff = new JSONObject();
	public final JSONArray cardTypes = new JSONArray();
	public final JSONArray news = new JSONArray();
	public final JSONArray links = new JSONArray();
	public final JSONObject agencies = new JSONObject();
	public final List<Recharge> recharges = new ArrayList<Recharge>();
	public final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> authorizations = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> contentTypes = Collections.synchronizedList(new ArrayList<String>());
	/** The Basic header that the settings' partner sends. */
	public final String partnerAuthorization;
	public String terms = "Terms of use: play fair.";

	private final PublicKey publicKey;
	private int nextId = 1;
	private HttpServer server;

	public MCServer() {
		try {
			String key = RuntimeEnvironment.getApplication().getString(R.string.sdk_private_key);
			RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
			publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent()));
			String partner = sha1(RuntimeEnvironment.getApplication().getString(R.string.sdk_partner_email));
			partnerAuthorization = "Basic " + Base64.getEncoder().encodeToString((partner + ":").getBytes("UTF-8"));
			for (String flag : new String[] { "1", "1.1", "1.2", "1.3", "1.4", "1.5" }) {
				onOff.put(flag, "1");
			}
			cardTypes.put(new JSONObject().put("type", "VT").put("name", "Viettel").put("icon_image", ""));
			cardTypes.put(new JSONObject().put("type", "MB").put("name", "Mobifone").put("icon_image", ""));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public MCServer start() throws Exception {
		URI url = new URI(RuntimeEnvironment.getApplication().getString(R.string.sdk_server_url));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		server.createContext("/", this::answer);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized User addUser(String username, String password) {
		User user = new User();
		user.userid = String.valueOf(nextId++);
		user.username = username;
		user.email = username;
		user.password = password;
		users.put(username, user);
		return user;
	}

	public synchronized User user(String username) {
		return users.get(username);
	}

	public synchronized void addScratchCard(String serial, String code, String type, int amount) {
		scratchCards.put(serial + ":" + code, new String[] { type, String.valueOf(amount) });
	}

	public synchronized void addMcPayAccount(String email, String paymentPassword, int balance) {
		mcPayAccounts.put(email, new String[] { "UK" + (nextId++), paymentPassword, String.valueOf(balance) });
	}

	public synchronized int mcPayBalance(String email) {
		return Integer.parseInt(mcPayAccounts.get(email)[2]);
	}

	public synchronized void addNews(String id, String title, String description, String thumbnail, String content)
			throws Exception {
		news.put(new JSONObject().put("id", id).put("title", title).put("description", description)
				.put("thumbnail", thumbnail).put("content", content));
	}

	private void answer(HttpExchange exchange) {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new TreeMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			if (body.size() > 0) {
				JSONObject json = new JSONObject(body.toString("UTF-8"));
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String k = keys.next();
					params.put(k, json.get(k).toString());
				}
			}
			paths.add(method + " " + path);
			JSONObject reply;
			synchronized (this) {
				reply = verified(exchange, method, path, params) ? handle(path, params)
						: result(0, "Invalid signature", null);
			}
			byte[] out = reply.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private boolean verified(HttpExchange exchange, String method, String path, Map<String, String> params)
			throws Exception {
		authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		contentTypes.add(String.valueOf(exchange.getRequestHeaders().get("Content-Type")));
		String signature = params.remove("signature");
		if (signature == null || signature.isEmpty()) {
			return false;
		}
		StringBuilder data = new StringBuilder(method).append('\n').append(path).append('\n');
		boolean first = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			data.append(first ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			first = false;
		}
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(publicKey);
		verifier.update(data.toString().getBytes("UTF-8"));
		return verifier.verify(Base64.getDecoder().decode(signature));
	}

	private JSONObject handle(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/rest/v1/news/detail/")) {
			String id = path.substring("/rest/v1/news/detail/".length());
			for (int i = 0; i < news.length(); i++) {
				if (news.getJSONObject(i).getString("id").equals(id)) {
					return result(1, "", news.getJSONObject(i));
				}
			}
			return result(0, "Article not found", null);
		}
		switch (path) {
		case "/rest/v1/user/register": {
			String socialid = p.get("socialid");
			if (socialid != null && !socialid.isEmpty()) {
				for (User u : users.values()) {
					if (socialid.equals(u.socialid)) {
						return result(1, "Login success", userJson(u));
					}
				}
			}
			String email = p.get("email");
			boolean social = socialid != null && !socialid.isEmpty();
			boolean taken = users.containsKey(email);
			if (taken && !social) {
				return result(0, "Email already registered", null);
			}
			// A new social account whose email is taken is named by its social id.
			User user = addUser(taken ? socialid : email, p.get("password"));
			user.email = email;
			user.socialid = social ? socialid : "";
			user.contentProvider = value(p, "contentProvider");
			user.channel = value(p, "channel");
			user.firstname = value(p, "firstname");
			user.lastname = value(p, "lastname");
			user.gender = value(p, "gender");
			user.birthday = value(p, "birthday");
			user.phone = value(p, "phone");
			return result(1, "Register success", userJson(user));
		}
		case "/rest/v1/user/login": {
			User user = users.get(p.get("username"));
			if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
				return result(0, "Wrong username or password", null);
			}
			return result(1, "Login success", userJson(user));
		}
		case "/rest/v1/term/info":
			return result(1, "", new JSONObject().put("content", terms));
		case "/rest/v1/user/changepwd": {
			for (User u : users.values()) {
				if (u.userid.equals(p.get("userid"))) {
					if (!u.password.equals(p.get("oldpwd"))) {
						return result(0, "Old password is wrong", null);
					}
					u.password = p.get("qwd");
					return result(1, "Password changed", userJson(u));
				}
			}
			return result(0, "User not found", null);
		}
		case "/rest/v1/payment/cardtype":
			return result(1, "", cardTypes);
		case "/rest/v1/payment/sc": {
			String key = p.get("cardserial") + ":" + p.get("cardcode");
			String[] card = scratchCards.get(key);
			if (card == null || !card[0].equals(p.get("cardType"))) {
				return result(0, "Invalid card", failData(p));
			}
			scratchCards.remove(key);
			return recharge("scratch", p.get("target"), Integer.parseInt(card[1]), p.get("serverID"), "T" + (nextId++));
		}
		case "/rest/v1/payment/mccredit/getinfo": {
			String[] account = mcPayAccounts.get(p.get("email"));
			if (account == null) {
				return result(0, "No MC pay account", null);
			}
			return result(1, "", new JSONObject().put("account_uk", account[0]).put("email", p.get("email"))
					.put("balance", Integer.parseInt(account[2])));
		}
		case "/rest/v1/payment/mccredit": {
			for (String[] account : mcPayAccounts.values()) {
				if (account[0].equals(p.get("account_uk"))) {
					int amount = Integer.parseInt(p.get("amount"));
					if (!account[1].equals(p.get("payment_pwd"))) {
						return result(0, "Wrong payment password", failData(p));
					}
					if (amount <= 0 || amount > Integer.parseInt(account[2])) {
						return result(0, "Not enough balance", failData(p));
					}
					account[2] = String.valueOf(Integer.parseInt(account[2]) - amount);
					return recharge("mcpay", p.get("target"), amount, p.get("serverID"), "T" + (nextId++));
				}
			}
			return result(0, "No MC pay account", failData(p));
		}
		case "/rest/v1/payment/googlebilling/getinfo":
			return result(1, "", new JSONObject().put("type", new JSONArray(products.keySet())).put("key", billingKey));
		case "/rest/v2/payment/creditcard": {
			Integer amount = products.get(p.get("productId"));
			if (amount == null) {
				return result(0, "Unknown product", failData(p));
			}
			for (Recharge r : recharges) {
				if (r.transId.equals(p.get("orderId"))) {
					return result(0, "Order already used", failData(p));
				}
			}
			JSONObject reply = recharge("creditcard", p.get("target"), amount, p.get("serverID"), p.get("orderId"));
			reply.getJSONObject("data").put("username", p.get("target"));
			return reply;
		}
		case "/rest/v1/news/getlist":
			return result(1, "", news);
		case "/rest/v1/forum/getlist":
			return result(1, "", links);
		case "/rest/v1/service/config":
			return result(1, "", onOff);
		case "/rest/v2/agent/list":
			return result(1, "", agencies.length() == 0 ? null : agencies);
		case "/rest/v3/device/create":
		case "/rest/v3/device/newinstall":
			devices.add(new HashMap<String, String>(p));
			return result(1, "", null);
		default:
			return result(0, "Unknown path " + path, null);
		}
	}

	private JSONObject recharge(String kind, String username, int amount, String serverId, String transId)
			throws Exception {
		Recharge r = new Recharge();
		r.kind = kind;
		r.username = username;
		r.amount = amount;
		r.serverId = serverId;
		r.transId = transId;
		recharges.add(r);
		return result(1, "Recharge success", new JSONObject().put("amount", String.valueOf(amount))
				.put("transId", r.transId).put("serverID", serverId));
	}

	private static JSONObject failData(Map<String, String> p) throws Exception {
		return new JSONObject().put("amount", "0").put("transId", "").put("serverId", value(p, "serverID"))
				.put("username", value(p, "target"));
	}

	private static String value(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static JSONObject userJson(User u) throws Exception {
		return new JSONObject().put("userid", u.userid).put("username", u.username).put("email", u.email)
				.put("firstname", u.firstname).put("lastname", u.lastname).put("gender", u.gender)
				.put("birthday", u.birthday).put("address", "").put("avatar", "").put("joindate", "")
				.put("showbirthday", "0").put("contentProvider",
						RuntimeEnvironment.getApplication().getString(R.string.sdk_content_provider));
	}

	private static JSONObject result(int status, String msg, Object data) throws Exception {
		JSONObject reply = new JSONObject().put("status", status).put("msg", msg)
				.put("time", System.currentTimeMillis()).put("token", UUID.randomUUID().toString());
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
