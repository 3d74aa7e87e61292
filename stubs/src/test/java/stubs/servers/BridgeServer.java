package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import vn.ixvalia.core.R;

/**
 * Stand-in for the SDK bridge's server (a game's server), plain and in memory on 127.0.0.1 at the
 * port of the settings' bridge urls: creates orders, takes pay results, gives each player a
 * platform uid, serves the push list and its images (files, each request kept in fileRequests)
 * and takes crash-log uploads
 * (answering uploadStatus).
 */
public class BridgeServer {
	public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> payResults = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<String> pushRequests = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> fileRequests = Collections.synchronizedList(new ArrayList<String>());
	public final JSONArray pushMessages = new JSONArray();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public volatile int uploadStatus = 200;
	private final Map<String, String> uids = new HashMap<String, String>();
	private HttpServer server;

	public BridgeServer start() throws Exception {
		int port = new URI(RuntimeEnvironment.getApplication().getString(R.string.bridge_order_url)).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : body.toString("UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String path = exchange.getRequestURI().getPath();
			if (files.containsKey(path)) {
				fileRequests.add(path);
				byte[] file = files.get(path);
				exchange.sendResponseHeaders(200, file.length);
				exchange.getResponseBody().write(file);
				exchange.getResponseBody().close();
				return;
			}
			int status = 200;
			String reply;
			synchronized (this) {
				if (path.endsWith("/odcrat")) {
					JSONObject order = new JSONObject(form.get("req"));
					order.put("orderId", "ORD" + (orders.size() + 1));
					orders.add(order);
					reply = new JSONObject().put("code", 0).put("orderId", order.get("orderId")).toString();
				} else if (path.endsWith("/paycallback")) {
					payResults.add(new JSONObject(form.get("orderId")));
					reply = "success";
				} else if (path.endsWith("/getplatid")) {
					JSONObject req = new JSONObject(form.get("req"));
					String player = req.getInt("channel") + ":" + req.getString("playerId");
					if (!uids.containsKey(player)) {
						uids.put(player, "U" + (uids.size() + 1) + "_" + req.getInt("serverId"));
					}
					reply = uids.get(player);
				} else if (path.endsWith("/pushget")) {
					pushRequests.add(form.get("Uid"));
					reply = new JSONObject().put("pushmsg", pushMessages).toString();
				} else if (path.endsWith("/upload")) {
					logs.add(form.get("errInfo"));
					status = uploadStatus;
					reply = status == 200 ? "ok" : "error";
				} else {
					status = 404;
					reply = "";
				}
			}
			byte[] out = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}
}
