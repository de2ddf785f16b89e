// Stand-in for the Umeng social SDK's share service (com.umeng.socialize.controller.UMSocialService),
// the type of common.Share.social. Plain stand-in: sharing and sign-on are not rebuilt; it only
// hands out its settings object.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	/**
	 * Without setSsoHandler this config stays empty, while in the SDK platform handlers are added
	 * through getConfig().setSsoHandler.
	 */
	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}
}
