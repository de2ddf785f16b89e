/*
 * A plain data holder with seven coupon-related fields and their getters and setters, and no logic
 * of its own.
 */
package com.dalvadex.paijinbao.model;

public class CouponLeve1 extends BaseModel {
	private static final long serialVersionUID = 1L;
	
	private String cb_name;
	private long shop_id;
	private String shop_name;
	private String cb_pic;
	/**
	 * The fail time is stored as the raw string it was set with; nothing here parses or checks it.
	 */
	private String cb_fail_time;
	private int cb_num;
	/**
	 * cb_id is an int, unlike shop_id, which is a long, so shop ids beyond the int range fit but
	 * coupon ids must stay within it.
	 */
	private int cb_id;
	
	public String getCb_name() {
		return cb_name;
	}
	public void setCb_name(String cb_name) {
		this.cb_name = cb_name;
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
	public String getCb_pic() {
		return cb_pic;
	}
	public void setCb_pic(String cb_pic) {
		this.cb_pic = cb_pic;
	}
	public String getCb_fail_time() {
		return cb_fail_time;
	}
	public void setCb_fail_time(String cb_fail_time) {
		this.cb_fail_time = cb_fail_time;
	}
	public int getCb_num() {
		return cb_num;
	}
	public void setCb_num(int cb_num) {
		this.cb_num = cb_num;
	}
	public int getCb_id() {
		return cb_id;
	}
	public void setCb_id(int cb_id) {
		this.cb_id = cb_id;
	} 
	
}
