/*
 * Stand-in for the gift-code server, served through StandInNet at the host of GiftingManager's
 * fixed URL, so that no request leaves this machine. It redeems the codes it was given: each
 * request carries ?code=<code>&id=<device>; the reply is "OK|<code>|<gift>,<gift>..." for a code
 * not used yet (which marks it used), "ACTIVATY|<code>" for a used one and "NULL|<code>" for an
 * unknown one.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GiftServer implements HttpHandler {
	private static final String HOST = "203.0.113.10";
	private final Map<String, String> gifts = new HashMap<String, String>();
	private final Set<String> used = new HashSet<String>();

	/** Starts a gift server that knows no codes yet. */
	public static GiftServer start() {
		GiftServer server = new GiftServer();
		StandInNet.serve(HOST, server);
		return server;
	}

	/** Adds a code that gives the listed gifts (comma separated) once. */
	public synchronized void addCode(String code, String giftList) {
		gifts.put(code, giftList);
	}

	public void handle(HttpExchange exchange) throws IOException {
		StandInNet.reply(exchange, 200, redeem(StandInNet.query(exchange).get("code")));
	}

	private synchronized String redeem(String code) {
		if (code == null || !gifts.containsKey(code)) {
			return "NULL|" + code;
		}
		if (!used.add(code)) {
			return "ACTIVATY|" + code;
		}
		return "OK|" + code + "|" + gifts.get(code);
	}
}
