/*
 * First step of resetting the payment password: the user enters a real name and ID number, and
 * Next is enabled only once both are long enough. FindTask checks the pair with UserService off
 * the UI thread. On success both values go as intent extras to FindPayPwdActivity2 and this screen
 * finishes.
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

public class FindPayPwdActivity1 extends BaseActivity implements TextWatcher {

	private EditText etRealName;
	private EditText etIdNo;
	private Button btnNext;
	private LoadingDialog loading;
	private UserService userService;

	/**
	 * Refreshed on every text change, so FindTask sends whatever the fields held after the last
	 * edit.
	 */
	private String realName;
	private String idNo;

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
		etRealName = (EditText) findViewById(R.id.etRealName);
		etRealName.addTextChangedListener(this);
		etIdNo = (EditText) findViewById(R.id.etIdNo);
		etIdNo.addTextChangedListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens without a logged-in user; the loading dialog shown here is
				// dismissed in onPostExecute.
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
		return R.layout.activity_find_pay_pwd_1;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_find_pay_pwd_1;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// One watcher serves both fields, so it rereads both on every change instead of using s.
		// The name needs at least 2 characters and the ID at least 15: a 2-character name with an
		// 18-character ID enables Next, while a 14-character ID does not.
		realName = etRealName.getText().toString();
		idNo = etIdNo.getText().toString();
		if (realName.length() > 1 && 
			idNo.length() > 14) {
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
			Map<String, Object> map = userService.findPayPwd1(
					user.getUser_id(), realName, idNo);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means the name and ID were accepted; any other code shows the service's
			// errMsg and keeps the user here to correct them.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				Intent intent = new Intent(context, FindPayPwdActivity2.class);
				intent.putExtra("realName", realName);
				intent.putExtra("idNo", idNo);
				startActivity(intent);
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}
}
