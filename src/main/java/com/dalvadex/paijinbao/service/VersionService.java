/*
 * Fetches the server's app version record and maps it onto a Version.
 */
package com.dalvadex.paijinbao.service;

import android.text.TextUtils;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Version;

/**
 * 检查软件版本
 * 
 */
public class VersionService extends BaseService {

	private static final String CHECK_URI = Config.getVal("uri.apk.version");// 检查并更新版本

	/**
	 * 获取服务器apk版本信息
	 * @return
	 */
	public Version getServiceVersion() {
		// Sends no parameters or context; an empty reply or a parse failure yields a default
		// Version.
		String result = getServiceData(CHECK_URI);
		Version version = new Version();
		if (TextUtils.isEmpty(result)) {
			return version;
		}
		try {
			version = json2Object(result, Version.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
