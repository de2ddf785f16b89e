/*
 * 替身：应用的后端服务器（真实服务器不可用）。
 * 用 JDK 的 com.sun.net.httpserver 在 127.0.0.1:8642 上提供客户端调用的接口（/Api/...、/Wap/Api/get_packs、
 * GET /Api/Version/latest），以及图片 /img/...（代码生成的纯色 PNG，或上传的文件）、网页 /page/... 和安装包 /download/...。
 * 回复都由内存状态（State，种子 seed.json）和请求算出。
 * 单独运行（项目根目录下）：java -cp <编译目录>:<fastjson.jar> backend.BackendServer
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	public static final int PORT = 8642;
	public static final String HOST = "http://127.0.0.1:" + PORT;

	private static BackendServer instance;

	private final State state;
	private final Api api;

	/** 启动（每个 JVM 只启动一次），返回实例 */
	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				instance = new BackendServer();
			} catch (IOException e) {
				throw new IllegalStateException("后端替身无法监听 " + HOST + ": " + e, e);
			}
		}
		return instance;
	}

	private BackendServer() throws IOException {
		state = State.load();
		api = new Api(state);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
		server.createContext("/", this::handle);
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		State.log("listening on " + HOST);
	}

	/** 内存状态（测试可 reset()、读写各表、调用测试用方法） */
	public State state() {
		return state;
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/** 请求参数（查询串 + urlencoded / multipart / JSON 体）和上传的文件 */
	public static class Req {
		public final Map<String, String> p = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		/** 参数值；缺失、空或 "null" 都是 "" */
		public String s(String k) {
			String v = p.get(k);
			return v == null || v.trim().equals("null") ? "" : v.trim();
		}

		public boolean has(String k) {
			return !s(k).isEmpty();
		}

		public double d(String k, double def) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public long l(String k) {
			return (long) d(k, 0);
		}

		public int i(String k, int def) {
			return (int) d(k, def);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] out;
			String type = "application/json; charset=utf-8";
			synchronized (state) {
				if (path.startsWith("/img/")) {
					out = state.files.get(path.substring(5));
					type = out != null ? "image/jpeg" : "image/png";
					out = out != null ? out : png(0x4A90E2 ^ (path.hashCode() & 0x7F7F7F));
				} else if (path.startsWith("/page/")) {
					String q = ex.getRequestURI().getQuery();
					out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>派金宝</title></head><body><h3>" + esc(path.substring(6))
							+ "</h3><p>" + esc(q == null ? "" : q) + "</p></body></html>").getBytes(UTF_8);
					type = "text/html; charset=utf-8";
				} else if (path.startsWith("/download/")) {
					out = ("PK stand-in apk " + state.version.toJSONString()).getBytes(UTF_8);
					type = "application/vnd.android.package-archive";
				} else if (path.equals("/Api/Version/latest")) {
					out = state.version.toJSONString().getBytes(UTF_8);
				} else if (path.startsWith("/Api/") || path.equals("/Wap/Api/get_packs")) {
					JSONObject res = api.handle(path.startsWith("/Api/") ? path.substring(5) : "Wap/get_packs", parse(ex));
					State.log(ex.getRequestMethod() + " " + path + " -> " + res.get("status"));
					out = JSON.toJSONString(res).getBytes(UTF_8);
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
					return;
				}
			}
			send(ex, 200, type, out);
		} catch (Exception e) {
			State.log("error on " + path + ": " + e);
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"status\":0,\"info\":\"服务器错误\",\"data\":{}}".getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] raw = ex.getRequestBody().readAllBytes();
		String body = new String(raw, ISO_8859_1);
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.toLowerCase().startsWith("multipart/") && b.find()) {
			for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!name.find())
					continue;
				String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
				if (file.find()) {
					r.files.put(name.group(1), content.getBytes(ISO_8859_1));
					r.p.put(name.group(1), file.group(1));
				} else
					r.p.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
			}
		} else if (body.trim().startsWith("{")) {
			JSONObject j = JSON.parseObject(new String(raw, UTF_8));
			j.keySet().forEach(k -> r.p.put(k, j.getString(k)));
		} else
			form(r, new String(raw, UTF_8));
		return r;
	}

	private static void form(Req r, String s) {
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			r.p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Base64 文本 -> 字节（容忍换行、“data:”前缀和被表单解码成空格的“+”） */
	public static byte[] base64(String s) {
		return Base64.getMimeDecoder().decode(s.substring(s.startsWith("data:") ? s.indexOf(',') + 1 : 0).replace(' ', '+'));
	}

	/** 48×48 纯色 PNG */
	public static byte[] png(int rgb) throws IOException {
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++)
			im.setRGB(i % 48, i / 48, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
