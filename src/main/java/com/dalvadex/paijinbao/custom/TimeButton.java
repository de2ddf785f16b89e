/*
 * A countdown button for verification codes. The button registers itself as its own click listener
 * and holds any outside listener separately, so each click starts the countdown before the event
 * is passed on. Timing uses elapsedRealtime and a self-reposting tick on the main thread, so the
 * label follows the real time left even if ticks arrive late. The host page must call onCreate and
 * onDestroy: onDestroy stores the end time in a static map keyed by the button's id, so a
 * recreated page can resume the countdown.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取验证码的倒计时按钮：点击(或autoClick)后开始倒计时，倒计时期间不可点击，
 * 按钮显示“N秒后”+textAfter；结束后重新可点击并显示textAfter。未开始过时显示textBefore。
 * 用法：setTextAfter("重新获取").setTextBefore("获取验证码").setLenght(60 * 1000);
 */
public class TimeButton extends Button implements View.OnClickListener {

	/**
	 * 按钮id -> 倒计时结束时间(SystemClock.elapsedRealtime)，
	 * 页面重建时(onCreate传入savedInstanceState)用它接着倒计时
	 */
	private static final Map<Integer, Long> END_TIMES = new HashMap<Integer, Long>();

	private long lenght = 60 * 1000;// 倒计时长度(毫秒)
	private String textAfter = "重新获取";
	private OnClickListener mOnclickListener;
	private long endTime = 0;// 倒计时结束的时间
	private boolean counting = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Seconds are rounded up, so 1500 ms left shows 2. The next tick comes after min(1000,
			// left), so the last tick lands at the end time.
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				stopCount();
				return;
			}
			setText(((left + 999) / 1000) + "秒后" + textAfter);
			handler.postDelayed(this, Math.min(1000, left));
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The call goes to super because the override below never registers a listener with the
		// view.
		super.setOnClickListener(this);
	}

	/**
	 * 外部的点击监听：点击时先开始倒计时，再交给它处理(例如重新发送验证码)
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The button passed to itself is ignored, so it is never stored as the outer listener.
		if (l == this) {
			return;
		}
		this.mOnclickListener = l;
	}

	@Override
	public void onClick(View v) {
		// Clicks during a countdown are ignored. This also covers performClick being called
		// directly on the disabled button.
		if (counting) {
			return;
		}
		startCount(lenght);
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
	}

	/**
	 * 页面创建时调用：页面重建且上次的倒计时还没结束时，接着倒计时
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The key is the button's view id, so the button needs a stable id in the layout for a
		// recreated page to find its entry.
		Long end = END_TIMES.get(getId());
		if (end == null) {
			return;
		}
		long left = end - SystemClock.elapsedRealtime();
		// The countdown resumes only for a recreated page (non-null saved state) with time left. A
		// fresh page, or an entry that has expired, drops the stored end time.
		if (savedInstanceState != null && left > 0) {
			startCount(left);
		} else {
			END_TIMES.remove(getId());
		}
	}

	/**
	 * 页面销毁时调用：停止计时，记下结束时间供重建的页面使用
	 */
	public void onDestroy() {
		handler.removeCallbacks(tick);
		if (counting) {
			// The stored end time is absolute. For example, with 60 s stored, a page recreated 20
			// s later resumes at 40 s.
			END_TIMES.put(getId(), endTime);
		} else {
			END_TIMES.remove(getId());
		}
		counting = false;
	}

	/**
	 * 倒计时进行中以及结束后显示的文字
	 */
	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	/**
	 * 还没有倒计时过时显示的文字
	 */
	public TimeButton setTextBefore(String textBefore) {
		// The text is set only before any countdown has run. Once endTime is set, the label is
		// left to the countdown and textAfter.
		if (!counting && endTime == 0) {
			setText(textBefore);
		}
		return this;
	}

	/**
	 * 倒计时长度(毫秒)
	 */
	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	/**
	 * 直接开始倒计时(验证码已经在上一步发送)，不调用外部点击监听；已在倒计时则不变
	 */
	public void autoClick() {
		if (!counting) {
			startCount(lenght);
		}
	}

	private void startCount(long length) {
		counting = true;
		endTime = SystemClock.elapsedRealtime() + length;
		setEnabled(false);
		// Any pending tick is dropped before one runs immediately, so the label updates at once
		// and only one chain of ticks exists.
		handler.removeCallbacks(tick);
		tick.run();
	}

	private void stopCount() {
		handler.removeCallbacks(tick);
		counting = false;
		END_TIMES.remove(getId());
		setEnabled(true);
		setText(textAfter);
	}
}
