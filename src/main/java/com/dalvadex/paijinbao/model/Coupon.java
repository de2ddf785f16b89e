/*
 * Coupon record with its id, name, picture, conditions, linked gg_id, password, expiry time, face
 * value and two payment ratios. The four status constants are the values expected in ub_status,
 * and its default of 0 is COUPON_STATUS_UNUSED. Prices, ratios and the expiry time are kept as
 * strings, so any arithmetic or date comparison must parse them first. The class holds no logic of
 * its own; it is all getter and setter pairs over these fields.
 */
package com.dalvadex.paijinbao.model;

/**
 * 优惠券实体类
 */
public class Coupon extends BaseModel {
	private static final long serialVersionUID = 1L;
	public static final int COUPON_STATUS_UNUSED = 0;// 未使用
	public static final int COUPON_STATUS_USED = 1;// 已使用
	public static final int COUPON_STATUS_EXPIRED = 2;// 已过期
	/**
	 * Status 3, "not yet reached", is a separate value from 2, "expired".
	 */
	public static final int COUPON_STATUS_EXPIRE = 3;// 未到期
	private long cb_id;// 优惠券ID
	private String cb_name;// 优惠券名称
	private String cb_pic;// 优惠券图片
	private String cb_condition;// 优惠券使用条件
	private long gg_id;// 竞拍ID
	private String ub_passwd;// 优惠券密码
	private String gga_cash_price;// 支付比例
	private String gga_voucher_price;// 优惠券支付比例
	private String cb_fail_time;// 优惠券过期时间
	private String cb_price;// 优惠券面额
	/**
	 * Holds one of the COUPON_STATUS_ values from 0 to 3. Nothing here checks the range, so other
	 * values pass through unchanged.
	 */
	private int ub_status;// 使用状态

	public String getGga_cash_price() {
		return gga_cash_price;
	}

	public void setGga_cash_price(String gga_cash_price) {
		this.gga_cash_price = gga_cash_price;
	}

	public String getGga_voucher_price() {
		return gga_voucher_price;
	}

	public void setGga_voucher_price(String gga_voucher_price) {
		this.gga_voucher_price = gga_voucher_price;
	}

	public String getCb_condition() {
		return cb_condition;
	}

	public void setCb_condition(String cb_condition) {
		this.cb_condition = cb_condition;
	}

	public long getGg_id() {
		return gg_id;
	}

	public void setGg_id(long gg_id) {
		this.gg_id = gg_id;
	}

	public long getCb_id() {
		return cb_id;
	}

	public void setCb_id(long cb_id) {
		this.cb_id = cb_id;
	}

	public String getCb_pic() {
		return cb_pic;
	}

	public void setCb_pic(String cb_pic) {
		this.cb_pic = cb_pic;
	}

	public String getCb_name() {
		return cb_name;
	}

	public void setCb_name(String cb_name) {
		this.cb_name = cb_name;
	}

	public String getUb_passwd() {
		return ub_passwd;
	}

	public void setUb_passwd(String ub_passwd) {
		this.ub_passwd = ub_passwd;
	}

	public String getCb_fail_time() {
		return cb_fail_time;
	}

	public void setCb_fail_time(String cb_fail_time) {
		this.cb_fail_time = cb_fail_time;
	}

	public int getUb_status() {
		return ub_status;
	}

	public void setUb_status(int ub_status) {
		this.ub_status = ub_status;
	}

	public String getCb_price() {
		return cb_price;
	}

	public void setCb_price(String cb_price) {
		this.cb_price = cb_price;
	}
}
