/*
 * First step of login-password recovery: the user types a mobile number, and the Next button,
 * enabled only when it has exactly 11 characters, sends it to retrievePwd with type "1". On
 * success the mobile and the returned refNo are passed to FindPwdActivity2 and this screen
 * finishes. On failure the server's errMsg is shown and the user stays here to retry.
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

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.Map;

/** 找回密码(第一步) */
public class FindPwdActivity1 extends BaseActivity implements TextWatcher {
	private EditText etMobile; // 手机号码
	private String mobile; // 手机号码
	private Button btnFindPwdNext1; // "下一步"按钮
	private UserService userService;
	private LoadingDialog loading;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		userService = new UserService(this);
		loading = new LoadingDialog(this);
		initActivity();
	}

	private void initActivity() {
		// 用户名
		etMobile = (EditText) findViewById(R.id.etMobile);
		etMobile.addTextChangedListener(this);
		// 下一步
		btnFindPwdNext1 = (Button) findViewById(R.id.btnFindPwdNext1);
		// Clicks are handled by onClick below, which checks the network before starting Next1Task.
		btnFindPwdNext1.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFindPwdNext1:
			if (NetUtils.isNetworkConnected(context)) {
				// The dialog is dismissed in Next1Task.onPostExecute in both branches.
				loading.show();
				new Next1Task().execute();
			} else
				T.showShort(context, "网络未连接，请检查网络设置");
			break;
		}
	}

	protected int layoutResID() {
		return R.layout.activity_find_pwd_1;
	}

	protected int activityLabel() {
		return R.string.text_find_pwd_1;
	}

	/** TextWatcher methods */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mobile = etMobile.getText().toString();
		// The length must be exactly 11; e.g. 10 or 12 characters leave the button disabled.
		if (mobile.length() == 11) {
			btnFindPwdNext1.setEnabled(true);
			btnFindPwdNext1.setTextColor(getResources().getColor(R.color.white));
			btnFindPwdNext1.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnFindPwdNext1.setEnabled(false);
			btnFindPwdNext1.setTextColor(getResources()
					.getColor(R.color.white_gray));
			btnFindPwdNext1.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	public void afterTextChanged(Editable s) {
	}

	class Next1Task extends AsyncTask<Void, Void, Map<String, Object>> {

		protected Map<String, Object> doInBackground(Void... arg0) {
			// mobile is the value last stored by onTextChanged, the same one forwarded to the next
			// step.
			Map<String, Object> retMap = userService.retrievePwd(mobile, "1");// 密码类型:登录密码
			return retMap;
		}

		protected void onPostExecute(Map<String, Object> retMap) {
			super.onPostExecute(retMap);
			if ((Integer) retMap.get("errCode") == 1) {// 找回密码第一步成功
				Intent intent = new Intent(context, FindPwdActivity2.class);
				intent.putExtra("mobile", mobile);
				// refNo ties the next step's code and password update to this request.
				intent.putExtra("refNo", retMap.get("refNo").toString());
				startActivity(intent);
				T.showShort(context, "验证码已发送，请注意查收");
				FindPwdActivity1.this.finish();
			} else
				T.showShort(context, retMap.get("errMsg").toString());
			// Dismissal follows both branches, so a failed request does not leave the dialog open.
			if (loading.isShowing())
				loading.dismiss();
		}

	}
}
