// Stand-in for the app's server (HttpWork.httpUrl, "http://appapi.example:89"), which cannot be had.
// Runs in-process on a free loopback port; start() points the JVM's http proxy at it, so the app's
// requests for httpUrl (and its image and apk urls) arrive here with the absolute url in the request
// line and are routed by path: "/" = the actions (form field actionType = MD5 of the action name,
// jsonString = the request; url-encoded or multipart with the uploaded file), "/img/" and "/apk/" =
// files of hotelserver/ on the classpath, "/upload/" = files the app uploaded.
// A plain HTTP/1.1 server on a ServerSocket (one request per connection): the JDK's
// com.sun.net.httpserver answers 404 to "POST http://appapi.example:89 HTTP/1.1", the request line
// HttpURLConnection sends through a proxy for a url without a path, as httpUrl is.
package hotelserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelServer {
	/** network.HttpWork 的全部接口 */
	private static final String[] ACTIONS = {"start_app", "check_update", "bind_push_id", "getHotelLobbyList",
			"verify_phone", "check_user", "favorit", "get_hall_schedule_detail", "get_hall_days", "get_hotel_detail",
			"get_hall_detail", "get_city_list", "input_keyword_tips", "search_business_list", "feedback",
			"get_update_content", "apply_cash_back", "cash_back_list", "get_like"};
	/** 动作名的 MD5 (大写) → 动作名 */
	private static final Map<String, String> ACTION_BY_MD5 = new HashMap<String, String>();
	static {
		for (String a : ACTIONS) {
			ACTION_BY_MD5.put(md5(a), a);
		}
	}
	private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HotelServer");
			t.setDaemon(true);
			return t;
		}
	});
	private final Actions actions;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final String[] savedProxy = new String[PROXY_KEYS.length];

	private HotelServer() throws Exception {
		actions = new Actions(Data.load());
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/** 在空闲的本机端口上启动，并把 JVM 的 http 代理指向它 */
	public static HotelServer start() throws Exception {
		final HotelServer s = new HotelServer();
		s.pool.execute(new Runnable() {
			public void run() {
				while (!s.socket.isClosed()) {
					try {
						final Socket c = s.socket.accept();
						s.pool.execute(new Runnable() {
							public void run() {
								s.serve(c);
							}
						});
					} catch (Exception e) {
						// 已停止
					}
				}
			}
		});
		String[] values = {"127.0.0.1", String.valueOf(s.socket.getLocalPort()), ""};
		for (int i = 0; i < PROXY_KEYS.length; i++) {
			s.savedProxy[i] = System.getProperty(PROXY_KEYS[i]);
			System.setProperty(PROXY_KEYS[i], values[i]);
		}
		return s;
	}

	/** 停止，并恢复原来的代理设置 */
	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// 已关闭
		}
		pool.shutdownNow();
		for (int i = 0; i < PROXY_KEYS.length; i++) {
			if (savedProxy[i] == null) System.clearProperty(PROXY_KEYS[i]);
			else System.setProperty(PROXY_KEYS[i], savedProxy[i]);
		}
	}

	/**
	 * 后台客服处理用户最新的返现申请 (服务器自己不会改状态): status -1 未通过 (cause 为原因),
	 * 1 审核通过, 2 已返现; 这一步加在流程的最前面
	 */
	public void review(String uid, int status, String cause) {
		synchronized (actions) {
			actions.review(uid, status, cause);
		}
	}

	/** 读一个请求 (请求行里是完整的 url 或路径)，回复后关闭连接 */
	private void serve(Socket c) {
		try {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			URI uri = new URI(requestLine[1]);
			String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
			int code = 200;
			String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
			byte[] reply = null;
			if (path.equals("/")) {
				type = "application/json; charset=utf-8";
				reply = gson.toJson(action(uri.getRawQuery(), headers.get("content-type"), body)).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/upload/")) {
				Actions.Upload up;
				synchronized (actions) {
					up = actions.uploads.get(path.replace("-700.", "-250."));
				}
				if (up != null) {
					reply = up.bytes;
					type = up.type;
				}
			} else if ((path.startsWith("/img/") || path.startsWith("/apk/")) && !path.contains("..")) {
				InputStream file = HotelServer.class.getResourceAsStream("/hotelserver" + path);
				if (file != null) reply = readAll(file);
			}
			if (reply == null) {
				code = 404;
				type = "text/plain";
				reply = "not found".getBytes(StandardCharsets.UTF_8);
			}
			out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}

	/** 按 actionType (动作名的 MD5) 找到动作，交给 Actions；jsonString 不是 json 时拒绝 */
	private Object action(String query, String contentType, byte[] body) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		Actions.Upload file = null;
		if (query != null) form(query, fields);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			file = multipart(body, contentType, fields);
		} else {
			form(new String(body, StandardCharsets.UTF_8), fields);
		}
		String actionType = fields.get("actionType");
		String name = actionType == null ? null : ACTION_BY_MD5.get(actionType.toUpperCase(Locale.US));
		if (name == null) return Actions.refuse("未知的请求");
		JsonObject req;
		try {
			String json = fields.get("jsonString");
			req = json == null || json.trim().isEmpty() ? new JsonObject() : gson.fromJson(json, JsonObject.class);
		} catch (RuntimeException e) {
			return Actions.refuse("参数错误");
		}
		synchronized (actions) {
			try {
				return actions.run(name, req, file);
			} catch (RuntimeException e) {
				e.printStackTrace();
				return Actions.refuse("参数错误");
			}
		}
	}

	private static void form(String text, Map<String, String> fields) throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data：文字段放进 fields，返回(最后一个)文件段 */
	private static Actions.Upload multipart(byte[] body, String contentType, Map<String, String> fields) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!m.find()) return null;
		byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		Actions.Upload file = null;
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // 分隔行后的 CRLF，或结尾的 "--"
			int next = indexOf(data, delimiter, start);
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			String name = header(head, "[;\\s]name=\"([^\"]*)\"");
			if (header(head, "[;\\s]filename=\"([^\"]*)\"") == null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				file = new Actions.Upload();
				String type = header(head, "(?i)Content-Type:\\s*([^\\r\\n;]+)");
				file.type = type == null ? "application/octet-stream" : type.trim();
				file.bytes = content;
			}
			at = next;
		}
		return file;
	}

	private static String header(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			if (b != '\r') line.write(b);
		}
		return line.toString("ISO-8859-1");
	}

	/** Content-Length 或 chunked 的请求体 */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
				body.write(readFully(in, size));
			}
			while (!readLine(in).isEmpty()) {
				// trailer
			}
		} else if (headers.containsKey("content-length")) {
			body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
		}
		return body.toByteArray();
	}

	private static byte[] readFully(InputStream in, int size) throws IOException {
		byte[] bytes = new byte[size];
		for (int n = 0, r; n < size; n += r) {
			if ((r = in.read(bytes, n, size - n)) < 0) throw new IOException("request body cut short");
		}
		return bytes;
	}

	/** 同 commons.SystemUtils.MD5：UTF-8 文字的 MD5，大写十六进制 */
	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
