/*
 * Second step of login-password recovery, followed by automatic sign-in. It reads the mobile and
 * refNo passed from step one, and the countdown button, wired to onClick, requests a fresh code.
 * Done is enabled once the code has 6 characters and both passwords at least 6. Done checks the
 * two passwords match, then FindPwdTask calls updatePwd with type 1; success chains to LoginTask,
 * which logs in with the new password, saves the returned user through Auth and restarts
 * MainActivity. refNo is shared state: each resend replaces it and FindPwdTask sends the latest
 * value.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.MainActivity;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.TimeButton;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.HashMap;
import java.util.Map;

/** 找回密码(第二步) */
public class FindPwdActivity2 extends BaseActivity implements TextWatcher {
	private TextView tvMobile; // 手机号码
	private EditText etCode; // 验证码
	private EditText etNewPwd, etAffirmPwd; // 新密码、确认密码
	private TimeButton btnAgainPost; // 重新获取验证码(时间按钮)
	private Button btnDone; // 完成按钮
	private String mobile, code, newPwd, affirmPwd;// 客户手机号码、验证码;新密码;确认密码
	private UserService userService;
	/**
	 * Starts as the refNo from step one and is replaced by each successful AgainPostTask.
	 */
	private String refNo;
	private LoadingDialog loading;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		userService = new UserService(this);
		loading = new LoadingDialog(this);
		initActivity();
		initPostBtn(savedInstanceState);// 初始获取验证码按钮设置
	}

	private void initActivity() {
		// 手机号码
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		Intent intent = getIntent();// 客户手机号码,即找回密码第一步的手机号码
		mobile = intent.getStringExtra("mobile");
		// The formatted number is for display only; requests use the raw mobile string.
		tvMobile.setText(UtilString.fmtMobile(mobile));
		refNo = intent.getStringExtra("refNo");
		// 验证码
		etCode = (EditText) findViewById(R.id.etCode);
		etCode.addTextChangedListener(this);
		// 设置新密码
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etNewPwd.addTextChangedListener(this);
		// 确认新密码
		etAffirmPwd = (EditText) findViewById(R.id.etAffirmPwd);
		etAffirmPwd.addTextChangedListener(this);
		// 完成
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
	}

	private void initPostBtn(Bundle savedInstanceState) {// 初始获取验证码按钮设置
		btnAgainPost = (TimeButton) findViewById(R.id.btnAgainPost);
		btnAgainPost.onCreate(savedInstanceState);
		btnAgainPost.setTextAfter("重新获取").setTextBefore("获取验证码")
				.setLenght(60 * 1000);
		btnAgainPost.setOnClickListener(this);
		// autoClick is called only after the listener is set, so any click it performs already
		// reaches onClick.
		btnAgainPost.autoClick();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAgainPost:// 验证码重发
			new AgainPostTask().execute();
			break;
		case R.id.btnDone:// 事件处理
			// newPwd and affirmPwd come from onTextChanged; e.g. "abc123" against "abc124" shows
			// the mismatch message and nothing is sent.
			if (newPwd.equals(affirmPwd)) {
				if (NetUtils.isNetworkConnected(context)) {
					loading.show();
					new FindPwdTask().execute();
				} else
					T.showShort(context, "网络未连接，请检查网络设置");
			} else {
				T.showShort(context, "两次密码输入不一致，请重新输入");
			}
			break;
		}
	}

	protected int layoutResID() {
		return R.layout.activity_find_pwd_2;
	}

	protected int activityLabel() {
		return R.string.text_find_pwd_2;
	}

	/** TextWatcher methods */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		code = etCode.getText().toString();
		newPwd = etNewPwd.getText().toString();
		affirmPwd = etAffirmPwd.getText().toString();
		// "> 5" means at least 6 characters; e.g. code "123456" with two 6-character passwords
		// enables Done, while a 5-character password disables it.
		if (code.length() == 6 && newPwd.length() > 5 && affirmPwd.length() > 5) {// 请求:6位数字验证码,密码不少于6位
			btnDone.setEnabled(true);
			btnDone.setTextColor(getResources().getColor(R.color.white));
			btnDone.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnDone.setEnabled(false);
			btnDone.setTextColor(getResources().getColor(R.color.white_gray));
			btnDone.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	public void afterTextChanged(Editable s) {
	}

	class FindPwdTask extends AsyncTask<Void, Void, Map<String, Object>> {

		protected Map<String, Object> doInBackground(Void... arg0) {
			Map<String, Object> retMap = userService.updatePwd(mobile, newPwd,
					1, code, refNo);// 密码类型为登录密码
			return retMap;
		}

		protected void onPostExecute(Map<String, Object> retMap) {
			super.onPostExecute(retMap);
			int errCode = (Integer) retMap.get("errCode");
			if (errCode == 1) {
				// The same dialog stays up with new text through the login and is dismissed at the
				// end of LoginTask; only the failure branch dismisses it here.
				loading.show("修改成功，正在登陆...");
				new LoginTask().execute();
			} else {
				T.showShort(context, retMap.get("errMsg").toString());
				loading.dismiss();
			}
		}
	}

	// 验证码重发：与第一步同一接口，新的业务流水号替换旧的
	class AgainPostTask extends AsyncTask<Void, Void, Map<String, Object>> {

		protected Map<String, Object> doInBackground(Void... arg0) {
			return userService.retrievePwd(mobile, "1");// 密码类型:登录密码
		}

		protected void onPostExecute(Map<String, Object> retMap) {
			super.onPostExecute(retMap);
			if ((Integer) retMap.get("errCode") == 1) {
				// Replacing the field means the next FindPwdTask sends the newest refNo rather
				// than the one from step one.
				refNo = retMap.get("refNo").toString();
			} else
				T.showShort(context, retMap.get("errMsg").toString());
		}
	}

	class LoginTask extends AsyncTask<String, Void, Map<String, Object>> {
		protected Map<String, Object> doInBackground(String... params) {
			// The device ID is sent with the login call alongside the mobile and the just-set
			// password.
			String imei = Tools.cellIMEI(context);// 取设备ID
			Map<String, Object> retMap = userService.login(mobile, newPwd, imei);
			// A null result becomes an empty map, which onPostExecute treats as a failed login
			// because it has no errCode.
			return retMap == null ? new HashMap<String, Object>() : retMap;
		}

		protected void onPostExecute(Map<String, Object> retMap) {
			super.onPostExecute(retMap);
			if (retMap == null) {
				return;
			}
			// 登录无结果时返回的空Map中没有errCode
			Integer errCode = (Integer) retMap.get("errCode");
			if (errCode != null && errCode == 1) {
				User user = (User) retMap.get("user");
				Auth auth = new Auth(context);
				// The logged-in user is saved through Auth before MainActivity is started, so the
				// new instance starts after the login has been saved.
				auth.saveOAuth(user);
				// The running MainActivity, if any, is closed and started fresh with the saved login.
				if (MainActivity.instance != null)
					MainActivity.instance.finish();
				Intent intent = new Intent(context, MainActivity.class);
				// MainActivity receives item 2 and isLogin true; their handling is up to
				// MainActivity.
				intent.putExtra("item", 2);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				FindPwdActivity2.this.finish();
			} else {
				T.showShort(context, "登录失败，请返回并手动登录");
			}
			// Runs for success and failure, closing the dialog kept open since FindPwdTask.
			if (loading.isShowing())
				loading.dismiss();
		}
	}
}
