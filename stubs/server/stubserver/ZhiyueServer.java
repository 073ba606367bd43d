package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's API server (the real one can't be had): a small HTTP server on a free
 * loopback port, state in memory, seeded from seed.json beside it. It serves the paths that the
 * app's API client (ZhiyueApi) calls under {@code /api/}, reading the keys HttpParamFactory writes,
 * and images under {@code /img/}. The routes are registered by the *Routes classes of this package.
 */
public class ZhiyueServer {

	public static final ObjectMapper JSON = new ObjectMapper();

	/** one API path */
	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** a reply that is not JSON */
	public static class Raw {
		final byte[] body;
		final String type;

		public Raw(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	/** one call: its parameters (query, form or multipart), uploaded files and session */
	public class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String sid;

		Request(String path) {
			this.path = path;
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int def) {
			String value = params.get(name);
			return value == null ? def : Integer.parseInt(value);
		}

		/** the signed-in user's id, or null */
		public String userId() {
			return sessions.get(sid);
		}

		public void login(String userId) {
			sessions.put(sid, userId);
		}

		public void logout() {
			sessions.remove(sid);
		}
	}

	/** the server's state, seeded from seed.json */
	public final ObjectNode data;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** the counts StartRoutes' app/counts adds */
	final List<StartRoutes.Counter> counters = new ArrayList<StartRoutes.Counter>();
	private HttpServer http;

	public ZhiyueServer() throws IOException {
		data = (ObjectNode) JSON.readTree(ZhiyueServer.class.getResource("seed.json"));
		// each *Routes class registers its paths
		VipRoutes.register(this);
		OrderRoutes.register(this);
		MainuiRoutes.register(this);
		ArticleRoutes.register(this);
		StartRoutes.register(this);
		ChatRoutes.register(this);
		TougaoRoutes.register(this);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** starts a server on a free loopback port */
	public static ZhiyueServer start() throws IOException {
		ZhiyueServer server = new ZhiyueServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.http.createContext("/", server::serve);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/(api/)?", "");
		Request req = new Request(path);
		int status = 200;
		Object reply;
		try {
			readParams(ex, req);
			Route route = routes.get(path.startsWith("img/") ? "img" : path);
			if (route == null) {
				status = 404;
				reply = new Raw(("no route " + path).getBytes("UTF-8"), "text/plain");
			} else {
				synchronized (this) {
					reply = route.handle(req);
				}
			}
		} catch (Exception e) {
			status = 500;
			reply = new Raw(String.valueOf(e).getBytes("UTF-8"), "text/plain");
		}
		Raw raw = reply instanceof Raw ? (Raw) reply
				: new Raw(JSON.writeValueAsBytes(reply), "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + req.sid + "; Path=/");
		ex.sendResponseHeaders(status, raw.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(raw.body);
		out.close();
	}

	private void readParams(HttpExchange ex, Request req) throws IOException {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";\\s*")) {
				if (c.startsWith("sid=")) {
					req.sid = c.substring(4);
				}
			}
		}
		if (req.sid == null) {
			req.sid = UUID.randomUUID().toString();
		}
		decodeForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
		} else {
			decodeForm(new String(body, "UTF-8"), req.params);
		}
	}

	private static void decodeForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void readMultipart(byte[] body, String boundary, Request req) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (headers.contains("filename=")) {
				req.files.put(name, value);
			} else {
				req.params.put(name, new String(value, "UTF-8"));
			}
		}
	}
}
