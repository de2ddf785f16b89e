/*
 * Edits the logged-in user's nickname. The field is prefilled from App's login user, and the
 * confirm button is enabled only while UtilString.strCount of the text is between 4 and 16.
 * Confirming needs a network, a logged-in user and a true result from
 * RegexUtil.checkHasIllegalChar; then UpdateTask sends updateUser. On errCode 1 the local user
 * object is updated, saved through Auth.modifyUser, and the screen closes. The nickName field is
 * shared between the text watcher and the task.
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
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.RegexUtil;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.Map;

/**
 * 修改昵称
 * 
 */
public class UpdateNickNameActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	/**
	 * Taken from App.getLoginUser(); while it is null, confirming shows the network message and sends
	 * nothing.
	 */
	private User user;
	/**
	 * Holds the prefilled name until the user edits, then mirrors the field's text after each
	 * change.
	 */
	private String nickName;
	private UserService userService;
	private LoadingDialog loading;

	private EditText etNickName;// 昵称
	private Button btnAffirm;// 确认

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = new UserService(this);
		// 昵称
		etNickName = (EditText) findViewById(R.id.etNickName);
		// The watcher is attached before setText below, so prefilling the name already runs
		// onTextChanged and sets the button's enabled state and colours.
		etNickName.addTextChangedListener(this);
		// 确定
		btnAffirm = (Button) findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(this);
		loading = new LoadingDialog(this);
		//初始化昵称
		user = App.getInstance().getLoginUser();
		if(user != null) {
			nickName = user.getNick_name();
			etNickName.setText(nickName);
			if(nickName != null) {
				// Puts the cursor after the prefilled name.
				etNickName.setSelection(nickName.length());
			}
		}
		context = UpdateNickNameActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:// 返回按钮
			// The existing MyInfoActivity instance is finished before an intent for a new one is
			// passed to backActivity.
			MyInfoActivity.instance.finish();
			Intent intent = new Intent(context, MyInfoActivity.class);
			backActivity(intent);
			finish();
			break;
		case R.id.btnAffirm:// 确认
			// A null user falls into the else branch and gets the same network message, so nothing
			// is sent.
			if (NetUtils.isNetworkConnected(this) && user != null) {
				// The update proceeds only when checkHasIllegalChar returns true; false shows the
				// "only Chinese, English letters or digits" message.
				if (RegexUtil.checkHasIllegalChar(nickName)) {
					loading.show();
					new UpdateTask().execute();
				} else {
					T.showShort(context, "昵称只能是中英文或数字");
				}
			} else {
				T.showShort(context, "网络未连接，请检查网络设置");
			}
			break;
		}

	}

	class UpdateTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String,Object> map  = userService.updateUser(user, nickName);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if(result != null) {
				int errCode = (Integer) result.get("errCode");
				if(errCode == 1) {
					// The local user changes only after the server reports success, so a failed
					// update leaves the stored profile untouched.
					user.setNick_name(nickName);
					new Auth(context).modifyUser(user);
					T.showShort(context, "更新成功");
					backActivity(null);
					finish();
				} else {
					T.showShort(context, result.get("errMsg").toString());
				}
				// Dismissed after both success and failure; the dialog is only closed when a
				// result map came back.
				loading.dismiss();
			}
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_update_nick_name;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_nickName;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		nickName = etNickName.getText().toString();
		int len = UtilString.strCount(nickName);
		// Bounds are exclusive: a count of 3 or 17 disables the button, while 4 through 16 enable
		// it.
		if (len > 3 && len < 17) {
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

}
