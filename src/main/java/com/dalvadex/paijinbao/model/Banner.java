/*
 * Describes one home-page banner: an image address plus an action. The string code a_type decides
 * how url is to be read.
 */
package com.dalvadex.paijinbao.model;

/**
 * 首页广告栏
 */
public class Banner extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String image;	// 图片地址
	private String url;		// 链接（a_type为2时为商家id）
	/**
	 * 1 打开网页，2 商家详情，3 切换到“我的”，4 红包消息
	 */
	private String a_type;

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getA_type() {
		return a_type;
	}
	public void setA_type(String a_type) {
		this.a_type = a_type;
	}
}
