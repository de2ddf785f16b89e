/*
 * Reports whether a default network exists and is connected. It returns false for a null context,
 * a missing ConnectivityManager or no active network.
 */
package com.dalvadex.paijinbao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetUtils {

	/**
	 * 判断网络是否可用
	 *
	 * @param context
	 * @return 有可用的网络连接返回true，否则返回false
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		// This is null when there is no default network.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
