/*
 * Bean pairing a numeric version code with a display name, plus a download address and release
 * notes that the two-argument constructor leaves null.
 */
package com.dalvadex.paijinbao.model;

/**
 * 软件版本信息（本机安装的版本或服务器上的最新版本）
 */
public class Version extends BaseModel {
	private static final long serialVersionUID = 1L;

	private int versionCode;	// 版本号
	private String versionName;	// 版本名称
	private String updateUrl;	// apk下载地址
	private String content;		// 更新说明

	public Version() {
	}

	/**
	 * Sets only the code and the name; updateUrl and content stay null.
	 */
	public Version(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
