/*
 * Base page for activities with the shared title bar. onCreate sets the layout from layoutResID
 * first, then reads the current user and image loader options and wires the title bar, whose views
 * may be missing and are null-checked. The title bar back button goes through the page's own
 * onClick before closing, a right fling can close the page when enabled, and isLogin either opens
 * the target page or sends the user to login first.
 */
package com.dalvadex.paijinbao.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.user.LoginActivity;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 页面基类：设置布局和标题栏，取得当前用户
 * 子类的布局须包含标题栏（@layout/title_bar）
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/** 登录页返回的结果码 */
	private static final int LOGIN_REQUEST = 200;

	protected Context context;
	protected CustomDialog dialog;
	/**
	 * Read once in onCreate and refreshed by isLogin; it is not updated automatically after a
	 * later login.
	 */
	protected User user;

	// 标题栏
	protected Button topBack;
	protected TextView topTitle;
	protected Button topOther;
	protected ImageView ivOther;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	// 右滑返回
	private boolean backGesture = false;
	private GestureDetector gestureDetector;

	/** 页面布局 */
	protected abstract int layoutResID();

	/** 页面标题 */
	protected abstract int activityLabel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initTitleBar, since the title bar views are looked up in this layout.
		setContentView(layoutResID());
		context = this;
		user = App.getInstance().getLoginUser();
		imageLoader = ImageLoader.getInstance();
		options = Tools.getListOptions();
		initTitleBar();
	}

	private void initTitleBar() {
		topBack = (Button) findViewById(R.id.topBack);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topOther = (Button) findViewById(R.id.topOther);
		ivOther = (ImageView) findViewById(R.id.ivOther);
		// A label of 0 keeps whatever title text the layout already has.
		if (topTitle != null && activityLabel() != 0) {
			topTitle.setText(getString(activityLabel()));
		}
		if (topBack != null) {
			topBack.setOnClickListener(new BackListener());
		}
	}

	/**
	 * 返回键的点击先交给本页面的 onClick（子类可在其中处理 R.id.topBack），
	 * 子类未处理（页面未关闭）时再关闭页面
	 */
	private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// BaseActivity.onClick finishes the page for the topBack id, so back() below is
			// skipped and the page is not finished twice; a subclass that overrides onClick
			// without closing the page still gets closed here.
			BaseActivity.this.onClick(v);
			if (!isFinishing()) {
				back();
			}
		}
	}

	private void back() {
		finish();
		// Plays the slide-to-the-right animation that matches returning to the previous page.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 标题栏返回键关闭当前页面；子类覆盖时可先调用 super.onClick(v)
	 */
	@Override
	public void onClick(View v) {
		if (v != null && v.getId() == R.id.topBack) {
			back();
		}
	}

	/**
	 * 返回到指定页面（intent 为 null 时只播放返回动画），调用者随后自行 finish()
	 */
	protected void backActivity(Intent intent) {
		if (intent != null) {
			startActivity(intent);
		}
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 已登录时打开 intent，否则打开登录页，登录成功后在 onActivityResult 中
	 * 以结果码 200 和 "result" 取回 result
	 */
	protected void isLogin(int result, Intent intent) {
		// The user is re-read here so a login since onCreate is noticed.
		user = App.getInstance().getLoginUser();
		if (user != null) {
			startActivity(intent);
		} else {
			Intent login = new Intent(context, LoginActivity.class);
			// The "result" value travels to the login page, which is expected to hand it back in
			// onActivityResult of this page.
			login.putExtra("result", result);
			startActivityForResult(login, LOGIN_REQUEST);
		}
	}

	/**
	 * 是否开启右滑返回
	 */
	protected void isNeedBackGesture(boolean need) {
		backGesture = need;
		// The detector is created once, on the first enable; disabling only clears the flag.
		if (need && gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new BackGestureListener());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (backGesture && gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			// When a back fling is recognised, the event is passed on as ACTION_CANCEL so child
			// views abandon the touch instead of treating it as a click.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 从左向右快速滑过屏幕宽度的三分之一以上（且以水平方向为主）时返回
	 */
	private class BackGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// Worked example on a 1080-pixel-wide screen: the minimum is 360; dx 400 with dy 150
			// closes the page (400 > 360 and 400 > 300), while dx 400 with dy 250 does not (400 is
			// not more than 500). Leftward flings have negative dx and never match.
			int minDistance = getResources().getDisplayMetrics().widthPixels / 3;
			if (dx > minDistance && Math.abs(dx) > Math.abs(dy) * 2) {
				back();
				return true;
			}
			return false;
		}
	}
}
