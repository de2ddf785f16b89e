// Stand-in for the Umeng social SDK's single sign-on handler (com.umeng.socialize.sso.UMSsoHandler).
// Plain stand-in: the SDK's sign-in service is not rebuilt, so a result handed to it is dropped.
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Concrete here with an empty callback, while in the SDK it is the abstract base of each
 * platform's sign-on handler.
 */
public class UMSsoHandler {

	/**
	 * Receives the result of a sign-on started by the share service. Nothing is pending in this
	 * stand-in, so the result is ignored.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
