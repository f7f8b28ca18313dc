/*
 * Stand-in for the gift-code server: a plain HTTP server on 127.0.0.1 (a free port) that redeems
 * the codes it was given. The game reaches it as a proxy (useAsProxy sets the JVM's
 * http.proxyHost/http.proxyPort), so the request keeps the game's own URL. Each request carries
 * ?code=<code>&id=<device>; the reply is "OK|<code>|<gift>,<gift>..." for a code not used yet
 * (which marks it used), "ACTIVATY|<code>" for a used one and "NULL|<code>" for an unknown one.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GiftServer {
	private final HttpServer server;
	private final Map<String, String> gifts = new HashMap<String, String>();
	private final Set<String> used = new HashSet<String>();

	public GiftServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = redeem(param(exchange.getRequestURI().getRawQuery(), "code")).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** Adds a code that gives the listed gifts (comma separated) once. */
	public synchronized void addCode(String code, String giftList) {
		gifts.put(code, giftList);
	}

	/** Points the JVM's HTTP proxy at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	/** Stops the server and clears the JVM's HTTP proxy. */
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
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

	private static String param(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}
}
