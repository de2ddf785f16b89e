/*
 * Runs the second registration step: it takes the mobile number and password passed in the
 * starting intent, shows the formatted number, and collects the SMS verification code. The resend
 * button has this activity as its click listener, and a click runs RegisTask, which calls
 * userService.register again. Pressing register, with a network, chains three tasks: ActivateTask
 * activates the account with mobile, password, device IMEI and code. On success LoginTask logs in
 * with the same IMEI, stores the user through Auth, opens SettingPayPwdActivity and starts
 * PushTask. The fields mobile, password and code are shared by all tasks, and one loading dialog
 * spans the whole chain.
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

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.TimeButton;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入验证码、注册账号
 *
 */
public class RegisterActivity2 extends BaseActivity implements TextWatcher {
	
	private UserService userService;
	/**
	 * Shown when register is pressed and kept open through activation and login; ActivateTask
	 * dismisses it on error, LoginTask after its result, and RegisTask only if it is showing.
	 */
	private LoadingDialog loading;
	
	private TextView tvMobile;//手机号码
	private EditText etCode;//短信验证码
	private Button btnRegister;//注册按钮
	private TimeButton btnAgainPost;//验证码倒计时
	/**
	 * code is rewritten on every text change, so ActivateTask sends whatever the field held at the
	 * last edit.
	 */
	private String mobile, password, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = RegisterActivity2.this;
		userService = new UserService(this);
		loading = new LoadingDialog(this);
		
		initActivity();
		initPostBtn(savedInstanceState);
	}

	private void initActivity() {
		//添加手机号
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		Intent intent = getIntent();
		if(intent != null) {
			// Without these extras mobile and password stay null and are passed as null to
			// register, activate and login.
			mobile = intent.getStringExtra("mobile");
			tvMobile.setText(UtilString.fmtMobile(mobile));
			password = intent.getStringExtra("password");
		}
		//短信验证码
		etCode = (EditText) findViewById(R.id.etCode);
		etCode.addTextChangedListener(this);
		//注册按钮
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
	}
	
	private void initPostBtn(Bundle savedInstanceState) {
		btnAgainPost = (TimeButton) findViewById(R.id.btnAgainPost);
		btnAgainPost.onCreate(savedInstanceState);
		// The countdown length is 1 * 60 * 1000 = 60000.
		btnAgainPost.setTextAfter("重新获取").setTextBefore("获取验证码").setLenght(1 * 60 * 1000);
		btnAgainPost.setOnClickListener(this);
		btnAgainPost.autoClick();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAgainPost://验证码重发
			new RegisTask().execute();
			break;
		case R.id.btnRegister://注册
			// Only registration checks connectivity; the resend path calls the service without
			// this check.
			if(NetUtils.isNetworkConnected(this)){
				//注册账号，信息完善
				loading.show();
				new ActivateTask().execute();
			} else {
				T.showShort(context, "网络未连接，请检查网络设置");
			}
			break;
		default:
			break;
		}
	}
	//激活账号、完善信息
	class ActivateTask extends AsyncTask<Void, Void, Map<String, Object>>{
		/**
		 * The IMEI is read once, when the task is built on the UI thread, and handed to LoginTask
		 * so activation and login carry the same device id.
		 */
		String imei = Tools.cellIMEI(context);
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = userService.activate(mobile, password , imei , code);
			if(map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}
		
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			// errCode 1 means activated: the dialog stays open with a new tip while login runs;
			// any other code shows the server's errMsg and closes the dialog.
			if(errCode == 1) {
				loading.changeTip("注册成功，请设置支付密码！");
				new LoginTask().execute(imei);
			} else {
				T.showShort(context, result.get("errMsg").toString());
				loading.dismiss();
			}
		};
	};
	//验证码重发
	class RegisTask extends AsyncTask<Void, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = userService.register(mobile , password, Tools.cellIMEI(context));
			return map;
		}
		
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			// Success (errCode 1) shows nothing; errCode 2 gets a fixed "number already
			// registered" message, and every other code shows the server's errMsg.
			if(errCode !=1) {
				if(errCode == 2) {
					T.showShort(context, "手机号已被注册");
				} else {
					T.showShort(context, result.get("errMsg").toString());
				}
			}
			// Checked because a resend can run without the loading dialog having been shown.
			if(loading.isShowing()) {
				loading.dismiss();
			}
		};
	};
	//登录
	class LoginTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// params[0] is the IMEI that ActivateTask passed to execute.
			Map<String, Object> map =  userService.login(mobile, password, params[0]);
			if(map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if(result != null) {
				int errCode = (Integer) result.get("errCode");
				if(errCode == 1) {
					// Stored in the inherited user field before PushTask starts, because PushTask
					// reads that field in the background.
					user = (User) result.get("user");
					Auth auth = new Auth(context);
					auth.saveOAuth(user);
					Intent intent = new Intent(context,SettingPayPwdActivity.class);
					intent.putExtra("hong", "hong");
					startActivity(intent);
					new PushTask().execute();
					// The dialog is still dismissed after finish(), both on success and when
					// errCode is not 1.
					finish();
				} 
				loading.dismiss();
			}
		}

	}
	//拆红包
		class PushTask extends AsyncTask<Void, Void, Map<String, Object>>{
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				// A missing "CLIENT_ID" entry yields the default "", so an empty client id is
				// sent.
				String clientId = SPTools.get(context, "CLIENT_ID", "").toString();
				Map<String, Object> map = userService.pushRedPacket(user, clientId, 1);
				if(map == null){
					map = new HashMap<String, Object>();
				}
				return map;
			}
			
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if(result != null){
					int errCode = (Integer)result.get("errCode");
				}
			};
		};
	@Override
	protected int layoutResID() {
		return R.layout.activity_register_2;
	}

	@Override
	protected int activityLabel() {
		return R.string.text_register_2;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		code = etCode.getText().toString();
		// Exactly six characters enable the button: "12345" keeps it disabled and grey, "123456"
		// enables it, and a seventh character disables it again.
		if(code.length() == 6) {
			btnRegister.setEnabled(true);
			btnRegister.setTextColor(getResources().getColor(R.color.white));
			btnRegister.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnRegister.setEnabled(false);
			btnRegister.setTextColor(getResources().getColor(R.color.white_gray));
			btnRegister.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	protected void onDestroy() {
		// The countdown button gets its own onDestroy before the activity's teardown runs.
		btnAgainPost.onDestroy();
		super.onDestroy();
	}

}
