/*
 * Stand-in for the game-center account and billing server, at the release and test hosts of
 * com.nearme.oauth.provider.URLProvider (served through StandInNet). It answers the oauth client's
 * calls (com.nearme.oauth.open.AccountAgent) in their reply formats: sign-in of the accounts added
 * here, visitor sign-up per IMEI, token checks, user info, balances of zero (so Kebi payments
 * answer unpaid), a notice when told, plain pages for the web screens, and the games added here
 * with their icons and apk downloads (which continue from a Range). Errors come as HTTP 400 with
 * "errorCode=..&errorType=..&errorMessage=..". After stop() it drops every call unanswered, as an
 * unreachable server would. A test may give an account a balance; a Kebi payment debits it, once
 * an order, and tells the game's server at the payment's callback URL.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCenterServer implements HttpHandler {

	public static class User {
		public String id;
		public String username = "";
		public String password;
		public String nickname = "";
		public String status = "NORMAL";
		public String imei;
		public int gameBalance = 0;
	}

	private static class Token {
		String uid;
		String secret;
		/** 0 while valid; else the errorType a check reports (1 for none). */
		int expiredType = 0;
	}

	public static final String HOST = "gamecenter.example";
	public static final String TEST_HOST = "gamecenter-test.example";

	private volatile boolean down = false;
	private final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	private final Map<String, Integer> sysIds = new ConcurrentHashMap<String, Integer>();
	/** The orders (partnerOrder) paid with Kebi: each is paid once, a repeat is refused (5002). */
	private final Set<String> paidOrders = new HashSet<String>();
	/** Every call as "path?form", in order. */
	public final List<String> calls = new ArrayList<String>();
	private int nextUid = 10001;
	private final Map<String, JSONObject> games = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, byte[]> apks = new ConcurrentHashMap<String, byte[]>();
	/** Whether open/notice tells that there is a notice to show. */
	public volatile boolean notice = false;

	private GameCenterServer() {
	}

	/** A fresh server, with no accounts, for both hosts. */
	public static GameCenterServer start() {
		GameCenterServer server = new GameCenterServer();
		StandInNet.serve(HOST, server);
		StandInNet.serve(TEST_HOST, server);
		return server;
	}

	public void stop() {
		down = true;
	}

	/** Adds an account that can sign in with this name and password; returns its uid. */
	public synchronized String addUser(String username, String password) {
		User u = new User();
		u.id = String.valueOf(nextUid++);
		u.username = username;
		u.password = password;
		users.put(u.id, u);
		return u.id;
	}

	/** Offers a game (size in KB) whose apk is these bytes; its download address is given on request. */
	public void addGame(int id, String name, String packageName, int versionCode, byte[] apk) throws Exception {
		games.put(packageName, new JSONObject().put("id", id).put("name", name).put("packageName", packageName)
				.put("versionCode", versionCode).put("size", (apk.length + 1023) / 1024)
				.put("iconUrl", "http://" + HOST + "/icon/" + packageName + ".png"));
		apks.put(packageName, apk);
	}

	public User user(String uid) {
		return users.get(uid);
	}

	/** Makes the token fail its checks from now on with errorCode 6001 and this errorType. */
	public void expireToken(String token, int errorType) {
		tokens.get(token).expiredType = errorType;
	}

	/** Forgets the token: its checks fail with errorCode 6001 and no errorType. */
	public void revokeToken(String token) {
		tokens.remove(token);
	}

	private synchronized String newToken(String uid) {
		Token t = new Token();
		t.uid = uid;
		t.secret = UUID.randomUUID().toString().replace("-", "");
		String key = UUID.randomUUID().toString().replace("-", "");
		tokens.put(key, t);
		return "oauth_token=" + key + "&oauth_token_secret=" + t.secret;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath().substring(1);
		String body = new String(StandInNet.read(ex.getRequestBody()), StandardCharsets.UTF_8);
		synchronized (calls) {
			calls.add(path + "?" + body);
		}
		if (path.startsWith("download/") || path.startsWith("icon/")) {
			file(ex, path);
			return;
		}
		Map<String, String> p = parse(body);
		int status = 200;
		String reply;
		try {
			reply = answer(path, p);
		} catch (Refusal r) {
			status = 400;
			reply = "errorCode=" + r.code + (r.type != 0 ? "&errorType=" + r.type : "") + "&errorMessage="
					+ URLEncoder.encode(r.getMessage(), "UTF-8");
		} catch (Exception e) {
			status = 500;
			reply = "errorCode=5000&errorMessage=" + URLEncoder.encode(String.valueOf(e), "UTF-8");
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", path.startsWith("web/") ? "text/html; charset=UTF-8"
				: "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static class Refusal extends Exception {
		final int code;
		final int type;

		Refusal(int code, int type, String message) {
			super(message);
			this.code = code;
			this.type = type;
		}
	}

	private User userOf(Map<String, String> p) throws Refusal {
		Token t = tokens.get(String.valueOf(p.get("oauth_token")));
		if (t == null || !t.secret.equals(p.get("oauth_token_secret"))) {
			throw new Refusal(6001, 0, "token invalid");
		}
		if (t.expiredType != 0) {
			throw new Refusal(6001, t.expiredType, "token expired");
		}
		return users.get(t.uid);
	}

	private String answer(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("web/")) {
			return "<html><body><h1>" + path + "</h1></body></html>";
		}
		if (path.equals("open/param")) {
			String appKey = String.valueOf(p.get("appKey"));
			synchronized (sysIds) {
				if (!sysIds.containsKey(appKey)) {
					sysIds.put(appKey, 2001 + sysIds.size());
				}
			}
			return new JSONObject().put("sysId", sysIds.get(appKey)).toString();
		}
		if (path.equals("oauth/xauth")) {
			for (User u : users.values()) {
				if (u.username.equals(p.get("x_auth_username")) && u.password != null
						&& u.password.equals(p.get("x_auth_password"))) {
					return newToken(u.id);
				}
			}
			throw new Refusal(4004, 0, "用户名或密码错误");
		}
		if (path.equals("oauth/visitor_reg")) {
			String imei = p.get("imei");
			synchronized (this) {
				for (User u : users.values()) {
					if (imei != null && imei.equals(u.imei)) {
						return newToken(u.id) + "&userExist=0";
					}
				}
				User u = new User();
				u.id = String.valueOf(nextUid++);
				u.imei = imei;
				u.nickname = "游客" + u.id;
				u.status = "VISITOR";
				users.put(u.id, u);
				return newToken(u.id) + "&userExist=1";
			}
		}
		if (path.equals("oauth/update_token")) {
			if (!users.containsKey(String.valueOf(p.get("uid")))) {
				throw new Refusal(4004, 0, "no such user");
			}
			return newToken(p.get("uid"));
		}
		User u = userOf(p);
		if (path.equals("oauth/check_token")) {
			return "ok";
		}
		if (path.equals("user/info")) {
			return new JSONObject().put("id", u.id).put("username", u.username).put("nickname", u.nickname)
					.put("status", u.status).put("mobile", "").put("email", "").put("profilePicture", "")
					.put("gameBalance", u.gameBalance).toString();
		}
		if (path.equals("user/balance")) {
			return new JSONObject().put("gameBalance", String.valueOf(u.gameBalance)).toString();
		}
		if (path.equals("user/ndou")) {
			return new JSONObject().put("ndou", "0").toString();
		}
		if (path.equals("open/notice")) {
			return new JSONObject().put("resultCode", "1001").put("result", notice ? "1" : "0").toString();
		}
		if (path.equals("open/download_url")) {
			return "http://" + HOST + "/download/" + p.get("key") + ".apk";
		}
		if (path.equals("pay/kebi")) {
			synchronized (this) {
				int price = Integer.parseInt(p.get("price"));
				if (paidOrders.contains(p.get("partnerOrder"))) {
					return new JSONObject().put("resultCode", "5002").toString();
				}
				if (u.gameBalance < price) {
					return new JSONObject().put("resultCode", "3001").toString();
				}
				u.gameBalance -= price;
				paidOrders.add(p.get("partnerOrder"));
				notifyPaid(p.get("callBackUrl"), p.get("partnerOrder"));
				return new JSONObject().put("resultCode", "1001").toString();
			}
		}
		if (path.equals("pay/ndou")) {
			return new JSONObject().put("resultCode", "5001").toString();
		}
		if (path.equals("game/my")) {
			JSONArray list = new JSONArray();
			if (games.containsKey(String.valueOf(p.get("packageName")))) {
				list.put(games.get(p.get("packageName")));
			}
			return new JSONObject().put("resultCode", 1001).put("games", list).toString();
		}
		throw new Refusal(4004, 0, "unknown call " + path);
	}

	/** An apk, from the Range's first byte on when one is asked, or a game's icon (a solid square PNG). */
	private void file(HttpExchange ex, String path) throws IOException {
		String pkg = path.substring(path.indexOf('/') + 1, path.lastIndexOf('.'));
		byte[] data = apks.get(pkg);
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int from = 0;
		if (path.startsWith("icon/")) {
			java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = icon.getGraphics();
			g.setColor(java.awt.Color.ORANGE);
			g.fillRect(0, 0, 16, 16);
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(icon, "png", png);
			data = png.toByteArray();
		} else if (ex.getRequestHeaders().getFirst("Range") != null) {
			from = Integer.parseInt(ex.getRequestHeaders().getFirst("Range").replaceAll("bytes=(\\d+)-.*", "$1"));
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
		OutputStream os = ex.getResponseBody();
		os.write(data, from, data.length - from);
		os.close();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : form.split("&")) {
			int i = part.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** Tells the game's server, at the callback URL the payment named, that the order is paid. */
	private static void notifyPaid(final String callbackUrl, final String order) {
		if (callbackUrl == null || callbackUrl.length() == 0) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					new URL(callbackUrl + "?order=" + URLEncoder.encode(order, "UTF-8")).openStream().close();
				} catch (IOException e) {
					System.out.println("GameCenterServer: payment notice to " + callbackUrl + " failed: " + e);
				}
			}
		}.start();
	}
}
