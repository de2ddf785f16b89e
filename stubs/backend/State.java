/*
 * 替身：应用后端（真实服务器不可用）的内存状态，由 stubs/backend/seed.json 初始化。
 * 各表的行都是 JSONObject；余额由资金流水求和得到。
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class State {

	/** 令牌年龄达到此值：user_info 回复 4（需要刷新） */
	public static final long TOKEN_REFRESH_AGE_MS = 30L * 60 * 1000;
	/** 令牌年龄达到此值：失效（user_info 回复 3，其他接口 102） */
	public static final long TOKEN_EXPIRE_AGE_MS = 7L * 24 * 3600 * 1000;
	public static final long SMS_VALID_MS = 10L * 60 * 1000;
	public static final String MD5_123456 = md5("123456");

	public final List<JSONObject> users = new ArrayList<>(), classes = new ArrayList<>(), shops = new ArrayList<>(),
			deals = new ArrayList<>(), rules = new ArrayList<>(), banners = new ArrayList<>(), orders = new ArrayList<>(),
			cards = new ArrayList<>(), flows = new ArrayList<>(), coupons = new ArrayList<>(), vouchers = new ArrayList<>(),
			messages = new ArrayList<>(), evaluations = new ArrayList<>(), sms = new ArrayList<>();
	public JSONObject version;
	/** access_token -> {user_id, issued} */
	public final Map<String, JSONObject> tokens = new HashMap<>();
	/** 上传的文件（头像、证件照）：路径 -> 内容，经 /img/ 提供 */
	public final Map<String, byte[]> files = new HashMap<>();
	private long seq;
	private final SecureRandom rnd = new SecureRandom();

	public static State load() {
		State s = new State();
		s.reset();
		return s;
	}

	/** 重新读取 seed.json，丢弃所有变化 */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		JSONObject seed = JSON.parseObject(readSeed());
		resolve(seed);
		tokens.clear();
		files.clear();
		seq = 1000;
		try {
			for (Field f : State.class.getFields())
				if (f.getType() == List.class) {
					List<JSONObject> t = (List<JSONObject>) f.get(this);
					t.clear();
					JSONArray a = seed.getJSONArray(f.getName());
					if (a != null && !f.getName().equals("flows"))
						a.forEach(o -> t.add((JSONObject) o));
				}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		version = seed.getJSONObject("version");
		version.put("updateUrl", BackendServer.HOST + version.getString("updateUrl"));
		for (Object o : seed.getJSONArray("flows")) { // 按顺序记入，算出每笔后的余额
			JSONObject f = (JSONObject) o;
			flow(user(f.getLongValue("user_id")), f.getIntValue("acct"), f.getDoubleValue("amount"), f.getIntValue("type"), f.getString("flows_sn"), f);
		}
	}

	private static String readSeed() {
		try {
			String p = System.getProperty("backend.seed");
			if (p != null)
				return Files.readString(new File(p).toPath());
			try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
				if (in != null)
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			for (String c : new String[] { "stubs/backend/seed.json", "../stubs/backend/seed.json" })
				if (new File(c).isFile())
					return Files.readString(new File(c).toPath());
		} catch (Exception e) {
			throw new IllegalStateException("无法读取 seed.json: " + e, e);
		}
		throw new IllegalStateException("找不到 stubs/backend/seed.json（请在项目根目录运行，或用 -Dbackend.seed=路径）");
	}

	private static final Pattern REL = Pattern.compile("^(now)?([+-]\\d+)([dh])$");

	/** 种子里的相对时间：“+30d” = 30 天后的日期，“now-2h” = 两小时前的时间 */
	private static void resolve(Object o) {
		if (o instanceof JSONObject)
			for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
				Matcher m = e.getValue() instanceof String ? REL.matcher((String) e.getValue()) : null;
				if (m != null && m.matches()) {
					long t = System.currentTimeMillis() + Long.parseLong(m.group(2)) * ("d".equals(m.group(3)) ? 86400000L : 3600000L);
					e.setValue(m.group(1) != null ? time(t) : date(t));
				} else
					resolve(e.getValue());
			}
		else if (o instanceof JSONArray)
			((JSONArray) o).forEach(State::resolve);
	}

	// ---------------------------------------------------------------- 工具

	public synchronized long nextId() {
		return ++seq;
	}

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	public static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	public static String now() {
		return time(System.currentTimeMillis());
	}

	/** “yyyy-MM-dd[ HH:mm:ss]” -> 毫秒，无法解析时为 0 */
	public static long ms(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.length() == 10 ? s + " 00:00:00" : s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	public static String fmt(double v) {
		return String.format("%.2f", r2(v));
	}

	public String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n)
			b.append(rnd.nextInt(10));
		return b.toString();
	}

	/** 流水号、订单号、业务流水号 */
	public String sn(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(4);
	}

	public static JSONObject find(List<JSONObject> l, String key, Object val) {
		for (JSONObject j : l)
			if (String.valueOf(val).equals(j.getString(key)))
				return j;
		return null;
	}

	public static List<JSONObject> where(List<JSONObject> l, String key, Object val) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject j : l)
			if (String.valueOf(val).equals(j.getString(key)))
				r.add(j);
		return r;
	}

	public static void log(String s) {
		System.out.println("[backend] " + s);
	}

	public JSONObject user(long id) {
		return find(users, "user_id", id);
	}

	/** 按手机号或账户名找用户 */
	public JSONObject userByMobile(String m) {
		JSONObject u = find(users, "mobile", m);
		return u != null || m.isEmpty() ? u : find(users, "user_name", m);
	}

	public JSONObject shop(long id) {
		return find(shops, "shop_id", id);
	}

	public JSONObject deal(long id) {
		return find(deals, "gg_id", id);
	}

	public JSONObject cls(long id) {
		return find(classes, "c_id", id);
	}

	/** 已确认绑定的银行卡 */
	public List<JSONObject> cardsOf(long uid) {
		List<JSONObject> r = where(cards, "user_id", uid);
		r.removeIf(c -> !c.getBooleanValue("confirmed"));
		return r;
	}

	// ---------------------------------------------------------------- 资金

	/** 余额（acct 1 现金，2 代金）= 成功流水之和 */
	public double balance(long uid, int acct) {
		double s = 0;
		for (JSONObject f : flows)
			if (f.getLongValue("user_id") == uid && f.getIntValue("acct") == acct && f.getIntValue("status") == 1)
				s += f.getDoubleValue("amount");
		return r2(s);
	}

	/**
	 * 记一笔流水：acct 1 现金余额，2 代金余额，0 银行卡（不计余额）；amount 带符号（正数为收入）；
	 * type 1 结算，2 提现，3 充值，4 买单支付，5 转账。收入行的 income_object 是用户的 ypl_card_no。
	 */
	public JSONObject flow(JSONObject u, int acct, double amount, int type, String sn, JSONObject extra) {
		JSONObject f = new JSONObject(true);
		f.putAll(extra);
		f.putIfAbsent("id", nextId());
		f.putIfAbsent("status", 1);
		f.putIfAbsent("add_time", now());
		f.putAll(Api.obj("flows_sn", sn, "user_id", u.getLongValue("user_id"), "acct", acct, "amount", r2(amount), "type", type));
		if (amount >= 0)
			f.putAll(Api.obj("income_object", u.getString("ypl_card_no"), "income_account", u.getString("nick_name")));
		else
			f.putAll(Api.obj("expenditure_object", u.getString("ypl_card_no"), "expenditure_account", u.getString("nick_name")));
		f.putIfAbsent("income_object", "OTHER");
		flows.add(f);
		f.put("balance", acct == 0 ? 0 : balance(u.getLongValue("user_id"), acct));
		return f;
	}

	// ---------------------------------------------------------------- 令牌、短信

	public String issueToken(long uid) {
		String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
		tokens.put(t, Api.obj("user_id", uid, "issued", System.currentTimeMillis()));
		return t;
	}

	/** 0 有效；4 有效但需刷新；3 未知或已过期 */
	public int tokenState(long uid, String token) {
		JSONObject j = tokens.get(token);
		long age = j == null || j.getLongValue("user_id") != uid ? Long.MAX_VALUE : System.currentTimeMillis() - j.getLongValue("issued");
		return age >= TOKEN_EXPIRE_AGE_MS ? 3 : age >= TOKEN_REFRESH_AGE_MS ? 4 : 0;
	}

	/** “发送”验证码：打印到日志并记录；60 秒内同一用途再请求时重发同一个验证码 */
	public JSONObject sendSms(String mobile, String purpose) {
		JSONObject s = last(mobile, purpose, 60000);
		if (s == null)
			sms.add(s = Api.obj("mobile", mobile, "purpose", purpose, "code", digits(6), "ref", sn("REF"), "time", System.currentTimeMillis()));
		log("SMS to " + mobile + " (" + purpose + "): 您的验证码是 " + s.getString("code"));
		return s;
	}

	private JSONObject last(String mobile, String purpose, long maxAge) {
		for (int i = sms.size() - 1; i >= 0; i--) {
			JSONObject s = sms.get(i);
			if (s.getString("mobile").equals(mobile) && s.getString("purpose").equals(purpose))
				return s.getBooleanValue("used") || System.currentTimeMillis() - s.getLongValue("time") >= maxAge ? null : s;
		}
		return null;
	}

	/** 校验并用掉最近一个验证码（ref 为空时不比较业务流水号） */
	public boolean checkSms(String mobile, String purpose, String code, String ref) {
		JSONObject s = last(mobile, purpose, SMS_VALID_MS);
		if (s == null || !s.getString("code").equals(code) || !ref.isEmpty() && !s.getString("ref").equals(ref))
			return false;
		s.put("used", true);
		return true;
	}

	// ---------------------------------------------------------------- 测试用（代替商户端、管理端）

	/** 最近一次“发送”到该手机号的验证码，没有则为 null */
	public synchronized String lastSmsCode(String mobile) {
		for (int i = sms.size() - 1; i >= 0; i--)
			if (sms.get(i).getString("mobile").equals(mobile))
				return sms.get(i).getString("code");
		return null;
	}

	/** 让所有令牌变老 ms 毫秒（检验刷新 4 / 失效 3） */
	public synchronized void ageTokens(long ms) {
		tokens.values().forEach(j -> j.put("issued", j.getLongValue("issued") - ms));
	}

	/** 商户扫码后创建待支付的买单订单（order_type 5，order_status 2） */
	public synchronized JSONObject createScanOrder(long uid, long shopId, double price) {
		JSONObject o = Api.obj("order_id", nextId(), "order_sn", sn("S"), "order_type", 5, "user_id", uid, "shop_id", shopId,
				"order_price", r2(price), "pay_cash_money", r2(price), "pay_voucher_money", 0, "order_status", 2,
				"bus_object", "shop_" + shopId, "bus_token", Long.toHexString(rnd.nextLong()), "add_time", now());
		orders.add(o);
		return o;
	}

	/** 商户验券：团购券标记为已使用 */
	public synchronized boolean useCoupon(String code) {
		JSONObject c = find(coupons, "ub_passwd", code);
		if (c == null || c.getIntValue("ub_status") != 0)
			return false;
		c.put("ub_status", 1);
		return true;
	}

	public synchronized void setLatestVersion(int code, String name, String content) {
		version.putAll(Api.obj("versionCode", code, "versionName", name, "content", content));
	}

	/** 审核实名认证（2 通过） */
	public synchronized void setAuthStatus(long uid, int status) {
		user(uid).put("auth_status", status);
	}
}
