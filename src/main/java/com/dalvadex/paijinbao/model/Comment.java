/*
 * Review record that holds text, time, image and author. It also holds several ratings: three
 * integer star fields, which default to 0, and two Float scores. e_score starts at 0 but e_star
 * starts as null, so code reading getE_star must handle null before unboxing. The flag field tells
 * which kind of entry this is, and every member is a plain getter and setter pair.
 */
package com.dalvadex.paijinbao.model;

/**
 * 评价
 */
public class Comment extends BaseModel {
	private static final long serialVersionUID = 1L;
	private long e_id;// eID
	private String e_content;// 评论内容
	private String e_time;// 评论时间
	private String e_url;// 评论图片
	/**
	 * Starts at 0 rather than null, so unboxing getE_score is fine until setE_score(null) is
	 * called.
	 */
	private Float e_score =0.f;// 评分
	private String nick_name;// 评论用户
	private int e_fj_star;// 服务
	private int e_fw_star;// 价格
	private int e_kw_star;// 空位率
	private String gg_name;// 拍品名称
	private Float e_star;// 评论评分
	/**
	 * Defaults to 0, the "already posted" case, when the source gives no flag.
	 */
	private int flag;//0默认-已经晒单，1-写买家评论，2-写晒单评论

	public long getE_id() {
		return e_id;
	}

	public void setE_id(long e_id) {
		this.e_id = e_id;
	}

	public String getE_content() {
		return e_content;
	}

	public void setE_content(String e_content) {
		this.e_content = e_content;
	}

	public String getE_time() {
		return e_time;
	}

	public void setE_time(String e_time) {
		this.e_time = e_time;
	}

	public String getE_url() {
		return e_url;
	}

	public void setE_url(String e_url) {
		this.e_url = e_url;
	}

	public Float getE_score() {
		return e_score;
	}

	public void setE_score(Float e_score) {
		this.e_score = e_score;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public int getE_fj_star() {
		return e_fj_star;
	}

	public void setE_fj_star(int e_fj_star) {
		this.e_fj_star = e_fj_star;
	}

	public int getE_fw_star() {
		return e_fw_star;
	}

	public void setE_fw_star(int e_fw_star) {
		this.e_fw_star = e_fw_star;
	}

	public int getE_kw_star() {
		return e_kw_star;
	}

	public void setE_kw_star(int e_kw_star) {
		this.e_kw_star = e_kw_star;
	}

	public String getGg_name() {
		return gg_name;
	}

	public void setGg_name(String gg_name) {
		this.gg_name = gg_name;
	}

	public Float getE_star() {
		return e_star;
	}

	public void setE_star(Float e_star) {
		this.e_star = e_star;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
