// Stand-in for the Umeng social SDK's Yixin callback screen
// (com.umeng.socialize.yixin.controller.activity.YXCallbackActivity), superclass of
// activity.yxapi.YXEntryActivity. Plain stand-in: there is no Yixin client to answer, so the screen
// closes at once.
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;
import android.os.Bundle;

public class YXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes without reading the intent, while the SDK's screen first passes Yixin's reply on
		// to the share listener.
		finish();
	}
}
