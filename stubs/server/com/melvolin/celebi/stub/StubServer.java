package com.melvolin.celebi.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server: http on 127.0.0.1:80 (updates.example: version file, "/api/...",
 * "/files/...", the static pages "/page/...") and https on 127.0.0.1:443 (api.foursquare.com place search). Ports can be moved
 * with the system properties stub.httpPort and stub.httpsPort; the key store is target/stub.jks
 * (property stub.keystore, password changeit). Tests call start() (idempotent), store(), reset().
 *
 * Adding endpoints (RouteApi has a static register(StubServer s), found by name at start):
 *   s.route("POST", "route/save", r -> { Store.User u = r.user(); ...; return data; });
 * The path is under "/api/"; "{id}" matches one segment (r.path("id"), r.intPath("id")) and a
 * literal segment wins over "{..}". The returned object is the envelope's "data" (Gson-serialized);
 * throw new Fail("701") for an error answer, Fail.ok("990") for success with a code. r.body() is the
 * JSON body, r.header(name), r.user() the signed-in user (answers 102 or 100 when not), r.parts()
 * the multipart form of uploads, r.store the state. Badges and a new level earned by the signed-in
 * user during the call (Store.event) go into the envelope by themselves.
 */
public class StubServer {

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
	private static StubServer instance;

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** An error answer: success false with the code, or success true with it (990, 991). */
	public static class Fail extends RuntimeException {
		public final String code;
		public final boolean success;

		public Fail(String code) {
			this(code, false, "error " + code);
		}

		private Fail(String code, boolean success, String message) {
			super(message);
			this.code = code;
			this.success = success;
		}

		public static Fail ok(String code) {
			return new Fail(code, true, null);
		}
	}

	/** One multipart field: a file when filename is set. */
	public static class Part {
		public String name, filename;
		public byte[] bytes;

		public String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	/** One API call as the handlers see it. */
	public static class Req {
		public final Store store;
		public final HttpExchange ex;
		private final Map<String, String> vars;
		private final byte[] raw;
		private JsonObject body;
		private Store.User user;

		Req(Store store, HttpExchange ex, Map<String, String> vars, byte[] raw) {
			this.store = store;
			this.ex = ex;
			this.vars = vars;
			this.raw = raw;
		}

		public String path(String name) {
			return vars.get(name);
		}

		public int intPath(String name) {
			try {
				return Integer.parseInt(vars.get(name));
			} catch (NumberFormatException e) {
				throw new Fail("400");
			}
		}

		public String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		public JsonObject body() {
			if (body == null) {
				String s = new String(raw, StandardCharsets.UTF_8).trim();
				try {
					body = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
				} catch (RuntimeException e) {
					throw new Fail("400");
				}
			}
			return body;
		}

		/** A body member as text, null when absent. */
		public String str(String key) {
			JsonElement e = body().get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		public int num(String key) {
			String s = str(key);
			try {
				return s == null ? 0 : (int) Double.parseDouble(s);
			} catch (NumberFormatException e) {
				throw new Fail("400");
			}
		}

		public boolean bool(String key) {
			return Boolean.parseBoolean(str(key));
		}

		/** The caller, from the X-Access-Token and email headers. */
		public Store.User user() {
			if (user == null) {
				user = store.auth(header("X-Access-Token"), header("email"));
			}
			return user;
		}

		Store.User signedIn() {
			return user;
		}

		/** The multipart/form-data fields by name (boundary from Content-Type, else "ANY_STRING"). */
		public Map<String, Part> parts() {
			String type = String.valueOf(header("Content-Type"));
			int b = type.indexOf("boundary=");
			String sep = "--" + (b < 0 ? "ANY_STRING" : type.substring(b + 9).replace("\"", "").trim());
			String all = new String(raw, StandardCharsets.ISO_8859_1);
			Map<String, Part> parts = new LinkedHashMap<>();
			for (int i = all.indexOf(sep); i >= 0; ) {
				int next = all.indexOf(sep, i + sep.length());
				int head = all.indexOf("\r\n\r\n", i);
				if (next < 0 || head < 0 || head > next) {
					break;
				}
				String headers = all.substring(i, head);
				Part p = new Part();
				p.name = attr(headers, "name");
				p.filename = attr(headers, "filename");
				p.bytes = all.substring(head + 4, Math.max(head + 4, next - 2)).getBytes(StandardCharsets.ISO_8859_1);
				parts.put(p.name != null ? p.name : "part" + parts.size(), p);
				i = next;
			}
			return parts;
		}

		private static String attr(String headers, String name) {
			int i = headers.indexOf(" " + name + "=\"");
			i = i < 0 ? headers.indexOf(";" + name + "=\"") : i;
			return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
		}
	}

	private static class Route {
		final String method;
		final String[] parts;
		final Handler handler;

		Route(String method, String path, Handler handler) {
			this.method = method;
			this.parts = path.split("/");
			this.handler = handler;
		}
	}

	private final List<Route> routes = new ArrayList<>();
	private final List<HttpServer> servers = new ArrayList<>();
	private volatile Store store = new Store();

	private StubServer() {
		AccountApi.register(this);
		try {
			java.lang.reflect.Method register = Class.forName(StubServer.class.getPackage().getName() + ".RouteApi").getDeclaredMethod("register", StubServer.class);
			register.setAccessible(true);
			register.invoke(null, this);
		} catch (ClassNotFoundException e) {
			System.out.println("StubServer: no RouteApi");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void route(String method, String path, Handler handler) {
		routes.add(new Route(method, path, handler));
	}

	/** Starts both servers once; later calls return the running state. */
	public static synchronized Store start() {
		if (instance == null) {
			StubServer s = new StubServer();
			try {
				s.listen(HttpServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), Integer.getInteger("stub.httpPort", 80)), 0));
				File keys = new File(System.getProperty("stub.keystore", "target/stub.jks"));
				// Without this key store file only http starts, so anything the app sends to the
				// Foursquare place search over https gets no answer here, while the real service
				// answers only over https.
				if (keys.isFile()) {
					HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), Integer.getInteger("stub.httpsPort", 443)), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keys)));
					s.listen(https);
				} else {
					System.out.println("StubServer: no key store at " + keys + ", https not started");
				}
			} catch (IOException | java.security.GeneralSecurityException e) {
				s.servers.forEach(h -> h.stop(0));
				throw new IllegalStateException("StubServer: " + e, e);
			}
			instance = s;
		}
		return instance.store;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.servers.forEach(h -> h.stop(0));
			instance = null;
		}
	}

	/** The current state (start() must have run). */
	public static Store store() {
		return instance.store;
	}

	/** Drops all state for a freshly seeded one and returns it. */
	public static Store reset() {
		instance.store = new Store();
		return instance.store;
	}

	private static SSLContext sslContext(File keys) throws IOException, java.security.GeneralSecurityException {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		// Robolectric puts Conscrypt first, under which the JDK's own TLS server fails: serve with it when there.
		SSLContext ctx;
		try {
			ctx = SSLContext.getInstance("TLS", (java.security.Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			ctx = SSLContext.getInstance("TLS");
		}
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void listen(HttpServer server) {
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				ex.close();
			}
		});
		server.start();
		servers.add(server);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] raw = ex.getRequestBody().readAllBytes();
		Store st = store;
		synchronized (st) {
			if (path.equals("/util/version.json")) {
				JsonObject env = new JsonObject();
				env.addProperty("success", true);
				env.add("data", st.versionInfo());
				send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				byte[] file = st.files.get(path.substring(7));
				boolean image = path.endsWith(".png") || path.endsWith(".jpg");
				send(ex, file != null || image ? 200 : 404, image ? "image/" + (path.endsWith(".png") ? "png" : "jpeg") : "application/octet-stream",
						file != null ? file : image ? PNG : new byte[0]);
			} else if (path.startsWith("/page/") && st.seed.getAsJsonObject("pages").has(path.substring(6))) {
				String text = st.seed.getAsJsonObject("pages").get(path.substring(6)).getAsString();
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/v2/venues/")) {
				JsonObject answer = st.foursquare(path.substring(11), query(ex));
				send(ex, answer.getAsJsonObject("meta").get("code").getAsInt(), "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				api(ex, st, path.substring(5), raw);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		}
	}

	private void api(HttpExchange ex, Store st, String path, byte[] raw) throws IOException {
		String[] seg = path.replaceAll("/+$", "").split("/");
		Route best = null;
		int bestScore = -1;
		for (Route r : routes) {
			if (!r.method.equals(ex.getRequestMethod()) || r.parts.length != seg.length) {
				continue;
			}
			int score = 0;
			for (int i = 0; i < seg.length && score >= 0; i++) {
				score = r.parts[i].startsWith("{") ? score : r.parts[i].equals(seg[i]) ? score + 1 : -1;
			}
			if (score > bestScore) {
				best = r;
				bestScore = score;
			}
		}
		if (best == null) {
			send(ex, 404, "text/plain", ("no route " + ex.getRequestMethod() + " /api/" + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> vars = new HashMap<>();
		for (int i = 0; i < seg.length; i++) {
			if (best.parts[i].startsWith("{")) {
				vars.put(best.parts[i].substring(1, best.parts[i].length() - 1), URLDecoder.decode(seg[i], StandardCharsets.UTF_8));
			}
		}
		Req req = new Req(st, ex, vars, raw);
		JsonObject env = new JsonObject();
		try {
			Object data = best.handler.handle(req);
			env.addProperty("success", true);
			env.add("data", GSON.toJsonTree(data));
		} catch (Fail f) {
			env.addProperty("success", f.success);
			env.addProperty("errorCode", f.code);
			if (f.getMessage() != null) {
				env.addProperty("errorMessage", f.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			env.addProperty("success", false);
			env.addProperty("errorCode", "500");
			env.addProperty("errorMessage", String.valueOf(e));
		}
		Store.User u = req.signedIn();
		if (u != null && !u.newBadges.isEmpty()) {
			JsonArray badges = new JsonArray();
			u.newBadges.forEach(badges::add);
			env.add("badges", badges);
			u.newBadges.clear();
		}
		if (u != null && u.newLevel != null) {
			env.add("level", u.newLevel);
			u.newLevel = null;
		}
		send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("StubServer running; Ctrl-C stops it");
		Thread.currentThread().join();
	}
}
