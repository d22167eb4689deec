/*
 * Stand-in for the kindergarten's parent web service (an ASMX service that cannot be had here).
 * A small working replacement on com.sun.net.httpserver: it listens on port 80 of the address that
 * the service's host name resolves to (stubs/hosts points it at this machine), keeps its data in
 * memory, loaded from stubs/server/seed.json, and computes every answer from that data. Answers
 * are wrapped the way the ASMX service wraps them; /images/ serves the placeholder pictures that
 * the seed's URLs name, and a registered page is computed from the data. The pages and the picture
 * that the app names on other hosts (which stubs/hosts points here too) are served from files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {

	public static final String HOST = "cloud.parent-service.example";
	public static final String BASE = "http://" + HOST + "/";
	private static final String SERVICE_PATH = "/services/ParentService.asmx/";
	private static final Path DIR = Paths.get("stubs", "server");

	/** One web method: the request's parameters (query or form) and its raw body give the payload. */
	public interface Endpoint {
		String answer(Map<String, String> params, String body) throws Exception;
	}

	private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** Pages computed from the data, by URL path; a null answer is a page that is not there. */
	private static final Map<String, Endpoint> pages = new HashMap<String, Endpoint>();
	/** Host and path of what the app loads from other hosts -> the file served for it. */
	private static final Map<String, String> OTHER_HOSTS = Map.of(
			"cloud.edu-portal.example/services/introduction.html", "pages/introduction.html",
			"cloud.example/index_parent.html", "pages/index_parent.html",
			"cloud.example/@userFiles/images/110.jpg", "images/110.jpg");
	private static HttpServer server;
	/** The service's data; each start reloads it from the seed. */
	public static JSONObject data;
	/** Files written through the service (uploads), by URL path; each start clears them. */
	static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** The request lines served since the last start (method and address), as a web server logs them. */
	public static final List<String> log = new CopyOnWriteArrayList<String>();

	private StubServer() {
	}

	/** Starts the service once per JVM and (re)loads its data from the seed. */
	public static synchronized void start() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("stubs/server/seed.json: " + e.getMessage(), e);
		}
		files.clear();
		log.clear();
		if (server != null) {
			return;
		}
		CoreApi.register();
		HomeApi.register();
		DiscoveryApi.register();
		GrownRecordApi.register();
		PersonalApi.register();
		ContactsApi.register();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
		} catch (BindException e) {
			throw new IOException("port 80 of " + HOST + " is taken: is another stand-in running?", e);
		}
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	static void register(String method, Endpoint endpoint) {
		endpoints.put(method, endpoint);
	}

	static void registerPage(String path, Endpoint page) {
		pages.put(path, page);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			String path = exchange.getRequestURI().getPath();
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			if (OTHER_HOSTS.containsKey(host + path)) {
				path = "/" + OTHER_HOSTS.get(host + path);
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			if (path.startsWith(SERVICE_PATH)) {
				Endpoint endpoint = endpoints.get(path.substring(SERVICE_PATH.length()));
				if (endpoint == null) {
					send(exchange, 404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				if (exchange.getRequestMethod().equals("POST")) {
					params.putAll(parse(body));
				}
				String payload;
				synchronized (StubServer.class) {
					payload = endpoint.answer(params, body);
				}
				// The payload goes into the XML as it is, unlike an ASMX service, which escapes &
				// and < in a string it returns.
				String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + payload
						+ "</string>";
				send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (pages.containsKey(path)) {
				String html;
				synchronized (StubServer.class) {
					html = pages.get(path).answer(parse(exchange.getRequestURI().getRawQuery()), body);
				}
				if (html == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (files.containsKey(path)) {
				send(exchange, 200, "application/octet-stream", files.get(path));
			} else {
				Path file = DIR.resolve(path.substring(1)).normalize();
				if (!file.startsWith(DIR) || !Files.isRegularFile(file)) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String name = file.getFileName().toString();
				String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
						: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
				send(exchange, 200, type, Files.readAllBytes(file));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	/** The seeded parent with this userid, or null. */
	static JSONObject parentById(String userid) throws Exception {
		JSONArray parents = data.getJSONArray("parents");
		for (int i = 0; i < parents.length(); i++) {
			if (parents.getJSONObject(i).getString("userid").equals(userid)) {
				return parents.getJSONObject(i);
			}
		}
		return null;
	}

	/** Page curPage (from 1) of the items, pageSize a page; an unreadable page number is page 1. */
	static JSONArray page(JSONArray items, String curPage, int pageSize) throws Exception {
		int pageNo;
		try {
			pageNo = Math.max(1, Integer.parseInt(curPage));
		} catch (NumberFormatException e) {
			pageNo = 1;
		}
		JSONArray result = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < items.length() && i < pageNo * pageSize; i++) {
			result.put(items.get(i));
		}
		return result;
	}

}
