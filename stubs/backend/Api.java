/*
 * 替身：应用后端（真实服务器不可用）的接口处理。每个回复都由 State 的内存状态和请求计算得到，
 * 格式 {"status":..,"info":"..","data":..}；1 为成功，其余状态码见 shared/api.md。
 */
package backend;

import backend.BackendServer.Req;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.fmt;
import static backend.State.now;
import static backend.State.r2;

class Api {

	static final int PAGE_SIZE = 10;
	static final double DEF_LAT = 22.5176, DEF_LNG = 113.3926;
	static final long DAY = 86400000L;
	static final String IDCARD = "\\d{15}|\\d{17}[\\dXx]";
	static final String[] FUND_TYPES = { "", "结算", "提现", "充值", "买单支付", "转账" };
	static final String[] BILL_TYPES = { "", "消费", "提现", "充值", "消费", "转账", "充值" };
	static final String[] STATUS = { "未支付", "交易成功", "交易失败", "已取消", "处理中", "支付成功" };

	static final Set<String> PUBLIC = Set.of("User/login", "User/register", "User/acct_active", "User/user_info",
			"User/retrieve_pwd", "User/find_password", "User/retrieve_pwd_one", "User/retrieve_pwd_first",
			"User/retrieve_pwd_second", "User/refresh_token", "User/bill_info", "Shop/shop_index_list",
			"Shop/shop_detail", "Shop/evaluation", "BusinessClass/get_list", "Group/hot_list", "Group/detail",
			"Group/evaluation", "Group/other_list", "Group/list_width_shop", "Group/list_info_shop",
			"Group/my_evaluation", "Group/coupons", "ActivityPlug/listinfo", "Adver/get_banner_list",
			"Message/get_message_list", "Message/set_message_status", "Message/get_message_info");

	private final State st;

	Api(State st) {
		this.st = st;
	}

	JSONObject handle(String ep, Req r) {
		JSONObject u = null;
		if (!PUBLIC.contains(ep)) {
			u = st.tokenState(r.l("user_id"), r.s("access_token")) == 3 ? null : st.user(r.l("user_id"));
			if (u == null)
				return err(102, "登录信息已失效，请重新登录");
		}
		long uid = u == null ? 0 : L(u, "user_id");
		switch (ep) {
		case "User/login": return login(r);
		case "User/register": return register(r);
		case "User/acct_active": return activate(r);
		case "User/user_info": return userInfo(r);
		case "User/refresh_token": return refreshToken(r);
		case "User/user_update":
			if (r.s("nick_name").isEmpty() || r.s("nick_name").length() > 20)
				return err(0, "昵称长度应为1到20个字符");
			u.put("nick_name", r.s("nick_name"));
			return ok("修改成功", pick(u, "nick_name"));
		case "User/logout": st.tokens.remove(r.s("access_token")); return ok("已退出登录", null);
		case "User/modify_password":
			if (!r.s("old_password").equalsIgnoreCase(S(u, "password")))
				return err(0, "原密码错误");
			return setPwd(u, "password", r, "密码修改成功");
		case "User/modify_pay_pssword": // 没有支付密码时，旧密码为 123456
			String cur = S(u, "pay_md5");
			if (!r.s("old_password").equalsIgnoreCase(cur.isEmpty() ? State.MD5_123456 : cur))
				return ypl("2101", "原支付密码错误");
			return setPwd(u, "pay_md5", r, "支付密码设置成功");
		case "User/retrieve_pwd": return retrievePwd(r);
		case "User/find_password": return findPassword(r);
		case "User/retrieve_pwd_one": return checkIdentity(r, true, false);
		case "User/retrieve_pwd_second": return checkIdentity(r, true, true);
		case "User/retrieve_pwd_first": return checkIdentity(r, false, true);
		case "User/modify_avatar": return modifyAvatar(u, r);
		case "User/my_count": return myCount(uid);
		case "User/sub_auth": return subAuth(u, r);
		case "User/have_auth": return ok(pick(u, "user_id", "true_name", "idcard", "auth_status"));
		case "User/my_evaluation": return myEvaluation(uid, r);
		case "User/payment_details": return paymentDetails(uid, r);
		case "User/payment_info": {
			var f = State.find(st.flows, "id", r.l("flows_id"));
			return f == null || L(f, "user_id") != uid ? err(0, "流水不存在") : ok(fundOut(f));
		}
		case "User/recharge": return recharge(u, r);
		case "User/withdraw": return withdraw(u, r);
		case "User/transfers_to_pjb": return transfer(u, r);
		case "User/bill_list": return billList(uid, r);
		case "User/bill_info": return billInfo(r);
		case "Shop/shop_index_list": return shopList(r);
		case "Shop/shop_detail": {
			var s = st.shop(r.l("shop_id"));
			return s == null ? err(0, "商家不存在") : ok(shopOut(s, r));
		}
		case "Shop/evaluation": return comments(State.where(st.evaluations, "shop_id", r.l("shop_id")), r);
		case "BusinessClass/get_list": {
			JSONArray a = new JSONArray();
			for (var c : st.classes)
				a.add(cp(c));
			return ok(a);
		}
		case "Group/hot_list": return hotList(r);
		case "Group/detail": {
			var d = st.deal(r.l("gg_id"));
			return d == null ? err(0, "团购不存在") : ok(dealOut(d));
		}
		case "Group/evaluation": return comments(State.where(st.evaluations, "gg_id", r.l("gg_id")), r);
		case "Group/other_list":
		case "Group/list_width_shop": {
			List<JSONObject> l = new ArrayList<>();
			for (var d : activeDeals(r.l("shop_id")))
				if (ep.endsWith("shop") || L(d, "gg_id") != r.l("gg_id"))
					l.add(dealOut(d));
			return page(l, r);
		}
		case "Group/list_info_shop": return dealShops(r);
		case "Group/order_list": return groupOrders(uid, r);
		case "Group/total_order_info": return groupOrderInfo(u, r);
		case "Group/add_evaluation": return addEvaluation(u, r);
		case "Group/my_tickets_first": return couponBatches(uid, r);
		case "Group/my_evaluation": return dealEvaluation(r);
		case "Group/coupons": {
			List<JSONObject> l = new ArrayList<>();
			for (var d : activeDeals(r.l("shopId")))
				l.add(obj("cb_id", S(d, "gg_id"), "cb_name", S(d, "gg_name"), "cb_start_time", S(d, "add_time"),
						"cb_fail_time", S(d, "gga_coupons_end_time"), "cb_num", S(d, "gga_group_num")));
			return page(l, r);
		}
		case "Coupons/my_tickets": return myTickets(uid, r);
		case "Coupons/car_tickets": {
			List<JSONObject> l = new ArrayList<>();
			for (var v : State.where(st.vouchers, "user_id", uid))
				if (voucherUsable(v) && (L(v, "shop_id") == 0 || L(v, "shop_id") == r.l("shop_id")))
					l.add(voucherOut(v));
			return page(l, r);
		}
		case "Order/order_list": {
			List<JSONObject> l = new ArrayList<>();
			for (var o : reversed(State.where(st.orders, "user_id", uid)))
				if (I(o, "order_type") == r.i("order_type", 5))
					l.add(orderOut(o));
			return page(l, r);
		}
		case "Order/order_info": {
			var o = order(u, r);
			return o == null ? err(0, "订单不存在") : ok(orderOut(o));
		}
		case "Order/create_order": return createOrder(u, r);
		case "Order/update_order": return updateOrder(u, r);
		case "Order/pay": return pay(u, r, false);
		case "Order/quick_pay": return pay(u, r, true);
		case "BankCard/get_bank_card_list": {
			JSONArray a = new JSONArray();
			for (var c : st.cardsOf(uid))
				a.add(pick(c, "bankCode", "bankName", "bankAccNo", "bankAccName", "mobNo"));
			if (a.isEmpty())
				return ypl("2103", "您还没有绑定银行卡").fluentPut("yplStatus", 2103);
			return ok(obj("accList", obj("acc", a), "ypl_card_no", S(u, "ypl_card_no")));
		}
		case "BankCard/binding_bank_card": return bindCard(u, r);
		case "BankCard/binding_bank_confirm": return bindConfirm(u, r);
		case "BankCard/delete_bank_card":
			for (var c : st.cardsOf(uid))
				if (S(c, "bankAccNo").equals(r.s("bank_card"))) {
					st.cards.remove(c);
					return ok("解绑成功", null);
				}
			return err(0, "银行卡不存在");
		case "ActivityPlug/listinfo": return page(currentRules(r.l("shop_id")), r);
		case "Adver/get_banner_list": {
			JSONArray a = new JSONArray();
			for (var b : st.banners) {
				JSONObject d = cp(b);
				if (!S(d, "image").startsWith("http"))
					d.put("image", BackendServer.HOST + "/img/" + S(d, "image"));
				a.add(d);
			}
			return ok(a);
		}
		case "Message/get_message_list": return messageList(State.where(st.messages, "kind", "sys"));
		case "Message/user_message_list": return messageList(State.where(State.where(st.messages, "kind", "user"), "user_id", uid));
		case "Message/set_message_status":
		case "Message/get_message_info": {
			var m = State.find(st.messages, "message_id", r.l("message_id"));
			if (m == null)
				return err(0, "消息不存在");
			if (ep.endsWith("info"))
				return ok(messageOut(m));
			m.put("status", 1);
			return ok("已读", null);
		}
		case "Wap/get_packs": return packs(u, r);
		default: return err(404, "接口不存在：" + ep);
		}
	}

	// ---------------------------------------------------------------- 回复与工具

	static long L(JSONObject j, String k) {
		return j.getLongValue(k);
	}

	static double D(JSONObject j, String k) {
		return j.getDoubleValue(k);
	}

	static int I(JSONObject j, String k) {
		return j.getIntValue(k);
	}

	static String S(JSONObject j, String k) {
		return j.getString(k);
	}

	static JSONObject obj(Object... kv) {
		var j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject ok(Object data) {
		return ok("操作成功", data);
	}

	static JSONObject ok(String info, Object data) {
		return obj("status", 1, "info", info, "data", data == null ? new JSONObject() : data);
	}

	static JSONObject err(int status, String info) {
		return obj("status", status, "info", info, "data", new JSONObject());
	}

	static JSONObject ypl(String code, String info) {
		return err(0, info).fluentPut("yplStatus", code);
	}

	static JSONObject page(List<JSONObject> rows, Req r) {
		int from = r.has("page") ? (Math.max(r.i("page", 1), 1) - 1) * PAGE_SIZE : 0;
		int to = r.has("page") ? Math.min(rows.size(), from + PAGE_SIZE) : rows.size();
		return ok(obj("count", rows.size(), "list", from >= to ? new ArrayList<>() : rows.subList(from, to)));
	}

	static JSONObject cp(JSONObject j) {
		return new JSONObject(new java.util.LinkedHashMap<>(j));
	}

	static JSONObject pick(JSONObject src, String... keys) {
		var j = new JSONObject(true);
		for (String k : keys)
			if (src != null && src.get(k) != null)
				j.put(k, src.get(k));
		return j;
	}

	static <T> List<T> reversed(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	static boolean payPassOk(JSONObject u, String md5) {
		String p = S(u, "pay_md5");
		return p != null && !p.isEmpty() && p.equalsIgnoreCase(md5);
	}

	static JSONObject setPwd(JSONObject u, String key, Req r, String info) {
		if (!r.has("password"))
			return err(0, "请输入新密码");
		u.put(key, r.s("password").toLowerCase());
		return ok(info, null);
	}

	// ---------------------------------------------------------------- 用户

	JSONObject userOut(JSONObject u) {
		var d = pick(u, "user_id", "user_name", "mobile", "ypl_card_no", "true_name", "idcard", "auth_status",
				"active_status", "nick_name", "picurl", "level", "up_status", "email");
		long id = L(u, "user_id");
		boolean pay = !S(u, "pay_md5").isEmpty();
		d.putAll(obj("ypl_user_no", S(u, "ypl_card_no"), "pay_password", pay ? "1" : "0", "hasPayPass", pay ? 1 : 0,
				"is_bind", I(u, "active_status") == 1 ? 0 : 1, "cash_money", fmt(st.balance(id, 1)),
				"voucher_money", fmt(st.balance(id, 2)), "status", 1));
		return d;
	}

	JSONObject login(Req r) {
		var u = st.userByMobile(r.s("user_name"));
		if (u == null || !u.getBooleanValue("active"))
			return err(4, "该手机号尚未注册");
		if (!r.s("password").equalsIgnoreCase(S(u, "password")))
			return err(0, "账号或密码错误");
		u.put("imei", r.s("imei"));
		u.put("device_token", r.s("device_token"));
		return ok("登录成功", userOut(u).fluentPut("access_token", st.issueToken(L(u, "user_id"))));
	}

	JSONObject register(Req r) {
		String m = r.s("mobile");
		if (!m.matches("1\\d{10}"))
			return err(0, "手机号码格式不正确");
		var u = st.userByMobile(m);
		if (u != null && u.getBooleanValue("active"))
			return err(2, "该手机号已注册");
		if (!r.has("password"))
			return err(0, "请输入密码");
		if (u == null)
			st.users.add(u = obj("user_id", st.nextId(), "mobile", m, "user_name", m, "active", false));
		u.put("password", r.s("password").toLowerCase());
		u.put("imei", r.s("imei"));
		st.sendSms(m, "register");
		return ok("验证码已发送", pick(u, "mobile"));
	}

	JSONObject activate(Req r) {
		String m = r.s("mobile");
		var u = st.userByMobile(m);
		if (u == null)
			return err(0, "请先获取验证码");
		if (u.getBooleanValue("active"))
			return err(2, "该手机号已注册");
		if (!st.checkSms(m, "register", r.s("verify_code"), ""))
			return err(0, "验证码错误或已过期");
		if (r.has("password"))
			u.put("password", r.s("password").toLowerCase());
		u.putAll(obj("active", true, "active_status", 1, "auth_status", 0, "ypl_card_no", "66" + m.substring(1) + st.digits(2),
				"nick_name", "用户" + m.substring(7), "picurl", "", "level", "V1", "up_status", 0, "pay_md5", "",
				"true_name", "", "idcard", "", "email", "", "add_time", now()));
		return ok("注册成功", pick(u, "user_id", "mobile", "ypl_card_no"));
	}

	JSONObject userInfo(Req r) {
		int t = st.tokenState(r.l("user_id"), r.s("access_token"));
		var u = st.user(r.l("user_id"));
		if (t == 3 || u == null)
			return err(3, "登录信息已失效，请重新登录");
		return (t == 4 ? err(4, "登录令牌需要刷新") : ok(null)).fluentPut("data", userOut(u));
	}

	JSONObject refreshToken(Req r) {
		long id = r.l("user_id");
		int t = st.tokenState(id, r.s("access_token"));
		if (t == 3)
			return err(3, "登录信息已失效，请重新登录");
		String tk = t == 0 ? r.s("access_token") : st.issueToken(id);
		return ok(obj("user_id", id, "access_token", tk,
				"expired_time", State.time(st.tokens.get(tk).getLongValue("issued") + State.TOKEN_EXPIRE_AGE_MS)));
	}

	JSONObject retrievePwd(Req r) {
		var u = st.userByMobile(r.s("mobile"));
		if (u == null || !u.getBooleanValue("active"))
			return err(0, "该手机号尚未注册");
		var s = st.sendSms(S(u, "mobile"), "pwd" + r.i("pwd_type", 1));
		return ok("验证码已发送", obj("BusiRefNo", S(s, "ref")));
	}

	JSONObject findPassword(Req r) {
		var u = st.userByMobile(r.s("mobile"));
		int type = r.i("pwd_type", 1);
		if (u == null)
			return err(0, "该手机号尚未注册");
		if (!st.checkSms(S(u, "mobile"), "pwd" + type, r.s("verify_code"), r.s("req_ref_no")))
			return err(0, "验证码错误或已过期");
		return setPwd(u, type == 2 ? "pay_md5" : "password", r, type == 2 ? "支付密码设置成功" : "密码重置成功");
	}

	JSONObject checkIdentity(Req r, boolean identity, boolean password) {
		var u = st.user(r.l("user_id"));
		if (u == null || !u.getBooleanValue("active"))
			return err(0, "用户不存在");
		if (identity && S(u, "true_name").isEmpty())
			return err(0, "您尚未进行实名认证");
		if (identity && (!S(u, "true_name").equals(r.s("true_name")) || !S(u, "idcard").equalsIgnoreCase(r.s("idcard"))))
			return err(0, "姓名或身份证号不正确");
		if (password && !r.s("password").equalsIgnoreCase(S(u, "password")))
			return err(0, "登录密码不正确");
		return ok("验证通过", null);
	}

	JSONObject modifyAvatar(JSONObject u, Req r) {
		byte[] img = r.files.get("avatar");
		try {
			if (img == null && r.has("avatar"))
				img = BackendServer.base64(r.s("avatar"));
		} catch (IllegalArgumentException e) {
			return err(0, "头像数据无法解析");
		}
		if (img == null || img.length == 0)
			return err(0, "请选择头像");
		String path = "avatar/" + L(u, "user_id") + "_" + st.nextId() + ".jpg";
		st.files.put(path, img);
		u.put("picurl", path);
		return ok("头像修改成功", pick(u, "picurl"));
	}

	JSONObject myCount(long uid) {
		List<JSONObject> os = State.where(st.orders, "user_id", uid), ms = new ArrayList<>(State.where(st.messages, "kind", "sys"));
		ms.addAll(State.where(st.messages, "user_id", uid));
		return ok(obj("group_coupons", State.where(st.coupons, "user_id", uid).stream().filter(c -> couponStatus(c) % 3 == 0).count(),
				"group_orders", os.stream().filter(o -> I(o, "order_type") == 2).count(), "code_orders", os.stream().filter(o -> I(o, "order_type") == 5).count(),
				"food_orders", os.stream().filter(o -> I(o, "order_type") == 1).count(),
				"tickets_num", State.where(st.vouchers, "user_id", uid).stream().filter(Api::voucherUsable).count(),
				"bank_card_num", st.cardsOf(uid).size(), "none_read_msg", ms.stream().filter(m -> "sys".equals(S(m, "kind")) && I(m, "status") == 0).count(), "message", ms.size()));
	}

	JSONObject subAuth(JSONObject u, Req r) {
		String name = r.s("true_name"), id = r.s("idcard");
		if (name.isEmpty() || !id.matches(IDCARD))
			return err(0, "请填写正确的姓名和身份证号");
		if (r.has("starttime") && r.has("endtime") && State.ms(r.s("starttime")) >= State.ms(r.s("endtime")))
			return err(0, "证件有效期不正确");
		var cert = obj("sex", r.i("sex", 1), "starttime", r.s("starttime"), "endtime", r.s("endtime"), "add_time", now());
		for (String k : new String[] { "positive_picurl", "opposite_picurl", "hand_picurl" }) {
			byte[] b = r.files.get(k);
			if (b == null || b.length == 0)
				return err(0, "请上传证件照片");
			String path = "auth/" + L(u, "user_id") + "_" + k + "_" + st.nextId() + ".jpg";
			st.files.put(path, b);
			cert.put(k, path);
		}
		u.putAll(obj("cert", cert, "true_name", name, "idcard", id.toUpperCase(), "auth_status", 1));
		return ok("提交成功，请等待审核", pick(u, "auth_status")).fluentPut("auth_status", 1);
	}

	JSONObject myEvaluation(long uid, Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (var e : reversed(State.where(st.evaluations, "user_id", uid))) {
			var s = st.shop(L(e, "shop_id"));
			l.add(pick(e, "shop_id", "e_content", "e_time", "e_star", "e_fj_star", "e_fw_star", "e_kw_star", "e_url")
					.fluentPut("e_type", 2).fluentPut("shop_name", S(s, "shop_name"))
					.fluentPut("bus_id", L(s, "bus_id")).fluentPut("shop_score", D(s, "shop_score")));
		}
		return page(l, r);
	}

	// ---------------------------------------------------------------- 资金

	JSONObject fundOut(JSONObject f) {
		double a = D(f, "amount");
		var d = cp(f);
		return d.fluentPutAll(obj("type_name", FUND_TYPES[I(f, "type")], "statusLabel", STATUS[I(f, "status")],
				"money", fmt(Math.abs(a)), "balance", fmt(D(f, "balance")), "money_type", S(f, "acct"),
				"flows", a >= 0 ? 1 : 2, "execution_time", S(f, "add_time"),
				"bc", obj("bank_name", S(f, "bank_name"), "bank_card", S(f, "bank_acc_no"), "bank_code", S(f, "bank_code")).toJSONString()));
	}

	JSONObject paymentDetails(long uid, Req r) {
		int acct = r.i("money_type", 1), dir = r.i("flows", 0);
		List<JSONObject> l = new ArrayList<>();
		for (var f : reversed(State.where(st.flows, "user_id", uid)))
			if (I(f, "acct") == acct && (dir == 0 || (dir == 1) == (D(f, "amount") >= 0)))
				l.add(fundOut(f));
		return page(l, r);
	}

	JSONObject card(JSONObject u, String no) {
		List<JSONObject> l = st.cardsOf(L(u, "user_id"));
		for (var c : l)
			if (S(c, "bankAccNo").equals(no))
				return c;
		return no.isEmpty() && !l.isEmpty() ? l.get(0) : null;
	}

	static JSONObject cardExtra(JSONObject c) {
		return obj("bank_name", S(c, "bankName"), "bank_acc_no", S(c, "bankAccNo"), "bank_code", S(c, "bankCode"));
	}

	JSONObject moneyCheck(JSONObject u, Req r, double m, double need, boolean noCard) {
		return m < 0.01 ? err(0, "金额不正确") : !payPassOk(u, r.s("pay_pass")) ? ypl("2101", "支付密码不正确")
				: noCard ? ypl("2103", "请先绑定银行卡") : need > st.balance(L(u, "user_id"), 1) ? ypl("2104", "现金余额不足") : null;
	}

	JSONObject recharge(JSONObject u, Req r) {
		double m = r2(r.d("money", 0));
		var c = card(u, r.s("bank_acc_no"));
		var e = moneyCheck(u, r, m, 0, c == null);
		if (e != null)
			return e;
		String sn = st.sn("F");
		var x = cardExtra(c).fluentPut("content", "银行卡充值").fluentPut("expenditure_object", S(c, "bankAccNo"));
		st.flow(u, 1, m, 3, sn, x);
		double bonus = Math.floor(m * 0.1);
		if (bonus > 0)
			st.flow(u, 2, bonus, 3, sn, x.fluentPut("content", "充值赠送代金"));
		return ok("充值成功", obj("flows_sn", sn, "money", fmt(m), "dj_money", fmt(bonus)));
	}

	JSONObject withdraw(JSONObject u, Req r) {
		double m = r2(r.d("money", 0));
		var c = card(u, "");
		var e = m >= 50000 ? err(0, "提现金额应小于50000元") : moneyCheck(u, r, m, m, c == null);
		if (e != null)
			return e;
		String sn = st.sn("F");
		st.flow(u, 1, -m, 2, sn, cardExtra(c).fluentPutAll(obj("content", "提现到" + S(c, "bankName"),
				"income_object", S(c, "bankAccNo"), "income_account", S(c, "bankAccName"))));
		return ok("提现申请成功", obj("flows_sn", sn, "money", fmt(m)));
	}

	JSONObject transfer(JSONObject u, Req r) {
		double m = r2(r.d("money", 0));
		var to = st.userByMobile(r.s("in_user_name"));
		if (to == null || !to.getBooleanValue("active"))
			return err(0, "收款账户不存在");
		if (to == u)
			return err(0, "不能转账给自己");
		long id = L(u, "user_id");
		var e = moneyCheck(u, r, m, m, false);
		if (e != null)
			return e;
		String sn = st.sn("F");
		var x = obj("content", "转账给" + S(to, "mobile"), "income_object", S(to, "ypl_card_no"),
				"income_account", S(to, "nick_name"));
		st.flow(u, 1, -m, 5, sn, x);
		double dj = Math.min(r2((int) m * 0.1), st.balance(id, 2));
		if (dj > 0)
			st.flow(u, 2, -dj, 5, sn, x);
		st.flow(to, 1, m, 5, sn, obj("content", "来自" + S(u, "mobile") + "的转账",
				"expenditure_object", S(u, "ypl_card_no"), "expenditure_account", S(u, "nick_name")));
		return ok("转账成功", obj("flows_sn", sn, "money", fmt(m)));
	}

	JSONObject billOut(List<JSONObject> rows) {
		JSONObject f = rows.get(0), bank = null;
		double cash = 0, dj = 0;
		for (var x : rows) {
			if (I(x, "acct") == 2)
				dj += D(x, "amount");
			else {
				cash += D(x, "amount");
				f = x;
			}
			bank = x.containsKey("bank_name") ? x : bank;
		}
		int type = I(f, "type");
		var s = st.shop(L(f, "shop_id"));
		return pick(f, "flows_sn", "order_sn", "income_account", "income_object", "content").fluentPutAll(obj("id", L(f, "id"),
				"type", type, "typeLabel", BILL_TYPES[type], "status", I(f, "status"), "statusLabel", STATUS[I(f, "status")],
				"money", fmt(Math.abs(cash)), "dj_money", fmt(Math.abs(dj)), "date", S(f, "add_time"), "create_time", S(f, "add_time"),
				"bank_name", bank == null ? "" : S(bank, "bank_name"), "bank_acc_no", bank == null ? "" : S(bank, "bank_acc_no"),
				"pay_method", bank != null ? "银行卡" : "余额支付", "business_name", s == null ? S(f, "income_account") : S(s, "shop_name"),
				"group_name", s == null ? "" : S(s, "area_name")));
	}

	JSONObject billList(long uid, Req r) {
		int type = r.i("type", 0), status = r.i("status", 3);
		Map<String, List<JSONObject>> g = new LinkedHashMap<>();
		for (var f : reversed(State.where(st.flows, "user_id", uid)))
			g.computeIfAbsent(S(f, "flows_sn"), k -> new ArrayList<>()).add(f);
		List<JSONObject> l = new ArrayList<>();
		for (List<JSONObject> rows : g.values()) {
			var b = billOut(rows);
			if ((type == 0 || I(b, "type") == type) && (status == 3 || I(b, "status") == status))
				l.add(b);
		}
		return page(l, r);
	}

	JSONObject billInfo(Req r) {
		String sn = r.s("flows_sn");
		long uid = r.l("user_id");
		List<JSONObject> rows = new ArrayList<>();
		for (var f : st.flows)
			if ((sn.equals(S(f, "flows_sn")) || sn.equals(S(f, "order_sn")))
					&& L(f, "user_id") == (uid != 0 ? uid : rows.isEmpty() ? L(f, "user_id") : rows.get(0).getLongValue("user_id")))
				rows.add(f);
		return rows.isEmpty() ? err(0, "账单不存在") : ok(billOut(rows));
	}

	// ---------------------------------------------------------------- 商家

	double dist(JSONObject s, Req r) {
		double lat = r.d("lat", r.d("Lat", 0)), lng = r.d("lng", r.d("Lng", 0));
		lat = lat == 0 ? DEF_LAT : lat;
		lng = lng == 0 ? DEF_LNG : lng;
		double p = Math.PI / 180, a = Math.sin((D(s, "lat") - lat) * p / 2), b = Math.sin((D(s, "lng") - lng) * p / 2);
		double h = a * a + Math.cos(lat * p) * Math.cos(D(s, "lat") * p) * b * b;
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	List<JSONObject> currentRules(long shopId) {
		List<JSONObject> l = new ArrayList<>();
		long t = System.currentTimeMillis();
		for (var x : State.where(st.rules, "shop_id", shopId))
			if (I(x, "status") == 1 && State.ms(S(x, "start_time")) <= t && t <= State.ms(S(x, "end_time"))) {
				String[] f = S(x, "formula").split("#");
				l.add(cp(x)
						.fluentPut("full", f.length == 3 ? Double.parseDouble(f[1]) : 0)
						.fluentPut("ratio", f.length == 3 ? Double.parseDouble(f[2]) : Double.parseDouble(f[1]) / 100));
			}
		return l;
	}

	List<JSONObject> activeDeals(long shopId) {
		List<JSONObject> l = new ArrayList<>();
		for (var d : st.deals)
			if ((shopId == 0 || L(d, "shop_id") == shopId) && dealActive(d))
				l.add(d);
		return l;
	}

	static boolean dealActive(JSONObject d) {
		return I(d, "status") == 1 && State.ms(S(d, "gga_coupons_end_time")) + DAY > System.currentTimeMillis();
	}

	String className(JSONObject s) {
		var c = st.cls(L(s, "class_id"));
		return c == null ? "" : S(c, "class_name");
	}

	JSONObject shopOut(JSONObject s, Req r) {
		List<JSONObject> rl = currentRules(L(s, "shop_id"));
		return cp(s).fluentPutAll(obj("area_info", S(s, "area_name"), "class_name", className(s),
				"distance", dist(s, r), "preferential", rl.isEmpty() ? 0 : 1, "preferential_rules", rl.isEmpty() ? "" : rl.get(0).toJSONString(),
				"is_group", activeDeals(L(s, "shop_id")).isEmpty() ? 0 : 1, "status", 1));
	}

	List<JSONObject> filterShops(Req r, boolean groupOnly) {
		String key = r.s("search_str");
		long cls = r.l("business_class_id"), area = r.l("area_id"), city = r.l("city_id");
		List<JSONObject> l = new ArrayList<>();
		for (var s : st.shops) {
			var c = st.cls(L(s, "class_id"));
			List<JSONObject> ds = activeDeals(L(s, "shop_id"));
			StringBuilder text = new StringBuilder(S(s, "shop_name") + S(s, "feature") + S(s, "address") + className(s));
			for (var d : ds)
				text.append(S(d, "gg_name"));
			if ((city <= 0 || city == L(s, "city_id")) && (area <= 0 || area == L(s, "area_id"))
					&& (cls <= 0 || cls == L(s, "class_id") || c != null && L(c, "parent_id") == cls)
					&& !(groupOnly && ds.isEmpty()) && text.toString().contains(key))
				l.add(s);
		}
		int order = r.i("order_type", 1);
		Comparator<JSONObject> cmp = order == 5 ? Comparator.comparing((JSONObject s) -> S(s, "add_time")).reversed()
				: order == 4 ? Comparator.comparingDouble((JSONObject s) -> -D(s, "shop_score"))
				: Comparator.comparingDouble((JSONObject s) -> dist(s, r));
		l.sort(cmp.thenComparingLong(s -> L(s, "shop_id")));
		return l;
	}

	JSONObject shopList(Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (var s : filterShops(r, false))
			l.add(shopOut(s, r));
		return page(l, r);
	}

	// ---------------------------------------------------------------- 团购

	JSONObject dealOut(JSONObject d) {
		var s = st.shop(L(d, "shop_id"));
		List<JSONObject> ev = State.where(st.evaluations, "gg_id", L(d, "gg_id"));
		double sum = 0;
		for (var e : ev)
			sum += D(e, "e_star");
		String n = S(d, "gga_group_num");
		return cp(d).fluentPutAll(obj("gga_cash_price", fmt(D(d, "gga_cash_price")),
				"gga_voucher_price", fmt(D(d, "gga_voucher_price")), "gga_group_num", Integer.valueOf(n), "gga_sell_num", n,
				"gga_clustering_num", n, "gg_star", String.valueOf(ev.isEmpty() ? 0 : Math.round(sum / ev.size())),
				"gg_e_num", String.valueOf(ev.size()), "gg_evaluation", String.valueOf(ev.size()), "shop_name", S(s, "shop_name"),
				"bus_id", L(s, "bus_id"), "address", S(s, "address"), "mobile", S(s, "contact_mobile"),
				"logo", S(d, "i_url")));
	}

	JSONObject hotList(Req r) {
		List<JSONObject> ds = activeDeals(0), l = new ArrayList<>();
		ds.sort(Comparator.comparingInt((JSONObject d) -> -I(d, "gga_group_num"))
				.thenComparingDouble(d -> dist(st.shop(L(d, "shop_id")), r)));
		for (var d : ds)
			l.add(dealOut(d).fluentPut("distance", dist(st.shop(L(d, "shop_id")), r)));
		return page(l, r);
	}

	JSONObject dealShops(Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (var s : filterShops(r, true)) {
			List<JSONObject> ds = activeDeals(L(s, "shop_id"));
			ds.sort(Comparator.comparingInt(d -> -I(d, "gga_group_num")));
			JSONObject best = dealOut(ds.get(0)), c = st.cls(L(s, "class_id"));
			l.add(pick(s, "shop_id", "shop_name", "add_time").fluentPutAll(obj("class_name", className(s), "c_id", S(s, "class_id"),
					"business_class_sid", S(s, "class_id"), "business_class_fid", c == null ? "" : S(c, "parent_id"),
					"gg_id", best.get("gg_id"), "gg_name", best.get("gg_name"), "gg_description", best.get("gg_description"),
					"i_url", best.get("i_url"), "gg_star", Float.parseFloat(S(best, "gg_star")), "distance", dist(s, r),
					"lat", S(s, "lat"), "lng", S(s, "lng"), "f_id_str", "")));
		}
		return page(l, r);
	}

	JSONObject comments(List<JSONObject> ev, Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (var e : reversed(ev)) {
			JSONObject u = st.user(L(e, "user_id")), g = st.deal(L(e, "gg_id"));
			l.add(pick(e, "e_id", "e_content", "e_time", "e_url", "e_star").fluentPutAll(obj("e_fj_star", Math.round(D(e, "e_fj_star")),
					"e_fw_star", Math.round(D(e, "e_fw_star")), "e_kw_star", Math.round(D(e, "e_kw_star")),
					"e_score", D(e, "e_star"), "nick_name", u != null ? S(u, "nick_name") : S(e, "nick_name"),
					"gg_name", g == null ? "" : S(g, "gg_name"))));
		}
		return page(l, r);
	}

	JSONObject dealEvaluation(Req r) {
		var d = st.deal(r.l("gg_id"));
		if (d == null)
			return err(0, "团购不存在");
		JSONArray list = new JSONArray();
		for (var e : reversed(State.where(st.evaluations, "gg_id", L(d, "gg_id")))) {
			var u = st.user(L(e, "user_id"));
			list.add(pick(e, "user_id", "e_star", "e_time", "e_content").fluentPut("e_status", "1").fluentPut("i_url", u == null ? "" : S(u, "picurl")));
		}
		return page(new ArrayList<>(List.of(pick(dealOut(d), "gg_star", "gg_e_num", "gg_evaluation").fluentPut("list", list))), r);
	}

	static int couponStatus(JSONObject c) {
		if (I(c, "ub_status") == 1)
			return 1;
		long end = State.ms(S(c, "cb_fail_time")) + DAY, t = System.currentTimeMillis();
		return t >= end ? 2 : end - t < 3 * DAY ? 3 : 0;
	}

	int groupStatus(JSONObject o) {
		if (I(o, "order_status") == 2)
			return dealActive(st.deal(L(o, "gg_id"))) ? 2 : 0;
		if (o.getBooleanValue("reviewed"))
			return 4;
		boolean unused = false, used = false;
		for (var c : State.where(st.coupons, "order_id", L(o, "order_id"))) {
			unused |= couponStatus(c) % 3 == 0;
			used |= couponStatus(c) == 1;
		}
		return unused ? 3 : used ? 1 : 0;
	}

	String codes(JSONObject o) {
		List<String> l = new ArrayList<>();
		for (var c : State.where(st.coupons, "order_id", L(o, "order_id")))
			l.add(S(c, "ub_passwd"));
		return String.join(",", l);
	}

	JSONObject groupOrders(long uid, Req r) {
		int want = r.i("order_status", 5);
		List<JSONObject> l = new ArrayList<>();
		for (var o : reversed(State.where(st.orders, "user_id", uid))) {
			if (I(o, "order_type") != 2 || want != 5 && groupStatus(o) != want)
				continue;
			var d = dealOut(st.deal(L(o, "gg_id")));
			l.add(pick(o, "order_id", "shop_id", "order_sn").fluentPutAll(obj("goods_id", L(o, "gg_id"),
					"shop_name", d.get("shop_name"), "bus_id", S(d, "bus_id"), "goods_picurl", d.get("i_url"),
					"gga_cash_price", d.get("gga_cash_price"), "gga_voucher_price", d.get("gga_voucher_price"),
					"goods_num", S(o, "goods_num"), "order_price", fmt(D(o, "order_price")),
					"order_priceed", fmt(D(o, "order_price")), "add_time", String.valueOf(State.ms(S(o, "add_time")) / 1000),
					"ub_no", codes(o), "order_status", groupStatus(o), "is_shelves", "1")));
		}
		return page(l, r);
	}

	JSONObject groupOrderInfo(JSONObject u, Req r) {
		var o = order(u, r);
		if (o == null || I(o, "order_type") != 2)
			return err(0, "订单不存在");
		var d = dealOut(st.deal(L(o, "gg_id")));
		return ok(pick(o, "order_sn", "update_time", "shop_id", "gg_id", "user_id", "goods_num").fluentPutAll(pick(d, "shop_name",
				"address", "mobile", "gg_name", "gga_original_price", "gga_group_num", "gga_clustering_num")).fluentPutAll(obj(
				"goods_picurl", d.get("i_url"), "order_price", fmt(D(o, "order_price")), "order_priceed", fmt(D(o, "order_price")),
				"pay_cash_money", fmt(D(o, "pay_cash_money")), "pay_voucher_money", fmt(D(o, "pay_voucher_money")),
				"pay_method", S(o, "pay_method"), "ub_no", codes(o), "cb_fail_time", d.get("gga_coupons_end_time"),
				"order_status", groupStatus(o))));
	}

	JSONObject addEvaluation(JSONObject u, Req r) {
		var o = order(u, r);
		if (o == null || I(o, "order_type") != 2)
			return err(0, "订单不存在");
		int s = groupStatus(o);
		if (s != 1)
			return err(0, s == 4 ? "该订单已评价" : "消费后才能评价");
		double star = r.d("e_star", 0);
		if (star < 1 || star > 5)
			return err(0, "请为本次消费打分");
		var e = obj("e_id", st.nextId(), "user_id", L(u, "user_id"), "order_id", L(o, "order_id"),
				"gg_id", L(o, "gg_id"), "shop_id", L(o, "shop_id"), "e_type", r.i("e_type", 2),
				"e_content", r.s("e_content"), "e_star", star, "e_kw_star", r.d("e_kw_star", star), "e_fw_star", r.d("e_fw_star", star),
				"e_fj_star", r.d("e_fj_star", star), "e_time", now(), "e_url", "");
		st.evaluations.add(e);
		o.put("reviewed", true);
		var sh = st.shop(L(o, "shop_id"));
		int n = I(sh, "shop_dp");
		sh.put("shop_score", r2((D(sh, "shop_score") * n + star) / (n + 1)));
		sh.put("shop_dp", n + 1);
		return ok("评价成功", pick(e, "e_id"));
	}

	JSONObject couponBatches(long uid, Req r) {
		Map<String, JSONObject> g = new LinkedHashMap<>();
		for (var c : reversed(State.where(st.coupons, "user_id", uid))) {
			var d = dealOut(st.deal(L(c, "gg_id")));
			var b = g.computeIfAbsent(S(c, "shop_id") + "/" + S(c, "cb_id"), k -> obj("cb_id", I(c, "cb_id"),
					"shop_id", L(c, "shop_id"), "cb_name", d.get("gg_name"), "shop_name", d.get("shop_name"),
					"cb_pic", d.get("i_url"), "cb_fail_time", c.get("cb_fail_time"), "cb_num", 0));
			b.put("cb_num", I(b, "cb_num") + (couponStatus(c) % 3 == 0 ? 1 : 0));
		}
		return page(new ArrayList<>(g.values()), r);
	}

	static boolean voucherUsable(JSONObject v) {
		return I(v, "ub_status") == 0 && State.ms(S(v, "cb_fail_time")) + DAY > System.currentTimeMillis();
	}

	static JSONObject voucherOut(JSONObject v) {
		return cp(v)
				.fluentPut("cb_price", fmt(D(v, "cb_price"))).fluentPut("cb_pic", "");
	}

	JSONObject myTickets(long uid, Req r) {
		List<JSONObject> l = new ArrayList<>();
		if (r.i("type", 5) != 3) {
			for (var v : reversed(State.where(st.vouchers, "user_id", uid)))
				l.add(voucherOut(v));
			return page(l, r);
		}
		for (var c : reversed(State.where(st.coupons, "user_id", uid))) {
			if (r.has("shop_id") && L(c, "shop_id") != r.l("shop_id") || r.has("cb_id") && L(c, "cb_id") != r.l("cb_id"))
				continue;
			var d = dealOut(st.deal(L(c, "gg_id")));
			l.add(pick(c, "ub_id", "cb_id", "gg_id", "ub_passwd", "cb_fail_time").fluentPutAll(pick(d, "gga_cash_price", "gga_voucher_price"))
					.fluentPutAll(obj("cb_name", d.get("gg_name"), "cb_pic", d.get("i_url"), "cb_price", d.get("gga_original_price"),
					"cb_condition", d.get("gg_buy_info"), "ub_status", couponStatus(c))));
		}
		return page(l, r);
	}

	// ---------------------------------------------------------------- 订单

	JSONObject order(JSONObject u, Req r) {
		var o = r.l("order_id") > 0 ? State.find(st.orders, "order_id", r.l("order_id")) : State.find(st.orders, "order_sn", r.s("order_sn"));
		return o != null && L(o, "user_id") == L(u, "user_id") ? o : null;
	}

	JSONObject orderOut(JSONObject o) {
		var s = st.shop(L(o, "shop_id"));
		int type = I(o, "order_type"), status = I(o, "order_status");
		return cp(o).fluentPutAll(obj("order_status", String.valueOf(status),
				"status_info", status == 2 ? "待付款" : "已付款", "order_type_info", type == 2 ? "团购订单" : type == 5 ? "扫码买单" : "订单",
				"order_price", fmt(D(o, "order_price")), "order_priceed", fmt(D(o, "order_price")),
				"pay_cash_money", fmt(D(o, "pay_cash_money")), "pay_voucher_money", fmt(D(o, "pay_voucher_money")),
				"pay_method", o.containsKey("pay_method") ? I(o, "pay_method") : 2, "bank_name", o.containsKey("bank_name") ? S(o, "bank_name") : "",
				"s", pick(s, "shop_id", "shop_name", "logo", "bus_id", "address", "contact_mobile", "shop_hours", "lat", "lng").toJSONString(),
				"shop_name", S(s, "shop_name")));
	}

	JSONObject voucherOf(JSONObject u, long ubId, long shopId) {
		var v = State.find(st.vouchers, "ub_id", ubId);
		return v != null && L(v, "user_id") == L(u, "user_id") && voucherUsable(v)
				&& (L(v, "shop_id") == 0 || L(v, "shop_id") == shopId) ? v : null;
	}

	JSONObject createOrder(JSONObject u, Req r) {
		var d = st.deal(r.l("gg_id"));
		if (d == null || !dealActive(d))
			return err(0, "该团购已结束");
		var s = st.shop(L(d, "shop_id"));
		if (L(s, "bus_id") <= 0)
			return err(0, "该商家暂不支持在线支付");
		int n = r.i("goods_num", 1);
		if (n < 1 || n > 99)
			return err(0, "购买数量不正确");
		double cash = D(d, "gga_cash_price") * n, vch = D(d, "gga_voucher_price") * n;
		long ub = r.l("ub_id");
		if (ub > 0) {
			var v = voucherOf(u, ub, L(s, "shop_id"));
			if (v == null)
				return err(0, "抵用券不可用");
			if (I(v, "cb_type") == 1)
				cash = Math.max(0, cash - D(v, "cb_price"));
			else if (I(v, "cb_type") == 4)
				vch = Math.max(0, vch - D(v, "cb_price"));
		}
		var o = obj("order_id", st.nextId(), "order_sn", st.sn("T"), "order_type", 2, "user_id", L(u, "user_id"),
				"shop_id", L(s, "shop_id"), "gg_id", L(d, "gg_id"), "goods_num", n, "ub_id", ub,
				"pay_cash_money", r2(cash), "pay_voucher_money", r2(vch), "order_price", r2(cash + vch), "rule_content", r.s("rule_content"),
				"counter_fee", 0, "counter_type", 2, "order_status", 2, "add_time", now());
		st.orders.add(o);
		return ok("下单成功", pick(o, "order_id", "order_sn", "order_price", "pay_cash_money", "pay_voucher_money"));
	}

	double maxDiscount(long shopId, double total) {
		double best = 0;
		for (var x : currentRules(shopId)) {
			double full = D(x, "full"), ratio = D(x, "ratio");
			int t = I(x, "type");
			best = Math.max(best, t == 4 ? total * ratio : total < full ? 0 : t == 2 ? ratio : t == 3 && full > 0 ? (int) (total / full) * ratio : 0);
		}
		return best;
	}

	JSONObject updateOrder(JSONObject u, Req r) {
		var o = order(u, r);
		if (o == null)
			return err(0, "订单不存在");
		if (I(o, "order_status") != 2)
			return err(0, "订单已支付或已失效");
		double total = D(o, "order_price"), cash = r2(r.d("pay_cash_money", total)), vch = r2(r.d("pay_voucher_money", 0)), off = 0;
		long ub = r.l("ub_id");
		if (ub > 0) {
			var v = voucherOf(u, ub, L(o, "shop_id"));
			if (v == null)
				return err(0, "抵用券不可用");
			off = D(v, "cb_price");
		}
		if (cash < 0 || vch < 0 || cash + vch > total + 0.01 || cash + vch + off < total - 0.01
				|| vch > r2(maxDiscount(L(o, "shop_id"), total)) + 0.01)
			return err(0, "支付金额与优惠不符");
		o.putAll(obj("pay_cash_money", cash, "pay_voucher_money", vch, "ub_id", ub, "rule_content", r.s("rule_content"),
				"bank_acc_no", r.s("bank_acc_no"), "preferential_details", r.s("preferential_details")));
		return ok("订单已更新", pick(o, "order_id", "order_sn"));
	}

	/**
	 * 支付（Order/pay 现金余额，Order/quick_pay 银行卡）：校验支付密码（错 -> yplStatus 2101）和余额，
	 * 记流水，标记订单已付；团购订单按份数发团购券。
	 */
	JSONObject pay(JSONObject u, Req r, boolean byCard) {
		var o = order(u, r);
		if (o == null)
			return ypl("2100", "订单不存在");
		if (I(o, "order_status") != 2)
			return ypl("2102", "订单已支付或已失效");
		if (!payPassOk(u, r.s("pay_pass")))
			return ypl("2101", "支付密码不正确");
		if (o.containsKey("bus_token") && r.has("bus_token") && !S(o, "bus_token").equals(r.s("bus_token")))
			return ypl("2106", "交易凭证无效，请重新扫码");
		long id = L(u, "user_id"), ub = L(o, "ub_id");
		double cash = D(o, "pay_cash_money"), vch = D(o, "pay_voucher_money");
		if (r.has("money") && Math.abs(r.d("money", 0) - cash) > 0.005)
			return ypl("2105", "支付金额与订单不符");
		if (vch > st.balance(id, 2) + 0.001)
			return ypl("2104", "代金余额不足");
		var card = byCard ? card(u, r.s("bank_acc_no")) : null;
		if (byCard && (card == null || !r.has("bank_acc_no")))
			return ypl("2103", "未绑定该银行卡");
		if (!byCard && cash > st.balance(id, 1) + 0.001)
			return ypl("2104", "现金余额不足");
		var v = ub > 0 ? voucherOf(u, ub, L(o, "shop_id")) : null;
		if (ub > 0 && v == null)
			return ypl("2107", "抵用券不可用");
		if (v != null)
			v.put("ub_status", 1);
		var s = st.shop(L(o, "shop_id"));
		boolean group = I(o, "order_type") == 2;
		String sn = st.sn("F");
		var x = obj("order_sn", S(o, "order_sn"), "shop_id", L(s, "shop_id"), "income_object", "SHOP" + L(s, "shop_id"),
				"income_account", S(s, "shop_name"), "content", (group ? "团购-" : "买单-") + S(s, "shop_name"));
		if (cash > 0 || vch == 0)
			st.flow(u, byCard ? 0 : 1, -cash, 4, sn, card == null ? x : cardExtra(card).fluentPutAll(x));
		if (vch > 0)
			st.flow(u, 2, -vch, 4, sn, x);
		o.putAll(obj("order_status", group ? 3 : 1, "pay_method", byCard ? 1 : 2, "bank_name", card == null ? "现金余额" : S(card, "bankName"),
				"bank_acc_no", card == null ? "" : S(card, "bankAccNo"), "update_time", now(), "flows_sn", sn));
		if (group) {
			var d = st.deal(L(o, "gg_id"));
			for (int i = 0; i < I(o, "goods_num"); i++)
				st.coupons.add(obj("ub_id", st.nextId(), "user_id", id, "order_id", L(o, "order_id"), "gg_id", L(d, "gg_id"),
						"cb_id", L(d, "gg_id"), "shop_id", L(d, "shop_id"), "ub_passwd", st.digits(10), "ub_status", 0,
						"cb_fail_time", S(d, "gga_coupons_end_time")));
			d.put("gga_group_num", I(d, "gga_group_num") + I(o, "goods_num"));
		}
		return ok("支付成功", pick(o, "order_id", "order_sn", "flows_sn").fluentPut("orderNo", S(o, "order_sn")));
	}

	// ---------------------------------------------------------------- 银行卡

	JSONObject bindCard(JSONObject u, Req r) {
		String no = r.s("bank_card").replace(" ", ""), code = r.s("bank_code");
		String name = r.has("bank_user_name") ? r.s("bank_user_name") : S(u, "true_name");
		if (S(u, "pay_md5").isEmpty())
			return err(0, "请先设置支付密码");
		if (!payPassOk(u, r.s("pay_pass")))
			return ypl("2101", "支付密码不正确");
		if (!no.matches("\\d{16,19}") || !code.matches("\\d{3}"))
			return err(0, "请填写正确的银行卡号并选择开户银行");
		if (name.isEmpty() || I(u, "active_status") <= 1 && !r.s("user_idcard").matches(IDCARD))
			return err(0, "请填写正确的持卡人姓名和身份证号");
		if (!r.s("mobile").matches("1\\d{10}"))
			return err(0, "请填写银行预留手机号");
		long id = L(u, "user_id");
		for (var c : State.where(st.cards, "user_id", id))
			if (S(c, "bankAccNo").equals(no)) {
				if (c.getBooleanValue("confirmed"))
					return err(0, "该银行卡已绑定");
				st.cards.remove(c);
				break;
			}
		st.cards.add(obj("card_id", st.nextId(), "user_id", id, "bankCode", code, "bankName", r.has("bank_name") ? r.s("bank_name") : "银行卡",
				"bankAccNo", no, "bankAccName", name, "mobNo", r.s("mobile"), "idcard", r.s("user_idcard"), "confirmed", false));
		return ok("请确认绑定", obj("bank_card_no", no.substring(no.length() - 4)));
	}

	JSONObject bindConfirm(JSONObject u, Req r) {
		String tail = r.s("bank_card_no");
		JSONObject card = null;
		for (var c : State.where(st.cards, "user_id", L(u, "user_id")))
			if (!c.getBooleanValue("confirmed") && !tail.isEmpty() && S(c, "bankAccNo").endsWith(tail))
				card = c;
		if (card == null)
			return err(0, "没有待确认的银行卡");
		card.put("confirmed", true);
		if (I(u, "active_status") <= 1) {
			u.put("active_status", 2);
			u.put("true_name", S(card, "bankAccName"));
			if (!S(card, "idcard").isEmpty())
				u.put("idcard", S(card, "idcard").toUpperCase());
		}
		return ok("绑定成功", pick(card, "bankCode", "bankName", "bankAccNo"));
	}

	// ---------------------------------------------------------------- 消息、红包

	static JSONObject messageOut(JSONObject m) {
		return cp(m).fluentPut("type", "sys".equals(S(m, "kind")) ? 1 : 2);
	}

	static JSONObject messageList(List<JSONObject> ms) {
		List<JSONObject> l = new ArrayList<>();
		for (var m : reversed(ms))
			l.add(messageOut(m));
		return ok(obj("count", l.size(), "list", l));
	}

	JSONObject packs(JSONObject u, Req r) {
		int t = r.i("bag_type", 1);
		if (t != 1 && t != 2)
			return err(0, "红包类型不正确");
		JSONArray got = u.getJSONArray("packs");
		if (got == null)
			u.put("packs", got = new JSONArray());
		if (got.contains(t))
			return ok("红包已领取", null);
		got.add(t);
		int price = t == 1 ? 10 : 20;
		long uid = L(u, "user_id"), ub = st.nextId();
		var v = obj("ub_id", ub, "user_id", uid, "cb_id", 900 + t, "cb_name", t == 1 ? "新用户红包" : "绑卡红包", "cb_price", price,
				"cb_condition", "无门槛", "cb_fail_time", State.date(System.currentTimeMillis() + 30 * DAY), "cb_type", 1, "shop_id", 0, "ub_status", 0);
		st.vouchers.add(v);
		st.messages.add(obj("message_id", st.nextId(), "kind", "user", "user_id", uid, "title", "恭喜获得" + price + "元红包",
				"content", S(v, "cb_name") + "已放入“我的抵用券”", "url", "/page/packet.html?ub_id=" + ub, "add_time", now(), "status", 0));
		State.log("push to " + r.s("device_tokens") + ": 恭喜获得" + price + "元红包");
		return ok("红包已发放", voucherOut(v));
	}
}
