/*
 * First registration step. The user enters a mobile and a password and must tick the agreement
 * box; the register request then runs in the background. On success the code opens
 * RegisterActivity2 with both values and closes itself and any open LoginActivity. One TextWatcher
 * on both fields keeps the cached mobile and password current and enables the button only when the
 * lengths fit. Tapping the agreement text opens a web view at the configured protocol address.
 */
package com.dalvadex.paijinbao.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.RegexUtil;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class RegisterActivity1 extends BaseActivity implements TextWatcher {

    private Context context;

    private EditText etMobile, etPassword;
    private Button btnGetCode;
    private TextView tvProtocal;
    private CheckBox cbProtocal;

    /**
     * Set only by onTextChanged. The click handler and RegisTask read these cached values instead
     * of the EditTexts.
     */
    private String mobile, password;

    private LoadingDialog loading;

    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userService = new UserService(this);
        loading = new LoadingDialog(this);

        initActivity();
    }

    private void initActivity() {
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        cbProtocal = (CheckBox) findViewById(R.id.cbProtocal);
        Intent intent = this.getIntent();
        if (intent != null) {
            // Prefills the mobile passed by the caller in the "mobile" extra, if any.
            String mobile = intent.getStringExtra("mobile");
            etMobile.setText(mobile);
        }

        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        btnGetCode.setOnClickListener(this);

        tvProtocal = (TextView) findViewById(R.id.tvProcotal);
        tvProtocal.setOnClickListener(this);

        etMobile.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProcotal:
                Intent intent = new Intent(context, WebViewActivity.class);
                // The Config key uri.protocol supplies the address that WebViewActivity receives
                // in its "uri" extra.
                intent.putExtra("uri", Config.getVal("uri.protocol"));
                startActivity(intent);
                break;
            case R.id.btnGetCode:
                // Checks run in order: agreement ticked, then RegexUtil.checkMobile on the cached
                // mobile, then network. Only when all three pass is the loading dialog shown and
                // RegisTask started.
                if (cbProtocal.isChecked()) {
                    if (RegexUtil.checkMobile(mobile)) {
                        if (NetUtils.isNetworkConnected(this)) {
                            loading.show();
                            new RegisTask().execute();
                        } else {
                            T.showShort(context, "网络未连接，请检查网络设置");
                        }
                    } else {
                        T.showShort(context, "手机号格式不正确");
                    }
                } else {
                    T.showShort(context, "请阅读并同意《派金宝用户协议》");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int layoutResID() {
        return R.layout.activity_register_1;
    }

    @Override
    protected int activityLabel() {
        return R.string.text_register_1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The same watcher is attached to both fields, so each change re-reads both, whichever
        // field changed.
        mobile = etMobile.getText().toString();
        password = etPassword.getText().toString();
        // Only lengths are checked here. For example, an 11-character mobile with the password
        // "abc123" (6 characters) enables the button, while 10 characters or a 5-character
        // password disables and greys it. The mobile's format is checked again on click.
        if (mobile.length() == 11 && password.length() > 5) {
            btnGetCode.setEnabled(true);
            btnGetCode.setTextColor(getResources().getColor(R.color.white));
            btnGetCode.setBackgroundResource(R.drawable.orange_btn);
        } else {
            btnGetCode.setEnabled(false);
            btnGetCode.setTextColor(getResources().getColor(R.color.white_gray));
            btnGetCode.setBackgroundResource(R.drawable.orange_btn_blur);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    class RegisTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // Sends the cached mobile and password along with Tools.cellIMEI(context). The result
            // map carries errCode and, for other failures, errMsg.
            return userService.register(mobile, password, Tools.cellIMEI(context));
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            int errCode = (int) result.get("errCode");
            // errCode 1: any open LoginActivity is closed, RegisterActivity2 receives mobile and
            // password as extras, and this screen finishes so back does not return here. errCode 2
            // means the number is already registered.
            if (errCode == 1) {
                if (LoginActivity.instance != null)
                    LoginActivity.instance.finish();
                Intent intent = new Intent(context, RegisterActivity2.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("password", password);
                startActivity(intent);
                T.showShort(context, "验证码已发送，请注意查收");
                finish();// 关闭本页面
            } else if (errCode == 2) {
                T.showShort(context, "手机号已被注册");
            } else {
                T.showShort(context, result.get("errMsg").toString());
            }

            // The loading dialog is dismissed in every outcome, and only if it is still showing.
            if (loading.isShowing())
                loading.dismiss();
        }
    }
}
