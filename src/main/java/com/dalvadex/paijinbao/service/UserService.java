/*
 * Wraps the account endpoints of the server: each method packs its arguments into a parameter map,
 * posts it to one fixed endpoint and turns the JSON reply into a result map, a User or a
 * Statistics. Replies share one shape: an integer "status" where 1 means success, a "data" payload
 * and an "info" message, and callers read "errCode", "errMsg" and per-call keys from the returned
 * map. Passwords are always put in the map hashed through EncryptUtil.md5Enc. Some flows need
 * calls in order: retrievePwd yields the reference number that updatePwd(mobile, ...) sends back,
 * and findPayPwd2 fetches that number itself once its identity check passes.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Statistics;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.utils.BitmapUtil;
import com.dalvadex.paijinbao.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户相关服务
 * 
 */
public class UserService extends BaseService {

	private static final String TAG = BaseService.class.getSimpleName();

	/**
	 * Endpoint addresses are resolved once, when the class loads, through Config.getUrl; only
	 * pushRedPacket builds its address per call.
	 */
	private static final String LOGIN_URI = Config.getUrl("User/login");// 用户登录
	private static final String REGISTER_URI = Config.getUrl("User/register");// 用户注册
	private static final String USER_INFO_URI = Config.getUrl("User/user_info");// 获取用户信息
	private static final String ACTIVATE_URI = Config.getUrl("User/acct_active");// 用户激活-完善信息
	private static final String UPDATE_USER_URI = Config.getUrl("User/user_update");// 用户信息修改
	private static final String LOGOUT_URI = Config.getUrl("User/logout");// 用户登出
	private static final String UPDATE_PWD_URI = Config.getUrl("User/modify_password");// 用户密码修改
	private static final String RETRIEVE_PWD_URI = Config.getUrl("User/retrieve_pwd");// 密码找回短信验证码发送请求
	private static final String FIND_PWD_URI = Config.getUrl("User/find_password");// 密码找回
	private static final String FIND_PAY_PWD_1_1 = Config.getUrl("User/retrieve_pwd_one");// 支付密码找回时，用户信息校验-未设置
	private static final String FIND_PAY_PWD_1_2 = Config.getUrl("User/retrieve_pwd_first");// 支付密码找回时，用户信息校验-已设置
	private static final String FIND_PAY_PWD_2 = Config.getUrl("User/retrieve_pwd_second");// 支付密码找回时，验证密码校验
	private static final String UP_AVATAR_URI = Config.getUrl("User/modify_avatar");// 用户头像修改
	private static final String STATISTICS_URI = Config.getUrl("User/my_count");// 个人中心显示数据

	/**
	 * Passed to every request and to Auth; the no-argument constructor leaves it null.
	 */
	private Context context;

	public UserService() {
	}

	public UserService(Context context) {
		this.context = context;
	}

	/**
	 * 用户登录
	 * @param username 手机号码
	 * @param password 用户密码
	 * @param imei 设备uuid
	 * @return
	 */
	public Map<String, Object> login(String username, String password, String imei) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", username);
		map.put("password", EncryptUtil.md5Enc(password));
		map.put("imei", imei);
		// The device_token is the stored CLIENT_ID, or an empty string when none has been saved.
		map.put("device_token", SPTools.get(context, "CLIENT_ID", ""));

		// Posted without a user, since no token exists yet; an empty reply returns the initResult
		// map with nothing added.
		String data = getDataByPost(context, LOGIN_URI, map);
		Map<String, Object> result = initResult();

		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("status");
				result.put("errCode", errCode);
				if (errCode == 1) {
					// A successful login costs a second request: queryUserInfo fills this same
					// User in place, also setting active, auth, level and up status, and returns
					// that object, so the fields copied below are read from it.
					User user = json2Object(json.getString("data"), User.class);
					User tmp = queryUserInfo(user);
					user.setNick_name(tmp.getNick_name());
					user.setPicurl(tmp.getPicurl());
					user.setCash_money(tmp.getCash_money());
					user.setVoucher_money(tmp.getVoucher_money());
					user.setPicurl(tmp.getPicurl());
					// The user key is put last, so it is present only when parsing and the profile
					// request both finished.
					result.put("user", user);

				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method login = " + e.getLocalizedMessage());
				// A success reply whose user cannot be read is no login.
				result.putAll(initResult());
			}
		}

		return result;
	}

	/**
	 * 用户注册
	 * @param mobile 用户手机号码
	 * @param password 用户登录密码
	 * @param imei 设备IMEI号
	 * @return
	 */
	public Map<String, Object> register(String mobile, String password, String imei) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("password", EncryptUtil.md5Enc(password));
		map.put("imei", imei);
		// user_type is fixed to 1 here and in activate.
		map.put("user_type", 1);

		return baseMethod(context, map, REGISTER_URI);
	}

	/**
	 * 查询用户信息
	 * @param user 用户
	 * @return 用户信息
	 */
	public User queryUserInfo(User user) {
		if (user != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", user.getUser_id());
			map.put("access_token", user.getAccess_token());

			// Sent together with the user, unlike login; a reply whose status is not 1 leaves the
			// User exactly as it came in.
			String data = getDataByPost(context, USER_INFO_URI, map, user);

			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					int errCode = json.getInt("status");
					if (errCode == 1) {
						// Fields are set one by one, so a missing key stops the copy midway: if
						// "level" is absent, nick_name through auth_status are already updated
						// while level and up_status keep their old values, and the exception is
						// only logged.
						JSONObject data_json = new JSONObject(json.getString("data"));
						user.setNick_name(data_json.getString("nick_name"));
						user.setPicurl(data_json.getString("picurl"));
						user.setCash_money(data_json.getString("cash_money"));
						user.setVoucher_money(data_json.getString("voucher_money"));
						user.setActive_status(data_json.getInt("active_status"));
						user.setAuth_status(data_json.getInt("auth_status"));
						user.setLevel(data_json.getString("level"));
						user.setUp_status(data_json.getInt("up_status"));
					}
				} catch (Exception e) {
					Log.e(TAG, "--------> method queryUserInfo = " + e.getLocalizedMessage());
				}
			}
		}

		// Returns the same object it was given, or null for null input.
		return user;
	}

	/**
	 * 用户信息完善
	 * @param mobile 用户手机号码
	 * @param password 用户登录密码
	 * @param imei 设备IMEI号
	 * @param code 验证码
	 * @return
	 */
	public Map<String, Object> activate(String mobile, String password, String imei, String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("password", EncryptUtil.md5Enc(password));
		map.put("imei", imei);
		// verify_code is the SMS code; unlike updatePwd(mobile, ...), no reference number is sent.
		map.put("verify_code", code);
		map.put("user_type", 1);

		return baseMethod(context, map, ACTIVATE_URI);
	}

	/**
	 * 更新用户信息
	 * @param user 更新的用户
	 * @param nickName 用户的新昵称
	 * @return
	 */
	public Map<String, Object> updateUser(User user, String nickName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());
		map.put("nick_name", nickName);

		return baseMethod(context, map, UPDATE_USER_URI, user);
	}

	/**
	 * 用户登出
	 * @param user 用户信息
	 * @param imei 登出设备的IMEI号
	 * @return
	 */
	public Map<String, Object> logout(User user, String imei) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());
		map.put("imei", imei);

		return baseMethod(context, map, LOGOUT_URI, user);
	}

	/**
	 * 更新用户密码
	 * @param user 用户
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 * @return
	 */
	public Map<String, Object> updatePwd(User user, String oldPwd, String newPwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());
		map.put("old_password", EncryptUtil.md5Enc(oldPwd));
		map.put("password", EncryptUtil.md5Enc(newPwd));
		// Old and new passwords are both hashed, and the mobile is taken from the stored user
		// rather than from the caller.
		map.put("mobile", user.getMobile());

		return baseMethod(context, map, UPDATE_PWD_URI, user);
	}

	/**
	 * 找回密码中，获取短信验证码并获取业务流水号
	 * @param mobile 手机号码
	 * @param pwdType 密码类型
	 * @return
	 */
	public Map<String, Object> retrievePwd(String mobile, String pwdType) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		// pwdType travels as text here, while getRefNo sends the number 2 on the same endpoint.
		map.put("pwd_type", pwdType);

		String data = getDataByPost(context, RETRIEVE_PWD_URI, map);
		Map<String, Object> result = initResult();

		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("status");
				result.put("errCode", errCode);
				if (errCode == 1) {
					JSONObject _json = new JSONObject(json.getString("data"));
					// On success the result carries "refNo", which updatePwd(mobile, ...) must
					// send back as req_ref_no with the SMS code. If status is 1 but BusiRefNo is
					// missing, errCode already reads 1 yet no refNo is set, so callers should
					// check for the key.
					String refNo = _json.getString("BusiRefNo");
					result.put("refNo", refNo);
				} else {
					result.put("errMsg", json.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method retrievePwd = " + e.getLocalizedMessage());
			}
		}

		return result;
	}

	/**
	 * 修改用户密码
	 * @param mobile 手机号码
	 * @param password 新密码
	 * @param pwdType 密码类型
	 * @param code 短信验证码
	 * @param refNo 操作流水号
	 * @return
	 */
	public Map<String, Object> updatePwd(String mobile, String password, int pwdType, String code, String refNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("password", EncryptUtil.md5Enc(password));
		map.put("pwd_type", pwdType);
		map.put("verify_code", code);
		// refNo must be the value retrievePwd returned for this mobile, and code the SMS that same
		// request triggered.
		map.put("req_ref_no", refNo);

		return baseMethod(context, map, FIND_PWD_URI);
	}

	/**
	 * 找回支付密码-步骤1
	 * @param userId 用户ID
	 * @param realName 真实姓名
	 * @param idNo 身份证号
	 * @return
	 */
	public Map<String, Object> findPayPwd1(long userId, String realName, String idNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userId);
		map.put("true_name", realName);
		map.put("idcard", idNo);

		// Only identity data is checked here; no password or reference number is involved.
		return baseMethod(context, map, FIND_PAY_PWD_1_1);
	}

	/**
	 * 找回支付密码-步骤2
	 * @param user 用户
	 * @param realName 真实姓名
	 * @param idNo 身份证号
	 * @param pwd 支付密码
	 * @return
	 */
	public Map<String, Object> findPayPwd2(User user, String realName, String idNo, String pwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("true_name", realName);
		map.put("idcard", idNo);
		map.put("password", EncryptUtil.md5Enc(pwd));

		// The same map goes to FIND_PAY_PWD_1_2 instead of FIND_PAY_PWD_2 when realName is null or
		// empty.
		String uri = FIND_PAY_PWD_2;
		if (TextUtils.isEmpty(realName)) {
			uri = FIND_PAY_PWD_1_2;
		}

		String data = getDataByPost(context, uri, map);
		Map<String, Object> result = initResult();

		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("status");
				result.put("errCode", errCode);
				if (errCode == 1) {
					// On success the result map is replaced by getRefNo's map, which posts to the
					// same endpoint as retrievePwd for the user's mobile; the errCode just stored
					// is discarded and the caller sees getRefNo's errCode.
					result = getRefNo(user.getMobile());
					// When getRefNo saw status 1 but no BusiRefNo, refNo is absent and toString
					// throws; the catch only logs, so getRefNo's map is still returned with
					// errCode 1 and no refNo.
					if ((Integer) result.get("errCode") == 1) {
						result.put("refNo", result.get("refNo").toString());
					} else {
						result.put("errMsg", result.get("errMsg").toString());
					}
				} else {
					result.put("errMsg", json.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method findPayPwd2 = " + e.getLocalizedMessage());
			}
		}

		return result;
	}

	/**
	 * 获取业务流水号
	 * @param mobile 手机号码
	 * @return
	 */
	private Map<String, Object> getRefNo(String mobile) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		// Mirrors retrievePwd with pwd_type fixed to 2, giving findPayPwd2 its reference number.
		map.put("pwd_type", 2);

		String data = getDataByPost(context, RETRIEVE_PWD_URI, map);
		Map<String, Object> result = initResult();

		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("status");
				result.put("errCode", errCode);
				if (errCode == 1) {
					JSONObject _json = new JSONObject(json.getString("data"));
					String refNo = _json.getString("BusiRefNo");
					result.put("refNo", refNo);
				} else {
					result.put("errMsg", json.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method getRefNo = " + e.getLocalizedMessage());
			}
		}

		return result;
	}

	/**
	 * 校验令牌状态：状态码为3时返回true，为4时更新令牌
	 * @param user 用户
	 * @return
	 */
	public boolean getToken(User user) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());

		// Reuses the user-info endpoint only for its status code; the profile data in the reply is
		// ignored.
		String result = getDataByPost(context, USER_INFO_URI, map, user);
		boolean expired = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				int errCode = json.getInt("status");
				// Status 3 is the only case returning true; status 4 refreshes the token through
				// updateToken and returns false, as do other statuses, an empty reply and a parse
				// failure.
				if (errCode == 3) {
					expired = true;
				} else if (errCode == 4) {
					updateToken(context, user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return expired;
	}

	/**
	 * 个人中心数据查询
	 * @param user 用户
	 * @return
	 */
	public Statistics queryStat(User user){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());
		
		String data = getDataByPost(context, STATISTICS_URI, map, user);
		// Callers always get a Statistics object: an empty one when the reply is empty, status is
		// not 1 or parsing fails.
		Statistics stat = new Statistics();
		if(TextUtils.isEmpty(data)){
			return stat;
		}
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.getInt("status") == 1 ){
				stat = json2Object(obj.getString("data"), Statistics.class);
			}
		} catch (Exception e) {
			Log.e(TAG, "--------> method queryStat = " + e.getLocalizedMessage());
		}
		
		return stat;
	}

	/**
	 * 修改用户头像
	 * @param user 用户
	 * @param bit 头像bitmap
	 * @return
	 */
	public Map<String, Object> updateAvatar(User user, Bitmap bit) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		// The bitmap is turned into a string by BitmapUtil and sent through UploadService rather
		// than getDataByPost.
		map.put("avatar", BitmapUtil.bitmap2Str(bit));
		map.put("access_token", user.getAccess_token());
		
		String result = UploadService.uploadImage(map, UP_AVATAR_URI);
		Map<String, Object> res = initResult();
		if(TextUtils.isEmpty(result)){
			return res;
		}
		try {
			JSONObject json = new JSONObject(result);
			int errCode = json.getInt("status");
			res.put("errCode", errCode);
			if(errCode == 1){
				JSONObject _json = new JSONObject(json.getString("data"));
				String url = _json.getString("picurl");
				// On success the new picture URL is written into the passed User and stored
				// through Auth.modifyUser before being returned under "avatar".
				user.setPicurl(url);
				Auth auth = new Auth(context);
				auth.modifyUser(user);
				res.put("avatar", url);
			}else{
				res.put("errMsg", json.getString("info"));
			}
		} catch (Exception e) {
			Log.e(TAG, "--------> method updateAvatar = " + e.getLocalizedMessage());
		}
		
		return res;
	}
	
	/**
	 * 请求推送红包
	 * @param user 用户
	 * @param clientId clientId
	 * @param type 红包类型
	 * @return
	 */
	public Map<String, Object> pushRedPacket(User user, String clientId, int type){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());
		map.put("object", "consume_android");
		map.put("device_tokens", clientId);
		map.put("bag_type", type);
		// This address is built from the uri.webservice.domain setting on each call instead of
		// Config.getUrl; device_tokens carries the given clientId.
		String url = Config.getVal("uri.webservice.domain") + "/Wap/Api/get_packs";
		
		return baseMethod(context, map, url);
	}
}
