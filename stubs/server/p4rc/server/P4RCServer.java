/*
 * Stand-in for the P4RC server, which can't be had here: a small HTTP server on this machine that
 * keeps accounts, sessions and points in memory and answers the SDK's tasks (JSON posted to
 * /api/<action>) from what they sent. It also serves the terms of use page at /terms.
 */
package p4rc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class P4RCServer {

	private static final String TERMS_PAGE = "<html><body><h1>P4RC Terms of Use</h1>"
			+ "<p>Points earned in games are kept with your P4RC account.</p></body></html>";

	private final HttpServer server;
	private final Map<String, JSONObject> accountsByEmail = new HashMap<>();
	private final Map<String, JSONObject> accountsByFacebookToken = new HashMap<>();
	private final Map<String, JSONObject> accountsBySession = new HashMap<>();

	private P4RCServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/api/", this::answer);
		server.createContext("/terms", exchange -> send(exchange, 200, "text/html", TERMS_PAGE));
		server.start();
	}

	public static P4RCServer start(int port) throws IOException {
		return new P4RCServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The points that the account signed in with this session token has received. */
	public synchronized JSONArray pointsOf(String sessionToken) {
		return accountsBySession.get(sessionToken).optJSONArray("points");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/api/".length());
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject reply = reply(action, request);
			if (reply == null) {
				send(exchange, 404, "text/plain", "No action " + action);
			} else {
				send(exchange, 200, "application/json", reply.toString());
			}
		} catch (JSONException e) {
			send(exchange, 400, "text/plain", e.getMessage());
		}
	}

	private synchronized JSONObject reply(String action, JSONObject request) throws JSONException {
		switch (action) {
		case "signUp": {
			String email = request.getString("email");
			if (accountsByEmail.containsKey(email)) {
				return failure(102, "An account with the e-mail " + email + " already exists.");
			}
			accountsByEmail.put(email, new JSONObject()
					.put("email", email)
					.put("password", request.getString("password"))
					.put("firstName", request.getString("firstName"))
					.put("lastName", request.getString("lastName"))
					.put("gameRefId", request.opt("gameRefId")));
			return success();
		}
		case "login": {
			JSONObject account = accountsByEmail.get(request.getString("email"));
			if (account == null || !account.getString("password").equals(request.getString("password"))) {
				return failure(103, "Wrong e-mail or password.");
			}
			return openSession(account);
		}
		case "passwordReset":
			if (!accountsByEmail.containsKey(request.getString("email"))) {
				return failure(101, "No account has the e-mail " + request.getString("email") + ".");
			}
			return success();
		case "signInWithFacebook": {
			String facebookToken = request.getString("facebookAccessToken");
			JSONObject account = accountsByFacebookToken.get(facebookToken);
			if (account == null) {
				account = new JSONObject().put("facebookAccessToken", facebookToken).put("gameRefId", request.opt("gameRefId"));
				accountsByFacebookToken.put(facebookToken, account);
			}
			return openSession(account);
		}
		case "batchCheckin": {
			JSONObject account = accountsBySession.get(request.optString("sessionToken"));
			if (account == null) {
				return failure(504, "Your session is not valid. Please sign in again.");
			}
			JSONArray points = request.getJSONArray("points");
			for (int i = 0; i < points.length(); i++) {
				account.append("points", points.getJSONObject(i));
			}
			return success();
		}
		default:
			return null;
		}
	}

	private JSONObject openSession(JSONObject account) throws JSONException {
		String sessionToken = UUID.randomUUID().toString();
		accountsBySession.put(sessionToken, account);
		return success().put("sessionToken", sessionToken);
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("status", "SUCCESS");
	}

	private static JSONObject failure(int code, String message) throws JSONException {
		return new JSONObject().put("status", "FAILURE").put("code", code).put("message", message);
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
