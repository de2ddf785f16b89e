/*
 * A data holder for one review: who wrote it, which shop it is about, the text, the time and
 * several star ratings. It has no logic beyond getters and setters, and e_type is the only field
 * with a non-zero default.
 */
package com.dalvadex.paijinbao.model;

public class Evaluation extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * bus_id	会员id
	 * shop_id	商户id
	 * shop_name	商户名称
	 * shop_score	商户评分
	 * e_content	评论内容
	 * e_time	评论时间
	 * e_star	评论星星数量
	 * e_fj_star	房间星星数量
	 * e_fw_star	服务星星数量
	 * e_kw_star	客位星星数量
	 * e_type	评论类型，默认2
	 * e_url	评论图片
	 */
	
	private int bus_id;
	private long shop_id;
	private String shop_name;
	private float shop_score;
	private String e_content;
	private String e_time;
	/**
	 * The three category ratings and the overall e_star are separate floats; nothing here derives
	 * one from the others or limits their range.
	 */
	private float e_fj_star;
	private float e_fw_star;
	private float e_kw_star;
	private float e_star;
	
	private int e_type=2;
	private String e_url;

	
	/**
	 * bus_id is an int while shop_id is a long, so the two ids have different ranges.
	 */
	public int getBus_id() {
		return bus_id;
	}
	public void setBus_id(int bus_id) {
		this.bus_id = bus_id;
	}
	public long getShop_id() {
		return shop_id;
	}
	public void setShop_id(long shop_id) {
		this.shop_id = shop_id;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public float getShop_score() {
		return shop_score;
	}
	public void setShop_score(float shop_score) {
		this.shop_score = shop_score;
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
	public float getE_fj_star() {
		return e_fj_star;
	}
	public void setE_fj_star(float e_fj_star) {
		this.e_fj_star = e_fj_star;
	}
	public float getE_fw_star() {
		return e_fw_star;
	}
	public void setE_fw_star(float e_fw_star) {
		this.e_fw_star = e_fw_star;
	}
	public float getE_kw_star() {
		return e_kw_star;
	}
	public void setE_kw_star(float e_kw_star) {
		this.e_kw_star = e_kw_star;
	}
	public float getE_star() {
		return e_star;
	}
	public void setE_star(float e_star) {
		this.e_star = e_star;
	}
	public int getE_type() {
		return e_type;
	}
	public void setE_type(int e_type) {
		this.e_type = e_type;
	}
	public String getE_url() {
		return e_url;
	}
	public void setE_url(String e_url) {
		this.e_url = e_url;
	}
	
	
}
