package stubs.servers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.op.opluacore.OPLuaCoreAddress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's account server: plain, in memory, on 127.0.0.1 at the port of the
 * account addresses in the settings (assets/opaddress.properties). One handler per protocol
 * address; each answers the reply XML from what it was sent and what it stores, and keeps the root
 * element name of the last request in roots. A recovered password is "mailed" into a mailbox that
 * a test can read.
 */
public class AccountServer {
	private static final String[] PROTOCOLS = { "protocolaccountreg", "protocolaccountregext",
			"protocolaccountland", "protocolaccountgetinfo", "protocolaccountchannegepassword",
			"protocolaccountbindemail", "protocolfindtypeshow", "protocolpasswordfind" };

	static class User {
		String userId, account, password, nickname, email, ggnum, key;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> mailbox = new HashMap<String, String>();
	public final Map<String, String> roots = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextId = 10000;
	private HttpServer server;
	/** When set, every protocol answers this page with status 200, as a proxy's error page would. */
	public volatile String page;

	public AccountServer start() throws Exception {
		URL first = new URL(OPLuaCoreAddress.opGetAddress(PROTOCOLS[0]));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", first.getPort()), 0);
		for (final String protocol : PROTOCOLS) {
			server.createContext(new URL(OPLuaCoreAddress.opGetAddress(protocol)).getPath(),
					exchange -> answer(exchange, protocol));
		}
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The last message mailed to an address, or null. */
	public synchronized String mail(String email) {
		return mailbox.get(email);
	}

	private void answer(HttpExchange exchange, String protocol) {
		try {
			String text = page != null ? page : replyXml(exchange, protocol);
			byte[] out = text.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(400, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private String replyXml(HttpExchange exchange, String protocol) throws Exception {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.toByteArray())).getDocumentElement();
		Map<String, String> reply;
		synchronized (this) {
			roots.put(protocol, root.getNodeName());
			reply = handle(protocol, root);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reply>");
		for (Map.Entry<String, String> e : reply.entrySet()) {
			xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
					.append("</").append(e.getKey()).append('>');
		}
		return xml.append("</reply>").toString();
	}

	private Map<String, String> handle(String protocol, Element root) {
		String account = text(root, "account");
		User user = users.get(account);
		Map<String, String> reply = new LinkedHashMap<String, String>();
		switch (protocol) {
		case "protocolaccountreg":
		case "protocolaccountregext": {
			boolean temp = "true".equals(text(root, "tempreg"));
			if (temp && account.isEmpty()) {
				do {
					account = "guest" + (nextId + users.size());
				} while (users.containsKey(account));
			}
			if (users.containsKey(account)) {
				reply.put("success", "false");
				reply.put("failreason", "Error102");
				if (protocol.equals("protocolaccountregext")) {
					int n = 1;
					while (users.containsKey(account + n)) {
						n++;
					}
					reply.put("candidatename", account + n);
				}
				return reply;
			}
			user = new User();
			user.account = account;
			user.password = text(root, "password");
			if (temp && user.password.isEmpty()) {
				user.password = randomText(8);
			}
			user.nickname = text(root, "nickname");
			user.userId = String.valueOf(nextId++);
			user.ggnum = "GG" + user.userId;
			user.email = "";
			users.put(account, user);
			reply.put("success", "true");
			reply.put("userid", user.userId);
			reply.put("account", user.account);
			reply.put("password", user.password);
			return reply;
		}
		case "protocolaccountland":
			if (user == null || !user.password.equals(text(root, "password"))) {
				return fail(reply, "Error201");
			}
			user.key = randomText(32);
			reply.put("success", "true");
			reply.put("userid", user.userId);
			reply.put("key", user.key);
			return reply;
		case "protocolaccountgetinfo":
			if (user == null || !user.password.equals(text(root, "password"))) {
				return fail(reply, "Error301");
			}
			reply.put("success", "true");
			reply.put("nackname", user.nickname);
			reply.put("ggnum", user.ggnum);
			reply.put("email", user.email);
			reply.put("accountid", user.userId);
			return reply;
		case "protocolaccountchannegepassword":
			if (user == null) {
				return fail(reply, "Error403");
			}
			if (!user.password.equals(text(root, "oldpassword"))) {
				return fail(reply, "Error404");
			}
			user.password = text(root, "newpassword");
			reply.put("success", "true");
			return reply;
		case "protocolaccountbindemail": {
			if (user == null || !user.password.equals(text(root, "password"))) {
				return fail(reply, "Error501");
			}
			String email = text(root, "email");
			for (User other : users.values()) {
				if (other != user && email.equals(other.email)) {
					return fail(reply, "Error505");
				}
			}
			user.email = email;
			reply.put("success", "true");
			return reply;
		}
		case "protocolfindtypeshow": {
			String type = text(root, "type");
			reply.put("existing", String.valueOf(user != null));
			reply.put("type", type);
			reply.put("web", "http://" + server.getAddress().getHostString() + ":"
					+ server.getAddress().getPort() + "/account/web?account=" + account);
			reply.put("canuse", String.valueOf(user != null && "email".equals(type) && !user.email.isEmpty()));
			return reply;
		}
		default: { // protocolpasswordfind
			String steps = text(root, "steps");
			if (user == null) {
				return fail(reply, "Error403");
			}
			if (!"email".equals(text(root, "type")) || user.email.isEmpty()) {
				return fail(reply, "Error504");
			}
			if ("1".equals(steps)) {
				reply.put("success", "true");
				reply.put("steps", steps);
				reply.put("info", user.email.replaceAll("(?<=.).(?=[^@]*@)", "*"));
				return reply;
			}
			// Step 2 confirms the whole email that step 1 showed masked.
			if (!text(root, "info").equals(user.email)) {
				return fail(reply, "Error623");
			}
			mailbox.put(user.email, user.password);
			reply.put("success", "true");
			reply.put("steps", steps);
			return reply;
		}
		}
	}

	private static Map<String, String> fail(Map<String, String> reply, String reason) {
		reply.put("success", "false");
		reply.put("failreason", reason);
		return reply;
	}

	private String randomText(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++) {
			s.append(chars.charAt(random.nextInt(chars.length())));
		}
		return s.toString();
	}

	private static String text(Element root, String name) {
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return "";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
