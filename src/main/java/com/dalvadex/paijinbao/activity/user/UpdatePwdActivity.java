/*
 * Screen for changing the logged-in user's password. Each edit in any of the three fields re-reads
 * all three into oldPwd, newPwd and affirmPwd. The confirm button is enabled only when every field
 * holds more than five characters. A click checks that the new and confirmation values match and
 * that the network is up with a logged-in user, then shows the loading dialog and runs
 * UpdatePwdTask, which calls UserService.updatePwd on a background thread. The task's result map
 * decides between closing the screen and showing the returned errMsg, and the loading dialog is
 * then dismissed.
 */
package com.dalvadex.paijinbao.activity.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.Map;

/**
 * 修改密碼
 * 
 */
public class UpdatePwdActivity extends BaseActivity implements TextWatcher {

	private LoadingDialog loading;

	/**
	 * 原密碼
	 */
	private EditText etOldPwd;
	/**
	 * 新密碼
	 */
	private EditText etNewPwd;
	/**
	 * 確認密碼
	 */
	private EditText etAffirmPwd;
	/**
	 * 确认修改
	 */
	private Button btnAffirm;
	private String affirmPwd;
	private String oldPwd;
	private String newPwd;
	private User user;
	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is a field inherited from BaseActivity; it is set here because the click
		// listener and the task use it for toasts and for the network check.
		this.context = this;

		userService = new UserService(this);
		// The login user can be null; the click handler then shows the network-failure toast
		// instead of submitting anything.
		user = App.getInstance().getLoginUser();
		loading = new LoadingDialog(this);
		initActivity();
	}

	private void initActivity() {
		etOldPwd = (EditText) this.findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) this.findViewById(R.id.etNewPwd);
		etAffirmPwd = (EditText) this.findViewById(R.id.etAffirmPwd);
		etOldPwd.addTextChangedListener(this);
		etNewPwd.addTextChangedListener(this);
		etAffirmPwd.addTextChangedListener(this);

		btnAffirm = (Button) findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// newPwd is set only by onTextChanged, so it stays null until the first edit; an
				// unset or mismatching pair gives the mismatch toast. Example: new "abc123" with
				// confirm "abc124" fails here.
				if (newPwd != null && newPwd.equals(affirmPwd)) {
					if (NetUtils.isNetworkConnected(context) && user != null) {
						loading.show();
						// The task reads the oldPwd, newPwd and user fields when it runs, not
						// copies taken at click time.
						new UpdatePwdTask().execute();
					} else {
						T.showShort(context, "网络未连接，请检查网络设置");
					}
				} else {
					T.showShort(context, "两次密码输入不一致");
				}

			}
		});
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_update_password;
	}

	@Override
	protected int activityLabel() {
		return R.string.text_update_pwd;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// All three fields are re-read whichever one fired, so the cached strings always follow
		// the current inputs.
		oldPwd = etOldPwd.getText().toString();
		newPwd = etNewPwd.getText().toString();
		affirmPwd = etAffirmPwd.getText().toString();

		// Each field needs at least six characters: "12345" (length 5) keeps the button disabled,
		// while "123456" in all three enables it. Whether new and confirmation match is checked
		// only on click.
		if (oldPwd.length() > 5 && newPwd.length() > 5
				&& affirmPwd.length() > 5) {
			btnAffirm.setEnabled(true);
			btnAffirm.setTextColor(getResources().getColor(R.color.white));
			btnAffirm.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnAffirm.setEnabled(false);
			btnAffirm.setTextColor(getResources().getColor(R.color.white_gray));
			btnAffirm.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back re-enables the button, whatever the field lengths, before the default key
			// handling runs.
			btnAffirm.setEnabled(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	class UpdatePwdTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// The returned map carries errCode and errMsg, which onPostExecute reads back on the
			// main thread.
			Map<String, Object> map = userService.updatePwd(user, oldPwd,
					newPwd);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// errCode 1 means success and closes the screen; any other code shows errMsg as a
			// toast and keeps the screen open.
			if ((Integer) result.get("errCode") == 1) {
				T.showShort(context, "密码修改成功");
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// This runs after finish() on the success path too, and dismisses only a dialog that
			// is still showing.
			if (loading.isShowing())
				loading.dismiss();

		}
	}

}
