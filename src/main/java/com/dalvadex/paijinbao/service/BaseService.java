/*
 * Shared HTTP layer for the service classes. Form posts go through doPost, GETs through
 * getServiceData and multipart uploads through uploadFile; each returns the response body as a
 * UTF-8 string, or null on any failure or non-2xx status. baseMethod turns that string into a
 * result map via parseBase, which starts from initResult's default code and message and overwrites
 * them with the reply's status and info. updateToken posts the current token to the refresh
 * endpoint and writes the new token into both the given user and the stored copy.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.User;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 服务基类：HTTP请求（POST表单、文件上传、GET）、结果Map、JSON转实体、令牌刷新
 */
public class BaseService {

	private static final String TAG = BaseService.class.getSimpleName();

	private static final String CHARSET = "UTF-8";

	/** 默认连接/读取超时（毫秒） */
	protected static final int DEFAULT_TIMEOUT = 20000;
	/** 上传超时（毫秒） */
	protected static final int UPLOAD_TIMEOUT = 60000;

	/** 无返回或返回无法解析时的默认结果（同ErrorTip的网络异常码） */
	private static final int ERR_CODE_DEFAULT = 202;
	private static final String ERR_MSG_DEFAULT = "连接超时，请稍后再试";

	/**
	 * Built once, when the class loads, from Config.getUrl.
	 */
	private static final String REFRESH_TOKEN_URI = Config.getUrl("User/refresh_token");// 刷新令牌

	public BaseService() {
	}

	/**
	 * POST表单请求
	 * @param context 上下文
	 * @param url 请求地址
	 * @param params 参数（可为null，值为null的参数不发送）
	 * @return 返回内容，失败时返回null
	 */
	public String getDataByPost(Context context, String url, Map<String, Object> params) {
		return doPost(url, params, DEFAULT_TIMEOUT);
	}

	/**
	 * 带用户的POST表单请求。令牌过期（状态3/4）由调用方根据返回内容处理（见UserService.getToken）。
	 */
	public String getDataByPost(Context context, String url, Map<String, Object> params, User user) {
		return doPost(url, params, DEFAULT_TIMEOUT);
	}

	/**
	 * 带用户和超时的POST表单请求
	 * @param timeout 连接/读取超时（毫秒），如支付类请求的60000
	 */
	public String getDataByPost(Context context, String url, Map<String, Object> params, User user, int timeout) {
		// A zero or negative timeout falls back to DEFAULT_TIMEOUT, so 0 cannot mean an unlimited
		// wait.
		return doPost(url, params, timeout > 0 ? timeout : DEFAULT_TIMEOUT);
	}

	/**
	 * 结果Map，预置 errCode/errMsg 默认值，请求成功后由返回的 status/info 覆盖
	 */
	protected Map<String, Object> initResult() {
		Map<String, Object> result = new HashMap<String, Object>();
		// These defaults cover both a null body and unparseable JSON, so callers always find
		// errCode and errMsg in the map.
		result.put("errCode", ERR_CODE_DEFAULT);
		result.put("errMsg", ERR_MSG_DEFAULT);
		return result;
	}

	protected Map<String, Object> baseMethod(Context context, Map<String, Object> params, String url) {
		// A null reply from the post reaches parseBase and yields the default code and message.
		return parseBase(getDataByPost(context, url, params));
	}

	protected Map<String, Object> baseMethod(Context context, Map<String, Object> params, String url, User user) {
		return parseBase(getDataByPost(context, url, params, user));
	}

	protected Map<String, Object> baseMethod(Context context, Map<String, Object> params, String url, User user,
			int timeout) {
		return parseBase(getDataByPost(context, url, params, user, timeout));
	}

	/**
	 * errCode = status，errMsg = info
	 */
	private Map<String, Object> parseBase(String data) {
		Map<String, Object> result = initResult();
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				// Example: {"status":1,"info":"ok"} gives errCode 1 and errMsg "ok". A reply
				// without status throws here and keeps both defaults, because errMsg is written
				// only after the code.
				result.put("errCode", json.getInt("status"));
				// A missing or JSON-null info keeps the default message beside the server's status
				// code.
				if (json.has("info") && !json.isNull("info")) {
					result.put("errMsg", json.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method baseMethod = " + e.getLocalizedMessage());
			}
		}
		return result;
	}

	/**
	 * JSON转实体（fastjson，按属性调用setter）
	 */
	protected <T> T json2Object(String json, Class<T> cls) {
		// Malformed JSON makes fastjson throw, and this method does not catch it.
		return JSON.parseObject(json, cls);
	}

	/**
	 * 文件上传（multipart/form-data）：键名以suffix结尾的参数值为本地文件路径，作为文件发送，其余作为文本发送
	 * @param url 请求地址
	 * @param params 参数
	 * @param suffix 文件参数键名后缀，如 "_picurl"
	 * @return 返回内容，失败时返回null
	 */
	protected String uploadFile(String url, Map<String, Object> params, String suffix) {
		// A random UUID-based boundary makes it unlikely to appear inside the file bytes. Each
		// part opens with "--" plus the boundary, and the body ends with that line plus "--".
		String boundary = "----paijinbao" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Uploads get 60 s instead of 20 s, for connecting and for reading.
			conn.setConnectTimeout(UPLOAD_TIMEOUT);
			conn.setReadTimeout(UPLOAD_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					// Null keys and null values are skipped, as in encodeParams.
					if (key == null || value == null) {
						continue;
					}
					if (suffix != null && key.endsWith(suffix)) {
						File file = new File(value.toString());
						// A path that is not an existing regular file is logged and left out, and
						// the request still goes ahead without that part.
						if (!file.isFile()) {
							Log.e(TAG, "--------> method uploadFile: no file " + value);
							continue;
						}
						StringBuilder head = new StringBuilder();
						head.append("--").append(boundary).append("\r\n");
						head.append("Content-Disposition: form-data; name=\"").append(key)
								.append("\"; filename=\"").append(file.getName()).append("\"\r\n");
						// The part type comes from the file extension alone; for example, "ID.JPG"
						// gives image/jpeg after lowercasing.
						head.append("Content-Type: ").append(contentType(file.getName())).append("\r\n\r\n");
						out.write(head.toString().getBytes(CHARSET));
						InputStream in = new FileInputStream(file);
						try {
							byte[] buf = new byte[8192];
							int len;
							// Copies the file in 8 KB chunks rather than reading it whole first.
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
						} finally {
							in.close();
						}
						// This CRLF ends the file part before the next boundary line.
						out.write("\r\n".getBytes(CHARSET));
					} else {
						StringBuilder part = new StringBuilder();
						part.append("--").append(boundary).append("\r\n");
						part.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n");
						part.append("Content-Type: text/plain; charset=").append(CHARSET).append("\r\n\r\n");
						// Text values go through toString, so numbers and other objects are sent
						// in their string form.
						part.append(value.toString()).append("\r\n");
						out.write(part.toString().getBytes(CHARSET));
					}
				}
			}
			// Closing boundary. The response is read only after the stream is closed, so the
			// complete body goes out first.
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.flush();
			out.close();
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "--------> method uploadFile = " + e.getLocalizedMessage());
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on success and on failure alike; by then the body has already
				// been copied into a String.
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求
	 * @param url 请求地址
	 * @return 返回内容，失败时返回null
	 */
	protected String getServiceData(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			// The URL must already carry any query parameters, because nothing is encoded here.
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "--------> method getServiceData = " + e.getLocalizedMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 刷新令牌：提交 user_id、access_token，返回 data.access_token。
	 * 成功时更新传入的用户，并更新本地保存的同一用户的令牌（调用方不一定保存返回值）。
	 * @param context 上下文（为null时不保存）
	 * @param user 用户
	 * @return 令牌已更新的用户；失败时原样返回
	 */
	public User updateToken(Context context, User user) {
		if (user == null) {
			return null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the current token; the reply's data object holds the new access_token.
		params.put("user_id", user.getUser_id());
		params.put("access_token", user.getAccess_token());
		String data = doPost(REFRESH_TOKEN_URI, params, DEFAULT_TIMEOUT);
		// With no reply the user is returned untouched and keeps the old token.
		if (TextUtils.isEmpty(data)) {
			return user;
		}
		try {
			JSONObject json = new JSONObject(data);
			// Any status other than 1 returns the user unchanged. A status-1 reply whose data
			// lacks access_token throws and is logged, also before any change is made.
			if (json.getInt("status") == 1) {
				JSONObject _json = new JSONObject(json.getString("data"));
				String token = _json.getString("access_token");
				user.setAccess_token(token);
				if (context != null) {
					Auth auth = new Auth(context);
					User saved = auth.getUser();
					// Only a stored account with the same user id is updated, so a refresh for
					// another user does not overwrite the saved login.
					if (saved != null && saved.getUser_id() == user.getUser_id()) {
						saved.setAccess_token(token);
						auth.modifyUser(saved);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "--------> method updateToken = " + e.getLocalizedMessage());
		}
		return user;
	}

	/**
	 * POST表单（application/x-www-form-urlencoded，UTF-8）
	 * @param timeout 连接/读取超时（毫秒）
	 * @return 返回内容，失败时返回null
	 */
	static String doPost(String url, Map<String, Object> params, int timeout) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			// The body is encoded before the connection opens, which lets
			// setFixedLengthStreamingMode send an exact Content-Length without buffering the body.
			byte[] body = encodeParams(params).getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			// readResponse runs after the output is closed, so the request is fully sent before
			// the status is read.
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "--------> method getDataByPost = " + url + " " + e.getLocalizedMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encodeParams(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Null keys or values are dropped rather than sent as the text "null".
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: {name: "a b", id: 7} encodes to name=a+b&id=7. Pairs follow the map's
				// iteration order, which a HashMap does not fix.
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue().toString(), CHARSET));
			}
		}
		return sb.toString();
	}

	/**
	 * 读取返回内容，HTTP状态码非2xx时返回null
	 */
	private static String readResponse(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Any status outside 200–299 is logged and returns null, the same signal a network error
		// gives.
		if (code < 200 || code >= 300) {
			Log.e(TAG, "--------> http " + code + " " + conn.getURL());
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	private static String contentType(String name) {
		// Lowercased, so the extension checks ignore case; any other extension falls back to
		// application/octet-stream.
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".bmp")) {
			return "image/bmp";
		}
		return "application/octet-stream";
	}
}
