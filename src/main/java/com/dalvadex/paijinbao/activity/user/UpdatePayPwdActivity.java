/*
 * Changes the payment password using three rows, for the old, new and repeated new password, each
 * driven by its own KeyboardUtil. Each keyboard listener copies partial input into pwd0, pwd1 or
 * pwd2, and stores six-character text and hides the keyboard when input completes. Touching a row
 * shows its keyboard and hides the other two; the back key first closes any visible keyboard.
 * Submit checks lengths, equality, network and user, then UpdatePayPwdTask calls
 * cardService.setPayPwd. On success MyInfoActivity is restarted and this screen finishes. A
 * separate button opens one of two recovery screens, chosen by whether the user has a true name.
 */
package com.dalvadex.paijinbao.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.service.CardService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.InputMethodUtils;
import com.dalvadex.paijinbao.utils.KeyboardUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.Map;

/**
 * 修改支付密码
 */
@SuppressLint("all")
public class UpdatePayPwdActivity extends BaseActivity {

	private CardService cardService;
	/**
	 * Set to the latest created instance in onCreate, so other screens can reach it statically.
	 */
	public static UpdatePayPwdActivity instance;
	private LinearLayout llPwd0;
	private LinearLayout llPwd1;
	private LinearLayout llPwd2;
	private Button btnSubmit;// 提交
	private Button btnFindPayPwd;//找回支付密码
	private LoadingDialog loading;

	/**
	 * These hold partial input too, because inputUnOver writes every intermediate text; they can
	 * be shorter than six characters, which submit checks.
	 */
	private String pwd0, pwd1, pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =UpdatePayPwdActivity.this;
		instance = UpdatePayPwdActivity.this;
		loading = new LoadingDialog(this);
		cardService = new CardService(this);
		initActivity();
		initBtn();
	}

	private void initBtn() {
		// 提交
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodUtils.hide(context);
				// Lengths are only required to be at least 6: an old password "123" shows the
				// "enter 6-digit original password" message and nothing else is checked.
				if (pwd0 != null && pwd0.length() >= 6) {
					if (pwd1 != null && pwd1.length() >= 6) {
						// pwd2 is null only if the confirm row was never typed into; a short or
						// different confirm value fails the equals check instead.
						if (pwd2 == null) {
							// 没有输入
							T.showShort(context, "请再次输入新支付密码");
						} else if (!pwd1.equals(pwd2)) {
							T.showShort(context, "两次支付密码不一致");
						} else {
							if (NetUtils.isNetworkConnected(context)) {
								// With a null user the click does nothing: no dialog, no message.
								if (user != null) {
									loading.show();
									// 验证密码
									new UpdatePayPwdTask().execute();
								}
							} else {
								T.showShort(context, "网络未连接，请检查网络设置");
							}
						}
					} else {
						T.showShort(context, "请输入6位新支付密码功");
					}
				} else {
					T.showShort(context, "请输入6位原支付密码");
				}
			}
		});
		//忘记支付密码
		btnFindPayPwd = (Button) findViewById(R.id.btnFindPayPwd);
		btnFindPayPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> cls = FindPayPwdActivity2.class;
				// Users with a non-empty true name go to FindPayPwdActivity1; everyone else,
				// including a null user, goes to FindPayPwdActivity2.
				if(user != null && !TextUtils.isEmpty(user.getTrue_name())) {
					cls = FindPayPwdActivity1.class;
				}
				Intent intent = new Intent(context,cls);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Created in initActivity, which onCreate runs first; the touch listeners and onKeyDown call
	 * these directly, so they must exist before any touch or back press.
	 */
	KeyboardUtil keyBoard0;
	KeyboardUtil keyBoard1;
	KeyboardUtil keyBoard2;

	private void initActivity() {
		// 原支付密码
		llPwd0 = (LinearLayout) findViewById(R.id.llPwd0);
		keyBoard0 = new KeyboardUtil(UpdatePayPwdActivity.this, this, llPwd0,
				R.id.kvPayPwd0, new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String text) {
						// A finished input of another length leaves pwd0 at whatever inputUnOver
						// last stored; the keyboard is hidden either way.
						if (text != null && text.length() == 6) {
							pwd0 = text;
						}
						keyBoard0.hideKeyboard();
					}

					@Override
					public void inputUnOver(String text) {
						pwd0 = text;
					}
				});

		// 新支付密码
		llPwd1 = (LinearLayout) findViewById(R.id.llPwd1);
		keyBoard1 = new KeyboardUtil(UpdatePayPwdActivity.this, this, llPwd1,
				R.id.kvPayPwd1, new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String text) {
						if (text != null && text.length() == 6) {
							pwd1 = text;
						}
						keyBoard1.hideKeyboard();
					}

					@Override
					public void inputUnOver(String text) {
						pwd1 = text;
					}
				});
		// 确认支付密码
		llPwd2 = (LinearLayout) findViewById(R.id.llPwd2);
		keyBoard2 = new KeyboardUtil(UpdatePayPwdActivity.this, this, llPwd2,
				R.id.kvPayPwd2, new KeyboardUtil.InputFinishListener() {

					@Override
					public void inputHasOver(String text) {
						if (text != null && text.length() == 6) {
							pwd2 = text;
						}
						keyBoard2.hideKeyboard();
					}

					@Override
					public void inputUnOver(String text) {
						pwd2 = text;
					}

				});

		// Returning false leaves the touch unconsumed, so the row still gets its normal touch
		// handling after the keyboards are switched.
		llPwd0.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard0.showKeyboard();
				if (keyBoard1 != null)
					keyBoard1.hideKeyboard();
				if (keyBoard2 != null)
					keyBoard2.hideKeyboard();
				return false;
			}
		});
		llPwd1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard1.showKeyboard();
				if (keyBoard0 != null)
					keyBoard0.hideKeyboard();
				if (keyBoard2 != null)
					keyBoard2.hideKeyboard();
				return false;
			}
		});

		llPwd2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard2.showKeyboard();
				if (keyBoard0 != null)
					keyBoard0.hideKeyboard();
				if (keyBoard1 != null)
					keyBoard1.hideKeyboard();
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int visib0 = keyBoard0.kbStatus();
			int visib1 = keyBoard1.kbStatus();
			int visib2 = keyBoard2.kbStatus();
			// If any keyboard is visible, all three are hidden and false is returned without
			// calling super, so the screen stays open. A second back press with none visible
			// reaches super.
			if (visib0 == View.VISIBLE || visib1 == View.VISIBLE || visib2 == View.VISIBLE) { // 说明键盘没有隐藏
				keyBoard0.hideKeyboard();
				keyBoard1.hideKeyboard();
				keyBoard2.hideKeyboard();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_update_pay_pwd;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_update_pay_pwd;
	}
	//修改支付密码
	class UpdatePayPwdTask extends AsyncTask<Void, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// The new password pwd1 is passed before the old password pwd0.
			Map<String ,Object> map = cardService.setPayPwd(user, pwd1 ,pwd0);
			return map;
		}
		
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1) {
				T.showShort(context, "修改成功");
				// MyInfoActivity.instance is null if that screen was never created, so it is only
				// finished when present before a fresh one starts.
				if (MyInfoActivity.instance != null) {
					MyInfoActivity.instance.finish();
				}
				Intent intent = new Intent(context,MyInfoActivity.class);
				startActivity(intent);
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Closed after both outcomes, after the error message or after finish() on success.
			loading.dismiss();
		};
	};

}
