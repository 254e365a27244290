/*
 * Stand-in for the outside servers that the app and its libraries call, none of which can be
 * reached here: the Poste tracking page (javapc.poste.it), the glowfoto upload server
 * (www.glowfoto.com), the URL shortener (ggl-shortener.appspot.com), the crash log collector
 * (logcollector.example) and the urchin analytics collector (www.google-analytics.com).
 * stubs/hosts points those names at 127.0.0.1; this one server answers for all of them on port 80,
 * telling them apart by the Host header, and computes each answer from the request and the data
 * files beside it (tracking.txt, accounts.txt).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	/** What the stand-in received, for the tests to read. */
	public static final List<Map<String, String>> analyticsHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, String> shortUrls = new LinkedHashMap<String, String>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (host.equals("javapc.poste.it") && path.equals("/trackingPacchi"))
				reply(ex, 200, "text/html", tracking(form(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1)));
			else if (host.equals("ggl-shortener.appspot.com"))
				reply(ex, 200, "application/json", shorten(form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8).get("url")));
			else if (host.equals("www.glowfoto.com") && path.equals("/getserverxml.php"))
				reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<glowfoto><uploadform>http://"
						+ host + "/upload.php</uploadform></glowfoto>");
			else if (host.equals("www.glowfoto.com") && path.equals("/upload.php"))
				reply(ex, 200, "text/plain", upload(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body)));
			else if (host.equals("logcollector.example") && path.equals("/ci/api/submit"))
				collectLog(ex, form(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
			else if (host.equals("www.google-analytics.com") && path.equals("/__utm.gif")) {
				analyticsHits.add(form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
				reply(ex, 200, "image/gif", Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
			} else
				reply(ex, 404, "text/plain", "not found");
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", e.toString());
		}
	}

	/** The tracking page: the code, then a table with a row per step of the parcel under that product. */
	private static String tracking(Map<String, String> f) throws IOException {
		String code = "null".equals(f.get("ID_LDV")) ? f.get("ldv") : f.get("ID_LDV");
		String product = f.get("PRODOTTO") + "/" + f.get("Method");
		boolean known = false, found = false;
		StringBuilder rows = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get("stubs/tracking.txt"), StandardCharsets.UTF_8)) {
			String[] p = line.split(";");
			if (line.startsWith("#") || p.length < 3 || !p[0].equals(code))
				continue;
			known = true;
			if (!(p[1] + "/" + p[2]).equals(product))
				continue;
			found = true;
			if (p.length == 6)
				rows.append("<tr bgcolor=\"#e8f404\"><td><font size=\"1\">").append(p[3])
						.append("</font></td><td><font size=\"1\"><b>").append(p[4])
						.append("</b></font></td><td><font size=\"1\">").append(p[5]).append("</font></td></tr>\n");
		}
		if (!known)
			return "<html><body><p>Nessuna spedizione trovata con il codice indicato</p></body></html>";
		if (!found)
			return "<html><body><p>La spedizione " + code + " non risulta per il prodotto scelto</p></body></html>";
		return "<html><body><p>Spedizione n. " + code + "</p>\n<table>\n"
				+ "<tr bgcolor=\"#ffcc00\"><td><font size=\"1\">Data</font></td><td><font size=\"1\">Stato</font></td>"
				+ "<td><font size=\"1\">Ufficio</font></td></tr>\n" + rows + "</table></body></html>";
	}

	/** The same url always gets the same short one, another url another. */
	private static String shorten(String url) {
		if (url == null || url.isEmpty())
			return "{\"error_message\":\"url missing\"}";
		synchronized (shortUrls) {
			String shortUrl = shortUrls.get(url);
			if (shortUrl == null) {
				shortUrl = "http://goo.gl/" + Integer.toString(shortUrls.size() + 1, 36);
				shortUrls.put(url, shortUrl);
			}
			return "{\"short_url\":\"" + shortUrl + "\"}";
		}
	}

	private static String upload(Map<String, String> parts) {
		uploads.add(parts);
		return "type=" + parts.get("type") + "\nthumbsize=" + parts.get("thumbsize") + "\n";
	}

	/** Undoes the Base64 and the XOR with the account's apiKey, and keeps the JSON report. */
	private static void collectLog(HttpExchange ex, Map<String, String> f) throws IOException {
		String apiKey = null;
		for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"), StandardCharsets.UTF_8)) {
			String[] p = line.split(";");
			if (p.length == 2 && p[0].equals(f.get("email")))
				apiKey = p[1];
		}
		if (apiKey == null || f.get("data") == null) {
			reply(ex, 403, "application/json", "{\"error\":\"unknown email\"}");
			return;
		}
		String xored = new String(Base64.getDecoder().decode(f.get("data")), StandardCharsets.UTF_8);
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < xored.length(); i++)
			json.append((char) (xored.charAt(i) ^ apiKey.charAt(i % apiKey.length())));
		crashReports.add(json.toString());
		reply(ex, 200, "application/json", "{\"status\":\"ok\"}");
	}

	private static Map<String, String> form(String encoded, Charset charset) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty())
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset.name()),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset.name()));
			}
		return fields;
	}

	/** The text parts of a multipart/form-data body, by name. */
	private static Map<String, String> multipart(String contentType, byte[] body) {
		Map<String, String> parts = new LinkedHashMap<String, String>();
		String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headEnd < 0 || name < 0 || name > headEnd)
				continue;
			String value = part.substring(headEnd + 4);
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
		}
		return parts;
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		reply(ex, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
