/*
 * Shows a full-screen popup with a password row filled from a KeyboardUtil keypad, and hands the
 * typed text to OnTextChangeListener. The window and keypad are built on the first showPopup call.
 * After that, showPopup toggles the popup, and the close button calls it too. The keypad callbacks
 * keep the latest input in payPwd.
 */
package com.dalvadex.paijinbao.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.utils.KeyboardUtil;

@SuppressLint("all")
public class PopupPwd {

	private PopupWindow popup;
	private Context context;
	private Activity activity;
	View view;
	KeyboardUtil keyBoard;
	String payPwd;
	
	public interface OnTextChangeListener {
		public void getPassword(String password);
	}
	/**
	 * Gets the entered text each time the keypad reports input over. It is called with no null
	 * check, so the constructor needs a non-null listener.
	 */
	OnTextChangeListener listener;

	public PopupPwd(Context context, Activity activity,
			OnTextChangeListener listener) {
		this.context = context;
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * showPopup runs this only while popup is null. Calling it again would build a new window and
	 * a new keypad.
	 */
	public void initPopup() {
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.popup_pwd, null, false);

		/*
		 * 定义一个PopupWindow
		 * 1、弹出显示的View，2、宽度，3、高度。4、是否允许获取焦点
		 */
		popup = new PopupWindow(view, Tools.getScreenPro(activity, 0),
				Tools.getScreenPro(activity, 1), true);
		popup.setContentView(view);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.PopupAnimation);
		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bg_mask));
		initEvent();
		 initPwdView();
	}

	/**
	 * 添加监听事件
	 */
	private void initEvent() {

		Button btnClose = (Button) view.findViewById(R.id.btnBack);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button sits inside the popup, so it can only be tapped while the popup
				// shows, and this toggle then dismisses it.
				showPopup();
			}
		});

	}

	private void initPwdView() {
		LinearLayout llPayPwd = (LinearLayout) view.findViewById(R.id.llPwd);
		llPayPwd.setVisibility(View.VISIBLE);
		keyBoard = new KeyboardUtil(view, context, activity, llPayPwd,110, new KeyboardUtil.InputFinishListener() {
			@Override
			public void inputUnOver(String inputed) {
				payPwd = inputed;

			}

			@Override
			public void inputHasOver(String inputed) {
				// Only a six-character entry replaces the stored password, yet the listener below
				// gets whatever text was passed in.
				if (inputed != null && inputed.length() == 6) {// 密码样式
					payPwd = inputed;
				}
				if (payPwd.length() == 6) {
					keyBoard.hideKeyboard(view, context, activity);
				}
				listener.getPassword(inputed);

			}
		});

		llPayPwd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.showKeyboard(view, context, activity);
				// Returning false leaves the touch unconsumed, so the row still handles it after
				// the keypad opens.
				return false;
			}
		});
	}

	/**
	 * 显示或关闭popup
	 */

	public void showPopup() {
		if (popup == null) {
			initPopup();
		}
		// Clearing the keypad text on dismiss means the next showing starts empty.
		if (popup.isShowing()) {
			popup.dismiss();
			keyBoard.clearTextView();
		} else {
			// The activity layout must contain popupLine. The popup is placed bottom-centre, 15
			// pixels up from the bottom edge.
			View root = activity.findViewById(R.id.popupLine);
			popup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 15);
			popup.update();
			keyBoard.showKeyboard(view, context, activity);

		}
	}
}
