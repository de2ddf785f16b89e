package com.dalvadex.paijinbao.common;

import android.app.Activity;

/**
 * 全局常量
 */
public class Constant {

	/**
	 * 缓存目录（应用的缓存目录，App 启动时设置），CacheUtil 以 CACHE_FILE + 文件名（如 "/st.dat"）存取缓存
	 */
	public static String CACHE_FILE;

	/**
	 * 登录页面，设置支付密码完成后将其关闭
	 */
	public static Activity mLoginActivity;
}
