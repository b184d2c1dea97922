package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside web services the framework calls (Kuaidi100, Baidu geocoder and SMS,
 * Emay and Jianzhou SMS, the SMS host of SmsCodeUtil, UpYun, Qiniu upload and fetch, the WeChat
 * customs endpoint): one HTTP server on loopback. Services whose address is a setting are reached
 * at this server's own address; hosts written into the code are reached through the JVM's proxy
 * settings ({@link #useAsHttpProxy()}), since the server also answers proxy-form requests. Every
 * answer is computed from the request, and every request is recorded.
 * Run by itself: java -cp stubs/target/classes stubs.WebStandIn PORT
 */
public class WebStandIn {

	/** One request as it arrived. */
	public static class Received {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Received(String method, String host, String path, Map<String, String> params, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = params;
			this.body = body;
		}
	}

	private final String customsKey;
	private final Map<String, byte[]> upyunFiles = new ConcurrentHashMap<>();
	private final Map<String, byte[]> qiniuObjects = new ConcurrentHashMap<>();
	private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;

	/** @param customsKey the merchant key the customs endpoint checks the MD5 sign with */
	public WebStandIn(String customsKey) {
		this.customsKey = customsKey;
	}

	public static void main(String[] args) throws IOException {
		WebStandIn standIn = new WebStandIn(args.length > 1 ? args[1] : "customs-key");
		System.out.println("web stand-in on " + standIn.start(Integer.parseInt(args[0])));
	}

	/** Listens on loopback (port 0 picks a free one) and returns the base URL. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "web-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
		return baseUrl();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Sends this JVM's plain-HTTP requests for outside hosts here (loopback stays direct). */
	public void useAsHttpProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public List<Received> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : "127.0.0.1";
			String path = uri.getRawPath();
			byte[] body = read(ex.getRequestBody());
			Map<String, String> params = query(uri.getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(query(new String(body, StandardCharsets.UTF_8)));
			}
			received.add(new Received(ex.getRequestMethod(), host, path, params, new String(body, StandardCharsets.UTF_8)));
			route(ex, host, path, params, body, type);
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private void route(HttpExchange ex, String host, String path, Map<String, String> params, byte[] body, String type) throws IOException {
		if (host.equals("api.kuaidi100.com")) {
			tracking(ex, params);
		} else if (host.equals("api.map.baidu.com")) {
			geocode(ex, params);
		} else if (host.equals("www.jianzhou.sh.cn")) {
			boolean ok = params.containsKey("account") && params.containsKey("destmobile") && params.containsKey("msgText");
			reply(ex, 200, "text/plain", ok ? String.valueOf(Math.abs(params.hashCode()) + 1) : "-1");
		} else if (host.endsWith(".api.upyun.com")) {
			upyun(ex, path, body);
		} else if (path.endsWith("/message")) {
			reply(ex, 200, "application/json", "{\"messageId\":\"" + digest(body).substring(0, 24) + "\"}");
		} else if (path.startsWith("/emay")) {
			boolean ok = !isEmpty(params.get("cdkey")) && !isEmpty(params.get("password"))
					&& params.getOrDefault("phone", "").matches("\\d{11}(,\\d{11})*") && !isEmpty(params.get("message"));
			reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<error>" + (ok ? "0" : "-1")
					+ "</error>\n<message></message>\n</response>");
		} else if (path.startsWith("/smscode")) {
			reply(ex, 200, "application/json", body.length > 0 ? "{\"code\":\"0\"}" : "{\"code\":\"101\"}");
		} else if (path.startsWith("/customs")) {
			customs(ex, params);
		} else if (path.startsWith("/fetch/")) {
			qiniuFetch(ex, path);
		} else if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("multipart/form-data")) {
			qiniuUpload(ex, type, body);
		} else if ("GET".equals(ex.getRequestMethod()) && qiniuObjects.containsKey(path.substring(1))) {
			reply(ex, 200, "application/octet-stream", qiniuObjects.get(path.substring(1)));
		} else {
			reply(ex, 404, "text/plain", "no such service: " + host + path);
		}
	}

	private void tracking(HttpExchange ex, Map<String, String> params) throws IOException {
		String com = params.get("com");
		String nu = params.get("nu");
		if (isEmpty(params.get("id")) || isEmpty(com) || isEmpty(nu)) {
			reply(ex, 200, "application/json", "{\"message\":\"参数错误\",\"status\":\"0\",\"state\":\"0\",\"com\":\"" + com + "\",\"nu\":\"" + nu + "\",\"data\":[]}");
			return;
		}
		reply(ex, 200, "application/json", "{\"message\":\"ok\",\"status\":\"1\",\"state\":\"3\",\"com\":\"" + com + "\",\"nu\":\"" + nu
				+ "\",\"data\":[{\"time\":\"2017-03-02 10:00:00\",\"context\":\"" + nu + " 已签收\"},"
				+ "{\"time\":\"2017-03-01 09:00:00\",\"context\":\"" + com + " 已揽件\"}]}");
	}

	/** Coordinates derived from the address, so the same address always gives the same point. */
	private void geocode(HttpExchange ex, Map<String, String> params) throws IOException {
		String address = params.get("address");
		if (isEmpty(params.get("ak")) || isEmpty(address)) {
			reply(ex, 200, "application/json", "{\"status\":101,\"msg\":\"AK参数不存在\"}");
			return;
		}
		int h = address.hashCode();
		double lng = 73 + Math.abs(h % 6000) / 100.0;
		double lat = 18 + Math.abs((h / 6000) % 3500) / 100.0;
		reply(ex, 200, "application/json", "{\"status\":0,\"result\":{\"location\":{\"lng\":" + lng + ",\"lat\":" + lat
				+ "},\"precise\":1,\"confidence\":80,\"level\":\"道路\"}}");
	}

	/** UpYun's REST API: PUT stores a file (or a folder with the folder header), GET lists a folder, DELETE removes. */
	private void upyun(HttpExchange ex, String path, byte[] body) throws IOException {
		if (ex.getRequestHeaders().getFirst("Authorization") == null) {
			reply(ex, 401, "text/plain", "unauthorized");
			return;
		}
		String key = URLDecoder.decode(path, "UTF-8").replaceAll("/+$", "");
		switch (ex.getRequestMethod()) {
		case "PUT":
		case "POST":
			boolean folder = "true".equals(ex.getRequestHeaders().getFirst("folder")) || "true".equals(ex.getRequestHeaders().getFirst("mkdir"));
			upyunFiles.put(folder ? key + "/" : key, folder ? new byte[0] : body);
			reply(ex, 200, "text/plain", "");
			break;
		case "DELETE":
			reply(ex, upyunFiles.remove(key) != null || upyunFiles.remove(key + "/") != null ? 200 : 404, "text/plain", "");
			break;
		default:
			StringBuilder listing = new StringBuilder();
			for (Map.Entry<String, byte[]> e : new TreeMap<>(upyunFiles).entrySet()) {
				String name = e.getKey();
				if (name.startsWith(key + "/") && name.length() > key.length() + 1) {
					String rest = name.substring(key.length() + 1);
					int slash = rest.indexOf('/');
					if (slash < 0 || slash == rest.length() - 1) {
						boolean isFolder = slash >= 0;
						listing.append(isFolder ? rest.substring(0, slash) : rest).append('\t').append(isFolder ? "F" : "N").append('\t')
								.append(e.getValue().length).append('\t').append(System.currentTimeMillis() / 1000).append('\n');
					}
				}
			}
			reply(ex, 200, "text/plain", listing.toString());
		}
	}

	/** The WeChat customs declaration: retcode 0 when the MD5 sign over the sorted parameters and the key matches. */
	private void customs(HttpExchange ex, Map<String, String> params) throws IOException {
		TreeMap<String, String> signed = new TreeMap<>(params);
		String sign = signed.remove("sign");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			if (!isEmpty(e.getValue())) {
				text.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		text.append("key=").append(customsKey);
		boolean ok = md5(text.toString()).equalsIgnoreCase(sign);
		reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><retcode>" + (ok ? 0 : 1) + "</retcode><retmsg>"
				+ (ok ? "ok" : "sign error") + "</retmsg><out_trade_no>" + params.get("out_trade_no") + "</out_trade_no></root>");
	}

	private void qiniuUpload(HttpExchange ex, String type, byte[] body) throws IOException {
		Map<String, byte[]> parts = multipart(type, body);
		if (!parts.containsKey("token") || !parts.containsKey("file")) {
			reply(ex, 401, "application/json", "{\"error\":\"token or file missing\"}");
			return;
		}
		byte[] data = parts.get("file");
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : digest(data);
		qiniuObjects.put(key, data);
		reply(ex, 200, "application/json", "{\"hash\":\"" + digest(data) + "\",\"key\":\"" + key + "\"}");
	}

	/** POST /fetch/{url}/to/{bucket:key}, both URL-safe Base64: downloads the URL and keeps its bytes under the key. */
	private void qiniuFetch(HttpExchange ex, String path) throws IOException {
		String[] segments = path.split("/");
		String source = new String(Base64.getUrlDecoder().decode(segments[2]), StandardCharsets.UTF_8);
		String entry = new String(Base64.getUrlDecoder().decode(segments[4]), StandardCharsets.UTF_8);
		String key = entry.substring(entry.indexOf(':') + 1);
		byte[] data;
		try (InputStream in = new URL(source).openStream()) {
			data = read(in);
		} catch (IOException e) {
			reply(ex, 478, "application/json", "{\"error\":\"fetch failed\"}");
			return;
		}
		qiniuObjects.put(key, data);
		reply(ex, 200, "application/json", "{\"hash\":\"" + digest(data) + "\",\"key\":\"" + key + "\",\"fsize\":" + data.length + "}");
	}

	private static Map<String, byte[]> multipart(String type, byte[] body) {
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headerStart = start + boundary.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, boundary, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] value = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			parts.put(name, value);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	static String md5(String text) {
		return hex("MD5", text.getBytes(StandardCharsets.UTF_8));
	}

	private static String digest(byte[] data) {
		return hex("SHA-1", data);
	}

	static String hex(String algorithm, byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
