/*
 * Hides the soft keyboard for an activity. It uses the window token of the focused view or, when
 * nothing has focus, the token of the window's decor view.
 */
package com.dalvadex.paijinbao.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class InputMethodUtils {

	/**
	 * 隐藏键盘
	 *
	 * @param context 当前的Activity
	 */
	public static void hide(Context context) {
		// Any context that is not an Activity is ignored, because a window token is needed.
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		IBinder token = null;
		if (view != null) {
			token = view.getWindowToken();
		} else if (activity.getWindow() != null) {
			token = activity.getWindow().getDecorView().getWindowToken();
		}
		if (token != null) {
			// HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
