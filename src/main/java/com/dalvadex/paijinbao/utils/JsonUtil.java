/*
 * Converts JSON text to objects with fastjson and objects to JSON with Gson. Parsing returns null
 * both for empty input and for malformed text, and logs the malformed case.
 */
package com.dalvadex.paijinbao.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

/**
 * JSON处理工具类
 */
public class JsonUtil {

	private static final String TAG = JsonUtil.class.getSimpleName();

	/**
	 * JSON字符串转换为对象（调用对象的setter）
	 *
	 * @param json JSON字符串
	 * @param cls  对象类型
	 * @return 为空或解析失败时返回null
	 */
	public static <T> T json2Obj(String json, Class<T> cls) {
		if (UtilString.isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			Log.e(TAG, "--------> method json2Obj = " + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 对象转换为JSON字符串
	 *
	 * @param obj 对象
	 * @return JSON字符串
	 */
	public static String object2Gson(Object obj) {
		// A null object is written as the text null.
		return new Gson().toJson(obj);
	}
}
