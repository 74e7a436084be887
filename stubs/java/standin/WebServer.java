/*
 * Stand-in for the web servers that the app reaches (its own account/update/feedback server,
 * radio.cn, Douban FM, TTPOD, Himalaya) and for the speaker's httpapi.asp: one HTTP server on
 * 127.0.0.1:18080, the port that util.HostSetting's setting names. HostSetting turns
 * "http://host[:port]/path?query" into "http://127.0.0.1:18080/host[:port]/path?query"; here the
 * first path segment picks the handler registered for that host (or host:port). The host 127.0.0.1
 * (any port) with the path /httpapi.asp goes to Speaker.httpApi(command) (a POST, a firmware image,
 * to Speaker.upgrade). Any other request is served from the file stubs/data/web/<host>/<path> when
 * there is one, else answered 404. Each request is recorded (method and original URL) in requests.
 * Nothing is sent anywhere.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WebServer {

	public static final int PORT = 18080;

	/** Answers the requests for one host. */
	public interface Handler {
		/**
		 * @param path the path after the host, from its "/"
		 * @param query the query's parameters, decoded
		 * @param body the request body (UTF-8), "" when there is none
		 */
		Response handle(String method, String path, Map<String, String> query, String body) throws IOException;
	}

	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public Response(int status, String contentType, String body) {
			this(status, contentType, utf8(body));
		}
	}

	/** Each request, as "METHOD http://host[:port]/path?query", in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private static HttpServer server;

	/** Starts the server on 127.0.0.1:18080 (once; later calls do nothing). */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "web-standin");
				t.setDaemon(true);
				return t;
			}
		}));
		http.start();
		server = http;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			((ExecutorService) server.getExecutor()).shutdownNow();
			server = null;
		}
	}

	/** The handler for a host ("api.example.com") or one port of it ("api.example.com:8080"). */
	public static void register(String host, Handler handler) {
		handlers.put(host, handler);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String rawPath = exchange.getRequestURI().getRawPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		requests.add(method + " http:/" + rawPath + (rawQuery == null ? "" : "?" + rawQuery));
		String fullPath = exchange.getRequestURI().getPath();
		int slash = fullPath.indexOf('/', 1);
		String host = slash < 0 ? fullPath.substring(1) : fullPath.substring(1, slash);
		String path = slash < 0 ? "/" : fullPath.substring(slash);
		String hostName = host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
		Map<String, String> query = parameters(rawQuery);
		Response response;
		try {
			Handler handler = handlers.get(host);
			if (handler == null) {
				handler = handlers.get(hostName);
			}
			if (handler != null) {
				response = handler.handle(method, path, query, new String(read(exchange.getRequestBody()), "UTF-8"));
			} else if (hostName.equals("127.0.0.1") && path.equals("/httpapi.asp")) {
				String command = query.containsKey("command") ? query.get("command") : "";
				String answer = method.equals("POST") ? Speaker.upgrade(command, read(exchange.getRequestBody())) : Speaker.httpApi(command);
				response = answer == null ? null : new Response(200, "text/plain; charset=utf-8", answer);
			} else {
				response = file(hostName, path);
			}
		} catch (RuntimeException e) {
			response = new Response(500, "text/plain", e.toString());
		}
		if (response == null) {
			response = new Response(404, "text/plain", "");
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		if (response.body.length > 0) {
			exchange.getResponseBody().write(response.body);
		}
	}

	/** The file stubs/data/web/<host>/<path>, or null. */
	private static Response file(String host, String path) throws IOException {
		if (host.length() == 0 || host.startsWith(".") || path.contains("..")) {
			return null;
		}
		File web = new File(System.getProperty("standin.data", "stubs/data"), "web");
		File file = new File(new File(web, host), path);
		if (!file.isFile()) {
			return null;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
		}
		InputStream in = new FileInputStream(file);
		try {
			return new Response(200, type, read(in));
		} finally {
			in.close();
		}
	}

	private static Map<String, String> parameters(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (pair.length() > 0) {
					query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
							equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] utf8(String s) {
		try {
			return (s == null ? "" : s).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
