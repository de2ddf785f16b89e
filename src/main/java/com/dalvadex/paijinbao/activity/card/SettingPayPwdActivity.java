/*
 * Lets the user type a six-digit payment password twice on two on-screen keypads, checks the two
 * entries and sends the password to the server in the background. The keypad callbacks keep pwd1
 * and pwd2 current. The Next button checks them in turn and then starts SetPayPwdTask. On success
 * the task marks the logged-in user as having a payment password and saves that through Auth. It
 * then either continues to card binding (when the isAdd extra is true) or shows a toast, and
 * closes this screen and any open login screen. A non-empty "hong" extra shows a notice dialog
 * when the screen opens.
 */
package com.dalvadex.paijinbao.activity.card;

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
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Constant;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.CardService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.InputMethodUtils;
import com.dalvadex.paijinbao.utils.KeyboardUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.Map;

@SuppressLint("all")
public class SettingPayPwdActivity extends BaseActivity {

	/**
	 * True when the screen is opened as a step of card binding. It changes the title and, after
	 * success, forwards the password to BindCardFirstActivity.
	 */
	private boolean isAdd = false;
	private Button btnNext;
	/**
	 * Latest text of each keypad. Both are null until that keypad first reports input, and both
	 * are read by the Next button and by SetPayPwdTask.
	 */
	private String pwd1,pwd2;
	private LinearLayout llPwd1,llPwd2;
	
	KeyboardUtil keyBoard1,keyBoard2;
	private LoadingDialog loading;
	private CardService cardService;
	
	/**
	 * Taken from the launching intent; when non-empty, onCreate shows the notice dialog.
	 */
	private String hong;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// May be null; the Next button then does nothing after its input checks pass.
		user = App.getInstance().getLoginUser();
		cardService = new CardService(this);
		loading = new LoadingDialog(this);
		initActivity();
		initBtnNext();
		Intent intent = getIntent();
		isAdd = intent.getBooleanExtra("isAdd", false);
		if(isAdd) {
			topTitle.setText(getString(R.string.title_bind_card_1_1));
		}
		hong = intent.getStringExtra("hong");
		if(hong != null && !TextUtils.isEmpty(hong)) {
			initDialog();
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initBtnNext() {
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodUtils.hide(context);
				
				// Checks run in order: first entry length, then presence of the second, then
				// equality. A short second entry fails the equality check, e.g. "123456" against
				// "1234" shows the mismatch toast.
				if(pwd1 == null || pwd1.length()< 6){
					T.showShort(context, "请输入6位数字支付密码");
				}else if(pwd2 == null ) {
					T.showShort(context, "请再次输入支付密码");
				}else if(!pwd1.equals(pwd2)) {
					T.showShort(context, "两次支付密码不一致");
				}else {
					if(NetUtils.isNetworkConnected(context)) {
						if(user != null){
							loading.show();
							// The loading dialog opened here is closed in
							// SetPayPwdTask.onPostExecute.
							new SetPayPwdTask().execute();
						}
					}else {
						T.showShort(context, "网络未连接，请检查网络设置");
					}
				}
				
			}
		});
	}

	/**
	 * 初始化Activity
	 */
	private void initActivity() {
		
		llPwd1 = (LinearLayout) findViewById(R.id.llPwd1);
		// inputUnOver reports partial input and inputHasOver reports the finished entry, so pwd1
		// always follows the keypad; the keypad hides itself once six digits are in.
		keyBoard1 = new KeyboardUtil(this, this, llPwd1,R.id.kvPayPwd1,new KeyboardUtil.InputFinishListener() {
			@Override
			public void inputHasOver(String str) {
				if(str != null && str.length() == 6) {
					pwd1 = str;
				}
				if(pwd1.length() == 6) {
					keyBoard1.hideKeyboard();
				}
			}
			@Override
			public void inputUnOver(String str) {
				pwd1 = str;
			}
		});
		// Only the first keypad opens on start; the second opens when its field is touched.
		keyBoard1.showKeyboard();
		
		llPwd2 = (LinearLayout) findViewById(R.id.llPwd2);
		keyBoard2 = new KeyboardUtil(this, this, llPwd2,R.id.kvPayPwd2,new KeyboardUtil.InputFinishListener() {
			@Override
			public void inputHasOver(String str) {
				if(str != null && str.length() == 6) {
					pwd2 = str;
				}
				if(pwd2.length() == 6) {
					keyBoard2.hideKeyboard();
				}
			}
			@Override
			public void inputUnOver(String str) {
				pwd2 = str;
			}
		});
		// Touching a field opens its keypad and closes the other, so at most one shows. Returning
		// false lets the touch event go on to other handlers.
		llPwd1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard1.showKeyboard();
				if(keyBoard2 != null) {
					keyBoard2.hideKeyboard();
				}
				return false;
			}
		});
		
		llPwd2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard2.showKeyboard();
				if(keyBoard1 != null) {
					keyBoard1.hideKeyboard();
				}
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes any open keypad; only when both are hidden does the key reach the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int visib1 = keyBoard1.kbStatus();
			int visib2 = keyBoard2.kbStatus();
			if(visib1 == View.VISIBLE || visib2 == View.VISIBLE){
				keyBoard1.hideKeyboard();
				keyBoard2.hideKeyboard();
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_setting_pay_pwd;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_setting_pay_pwd;
	}

	/**
	 * 自定义Dialog提示框
	 */
	private void initDialog() {
		dialog = new CustomDialog(this, "亲爱的派金宝用户，新手红包已经发送到你派金宝账户，请登录点击‘我’的‘红包’领取！并于‘我的抵用卷’中查看领取结果", 
				new CustomDialog.DialogListener() {
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.btnAffirm) {
							dialog.dismiss();
						}
						dialog.dismiss();
					}
				},"dialog");
		dialog.show();
	}
	
	class SetPayPwdTask extends AsyncTask<Void, Void, Map<String,Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Sends pwd1, which the click check has already matched against pwd2, along with a
			// fixed string argument.
			Map<String,Object> map = cardService.setPayPwd(user,pwd1,"123456");
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The result map must hold an Integer "errCode"; 1 means success, and any other value
			// shows "errMsg".
			int errCode = (Integer) result.get("errCode");
			if(errCode == 1) {
				if(isAdd) {
					Intent intent = new Intent(context,BindCardFirstActivity.class);
					intent.putExtra("payPwd", pwd1);
					startActivity(intent);
				}else {
					T.showShort(context, "支付密码设置成功");
				}
				// Updating and saving the local user lets other screens, such as
				// CashBalanceActivity's bind prompt, see that a payment password now exists.
				user.setPay_password("1");
				user.setHasPayPass(1);
				Auth auth = new Auth(context);
				auth.modifyUser(user);
				finish();
				// Also closes the login screen when one is recorded, so Back does not return to
				// it.
				if(Constant.mLoginActivity != null) {
					Constant.mLoginActivity.finish();
				}
			}else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Runs on both the success and the failure path.
			loading.dismiss();
		}
	}
}
