package com.dalvadex.paijinbao.common;

import android.app.Activity;
import android.os.Environment;

/**
 * 全局常量
 */
public class Constant {

	/**
	 * 缓存目录（外部存储下），CacheUtil 以 CACHE_FILE + 文件名（如 "/st.dat"）存取缓存
	 */
	public static String CACHE_FILE;

	/**
	 * 登录页面，设置支付密码完成后将其关闭
	 */
	public static Activity mLoginActivity;

	static {
		String root;
		try {
			root = Environment.getExternalStorageDirectory().getPath();
		} catch (Throwable e) {
			// 非Android环境下使用临时目录
			root = System.getProperty("java.io.tmpdir");
		}
		CACHE_FILE = root + "/paijinbao/cache";
	}
}
