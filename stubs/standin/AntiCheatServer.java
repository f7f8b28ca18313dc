/*
 * Stand-in for the anti-cheat SDK's update and report server, at the host that the SDK's update
 * settings (asset prop) name, served through StandInNet. It speaks the SDK's protocol: each POST
 * body, and each answer, is Codec text of DES/CBC ciphertext under the key and IV that the SDK
 * loaded from prop (Config). /api/update answers the MD5 and download URLs of the signature
 * library it publishes, /lib/main.svd and /lib/pksvd serve the library (one "<APK md5>=<name>"
 * line a signature) and the package list (a serialized map package -> name), and /api/report
 * keeps each cheat report and answers result 1.
 */
package standin;

import com.misarel.update.Codec;
import com.misarel.update.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AntiCheatServer implements HttpHandler {
	private static final String HOST = "acsdk.example";
	private static final String BASE = "http://" + HOST;

	/** APK md5 -> name, the library it publishes. */
	private final Map<String, String> signatures = new TreeMap<String, String>();
	private final HashMap<String, String> packages = new HashMap<String, String>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();

	/** Starts a server that publishes an empty library and package list. */
	public static AntiCheatServer start() {
		AntiCheatServer server = new AntiCheatServer();
		StandInNet.serve(HOST, server);
		return server;
	}

	/** Adds a signature to the library: an APK file with these bytes is reported under the name. */
	public synchronized void addSignature(byte[] apk, String name) {
		signatures.put(md5(apk), name);
	}

	/** Adds a package to the package list. */
	public synchronized void addPackage(String pkg, String name) {
		packages.put(pkg, name);
	}

	/** The cheat reports received so far, each the decrypted request. */
	public synchronized List<JSONObject> reports() {
		return new ArrayList<JSONObject>(reports);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/api/update") || path.equals("/api/report")) {
				JSONObject request = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE,
						Codec.decode(StandInNet.read(exchange.getRequestBody())))));
				JSONObject answer = new JSONObject();
				synchronized (this) {
					if (path.equals("/api/update")) {
						answer.put("result", 1);
						answer.put("libMd5", md5(library()));
						answer.put("libUrl", BASE + "/lib/main.svd");
						answer.put("pksvdUrl", BASE + "/lib/pksvd");
					} else if (request.optJSONArray("cheatings") != null) {
						reports.add(request);
						answer.put("result", 1);
					} else {
						answer.put("result", 0);
					}
				}
				StandInNet.reply(exchange, 200,
						new String(Codec.encode(cipher(Cipher.ENCRYPT_MODE, answer.toString().getBytes()))));
			} else if (path.equals("/lib/main.svd")) {
				send(exchange, library());
			} else if (path.equals("/lib/pksvd")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				synchronized (this) {
					out.writeObject(new HashMap<String, String>(packages));
				}
				out.close();
				send(exchange, bytes.toByteArray());
			} else {
				StandInNet.reply(exchange, 404, "");
			}
		} catch (Exception e) {
			StandInNet.reply(exchange, 400, "");
		}
	}

	private synchronized byte[] library() throws IOException {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : signatures.entrySet()) {
			text.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		return text.toString().getBytes("UTF-8");
	}

	private static byte[] cipher(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Config.desKey.getBytes(), "DES"),
				new IvParameterSpec(Config.desIv.getBytes()));
		return cipher.doFinal(data);
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
