/*
 * Holds one user comment on a group-buy item: the commenter's id and avatar address, star rating,
 * time added, text and status.
 */
package com.dalvadex.paijinbao.model;

public class TuanCommentDetail extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String user_id;
	/**
	 * Every field here, the star rating included, is a string with no default, so each getter
	 * returns null until its setter runs, and callers parse numbers themselves.
	 */
	private String e_star;
	private String e_time;// 添加时间
	private String e_content;// 评论内容
	private String e_status;// 1正常
	private String i_url; // 用户头像

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getE_star() {
		return e_star;
	}

	public void setE_star(String e_star) {
		this.e_star = e_star;
	}

	public String getE_time() {
		return e_time;
	}

	public void setE_time(String e_time) {
		this.e_time = e_time;
	}

	public String getE_content() {
		return e_content;
	}

	public void setE_content(String e_content) {
		this.e_content = e_content;
	}

	public String getE_status() {
		return e_status;
	}

	public void setE_status(String e_status) {
		this.e_status = e_status;
	}

	public String getI_url() {
		return i_url;
	}

	public void setI_url(String i_url) {
		this.i_url = i_url;
	}

}
