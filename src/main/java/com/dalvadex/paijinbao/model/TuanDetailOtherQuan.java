/*
 * Describes a coupon listed with a group-buy item: its id, name, start and end times and issue
 * quantity, all held as strings.
 */
package com.dalvadex.paijinbao.model;

import java.io.Serializable;

/**
 * Implements Serializable directly instead of extending BaseModel, and no field has a default, so
 * every getter returns null until its setter runs.
 */
public class TuanDetailOtherQuan implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cb_id;
	private String cb_name;// 优惠券名称
	private String cb_start_time;// 开始时间
	private String cb_fail_time;// 结束时间
	private String cb_num;// 优惠券发行量

	public String getCb_id() {
		return cb_id;
	}

	public void setCb_id(String cb_id) {
		this.cb_id = cb_id;
	}

	public String getCb_name() {
		return cb_name;
	}

	public void setCb_name(String cb_name) {
		this.cb_name = cb_name;
	}

	public String getCb_start_time() {
		return cb_start_time;
	}

	public void setCb_start_time(String cb_start_time) {
		this.cb_start_time = cb_start_time;
	}

	public String getCb_fail_time() {
		return cb_fail_time;
	}

	public void setCb_fail_time(String cb_fail_time) {
		this.cb_fail_time = cb_fail_time;
	}

	public String getCb_num() {
		return cb_num;
	}

	public void setCb_num(String cb_num) {
		this.cb_num = cb_num;
	}

}
