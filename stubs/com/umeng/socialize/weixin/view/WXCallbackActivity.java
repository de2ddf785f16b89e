// Stand-in for the Umeng social SDK's WeChat callback screen
// (com.umeng.socialize.weixin.view.WXCallbackActivity), superclass of activity.wxapi.WXEntryActivity.
// Plain stand-in: there is no WeChat client to answer, so the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes without reading the intent, while the SDK's screen first passes WeChat's reply on
		// to the share listener.
		finish();
	}
}
