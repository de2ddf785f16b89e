/*
 * Shows the signed-in user's real-name certification: status, real name and a masked ID number. If
 * there is no user, nothing is loaded. Otherwise the status text comes from the cached user, and
 * CertInfoTask fetches fresh details from CertificationService behind a loading dialog. On success
 * it stores the returned user through Auth and fills in the name and ID fields.
 */
package com.dalvadex.paijinbao.activity.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.CertificationService;
import com.dalvadex.paijinbao.tools.T;

import java.util.Map;

public class CertificationActivity extends BaseActivity {

	private TextView tvRealName;

	private TextView tvIdcard;

	private TextView tvStatus;

	private CertificationService certificationService;

	private LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		certificationService = new CertificationService(this);
		initActivity();
	}

	private void initActivity() {
		tvRealName = (TextView) findViewById(R.id.tvRealName);
		tvIdcard = (TextView) findViewById(R.id.tvIdcard);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		loading = new LoadingDialog(this, "载入中...");
		if (user != null) {
			new CertInfoTask().execute();
			// The status comes from the cached user and is set before the fetch finishes. The
			// response never updates tvStatus, and values other than 1 and 2 leave the layout's
			// text.
			int isAuth = user.getAuth_status();
			switch (isAuth) {
			case 1:
				tvStatus.setText("审核中");
				break;
			case 2:
				tvStatus.setText("已认证");
				break;
			}
		}
	}

	// 获取证书信息
	class CertInfoTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> results = certificationService.queryCert(user);
			return results;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode is cast straight to Integer, so the service must always put an Integer under
			// this key.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				// The returned user replaces the activity's user and is saved through Auth, so
				// other screens see the refreshed record.
				user = (User) result.get("user");
				new Auth(context).modifyUser(user);
				tvRealName.setText(user.getTrue_name() + "");
				String idNo = user.getIdcard();
				if (!TextUtils.isEmpty(idNo)) {
					// Keeps the first six and last four characters. An 18-character number becomes
					// its characters 0–5, eight asterisks, then characters 14–17.
					idNo = idNo.substring(0, 6) + "********"
							+ idNo.substring(idNo.length() - 4, idNo.length());
				} else {
					idNo = "********";
				}
				tvIdcard.setText(idNo);
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Dismissed in both branches, so the dialog opened in onPreExecute never stays on
			// screen after a response.
			loading.dismiss();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_auth;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_auth;
	}
}
