/*
 * Stores and reads single values in the private preferences file config. The typed editor call or
 * getter is picked from the runtime class of the value or default. put writes synchronously with
 * commit, so a get right after it sees the new value.
 */
package com.dalvadex.paijinbao.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，数据保存在名为config的文件中
 */
public class SPTools {

	/** 保存的文件名 */
	public static final String FILE_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，按值的类型（String、Integer、Boolean、Float、Long）保存，其他类型保存toString()
	 *
	 * @param context
	 * @param key
	 * @param object 值
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// A null value deletes the key rather than storing anything.
		if (object == null) {
			editor.remove(key);
		} else if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, such as a Double, is kept as its toString text. Reading it back with
			// a Double default matches no typed branch and returns that String through getAll.
			editor.putString(key, object.toString());
		}
		editor.commit();
	}

	/**
	 * 读取数据，返回值的类型与默认值相同
	 *
	 * @param context
	 * @param key
	 * @param defaultObject 默认值
	 * @return 没有保存该键或类型不符时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		try {
			if (defaultObject instanceof String) {
				return sp.getString(key, (String) defaultObject);
			} else if (defaultObject instanceof Integer) {
				return sp.getInt(key, (Integer) defaultObject);
			} else if (defaultObject instanceof Boolean) {
				return sp.getBoolean(key, (Boolean) defaultObject);
			} else if (defaultObject instanceof Float) {
				return sp.getFloat(key, (Float) defaultObject);
			} else if (defaultObject instanceof Long) {
				return sp.getLong(key, (Long) defaultObject);
			}
			// Reached for a null default or an untyped one: getAll returns whatever is stored, in
			// the type it was saved with.
			Object value = sp.getAll().get(key);
			return value == null ? defaultObject : value;
		} catch (ClassCastException e) {
			return defaultObject;
		}
	}

	/**
	 * 删除某个键
	 */
	public static void remove(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}

	/**
	 * 是否保存了某个键
	 */
	public static boolean contains(Context context, String key) {
		return getSp(context).contains(key);
	}
}
