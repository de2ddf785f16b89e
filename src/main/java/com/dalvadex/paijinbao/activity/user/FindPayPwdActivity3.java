/*
 * Resets the payment password of the signed-in user in three inputs: a verification code typed in
 * a text field, and two 6-digit passwords entered through custom keyboards. The countdown button
 * is wired to onClick, which runs AgainPostTask; that task stores the returned refNo in this
 * activity's own Intent. FindTask later reads that refNo along with pwd1 and code. Submit is
 * enabled only while the code field holds 6 characters, and its click handler then checks both
 * passwords before any network call. On success the related screens are finished and
 * MyInfoActivity is opened again.
 */
package com.dalvadex.paijinbao.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.TimeButton;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.InputMethodUtils;
import com.dalvadex.paijinbao.utils.KeyboardUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.Map;

/** 重设支付密码(找回密码第三步) */
@SuppressLint("all")
public class FindPayPwdActivity3 extends BaseActivity implements TextWatcher {
	private EditText etCode; // 验证码
	private TimeButton btnAgainPost; // 重新获取验证码(时间按钮)
	private LinearLayout llPwd1, llPwd2;// 输入支付密码
	KeyboardUtil keyBoard1, keyBoard2;
	private Button btnSubmit;
	private LoadingDialog loading;
	private UserService userService;

	/**
	 * pwd1 and pwd2 are written by the keyboard listeners and code by onTextChanged; all three
	 * stay null until the user types, which the submit checks rely on.
	 */
	private String pwd1, pwd2, code;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		loading = new LoadingDialog(this);
		userService = new UserService(this);
		initActivity();// 初始化界面
		initPostBtn(savedInstanceState);// 初始获取验证码按钮设置
		initPwdView();// 初始输入密码页面的设置
	}

	private void initActivity() {
		etCode = (EditText) findViewById(R.id.etCode);
		etCode.addTextChangedListener(this);
		// 确定
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodUtils.hide(context);// 隐藏键盘

				// pwd1 can hold a partial entry from inputUnOver, so anything shorter is rejected
				// here; e.g. "1234" shows the prompt and nothing is sent.
				if (pwd1 == null || pwd1.length() < 6) {
					T.showShort(context, "请输入6位数字支付密码");
					return;
				}
				if (pwd2 == null) {
					T.showShort(context, "请再次输入支付密码");
					return;
				}
				if (!pwd1.equals(pwd2)) {
					T.showShort(context, "两次支付密码不一致");
					return;
				}

				// 密码都输入正确的情况
				if (NetUtils.isNetworkConnected(context)) {
					// Both tasks read user.getMobile(), so with no user the click stops here
					// without showing the loading dialog.
					if (user != null) {
						loading.show();
						// The dialog shown just before is dismissed at the end of
						// FindTask.onPostExecute, on success and on failure alike.
						new FindTask().execute();
					}
				} else {
					T.showShort(context, "网络未连接，请检查网络设置");
				}
			}
		});
	}

	private void initPostBtn(Bundle savedInstanceState) {// 初始获取验证码按钮设置
		btnAgainPost = (TimeButton) findViewById(R.id.btnAgainPost);
		btnAgainPost.onCreate(savedInstanceState);
		btnAgainPost.setTextAfter("重新获取").setTextBefore("获取验证码")
				.setLenght(60 * 1000);
		// The listener is this activity, so clicks reach onClick below and start AgainPostTask.
		btnAgainPost.setOnClickListener(this);
		// autoClick is called only after the listener is set, so any click it performs already
		// reaches onClick.
		btnAgainPost.autoClick();
	}

	private void initPwdView() {// 初始输入密码页面的设置
		llPwd1 = (LinearLayout) findViewById(R.id.llPwd1);
		keyBoard1 = new KeyboardUtil(this, this, llPwd1, R.id.kvPayPwd1,
				new KeyboardUtil.InputFinishListener() {
					// Every keystroke overwrites pwd1, including partial values, so the submit
					// length check sees what is currently typed.
					public void inputUnOver(String inputStr) {// 尚未输完或正在输入都调用
						pwd1 = inputStr;
					}

					public void inputHasOver(String inputStr) {// 确定时(输完)调用
						// Only a full 6-character entry is kept on confirm; an early confirm
						// leaves the last partial value for the submit check to reject.
						if (inputStr != null && inputStr.length() == 6) {
							pwd1 = inputStr;
						}
						keyBoard1.hideKeyboard();
					}
				});

		llPwd2 = (LinearLayout) findViewById(R.id.llPwd2);
		keyBoard2 = new KeyboardUtil(this, this, llPwd2, R.id.kvPayPwd2,
				new KeyboardUtil.InputFinishListener() {
					public void inputUnOver(String inputStr) {
						pwd2 = inputStr;
					}

					public void inputHasOver(String inputStr) {
						if (inputStr != null && inputStr.length() == 6) {
							pwd2 = inputStr;
						}
						keyBoard2.hideKeyboard();
					}
				});
		// Touching one password row hides the system keyboard and the other custom keyboard, so
		// only one input method is visible at a time; returning false leaves the touch unconsumed.
		llPwd1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodUtils.hide(context);// 隐藏键盘
				keyBoard1.showKeyboard();
				if (keyBoard2 != null) {
					keyBoard2.hideKeyboard();
				}
				return false;
			}
		});
		llPwd2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodUtils.hide(context);// 隐藏键盘
				keyBoard2.showKeyboard();
				if (keyBoard1 != null) {
					keyBoard1.hideKeyboard();
				}
				return false;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAgainPost:// 验证码重发
			new AgainPostTask().execute();
			break;
		}
	}

	protected int layoutResID() {
		return R.layout.activity_find_pay_pwd_3;
	}

	protected int activityLabel() {
		return R.string.title_find_pay_pwd_3;
	}

	/** TextWatcher methods */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * code is re-read from the field on every edit; e.g. 5 characters disable and grey out submit,
	 * 6 enable it.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		code = etCode.getText().toString();
		if (code.length() == 6) {
			btnSubmit.setEnabled(true);
			btnSubmit.setTextColor(getResources().getColor(R.color.white));
			btnSubmit.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnSubmit.setEnabled(false);
			btnSubmit.setTextColor(getResources().getColor(R.color.white_gray));
			btnSubmit.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	public void afterTextChanged(Editable s) {
	}

	// 验证码重发：与上一步同一接口，新的业务流水号替换旧的
	class AgainPostTask extends AsyncTask<Void, Void, Map<String, Object>> {

		protected Map<String, Object> doInBackground(Void... arg0) {
			return userService.retrievePwd(user.getMobile(), "2");// 密码类型:支付密码
		}

		protected void onPostExecute(Map<String, Object> retMap) {
			super.onPostExecute(retMap);
			if ((Integer) retMap.get("errCode") == 1) {
				// The new refNo goes into this activity's Intent extras, replacing the older one,
				// because FindTask reads it from there.
				getIntent().putExtra("refNo", retMap.get("refNo").toString());
			} else
				T.showShort(context, retMap.get("errMsg").toString());
		}
	}

	class FindTask extends AsyncTask<Void, Void, Map<String, Object>> {

		protected Map<String, Object> doInBackground(Void... arg0) {
			// Type 2 here matches the "2" passed to retrievePwd, the payment-password type.
			Map<String, Object> retMap = userService.updatePwd(user.getMobile(),
					pwd1, 2, code,
					getIntent().getStringExtra("refNo"));
			return retMap;
		}

		protected void onPostExecute(Map<String, Object> retMap) {
			super.onPostExecute(retMap);
			if ((Integer) retMap.get("errCode") == 1) {
				T.showShort(context, "你已成功找回支付密码");
				// Other screens are finished only if their static instance is set, before
				// MyInfoActivity is opened through backActivity and this screen finishes.
				if (UpdatePayPwdActivity.instance != null) {
					UpdatePayPwdActivity.instance.finish();
				}

				if (MyInfoActivity.instance != null) {
					MyInfoActivity.instance.finish();
				}
				Intent intent = new Intent(context, MyInfoActivity.class);
				backActivity(intent);

				FindPayPwdActivity3.this.finish();
			} else {
				T.showShort(context, retMap.get("errMsg").toString());
			}
			// Runs after both branches, closing the dialog opened by the submit click.
			loading.dismiss();
		}

	}
}
