/*
 * Answers HTTP requests for the outside web services the program calls, choosing a service by the
 * request's host or path. It keeps tokens, orders, refunds and stored files in memory, so later
 * calls see what earlier ones did. Configured addresses reach the loopback HTTP server directly.
 * Hosts fixed in code arrive through the JVM proxy settings that useAsProxy sets: plain HTTP as
 * proxy requests, and HTTPS through the CONNECT port, which relays bytes to the local HTTPS
 * server. start must run before useAsProxy, tunnelPort, baseUrl or stop, since they read the
 * servers it creates; each request is recorded before it is routed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the outside web services the framework calls (Kuaidi100, Baidu geocoder and SMS,
 * Emay and Jianzhou SMS, the SMS host of SmsCodeUtil, UpYun, Qiniu upload and fetch, the WeChat
 * customs endpoint, the WeChat API, WeChat Pay and the Alipay gateway): one HTTP server on loopback,
 * plus an HTTPS server with the certificate in stand-in.p12 that a CONNECT proxy port tunnels to.
 * Services whose address is a setting are reached at this server's own address; hosts written into
 * the code are reached through the JVM's proxy settings ({@link #useAsProxy()}). Every answer is
 * computed from the request, and every request is recorded. WeChat OAuth, WeChat Pay and Alipay are
 * sign-in and billing services: this is a plain stand-in for them, enough for the callers to run.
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

	private final String merchantKey;
	private final KeyPair alipayKeys;
	private final Set<String> clientTokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> userTokens = new ConcurrentHashMap<>();
	private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
	private final Map<String, Map<String, String>> wxOrders = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> wxRefunds = new ConcurrentHashMap<>();
	private final Set<String> aliRefunded = ConcurrentHashMap.newKeySet();
	private final Map<String, byte[]> upyunFiles = new ConcurrentHashMap<>();
	private final Map<String, byte[]> qiniuObjects = new ConcurrentHashMap<>();
	private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private HttpsServer httpsServer;
	private ServerSocket tunnel;

	/**
	 * @param merchantKey the WeChat merchant key: MD5 signs of WeChat Pay and the customs endpoint
	 * @param alipayKeys the Alipay gateway's key pair: its replies are signed with the private key
	 */
	public WebStandIn(String merchantKey, KeyPair alipayKeys) {
		this.merchantKey = merchantKey;
		this.alipayKeys = alipayKeys;
	}

	public static void main(String[] args) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		WebStandIn standIn = new WebStandIn(args.length > 1 ? args[1] : "merchant-key", generator.generateKeyPair());
		System.out.println("web stand-in on " + standIn.start(Integer.parseInt(args[0])) + ", CONNECT proxy on port " + standIn.tunnelPort());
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
		startHttps();
		return baseUrl();
	}

	private void startHttps() throws IOException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = WebStandIn.class.getResourceAsStream("/stand-in.p12")) {
				store.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
		httpsServer.setExecutor(server.getExecutor());
		httpsServer.createContext("/", this::handle);
		httpsServer.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket client = tunnel.accept();
					server.getExecutor().execute(() -> connect(client));
				} catch (IOException e) {
					return;
				}
			}
		}, "web-stand-in-tunnel");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	/** Answers CONNECT and then relays the bytes to the HTTPS server, both ways. */
	private void connect(Socket client) {
		try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			OutputStream out = c.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread back = new Thread(() -> relay(upstream, c));
			back.setDaemon(true);
			back.start();
			relay(c, upstream);
			back.join();
		} catch (IOException | InterruptedException e) {
			// the tunnel closed
		}
	}

	private static void relay(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Sends this JVM's requests for outside hosts here (loopback stays direct): plain HTTP as proxy
	 * requests, HTTPS through the CONNECT port. The JVM must trust stand-in.p12 (javax.net.ssl.trustStore).
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnelPort()));
	}

	public void stop() throws IOException {
		server.stop(0);
		httpsServer.stop(0);
		tunnel.close();
	}

	public List<Received> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			String host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "127.0.0.1" : hostHeader.replaceAll(":\\d+$", "");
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
		if (host.equals("api.weixin.qq.com")) {
			weixin(ex, path, params, body);
		} else if (host.equals("api.mch.weixin.qq.com")) {
			wxPay(ex, path, new String(body, StandardCharsets.UTF_8));
		} else if (host.endsWith("alipay.com")) {
			alipay(ex, params);
		} else if (host.equals("api.kuaidi100.com")) {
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
		// The point comes from the address's hash, not from any map data, and stays within
		// longitude 73 to 133 and latitude 18 to 53.
		int h = address.hashCode();
		double lng = 73 + Math.abs(h % 6000) / 100.0;
		double lat = 18 + Math.abs((h / 6000) % 3500) / 100.0;
		reply(ex, 200, "application/json", "{\"status\":0,\"result\":{\"location\":{\"lng\":" + lng + ",\"lat\":" + lat
				+ "},\"precise\":1,\"confidence\":80,\"level\":\"道路\"}}");
	}

	/** UpYun's REST API: PUT stores a file (or a folder with the folder header), GET lists a folder, DELETE removes. */
	private void upyun(HttpExchange ex, String path, byte[] body) throws IOException {
		// Only the presence of Authorization is checked, unlike UpYun, which verifies the
		// signature in it.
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
						// Every entry's time column is the current time, not the time the file was
						// stored as UpYun lists it.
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
		boolean ok = md5Sign(signed).equalsIgnoreCase(sign);
		reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><retcode>" + (ok ? 0 : 1) + "</retcode><retmsg>"
				+ (ok ? "ok" : "sign error") + "</retmsg><out_trade_no>" + params.get("out_trade_no") + "</out_trade_no></root>");
	}

	/** The WeChat API: tokens, tickets, OAuth, users and invoice titles; an errcode for what was not issued. */
	private void weixin(HttpExchange ex, String path, Map<String, String> params, byte[] body) throws IOException {
		String token = params.get("access_token");
		String json;
		if (path.equals("/cgi-bin/token")) {
			// Only non-empty appid and secret are required, unlike WeChat, which also checks the
			// secret against the appid and requires grant_type; tokens issued here stay valid
			// until the process ends, while WeChat's expire after expires_in.
			json = isEmpty(params.get("appid")) || isEmpty(params.get("secret")) ? error(40013, "invalid appid")
					: "{\"access_token\":\"" + issue(clientTokens, "AT" + params.get("appid")) + "\",\"expires_in\":7200}";
		} else if (path.equals("/sns/oauth2/access_token")) {
			String code = params.get("code");
			// Any non-empty code is accepted once and never expires, unlike WeChat, whose codes
			// come from its sign-in page and expire within minutes; the secret is not checked.
			if (isEmpty(code) || !usedCodes.add(code)) {
				json = error(isEmpty(code) ? 40029 : 40163, isEmpty(code) ? "invalid code" : "code been used");
			} else {
				String openid = "o" + md5(params.get("appid") + code).substring(0, 27);
				String userToken = "UT" + md5(openid + code);
				userTokens.put(userToken, openid);
				json = "{\"access_token\":\"" + userToken + "\",\"expires_in\":7200,\"refresh_token\":\"RT" + md5(userToken)
						+ "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\"}";
			}
		} else if (path.equals("/sns/userinfo")) {
			json = params.get("openid") != null && params.get("openid").equals(userTokens.get(token)) ? user(params.get("openid"), false) : error(40001, "invalid credential");
		} else if (!clientTokens.contains(String.valueOf(token))) {
			json = error(40001, "invalid credential, access_token is invalid or not latest");
		} else if (path.equals("/cgi-bin/ticket/getticket")) {
			json = "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"TK" + md5(token) + "\",\"expires_in\":7200}";
		} else if (path.equals("/cgi-bin/user/info")) {
			// Any non-empty openid gives a subscribed user, unlike WeChat, which answers subscribe
			// 0 without a profile for users who do not follow the account.
			json = isEmpty(params.get("openid")) ? error(40003, "invalid openid") : user(params.get("openid"), true);
		} else if (path.equals("/card/invoice/scantitle")) {
			String text = new String(body, StandardCharsets.UTF_8);
			String digits = String.valueOf(Math.abs((long) text.hashCode())) + "0000000000";
			json = text.contains("scan_text") ? "{\"errcode\":0,\"errmsg\":\"ok\",\"title_type\":0,\"title\":\"发票抬头" + digits.substring(0, 4)
					+ "\",\"tax_no\":\"91330" + digits.substring(0, 13) + "\",\"phone\":\"0571-" + digits.substring(0, 8)
					+ "\",\"addr\":\"杭州市\",\"bank_type\":\"招商银行\",\"bank_no\":\"6214 " + digits.substring(0, 4) + " " + digits.substring(4, 8) + "\"}"
					: error(40078, "invalid scan_text");
		} else {
			json = error(40066, "invalid url");
		}
		reply(ex, 200, "application/json", json);
	}

	private static String issue(Set<String> issued, String seed) {
		String token = "AT" + md5(seed + System.nanoTime());
		issued.add(token);
		return token;
	}

	private static String error(int code, String message) {
		return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
	}

	private static String user(String openid, boolean subscribe) {
		return "{" + (subscribe ? "\"subscribe\":1," : "") + "\"openid\":\"" + openid + "\",\"nickname\":\"用户" + openid.substring(1, 5)
				+ "\",\"sex\":1,\"city\":\"杭州\",\"province\":\"浙江\",\"country\":\"中国\",\"headimgurl\":\"http://wx.qlogo.cn/"
				+ openid + "/0\",\"unionid\":\"u" + md5(openid).substring(0, 27) + "\"}";
	}

	/** WeChat Pay: unified order, order query, refund and refund query, each signed with the merchant key. */
	private void wxPay(HttpExchange ex, String path, String xml) throws IOException {
		Map<String, String> req = xmlFields(xml);
		Map<String, String> resp = new TreeMap<>();
		String sign = req.remove("sign");
		// Only MD5 signs are checked here; WeChat Pay also accepts HMAC-SHA256 when sign_type
		// names it.
		if (!md5Sign(req).equalsIgnoreCase(String.valueOf(sign))) {
			resp.put("return_code", "FAIL");
			resp.put("return_msg", "签名错误");
			reply(ex, 200, "text/xml", toXml(resp));
			return;
		}
		resp.put("return_code", "SUCCESS");
		resp.put("return_msg", "OK");
		resp.put("appid", req.get("appid"));
		resp.put("mch_id", req.get("mch_id"));
		resp.put("nonce_str", md5(String.valueOf(System.nanoTime())));
		String outTradeNo = req.get("out_trade_no");
		Map<String, String> order = outTradeNo == null ? null : wxOrders.get(outTradeNo);
		if (path.endsWith("/pay/unifiedorder")) {
			Map<String, String> created = new TreeMap<>(req);
			created.put("transaction_id", "42" + md5(outTradeNo).substring(0, 26));
			wxOrders.put(outTradeNo, created);
			resp.put("result_code", "SUCCESS");
			resp.put("trade_type", req.get("trade_type"));
			resp.put("prepay_id", "wx" + md5(outTradeNo).substring(0, 30));
		} else if (order == null) {
			resp.put("result_code", "FAIL");
			resp.put("err_code", "ORDERNOTEXIST");
			resp.put("err_code_des", "订单不存在");
		} else if (path.endsWith("/pay/orderquery")) {
			resp.put("result_code", "SUCCESS");
			for (String field : new String[] { "openid", "trade_type", "total_fee", "out_trade_no", "transaction_id", "attach" }) {
				if (order.get(field) != null) {
					resp.put(field, order.get(field));
				}
			}
			resp.put("is_subscribe", "Y");
			resp.put("bank_type", "CMB_DEBIT");
			resp.put("fee_type", "CNY");
			resp.put("cash_fee", order.get("total_fee"));
			resp.put("trade_state", wxRefunds.containsKey(outTradeNo) ? "REFUND" : "SUCCESS");
			resp.put("time_end", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		} else if (path.endsWith("/secapi/pay/refund")) {
			if (Integer.parseInt(req.get("refund_fee")) > Integer.parseInt(order.get("total_fee"))) {
				resp.put("result_code", "FAIL");
				resp.put("err_code", "INVALID_REQUEST");
				resp.put("err_code_des", "退款金额大于订单金额");
			} else {
				Map<String, String> refund = new TreeMap<>(req);
				refund.put("refund_id", "50" + md5("refund" + outTradeNo).substring(0, 26));
				wxRefunds.put(outTradeNo, refund);
				resp.put("result_code", "SUCCESS");
				resp.put("transaction_id", order.get("transaction_id"));
				for (String field : new String[] { "out_trade_no", "out_refund_no", "refund_id", "refund_fee", "total_fee" }) {
					resp.put(field, refund.get(field));
				}
				resp.put("cash_fee", order.get("total_fee"));
				resp.put("refund_channel", "ORIGINAL");
			}
		} else if (path.endsWith("/pay/refundquery") && wxRefunds.containsKey(outTradeNo)) {
			Map<String, String> refund = wxRefunds.get(outTradeNo);
			resp.put("result_code", "SUCCESS");
			resp.put("out_trade_no", outTradeNo);
			resp.put("transaction_id", order.get("transaction_id"));
			resp.put("total_fee", order.get("total_fee"));
			resp.put("cash_fee", order.get("total_fee"));
			resp.put("fee_type", "CNY");
			resp.put("refund_count", "1");
			resp.put("out_refund_no_0", refund.get("out_refund_no"));
			resp.put("refund_id_0", refund.get("refund_id"));
			resp.put("refund_fee_0", refund.get("refund_fee"));
			resp.put("refund_status_0", "SUCCESS");
			resp.put("refund_channel_0", "ORIGINAL");
			resp.put("coupon_refund_fee_0", "0");
			resp.put("coupon_refund_count_0", "0");
		} else {
			resp.put("result_code", "FAIL");
			resp.put("err_code", "REFUNDNOTEXIST");
			resp.put("err_code_des", "退款不存在");
		}
		resp.put("sign", md5Sign(resp));
		reply(ex, 200, "text/xml", toXml(resp));
	}

	/** MD5 over the non-empty parameters sorted by name, then &key=, upper case. */
	private String md5Sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
			if (!isEmpty(e.getValue()) && !"sign".equals(e.getKey())) {
				text.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		return md5(text.append("key=").append(merchantKey).toString()).toUpperCase();
	}

	private static Map<String, String> xmlFields(String xml) {
		Map<String, String> fields = new TreeMap<>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					fields.put(n.getNodeName(), n.getTextContent().trim());
				}
			}
		} catch (Exception e) {
			// an unreadable body has no fields, so its sign fails
		}
		return fields;
	}

	private static String toXml(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	/** The Alipay gateway: alipay.trade.query and alipay.trade.refund, replies signed SHA1withRSA. */
	private void alipay(HttpExchange ex, Map<String, String> params) throws IOException {
		// The request's own sign is not checked, unlike the Alipay gateway, which rejects requests
		// whose sign fails to verify with the app's public key.
		String method = String.valueOf(params.get("method"));
		String biz = String.valueOf(params.get("biz_content"));
		String outTradeNo = field(biz, "out_trade_no");
		String content;
		if (outTradeNo == null) {
			content = "{\"code\":\"40004\",\"msg\":\"Business Failed\",\"sub_code\":\"ACQ.TRADE_NOT_EXIST\",\"sub_msg\":\"交易不存在\"}";
		} else if (method.equals("alipay.trade.query")) {
			content = "{\"code\":\"10000\",\"msg\":\"Success\",\"buyer_logon_id\":\"159****5620\",\"out_trade_no\":\"" + outTradeNo
					+ "\",\"trade_no\":\"2017" + md5(outTradeNo).substring(0, 24) + "\",\"trade_status\":\""
					+ (aliRefunded.contains(outTradeNo) ? "TRADE_CLOSED" : "TRADE_SUCCESS") + "\"}";
		} else if (method.equals("alipay.trade.refund") && new java.math.BigDecimal(String.valueOf(field(biz, "refund_amount")).replaceAll("[^0-9.]", "0")).signum() > 0) {
			content = "{\"code\":\"10000\",\"msg\":\"Success\",\"buyer_logon_id\":\"159****5620\",\"fund_change\":\""
					+ (aliRefunded.add(outTradeNo) ? "Y" : "N") + "\",\"gmt_refund_pay\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())
					+ "\",\"out_trade_no\":\"" + outTradeNo + "\",\"refund_fee\":\"" + field(biz, "refund_amount") + "\",\"trade_no\":\"2017"
					+ md5(outTradeNo).substring(0, 24) + "\"}";
		} else {
			content = "{\"code\":\"40004\",\"msg\":\"Business Failed\",\"sub_code\":\"ACQ.REFUND_AMT_INVALID\",\"sub_msg\":\"退款金额无效\"}";
		}
		String node = method.replace('.', '_') + "_response";
		try {
			// Replies are always signed SHA1withRSA, whatever sign_type the request names, while
			// Alipay uses SHA256withRSA for RSA2.
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(alipayKeys.getPrivate());
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			String sign = Base64.getEncoder().encodeToString(signature.sign());
			reply(ex, 200, "application/json", "{\"" + node + "\":" + content + ",\"sign\":\"" + sign + "\"}");
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The string value of a top-level field of a flat JSON object, or null. */
	private static String field(String json, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private void qiniuUpload(HttpExchange ex, String type, byte[] body) throws IOException {
		Map<String, byte[]> parts = multipart(type, body);
		// The token only has to be present, unlike Qiniu, which rejects an upload token that does
		// not verify.
		if (!parts.containsKey("token") || !parts.containsKey("file")) {
			reply(ex, 401, "application/json", "{\"error\":\"token or file missing\"}");
			return;
		}
		byte[] data = parts.get("file");
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : digest(data);
		qiniuObjects.put(key, data);
		// The hash is the plain SHA-1 hex of the bytes, not Qiniu's etag format.
		reply(ex, 200, "application/json", "{\"hash\":\"" + digest(data) + "\",\"key\":\"" + key + "\"}");
	}

	/** POST /fetch/{url}/to/{bucket:key}, both URL-safe Base64: downloads the URL and keeps its bytes under the key. */
	private void qiniuFetch(HttpExchange ex, String path) throws IOException {
		// No Authorization header is required, unlike Qiniu's fetch, which needs a signed
		// management token.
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
