/*
 * Stores the logged-in User as a JSON string under the key "user" in the "auth" preferences and
 * reads it back. Both save methods serialise with fastjson and commit synchronously, getUser
 * parses the string again, and clearAuth wipes the whole file. A missing or unparsable entry is
 * reported as null, which callers treat as not logged in.
 */
package com.dalvadex.paijinbao.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dalvadex.paijinbao.model.User;

/**
 * 登录用户信息的本地保存（SharedPreferences "auth"，以JSON保存User）
 */
public class Auth {

	private static final String TAG = Auth.class.getSimpleName();

	private static final String PREF_NAME = "auth";
	private static final String KEY_USER = "user";

	private SharedPreferences sp;

	public Auth(Context context) {
		// The application context is used so an Auth held anywhere does not keep an Activity
		// alive; the given context is used only if it returns null.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		this.sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 登录成功后保存用户
	 * @param user 用户
	 */
	public void saveOAuth(User user) {
		save(user);
	}

	/**
	 * 用户信息修改后更新本地保存的用户
	 * @param user 用户
	 */
	public void modifyUser(User user) {
		save(user);
	}

	/**
	 * 退出登录，清除本地用户
	 */
	public void clearAuth() {
		// Clears every key in the "auth" file, not only "user".
		sp.edit().clear().commit();
	}

	/**
	 * 取得已登录的用户，未登录时返回null
	 * @return
	 */
	public User getUser() {
		String json = sp.getString(KEY_USER, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, User.class);
		} catch (Exception e) {
			Log.e(TAG, "--------> method getUser = " + e.getLocalizedMessage());
			return null;
		}
	}

	private void save(User user) {
		// A null user leaves the saved user unchanged instead of logging out.
		if (user == null) {
			return;
		}
		sp.edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
	}
}
