/*
 * Second step: the user enters a new payment password, and Next is enabled at six or more
 * characters. FindTask submits it with the real name and ID number that step one put in the
 * launching intent. A successful reply's refNo is passed to FindPayPwdActivity3 and this screen
 * finishes; other replies show the error message.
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

public class FindPayPwdActivity2 extends BaseActivity implements TextWatcher {

	private EditText etPassword;
	private Button btnNext;
	private LoadingDialog loading;
	private UserService userService;

	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		userService = new UserService(this);
		loading = new LoadingDialog(this);
		initActivity();
	}

	// 初始化
	private void initActivity() {
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As in step one, a missing user does nothing, and the loading dialog is closed in
				// onPostExecute.
				if (user != null) {
					if (NetUtils.isNetworkConnected(context)) {
						loading.show();
						new FindTask().execute();
					} else {
						T.showShort(context, "网络未连接，请检查网络设置");
					}
				}
			}
		});
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_find_pay_pwd_2;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_find_pay_pwd_2;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		password = etPassword.getText().toString();
		// Length must exceed 5, so "12345" keeps Next disabled and "123456" enables it; no other
		// content check is made here.
		if (password.length() > 5) {
			btnNext.setEnabled(true);
			btnNext.setTextColor(getResources().getColor(R.color.white));
			btnNext.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnNext.setEnabled(false);
			btnNext.setTextColor(getResources().getColor(R.color.white_gray));
			btnNext.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	class FindTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// The name and ID come from the extras FindPayPwdActivity1 attached; if the launching
			// intent lacks them, getStringExtra yields null and null is sent.
			Intent i = getIntent();
			Map<String, Object> map = userService.findPayPwd2(user,
					i.getStringExtra("realName"), i.getStringExtra("idNo"), password);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				// refNo is read only on success and passed on as a string.
				String refNo = result.get("refNo").toString();
				Intent intent = new Intent(context, FindPayPwdActivity3.class);
				intent.putExtra("refNo", refNo);
				startActivity(intent);
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}
}
