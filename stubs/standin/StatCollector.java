/*
 * Stand-in for the statistics collector hosts, which cannot be reached here: it takes the gzip uploads of the statistics SDK, reads their records
 * (JSON {head, body}, XML <request> elements, or "#\t#"-separated records joined by "##\t\t##"),
 * keeps every upload, and answers as the SDK's parsers expect: {"code":1001,...} for the JSON kinds,
 * <response><size>N</size></response> with the number of records read for the others. It is
 * served through StandInNet at the collector host names (android.net.Proxy reports StandInNet's
 * proxy setting, and the SDK's HTTP client routes every request through it).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StatCollector implements HttpHandler {

	/** One upload as received: the requested URL, its Ext-System header, body text and record count. */
	public static class Upload {
		public final String url;
		public final String kind;
		public final String extSystem;
		public final String body;
		public final int records;

		Upload(String url, String kind, String extSystem, String body, int records) {
			this.url = url;
			this.kind = kind;
			this.extSystem = extSystem;
			this.body = body;
			this.records = records;
		}
	}

	private final List<Upload> uploads = new ArrayList<Upload>();
	private volatile boolean refusing;

	/** A collector with no uploads yet, serving both collector hosts. */
	public static StatCollector start() {
		StatCollector collector = new StatCollector();
		StandInNet.serve("stats.example", collector);
		StandInNet.serve("stats2.example", collector);
		return collector;
	}

	/** While set, every upload is answered with status 503, as by a collector that is down. */
	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	public List<Upload> getUploads(String kind) {
		List<Upload> found = new ArrayList<Upload>();
		synchronized (uploads) {
			for (Upload upload : uploads) {
				if (upload.kind.equals(kind)) {
					found.add(upload);
				}
			}
		}
		return found;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (refusing) {
				StandInNet.reply(exchange, 503, "");
				return;
			}
			String path = exchange.getRequestURI().getPath();
			String kind = path.substring(path.lastIndexOf('/') + 1);
			InputStream in = exchange.getRequestBody();
			if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			String body = new String(StandInNet.read(in), "UTF-8");
			int records;
			boolean json = false;
			if (kind.equals("AppLog") || kind.equals("ClientPageVisit") || kind.equals("ClientDownload")) {
				json = true;
				records = countJson(body);
			} else if (kind.equals("ClientStartUpload") || kind.equals("UserActionUpload")
					|| kind.equals("UserSpecialClickUpload")) {
				records = countXml(body);
			} else if (kind.equals("UserShareUpload") || kind.equals("SpecialClickController")) {
				records = countSeparated(body);
			} else {
				StandInNet.reply(exchange, 404, "");
				return;
			}
			synchronized (uploads) {
				uploads.add(new Upload(exchange.getRequestURI().toString(), kind,
						exchange.getRequestHeaders().getFirst("Ext-System"), body, records));
			}
			if (json) {
				StandInNet.reply(exchange, 200, records > 0 ? "{\"code\":1001,\"msg\":\"ok\"}"
						: "{\"code\":2001,\"msg\":\"no records\"}");
			} else {
				StandInNet.reply(exchange, 200, "<response><size>" + records + "</size></response>");
			}
		} finally {
			exchange.close();
		}
	}

	/** Records in {head, body}: the items of each array in a body object, or of a body array. */
	private static int countJson(String body) {
		try {
			JSONObject root = new JSONObject(body);
			root.getJSONObject("head");
			Object content = root.get("body");
			if (content instanceof JSONArray) {
				return ((JSONArray) content).length();
			}
			JSONObject groups = (JSONObject) content;
			int count = 0;
			JSONArray names = groups.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				count += groups.getJSONArray(names.getString(i)).length();
			}
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Elements inside <request>; malformed XML counts 0. */
	private static int countXml(String body) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(body));
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "request");
			int count = 0;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getAttributeCount() == 0) {
					return 0;
				}
				count++;
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, "request");
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Records of four fields; a record with another field count makes the upload count 0. */
	private static int countSeparated(String body) {
		if (body.length() == 0) {
			return 0;
		}
		String[] lines = body.split("##\t\t##", -1);
		for (String line : lines) {
			if (line.split("#\t#", -1).length != 4) {
				return 0;
			}
		}
		return lines.length;
	}
}
