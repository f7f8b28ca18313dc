/*
 * Stand-in for the game's login and billing server (the auth-cN / pay-cN hosts of
 * BaseURLProcess, staging and live). check_session asks the channel's sign-in stand-in whether
 * the session is one it handed out; get_trade_code creates an order for a known product and a
 * user; trade_check verifies an order: paid and not yet delivered, paid and delivered, unpaid, or
 * unknown; trade_callback is where a payment service reports an order paid.
 */
package standin;

import cn.uc.gamesdk.UCGameSDK;

import com.downjoy.Downjoy;
import com.duoku.platform.DkPlatform;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class GameServer implements HttpHandler {
	/** Products are the gem packs com.nordanix.ewarriors3.HC_<gems>; ten gems cost one unit. */
	private static final String PRODUCT_PREFIX = "com.nordanix.ewarriors3.HC_";

	static class Order {
		String id, user, product;
		int fee;
		boolean paid, delivered;
	}

	private static GameServer instance;
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private int nextOrder = 1;

	/** Starts the server for every channel's login and billing hosts. */
	public static synchronized GameServer start() {
		if (instance == null) {
			instance = new GameServer();
			for (int channel = 1; channel <= 9; channel++) {
				for (String stage : new String[] { "staging", "live" }) {
					StandInNet.serve("auth-c" + channel + "." + stage + ".example", instance);
					StandInNet.serve("pay-c" + channel + "." + stage + ".example", instance);
				}
			}
		}
		return instance;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = StandInNet.query(exchange);
		try {
			String reply;
			synchronized (this) {
				if (action.equals("check_session")) {
					reply = checkSession(exchange.getRequestURI().getHost(), q);
				} else if (action.equals("get_trade_code")) {
					reply = tradeCode(q.get("productID"), q.get("userid"));
				} else if (action.equals("trade_check")) {
					reply = tradeCheck(q.get("userid"), q.get("order"));
				} else if (action.equals("trade_callback")) {
					Order order = orders.get(q.get("order"));
					if (order != null) {
						order.paid = true;
					}
					reply = order != null ? "success" : "fail";
				} else {
					StandInNet.reply(exchange, 404, "unknown " + path);
					return;
				}
			}
			StandInNet.reply(exchange, 200, reply);
		} catch (JSONException e) {
			StandInNet.reply(exchange, 500, e.toString());
		}
	}

	private String checkSession(String host, Map<String, String> q) throws JSONException {
		// Each channel's login host checks that channel's session in its own reply form.
		if (host.startsWith("auth-c3.")) {
			boolean valid;
			try {
				valid = MiCommplatform.isSessionValid(Long.parseLong(q.get("uid")), q.get("sid"));
			} catch (NumberFormatException e) {
				valid = false;
			}
			return new JSONObject().put("errcode", valid ? "200" : "401").toString();
		}
		if (host.startsWith("auth-c6.")) {
			String name = Downjoy.checkToken(q.get("mid"), q.get("token"));
			if (name == null) {
				return new JSONObject().put("error_code", "401").put("error_msg", "token invalid").toString();
			}
			return new JSONObject().put("error_code", "0").put("error_msg", "").put("memberId", q.get("mid"))
					.put("token", q.get("token")).put("username", name).toString();
		}
		if (host.startsWith("auth-c2.")) {
			String ucid = UCGameSDK.accountOf(q.get("sid"));
			return new JSONObject().put("status", ucid != null ? "ok" : "error")
					.put("data", ucid != null ? new JSONObject().put("id", ucid) : new JSONObject()).toString();
		}
		if (host.startsWith("auth-c7.")) {
			boolean valid = DkPlatform.isSessionValid(q.get("userid"), q.get("session_id"));
			return new JSONObject().put("error_code", valid ? "0" : "1").put("error_msg", valid ? "" : "会话无效")
					.toString();
		}
		return new JSONObject().put("errcode", "404").toString();
	}

	private String tradeCode(String product, String user) throws JSONException {
		JSONObject reply = new JSONObject();
		int gems = 0;
		if (product != null && product.startsWith(PRODUCT_PREFIX)) {
			try {
				gems = Integer.parseInt(product.substring(PRODUCT_PREFIX.length()));
			} catch (NumberFormatException e) {
				gems = 0;
			}
		}
		if (gems <= 0 || user == null || user.length() == 0) {
			return reply.put("status", "error").put("data", new JSONObject()).toString();
		}
		Order order = new Order();
		order.id = "EW3" + System.currentTimeMillis() + "-" + nextOrder++;
		order.user = user;
		order.product = product;
		order.fee = Math.max(1, gems / 10);
		orders.put(order.id, order);
		return reply.put("status", "ok").put("data", new JSONObject().put("order", order.id)
				.put("productID", product).put("fee", Integer.toString(order.fee))).toString();
	}

	private String tradeCheck(String user, String id) throws JSONException {
		Order order = orders.get(id);
		JSONObject data = new JSONObject().put("id", user);
		if (order == null || !order.user.equals(user)) {
			data.put("verifyCode", "-2").put("product", "").put("message", "订单不存在");
		} else if (!order.paid) {
			data.put("verifyCode", "-1").put("product", order.product).put("message", "暂未收到付款");
		} else if (order.delivered) {
			data.put("verifyCode", "-3").put("product", order.product).put("message", "该交易已经发放");
		} else {
			order.delivered = true;
			data.put("verifyCode", "1").put("product", order.product).put("signature", sign(order));
		}
		return new JSONObject().put("status", "ok").put("data", data).toString();
	}

	private static String sign(Order order) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((order.id + "|" + order.user + "|" + order.product).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
