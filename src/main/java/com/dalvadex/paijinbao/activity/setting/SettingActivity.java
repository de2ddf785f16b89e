/*
 * Settings screen with two rows, pay password and login password. Each tap picks a target activity
 * and passes it to isLogin with a request constant. onActivityResult handles result code 200 by
 * reading a "result" extra equal to one of those constants and choosing the target again. For the
 * pay-password row, the target depends on whether the logged-in user already has a pay password:
 * UpdatePayPwdActivity if so, otherwise SettingPayPwdActivity.
 */
package com.dalvadex.paijinbao.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.user.UpdatePayPwdActivity;
import com.dalvadex.paijinbao.activity.user.UpdatePwdActivity;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.BaseActivity;

public class SettingActivity extends BaseActivity {
	private RelativeLayout rlPayPwd,rlLoginPwd;
	/**
	 * PAY_PWD (1) and LOGIN_PWD (2) serve both as the request code given to isLogin and as the
	 * "result" value matched in onActivityResult.
	 */
	private static final int PAY_PWD = 1;
	private static final int LOGIN_PWD = PAY_PWD + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initActivity();
	}

	private void initActivity() {
		rlPayPwd = (RelativeLayout) findViewById(R.id.rlPayPwd);
		rlLoginPwd = (RelativeLayout) findViewById(R.id.rlLoginPwd);
		
		rlPayPwd.setOnClickListener(this);
		rlLoginPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if(v == rlPayPwd){
			// getHasPayPass() == 1 means a pay password exists. A null user, or any other value,
			// sends the user to the screen that sets a new one.
			if (user != null && user.getHasPayPass() == 1) {
				intent = new Intent(context, UpdatePayPwdActivity.class);
			} else {
				intent = new Intent(context, SettingPayPwdActivity.class);
			}
			isLogin(PAY_PWD, intent);
		}else if(v == rlLoginPwd){
			intent = new Intent(context,UpdatePwdActivity.class);
			isLogin(LOGIN_PWD, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 is handled. Any other result code is ignored, and a missing
		// "result" extra reads as 0, which falls to default and launches nothing.
		if (resultCode == 200) {
			int result = data.getIntExtra("result", 0);
			Intent intent = null;
			switch (result) {
			case PAY_PWD:
				// The user is fetched again from App so the pay-password check uses the current
				// login state rather than the field read before the round trip.
				user = App.getInstance().getLoginUser();
				if (user != null && user.getHasPayPass() == 1) {
					intent = new Intent(context, UpdatePayPwdActivity.class);
				} else {
					intent = new Intent(context, SettingPayPwdActivity.class);
				}
				break;
			case LOGIN_PWD:
				intent = new Intent(context, UpdatePwdActivity.class);
				break;
			default:
				break;
			}
			if (intent != null)
				backActivity(intent);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_setting;
	}

	@Override
	protected int activityLabel() {
		return R.string.btn_setting;
	}
	
}
