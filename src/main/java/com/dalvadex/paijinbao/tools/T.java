/*
 * Shows a short Toast with the given text and does nothing when the context is null.
 */
package com.dalvadex.paijinbao.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class T {

	/**
	 * 短时间显示Toast
	 *
	 * @param context
	 * @param message 提示内容
	 */
	public static void showShort(Context context, String message) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
