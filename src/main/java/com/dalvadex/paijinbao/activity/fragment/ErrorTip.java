/*
 * Shows or hides a status tip, an icon plus text, inside the llErrorTip layout. The layout is
 * looked up either in a given view or in the activity passed to the constructor. loadTip picks the
 * icon, text and animation from an error code, and cancelTip hides the layout. The view-based
 * methods work with the no-argument constructor. The activity-based ones need the Activity
 * constructor.
 */
package com.dalvadex.paijinbao.activity.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;

/**
 * 加载提示类
 * 
 */
public class ErrorTip {

	/**
	 * Codes checked by loadTip. Any other value, including ERR_500, falls through to the
	 * load-failure tip.
	 */
	public static final int ERR_LOADING = 100, ERR_NO_DATA = 101,
			ERR_LOGOUT = 102, ERR_500 = 500, ERR_UN_NET = 202;
	private Activity activity;
	/**
	 * Public, and reassigned by every loadTip and cancelTip call, so it refers to the layout
	 * looked up last.
	 */
	public LinearLayout llErrorTip;
	private TextView tvErrorTip;
	private ImageView ivErrorTip;

	public ErrorTip() {
	}

	public void loadTip(int errCode, View view) {
		llErrorTip = (LinearLayout) view.findViewById(R.id.llErrorTip);
		tvErrorTip = (TextView) view.findViewById(R.id.tvErrorTip);
		ivErrorTip = (ImageView) view.findViewById(R.id.ivErrorTip);
		
		// The text view is taken out and added back after its text is set, which leaves it as the
		// last child of llErrorTip.
		if (tvErrorTip != null) {
			llErrorTip.removeView(tvErrorTip);
		}

		// Only the loading tip runs the animation. All other branches clear it, so a running
		// loading animation stops.
		if (errCode == ERR_LOADING) {// 加载中
			tvErrorTip.setText(R.string.error_100);
			ivErrorTip.setImageResource(R.drawable.loading);
			ivErrorTip.startAnimation(Tools.runAnim());
		} else if (errCode == ERR_NO_DATA) {// 暂无信息
			ivErrorTip.setImageResource(R.drawable.icon_none);
			tvErrorTip.setText(R.string.error_101);
			ivErrorTip.clearAnimation();
		} else if (errCode == ERR_UN_NET) {// 网络异常
			ivErrorTip.setImageResource(R.drawable.icon_error);
			tvErrorTip.setText(R.string.error_202);
			ivErrorTip.clearAnimation();
		} else if(errCode == ERR_LOGOUT){
			ivErrorTip.setImageResource(R.drawable.icon_error);
			tvErrorTip.setText(R.string.error_102);
			ivErrorTip.clearAnimation();
		}else {// 加载失败
			ivErrorTip.setImageResource(R.drawable.icon_error);
			tvErrorTip.setText(R.string.error_500);
			ivErrorTip.clearAnimation();
		}
		llErrorTip.addView(tvErrorTip);
		llErrorTip.setVisibility(View.VISIBLE);
	}

	public void cancelTip(View view) {
		llErrorTip = (LinearLayout) view.findViewById(R.id.llErrorTip);
		llErrorTip.setVisibility(View.GONE);
	}

	public ErrorTip(Activity activity) {
		this.activity = activity;
	}

	public void loadTip(int errCode) {
		// Unlike the view-based loadTip, this version has no ERR_LOGOUT branch, so that code shows
		// the load-failure text here.
		llErrorTip = (LinearLayout) activity.findViewById(R.id.llErrorTip);
		tvErrorTip = (TextView) activity.findViewById(R.id.tvErrorTip);
		ivErrorTip = (ImageView) activity.findViewById(R.id.ivErrorTip);

		if (tvErrorTip != null) {
			llErrorTip.removeView(tvErrorTip);
		}

		if (errCode == ERR_LOADING) {// 加载中
			tvErrorTip.setText(R.string.error_100);
			ivErrorTip.setImageResource(R.drawable.loading);
			ivErrorTip.startAnimation(Tools.runAnim());
		} else if (errCode == ERR_NO_DATA) {// 暂无信息
			ivErrorTip.setImageResource(R.drawable.icon_none);
			tvErrorTip.setText(R.string.error_101);
			ivErrorTip.clearAnimation();
		} else if (errCode == ERR_UN_NET) {// 网络异常
			ivErrorTip.setImageResource(R.drawable.icon_error);
			tvErrorTip.setText(R.string.error_202);
			ivErrorTip.clearAnimation();
		} else {// 加载失败
			ivErrorTip.setImageResource(R.drawable.icon_error);
			tvErrorTip.setText(R.string.error_500);
			ivErrorTip.clearAnimation();
		}
		llErrorTip.addView(tvErrorTip);
		llErrorTip.setVisibility(View.VISIBLE);
	}

	public void cancelTip() {
		llErrorTip = (LinearLayout) activity.findViewById(R.id.llErrorTip);
		llErrorTip.setVisibility(View.GONE);
	}
}
