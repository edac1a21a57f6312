/*
 * Replacement for the app's servers, which can't be had: a small HTTP server on 127.0.0.1 that
 * serves the paths of MyHttpUtils' base URLs from its own data file (stubs/server/data.json).
 * Every reply is computed from the request and the stored data: paging, comments kept under
 * their article, log-in ids, feedback, share counts, the version check, article and game pages,
 * images and the APK file. Used by the tests and the start driver, never by the app itself.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tb.fuliba.http.MyHttpUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class LocalServer {
	private static final String DATA = "stubs/server/data.json";

	private final HttpServer http;
	private final JsonObject data;
	private final String host;
	/** Comments of each article id, oldest first. */
	private final Map<String, List<JsonObject>> comments = new HashMap<>();
	/** "source:tid" to uid, and uid to the user's name and icon. */
	private final Map<String, String> uids = new HashMap<>();
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	public final List<JsonObject> feedback = new ArrayList<>();
	/** Share counts, keyed "articleId:category". */
	public final Map<String, Integer> shares = new HashMap<>();
	private JsonObject release;
	private boolean showGallery;
	private int nextComment = 1000;

	public LocalServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host = "http://127.0.0.1:" + http.getAddress().getPort();
		String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
		data = JsonParser.parseString(text.replace("{host}", host)).getAsJsonObject();
		release = data.getAsJsonObject("release");
		showGallery = data.get("showGallery").getAsBoolean();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("comments").entrySet()) {
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				list.add(c.getAsJsonObject());
			}
			comments.put(e.getKey(), list);
		}
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		http.start();
	}

	public String host() {
		return host;
	}

	public void stop() {
		http.stop(0);
	}

	/** Points MyHttpUtils' base URLs at this server, keeping their paths. */
	public void pointApp() {
		MyHttpUtils.NET_URL = local(MyHttpUtils.NET_URL);
		MyHttpUtils.NET_URL2 = local(MyHttpUtils.NET_URL2);
		MyHttpUtils.APP_URL = local(MyHttpUtils.APP_URL);
		MyHttpUtils.APP_REQ_URL = local(MyHttpUtils.APP_REQ_URL);
		MyHttpUtils.APP_DOWM = local(MyHttpUtils.APP_DOWM);
		MyHttpUtils.APP_LOGO = local(MyHttpUtils.APP_LOGO);
		MyHttpUtils.NET_URL_MN = local(MyHttpUtils.NET_URL_MN);
		MyHttpUtils.NET_URL_DZ = local(MyHttpUtils.NET_URL_DZ);
		MyHttpUtils.NET_URL_JX = local(MyHttpUtils.NET_URL_JX);
		MyHttpUtils.NET_URL_NATIVE = local(MyHttpUtils.NET_URL_NATIVE);
	}

	private String local(String url) {
		return host + url.replaceFirst("^https?://[^/]+", "");
	}

	/** Gives the server another release to offer; versionCode is compared with the client's. */
	public void setRelease(int versionCode, String isForce) {
		release = release.deepCopy();
		release.addProperty("code", versionCode);
		release.addProperty("isForce", isForce);
	}

	public void setShowGallery(boolean show) {
		showGallery = show;
	}

	public List<JsonObject> comments(String articleId) {
		return comments.computeIfAbsent(articleId, k -> new ArrayList<>());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/fuli/client/u/v1/")) {
				if ("POST".equals(ex.getRequestMethod())) {
					readBody(ex, q);
				}
				json(ex, user(name, q));
			} else if (path.startsWith("/fuli/client/article/v1/")) {
				json(ex, article(name, q));
			} else if (path.equals("/client/u/v1/version")) {
				json(ex, version(q));
			} else if (path.startsWith("/client/channel/")) {
				json(ex, channel(name, q));
			} else if (path.startsWith("/page/")) {
				html(ex, page(name.replace(".html", "")));
			} else if (path.startsWith("/fl/")) {
				html(ex, game(name.replace(".html", "")));
			} else if (path.startsWith("/upload/") && uploads.containsKey(name)) {
				send(ex, 200, "image/jpeg", uploads.get(name));
			} else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif")) {
				image(ex, name);
			} else if (path.endsWith(".apk")) {
				apk(ex);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- JSON replies

	private JsonObject reply(String code, String desc, JsonElement response) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("desc", desc);
		o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (response != null) {
			o.add("response", response);
		}
		return o;
	}

	private JsonObject ok(JsonElement response) {
		return reply("00000", "成功", response);
	}

	private JsonObject user(String name, Map<String, String> q) {
		switch (name) {
		case "login": {
			if (empty(q.get("tid"))) {
				return reply("10001", "缺少账号", null);
			}
			String key = q.get("source") + ":" + q.get("tid");
			String uid = uids.computeIfAbsent(key, k -> "u" + (uids.size() + 1));
			JsonObject u = new JsonObject();
			u.addProperty("name", q.get("name"));
			u.addProperty("icon", q.get("icon"));
			users.put(uid, u);
			JsonObject r = new JsonObject();
			r.addProperty("uid", uid);
			return ok(r);
		}
		case "feedback": {
			if (empty(q.get("content"))) {
				return reply("10001", "内容为空", null);
			}
			JsonObject f = new JsonObject();
			f.addProperty("content", q.get("content"));
			f.addProperty("uid", q.get("uid"));
			feedback.add(f);
			JsonObject r = new JsonObject();
			r.addProperty("count", feedback.size());
			return ok(r);
		}
		case "behavior": {
			String key = q.get("id") + ":" + q.get("category");
			shares.merge(key, 1, Integer::sum);
			JsonObject r = new JsonObject();
			r.addProperty("count", shares.get(key));
			return ok(r);
		}
		case "comment":
			return addComment(q);
		default:
			return reply("40400", "未知接口", null);
		}
	}

	private JsonObject addComment(Map<String, String> q) {
		String id = q.get("id");
		if (articleById(id) == null) {
			return reply("10004", "文章不存在", null);
		}
		if (empty(q.get("content")) && !q.containsKey("file")) {
			return reply("10001", "评论为空", null);
		}
		List<JsonObject> list = comments(id);
		JsonObject c = new JsonObject();
		c.addProperty("id", "c" + (nextComment++));
		c.addProperty("postsId", id);
		JsonObject u = users.get(q.get("uid"));
		c.addProperty("name", u != null ? u.get("name").getAsString() : "游客");
		c.addProperty("icon", u != null ? u.get("icon").getAsString() : "");
		c.addProperty("content", q.get("content"));
		c.addProperty("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		if (q.containsKey("file")) {
			String file = c.get("id").getAsString() + ".jpg";
			uploads.put(file, q.get("file").getBytes(StandardCharsets.ISO_8859_1));
			c.addProperty("image", host + "/upload/" + file);
		}
		for (JsonObject p : list) {
			if (p.get("id").getAsString().equals(q.get("pid"))) {
				c.addProperty("toName", p.get("name").getAsString());
			}
		}
		list.add(c);
		return ok(c);
	}

	private JsonObject article(String name, Map<String, String> q) {
		switch (name) {
		case "info": {
			JsonObject a = articleById(q.get("id"));
			if (a == null) {
				return reply("10004", "文章不存在", null);
			}
			JsonObject r = new JsonObject();
			for (String k : new String[] { "id", "title", "img", "intro", "author" }) {
				r.add(k, a.get(k));
			}
			r.addProperty("type", 1);
			r.addProperty("content", host + "/page/" + a.get("id").getAsString() + ".html");
			r.add("addr", r.get("content"));
			r.addProperty("commentCount", comments(a.get("id").getAsString()).size() + "");
			return ok(r);
		}
		case "comment": {
			// Newest first, pageSize a page; an empty page comes with no list.
			List<JsonObject> all = new ArrayList<>(comments(q.get("id")));
			java.util.Collections.reverse(all);
			JsonArray page = slice(all, intOf(q.get("pageNo"), 1), intOf(q.get("pageSize"), 15));
			return ok(page.size() > 0 ? page : null);
		}
		default:
			return reply("40400", "未知接口", null);
		}
	}

	private JsonObject version(Map<String, String> q) {
		int client = intOf(q.get("versionCode"), 0);
		// code "0" is the check at start: with nothing newer it gets the gallery setting instead.
		if (release.get("code").getAsInt() > client || !"0".equals(q.get("code"))) {
			JsonObject r = new JsonObject();
			r.add("name", release.get("name"));
			r.add("desc", release.get("desc"));
			r.add("isForce", release.get("isForce"));
			r.addProperty("code", release.get("code").getAsString());
			r.addProperty("size", String.format("%.1fM", apkBytes().length / 1024f / 1024f));
			r.addProperty("downUrl", host + "/download/" + release.get("file").getAsString());
			return ok(r);
		}
		return showGallery ? reply("10000", "已是最新版本", null) : reply("20000", "已是最新版本", null);
	}

	private JsonObject channel(String name, Map<String, String> q) {
		int page = intOf(q.get("page"), 1);
		switch (name) {
		case "joke":
			return ok(slice(toList(data.getAsJsonArray("jokes")), page, data.get("pageSize").getAsInt()));
		case "weixinhot":
			return ok(slice(toList(data.getAsJsonArray("featured")), page, data.get("pageSize").getAsInt()));
		case "gallery": {
			JsonArray out = new JsonArray();
			for (JsonObject g : toList(data.getAsJsonArray("galleries"))) {
				JsonObject c = g.deepCopy();
				c.remove("pictures");
				c.addProperty("count", g.getAsJsonArray("pictures").size() + "");
				out.add(c);
			}
			return ok(slice(toList(out), page, data.get("pageSize").getAsInt()));
		}
		case "gallerydetail":
			for (JsonElement g : data.getAsJsonArray("galleries")) {
				if (g.getAsJsonObject().get("id").getAsString().equals(q.get("galleryId"))) {
					JsonObject r = new JsonObject();
					r.add("pictures", g.getAsJsonObject().get("pictures"));
					return ok(r);
				}
			}
			JsonObject none = new JsonObject();
			none.add("pictures", new JsonArray());
			return reply("10004", "图集不存在", none);
		default:
			return reply("40400", "未知接口", null);
		}
	}

	private static List<JsonObject> toList(JsonArray a) {
		List<JsonObject> out = new ArrayList<>();
		a.forEach(e -> out.add(e.getAsJsonObject()));
		return out;
	}

	/** Page pageNo (1-based) of size items; an empty array past the end. */
	private static JsonArray slice(List<JsonObject> list, int pageNo, int size) {
		JsonArray out = new JsonArray();
		for (int i = (pageNo - 1) * size; i >= 0 && i < list.size() && i < pageNo * size; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	private JsonObject articleById(String id) {
		for (JsonElement e : data.getAsJsonArray("articles")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- pages and files

	/** An article page: its title and a first div with the text and images that WebFragment reads. */
	private String page(String id) {
		JsonObject a = articleById(id);
		if (a == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(a.get("title").getAsString()).append("</title></head><body><div>");
		for (JsonElement p : a.getAsJsonArray("body")) {
			String s = p.getAsString();
			sb.append(s.startsWith("http") ? "<p><img src=\"" + s + "\"></p>" : "<p>" + s + "</p>");
		}
		return sb.append("</div><footer>福利吧</footer></body></html>").toString();
	}

	/** The game page at APP_URL lists the games; each game has a page of its own. */
	private String game(String id) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		for (JsonElement e : data.getAsJsonArray("games")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("id").getAsString().equals(id)) {
				return sb.append(g.get("title").getAsString()).append("</title></head><body><h1>")
						.append(g.get("title").getAsString()).append("</h1><p>")
						.append(g.get("desc").getAsString()).append("</p></body></html>").toString();
			}
		}
		if (!id.isEmpty()) {
			return null;
		}
		sb.append("小游戏</title></head><body><ul>");
		for (JsonElement e : data.getAsJsonArray("games")) {
			JsonObject g = e.getAsJsonObject();
			sb.append("<li><a href=\"").append(host).append("/fl/").append(g.get("id").getAsString())
					.append(".html\">").append(g.get("title").getAsString()).append("</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	/** A picture made from its name: one solid colour, 160x120, in the format its extension names. */
	private void image(HttpExchange ex, String name) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, ext.equals("jpg") ? "jpeg" : ext, out);
		send(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), out.toByteArray());
	}

	/** The release's APK: the stored number of bytes, served whole or from a Range start. */
	public byte[] apkBytes() {
		byte[] b = new byte[release.get("bytes").getAsInt()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 + release.get("code").getAsInt());
		}
		return b;
	}

	/** A slow link for tests: while held, an APK sent from its start stops after apkHoldAt bytes until released. */
	private volatile java.util.concurrent.CountDownLatch apkHold = new java.util.concurrent.CountDownLatch(0);
	private volatile int apkHoldAt;

	public void holdApk(int bytes) {
		apkHoldAt = bytes;
		apkHold = new java.util.concurrent.CountDownLatch(1);
	}

	public void releaseApk() {
		apkHold.countDown();
	}

	private void apk(HttpExchange ex) throws IOException {
		byte[] b = apkBytes();
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		java.util.concurrent.CountDownLatch hold = apkHold;
		if (from == 0 && hold.getCount() > 0) {
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b, 0, apkHoldAt);
				os.flush();
				hold.await(60, java.util.concurrent.TimeUnit.SECONDS);
				os.write(b, apkHoldAt, b.length - apkHoldAt);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			return;
		}
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		}
		send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive",
				java.util.Arrays.copyOfRange(b, from, b.length));
	}

	// ---- HTTP plumbing

	private void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private void html(HttpExchange ex, String page) throws IOException {
		if (page == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
				}
			}
		}
		return q;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Reads a form or multipart body into q; a file part's bytes are kept as an ISO-8859-1 string. */
	private static void readBody(HttpExchange ex, Map<String, String> q) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (!type.startsWith("multipart/form-data")) {
			q.putAll(query(text));
			return;
		}
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			q.put(name, headers.contains("filename=") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
