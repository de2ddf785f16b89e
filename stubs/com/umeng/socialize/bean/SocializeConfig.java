// Stand-in for the Umeng social SDK's settings object (com.umeng.socialize.bean.SocializeConfig),
// the value of UMSocialService.getConfig(). Plain stand-in: no sign-on handlers are registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/**
	 * The handler waiting for the given request code, or null when none is waiting; the callers
	 * null-check it. No sign-on is ever started here, so it is always null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		// The SDK instead returns the sign-on handler registered under this request code.
		return null;
	}
}
