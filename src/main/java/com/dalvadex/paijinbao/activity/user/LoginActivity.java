/*
 * Signs a user in by phone number and password. Typing in either field copies both inputs into the
 * mobile and password fields and turns the login button on or off. Pressing it while a network is
 * connected hides the keyboard, shows the loading dialog and starts LoginTask, which sends those
 * fields and the device IMEI to UserService off the main thread. The task's result code then
 * decides the outcome: save the user and finish with a result, show an error message, or show a
 * dialog offering registration. The other two buttons open the register and password-recovery
 * screens.
 */
package com.dalvadex.paijinbao.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Constant;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.MyCard;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.CacheUtil;
import com.dalvadex.paijinbao.utils.InputMethodUtils;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements TextWatcher {
	
	/**
	 * Holds the most recently created login screen; onCreate sets it, and being public and static
	 * it can be reached without a reference.
	 */
	public static LoginActivity instance = null;
	
	private Context context;
	
	private EditText etMobile;
	private EditText etPassword;
	
	/**
	 * Copies of the two inputs, refreshed on every text change; LoginTask sends these values, not
	 * the EditTexts' live text.
	 */
	private String mobile;
	private String password;
	
	private Button btnLogin;
	private Button btnToRegister;
	private Button btnForgetPwd;
	
	private UserService userService;
	
	private LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		userService = new UserService(this);
		// One dialog is built here and reused for every attempt; onPostExecute dismisses it.
		loading = new LoadingDialog(this, "登录中...");
		initActivity();
	}

	private void initActivity() {
		etMobile = (EditText) findViewById(R.id.etMobile);
		etMobile.addTextChangedListener(this);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(this);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnToRegister = (Button) findViewById(R.id.btnToRegister);
		btnForgetPwd = (Button) findViewById(R.id.btnForgetPwd);
		
		// All three buttons share this activity's onClick, which switches on the view id.
		btnLogin.setOnClickListener(this);
		btnToRegister.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.btnLogin:
				if (NetUtils.isNetworkConnected(this)) {
					InputMethodUtils.hide(this);
					// The dialog stays up until LoginTask's onPostExecute dismisses it, whatever
					// the result code.
					loading.show();
					new LoginTask().execute();
				} else {
					T.showShort(context, "网络未连接，请检查网络设置");
				}
				break;
			case R.id.btnToRegister:
				intent = new Intent(this, RegisterActivity1.class);
				// Stores this activity in a shared static field before the registration screen
				// opens.
				Constant.mLoginActivity = this;
				startActivity(intent);
				break;
			case R.id.btnForgetPwd:
				intent = new Intent(this, FindPwdActivity1.class);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * 登录任务
	 */
	class LoginTask extends AsyncTask<Void, Void,  Map<String, Object>> {
		@Override
		protected  Map<String, Object> doInBackground(Void... params) {
			// Runs off the main thread. A null reply becomes an empty map, so onPostExecute finds
			// no errCode and takes the -1 path.
			Map<String, Object> map = userService.login(mobile, password, Tools.cellIMEI(context)); 
			return map == null ? new HashMap<String, Object>() : map; 
		}
		@Override
		protected void onPostExecute( Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				// 无返回码时按连接超时处理
				Object code = result.get("errCode");
				int errCode = code == null ? -1 : (Integer) code;
				// Handled codes are 1 for success, 0 for bad credentials and 4 for an unregistered
				// number; every other value, -1 included, reaches the final branch.
				if (errCode == 1) {
					// The MyCard cache is cleared before the new user, stamped with this device's
					// IMEI, is saved through Auth.
					CacheUtil.clearCache(MyCard.CACHE_NAME);
					User user = (User) result.get("user");
					user.setImei(Tools.cellIMEI(context));
					Auth auth = new Auth(context);
					auth.saveOAuth(user);	
					Intent intent = new Intent();
					// Echoes back the int "result" extra this screen was started with, 0 if
					// absent, under result code 200.
					intent.putExtra("result", getIntent().getIntExtra("result", 0));
					setResult(200, intent);
					finish();
					// finish() only schedules the close, so this line still runs.
					SPTools.put(context, "avatar", true);
				} else if (errCode == 0) {
					T.showShort(context, "账号或密码错误");
				} else if (errCode == 4) {
					dialog = new CustomDialog(context, "该手机号尚未注册，是否注册？", 
							"注册账号", 
							new CustomDialog.DialogListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
										case R.id.btnAffirm:
											Intent intent = new Intent(context, RegisterActivity1.class);
											// Passes the typed number to registration, and this
											// login screen closes behind it.
											intent.putExtra("mobile", etMobile.getText().toString());
											startActivity(intent);
											dialog.dismiss();
											finish();
											break;
										case R.id.btnCancel:
											dialog.dismiss();
											break;
									}
								}
							});
					dialog.show();
				} else {
					T.showShort(context, "连接超时，请稍后再试");
				}
				// Reached after every branch, including the one that opens the registration
				// dialog.
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * 用户名和密码长度不满足时，禁用"登录"按钮
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are reread whichever one fired, because this single watcher is attached to
		// both.
		mobile = etMobile.getText().toString();
		password = etPassword.getText().toString();
		// Needs exactly 11 characters for the number and at least 6 for the password: an
		// 11-character number with a 5-character password keeps the button disabled, and a 6th
		// character enables it.
		if (mobile.length() == 11 && password.length() > 5) {
			btnLogin.setEnabled(true);
			btnLogin.setTextColor(getResources().getColor(R.color.white));
			btnLogin.setBackgroundResource(R.drawable.orange_btn);
		}else {
			btnLogin.setEnabled(false);
			btnLogin.setTextColor(getResources().getColor(R.color.white_gray));
			btnLogin.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_login;
	}

	@Override
	protected int activityLabel() {
		return R.string.btn_login;
	}

}
