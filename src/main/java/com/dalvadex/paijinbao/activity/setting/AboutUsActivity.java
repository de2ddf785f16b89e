/*
 * Supplies the layout and title resource that the base activity asks for through layoutResID and
 * activityLabel, and calls isNeedBackGesture(true) once the base onCreate has run.
 */
package com.dalvadex.paijinbao.activity.setting;

import android.os.Bundle;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedBackGesture(true);
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_about_us;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_about_us;
	}

}
