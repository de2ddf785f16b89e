/*
 * Account screen. onResume reloads the logged-in user from App and fills in the nickname, account,
 * formatted mobile and verification state. Tapping a row opens the nickname or certification
 * screens. Logout asks for confirmation, then calls UserService.logout in the background. A
 * successful logout clears stored auth through Auth and closes the screen.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.Map;

public class MyInfoActivity extends BaseActivity {

	public static MyInfoActivity instance;

	private RelativeLayout rlNickName, rlAccount, rlAuth, rlMobile;
	private Button btnLogout;
	private TextView tvNickName, tvAccount, tvAuth, tvMobile;

	private LoadingDialog loading;

	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static handle set in onCreate so other code can reach the live instance of this screen.
		instance = this;
		context = this;
		userService = new UserService(this);
		loading = new LoadingDialog(this);

		initActivity();
	}

	private void initActivity() {
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvAuth = (TextView) findViewById(R.id.tvAuth);
		tvMobile = (TextView) findViewById(R.id.tvMobile);

		rlNickName = (RelativeLayout) findViewById(R.id.rlNickName);
		rlAccount = (RelativeLayout) findViewById(R.id.rlAccount);
		rlAuth = (RelativeLayout) findViewById(R.id.rlAuth);
		rlMobile = (RelativeLayout) findViewById(R.id.rlMobile);
		rlNickName.setOnClickListener(this);
		rlAccount.setOnClickListener(this);
		rlAuth.setOnClickListener(this);
		rlMobile.setOnClickListener(this);

		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An activity starts only for cases that set intent; the logout case handles itself
		// through the dialog and leaves intent null.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.rlNickName:
				intent = new Intent(context, UpdateNickNameActivity.class);
				break;
			case R.id.rlAuth:
				// An auth_status above 0 opens the certification view, and 0 opens the submission
				// form. onResume labels 1 and 2 as under review and verified. With no user, no
				// intent is made and nothing opens.
				int auth = 0;
				if (user != null) {
					auth = user.getAuth_status();
					if (auth > 0) {
						intent = new Intent(context, CertificationActivity.class);
					} else {
						intent = new Intent(context, CertificationSubmitActivity.class);
					}
				}
				break;
			case R.id.btnLogout:
				dialog = new CustomDialog(context, "确定退出当前账户？", new CustomDialog.DialogListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed after every click, so any button other than
						// btnAffirm just closes it.
						if (v.getId() == R.id.btnAffirm) {
							if (NetUtils.isNetworkConnected(context)) {
								// When the network is up but user is missing, a timeout message is
								// shown instead of starting LogoutTask, because the task sends
								// user in its request.
								if (user != null) {
									loading.show();
									new LogoutTask().execute();
								} else {
									T.showShort(context, "连接超时，请稍后再试");
								}
							} else {
								T.showShort(context, "网络未连接，请检查网络设置");
							}
						}
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user is reloaded on every resume, so edits made on the nickname or certification
		// screens show up on return.
		user = App.getInstance().getLoginUser();
		if (user != null) {
			tvNickName.setText(user.getNick_name());
			tvAccount.setText(user.getUser_name());
			tvMobile.setText(UtilString.fmtMobile(user.getMobile()));
			int isAuth = user.getAuth_status();
			// A status other than 0, 1 or 2 leaves tvAuth with whatever text it already had.
			switch (isAuth) {
				case 0:
					tvAuth.setText("立即认证");
					break;
				case 1:
					tvAuth.setText("审核中");
					break;
				case 2:
					tvAuth.setText("已认证");
					break;
			}
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_info;
	}

	@Override
	protected int activityLabel() {
		return R.string.text_my_account;
	}

	class LogoutTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Runs off the UI thread. It passes the current user and Tools.cellIMEI(context) to
			// UserService.logout, whose map carries errCode and errMsg.
			return userService.logout(user, Tools.cellIMEI(context));
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means success: stored auth is cleared and the screen finishes. Any other
			// code shows errMsg and keeps the screen open. The loading dialog is dismissed in both
			// cases.
			int errCode = (int) result.get("errCode");
			if (errCode == 1) {
				new Auth(context).clearAuth();
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}

	}

}
