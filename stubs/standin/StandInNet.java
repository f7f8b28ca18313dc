/*
 * Stand-in network for the servers the code names but that cannot be had here. One HTTP server on
 * the loopback address serves every stand-in host; starting it sets the JVM's plain-HTTP proxy
 * (http.proxyHost/http.proxyPort, which HttpURLConnection and android.net.Proxy both follow) to
 * it, so the code's own URLs reach it unchanged, and each request goes to the handler registered
 * for its host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StandInNet {
	private static HttpServer server;
	private static final Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();

	/** Serves the host's requests with the handler, starting the server on first use. */
	public static synchronized void serve(String host, HttpHandler handler) {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					String host = exchange.getRequestURI().getHost();
					if (host == null) {
						host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
					}
					HttpHandler target;
					synchronized (StandInNet.class) {
						target = hosts.get(host);
					}
					if (target == null) {
						reply(exchange, 502, "no stand-in for " + host);
					} else {
						target.handle(exchange);
					}
				}
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		hosts.put(host, handler);
	}

	/** The query's parameters, decoded. */
	public static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				try {
					params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return params;
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
