/*
 * Answers the OAuth 1 request_token, authorize and access_token steps in memory. Its authorize
 * page signs in whoever fills in the "user" field, with no password, unlike Twitter.
 */
package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a sign-in service's OAuth 1 endpoints (Twitter, through twitter4j's own settings,
 * and Yahoo, through the app's settings), plain and in memory on 127.0.0.1: request_token,
 * the authorize page (the person signs in by giving "user"; it redirects to the callback with a
 * verifier, or with "denied" when told to refuse) and access_token, which answers the signed-in
 * user's token, id, screen name and email.
 */
public class OAuthServer {
	private static class Grant {
		String callback, verifier, user;
	}

	private final String emailDomain;
	private final long firstUserId;
	private final Map<String, Grant> requestTokens = new HashMap<String, Grant>();
	private final Map<String, String> userIds = new HashMap<String, String>();
	public volatile boolean refuse = false;
	private HttpServer server;

	/** Each service numbers its own users, from firstUserId. */
	public OAuthServer(String emailDomain, long firstUserId) {
		this.emailDomain = emailDomain;
		this.firstUserId = firstUserId;
	}

	/** Listens at the port of one of the service's endpoint urls. */
	public OAuthServer start(String endpointUrl) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URI(endpointUrl).getPort()), 0);
		server.createContext("/oauth/", this::answer);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), "&", p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			parseForm(body.toString("UTF-8"), "&", p);
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.startsWith("OAuth ")) {
				parseForm(auth.substring(6).replace("\"", ""), ",", p);
			}
			String path = exchange.getRequestURI().getPath();
			String reply = null;
			synchronized (this) {
				// Only the presence of oauth_consumer_key is checked here; oauth_signature is
				// never verified, unlike a real OAuth 1 provider, which refuses a request whose
				// signature does not match.
				if (p.get("oauth_consumer_key") == null && !path.endsWith("/authorize")) {
					reply = null;
				} else if (path.endsWith("/request_token") && p.get("oauth_callback") != null) {
					Grant grant = new Grant();
					grant.callback = p.get("oauth_callback");
					String token = UUID.randomUUID().toString();
					requestTokens.put(token, grant);
					reply = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
							+ "&oauth_callback_confirmed=true";
				} else if (path.endsWith("/authorize") && requestTokens.containsKey(p.get("oauth_token"))) {
					Grant grant = requestTokens.get(p.get("oauth_token"));
					if (p.get("user") == null) {
						send(exchange, 200, "<html><body><form method=\"get\"><input type=\"hidden\" name=\"oauth_token\" value=\""
								+ p.get("oauth_token") + "\"/><input name=\"user\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>");
						return;
					}
					String sep = grant.callback.contains("?") ? "&" : "?";
					String location;
					if (refuse) {
						location = grant.callback + sep + "denied=" + p.get("oauth_token");
					} else {
						grant.user = p.get("user");
						grant.verifier = UUID.randomUUID().toString().substring(0, 8);
						location = grant.callback + sep + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier="
								+ grant.verifier;
					}
					exchange.getResponseHeaders().add("Location", location);
					send(exchange, 302, "");
					return;
				} else if (path.endsWith("/access_token")) {
					Grant grant = requestTokens.get(p.get("oauth_token"));
					if (grant != null && grant.verifier != null && grant.verifier.equals(p.get("oauth_verifier"))) {
						requestTokens.remove(p.get("oauth_token"));
						if (!userIds.containsKey(grant.user)) {
							userIds.put(grant.user, String.valueOf(firstUserId + userIds.size()));
						}
						// Unlike Twitter, whose access_token reply carries no email, this reply
						// adds one built from the user and emailDomain.
						reply = "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
								+ "&user_id=" + userIds.get(grant.user) + "&screen_name=" + grant.user + "&email="
								+ grant.user + "%40" + emailDomain;
					}
				}
			}
			if (reply == null) {
				send(exchange, 401, "Unauthorized");
			} else {
				send(exchange, 200, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String text, String separator, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split(separator)) {
			String[] kv = pair.trim().split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static void send(HttpExchange exchange, int code, String text) throws Exception {
		byte[] out = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		}
	}
}
