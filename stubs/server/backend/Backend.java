// Stand-in for the app's backend server (which can't be had): answers the app's methods over HTTP on
// the loopback address and port that src/main/assets/config.xml names, keeping its state in memory,
// seeded from stubs/server/seed.json. Each area's methods are in their own class (Account, Home, ...).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Backend {
	/** The app's DES key and mode for the "data" field (util.DESUtil). */
	private static final String KEY = "dd0ngUES";
	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private static Backend instance;

	/** One server method: answers the JSON text for a call. */
	interface Method {
		String answer(Call call) throws Exception;
	}

	/** A raw HTTP path handler (uploads, version file): answers the body bytes and content type. */
	interface Path {
		byte[] answer(HttpExchange exchange, byte[] body) throws Exception;
	}

	final Map<String, Method> methods = new HashMap<>();
	final Map<String, Path> paths = new HashMap<>();
	/** How many requests each path has had since the last reset. */
	private final Map<String, Integer> served = new HashMap<>();
	/** Stored files (uploads, images) by path, served back on GET. */
	final Map<String, byte[]> files = new HashMap<>();
	/** All state: one JSON array per table, from the seed file, changed by the calls. */
	final JsonObject db;
	final String base;
	final String methodPrefix;

	private Backend(String httpUrl) throws IOException {
		db = new JsonObject();
		reset();
		URI uri = URI.create(httpUrl.replace("{method}", ""));
		base = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + "/";
		methodPrefix = uri.getPath();
		paths.put("/upload", (exchange, body) -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			return ok(store(exchange, body)).getBytes(StandardCharsets.UTF_8);
		});
		Account.install(this);
		Home.install(this);
		Food.install(this);
		FoodOrders.install(this);
		Mall.install(this);
		Repairs.install(this);
		News.install(this);
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the one server of this JVM, listening where config.xml's httpUrl points. */
	public static synchronized Backend start() throws IOException {
		if (instance == null) {
			String config = new String(Files.readAllBytes(Paths.get("src/main/assets/config.xml")), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<httpUrl>(.*?)</httpUrl>").matcher(config);
			m.find();
			instance = new Backend(m.group(1).trim());
		}
		return instance;
	}

	/** Puts the state back to the seed file's (tests start from it). */
	public synchronized Backend reset() throws IOException {
		for (String table : new ArrayList<>(db.keySet())) {
			db.remove(table);
		}
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		for (String table : seed.keySet()) {
			db.add(table, seed.get(table));
		}
		files.clear();
		served.clear();
		return this;
	}

	/** How many requests the path has had since the last reset (tests wait on it). */
	public synchronized int served(String path) {
		return served.getOrDefault(path, 0);
	}

	void on(String method, Method m) {
		methods.put(method, m);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		served.merge(path, 1, Integer::sum);
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith(methodPrefix) && methods.containsKey(method(path))) {
				out = methods.get(method(path)).answer(new Call(form(new String(body, StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
			} else if (paths.containsKey(path)) {
				out = paths.get(path).answer(exchange, body);
				type = exchange.getResponseHeaders().getFirst("Content-Type");
			} else if (files.containsKey(path)) {
				out = files.get(path);
				type = "image/png";
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				out = Images.placeholder(path);
				type = "image/png";
			} else {
				status = 404;
				out = ("no such method or file: " + path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The method name of a path: after the httpUrl prefix, with or without ".shtml". */
	private String method(String path) {
		return path.substring(methodPrefix.length()).replaceAll("\\.shtml$", "");
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** The fields of one call. */
	static final class Call {
		final Map<String, String> form;

		Call(Map<String, String> form) {
			this.form = form;
		}

		String param(String name) {
			return form.get(name);
		}

		long number(String name) {
			return Long.parseLong(form.get(name).trim());
		}

		/** A field that holds a JSON object. */
		JsonObject json(String name) {
			return JsonParser.parseString(form.get(name)).getAsJsonObject();
		}
	}

	/** Stores the files of a multipart/form-data upload; answers their paths (webhost-relative). */
	List<String> store(HttpExchange exchange, byte[] body) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String mark = new String(boundary, StandardCharsets.ISO_8859_1);
		List<String> stored = new ArrayList<>();
		for (String part : text.split(Pattern.quote(mark))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find()) {
				String path = "upload/files/" + (files.size() + 1) + "_" + name.group(1).replaceAll("[^A-Za-z0-9._]", "");
				files.put("/" + path, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				stored.add(path);
			}
		}
		return stored;
	}

	// ---- answers ----

	static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** state 1 with data (a String is sent as its own text, anything else as JSON) encrypted. */
	static String ok(Object data) throws Exception {
		return answer(1, "操作成功", data, null);
	}

	/** state 1 with one page (1-based) of the rows, opened, and the page count. */
	static String page(List<JsonObject> rows, int page, int limit) throws Exception {
		return answer(1, "操作成功", opened(pageOf(rows, page, limit)), pageCount(rows.size(), limit));
	}

	static String fail(String msg) throws Exception {
		return answer(0, msg, null, null);
	}

	static String answer(int state, String msg, Object data, Integer pageCount) throws Exception {
		JsonObject out = new JsonObject();
		out.addProperty("state", state);
		out.addProperty("msg", msg);
		if (data == null) {
			out.add("data", null);
		} else {
			out.addProperty("data", encrypt(data instanceof String ? (String) data : GSON.toJson(data)));
		}
		if (pageCount != null) {
			out.addProperty("pageCount", pageCount);
		}
		return GSON.toJson(out);
	}

	// ---- the tables ----

	public List<JsonObject> table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(name)) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	/** The rows of a table whose field equals the value (compared as text). */
	public List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : table(table)) {
			if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public JsonObject find(String table, String field, Object value) {
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a row with the next free id and returns it. */
	public JsonObject insert(String table, JsonObject row) {
		long id = 0;
		for (JsonObject r : table(table)) {
			id = Math.max(id, r.get("id").getAsLong());
		}
		row.addProperty("id", id + 1);
		db.getAsJsonArray(table).add(row);
		return row;
	}

	public void delete(String table, JsonObject row) {
		db.getAsJsonArray(table).remove(row);
	}

	/** Rows of one page (1-based) and the page count, for the paged lists. */
	static <T> List<T> pageOf(List<T> rows, int page, int limit) {
		int from = Math.max(0, (page - 1) * limit);
		return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit)));
	}

	static int pageCount(int size, int limit) {
		return (size + limit - 1) / limit;
	}

	/** The same object without the fields the server keeps to itself (those starting with "_"). */
	static JsonObject open(JsonObject row) {
		JsonObject copy = row.deepCopy();
		for (String key : row.keySet()) {
			if (key.startsWith("_")) {
				copy.remove(key);
			}
		}
		return copy;
	}

	static List<JsonObject> opened(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows) {
			out.add(open(row));
		}
		return out;
	}
}
