/*
 * Gathers in one object what a group-buy detail view uses: the item's id, name, picture, prices,
 * formed-group count and end time, its rating and comment figures, description and purchase info,
 * and the selling shop's name, phone, address, shop id and brand id. It implements Serializable
 * directly rather than extending BaseModel.
 */
package com.dalvadex.paijinbao.model;

import java.io.Serializable;

public class TuanDetailShop implements Serializable {

	private static final long serialVersionUID = 1L;
	private long gg_id;// 优惠商品Id
	private String i_url;// 优惠商品缩略图地址
	private String gg_name;// 优惠商品名称
	/**
	 * Unlike Tuan, these prices have no "0" default and start as null, so code that formats them
	 * must handle a detail object whose setters were not all called.
	 */
	private String gga_cash_price;// 优惠商品现金价格
	private String gga_voucher_price;
	private String gga_original_price;// 优惠商品原价格
	/**
	 * Held as a string here, whereas Tuan keeps the same count as an Integer, so moving the value
	 * between the two classes needs a conversion.
	 */
	private String gga_group_num;// 优惠商品已成团数量
	/**
	 * These three rating fields repeat the names used in TuanComment and are strings there too, so
	 * values can be copied between the two classes unchanged.
	 */
	private String gg_star;// 团购质量
	private String gg_e_num;// 团购评论数
	private String gg_evaluation;
	private String mobile;// 商家联系人电话
	private String shop_name;// 商铺名称
	private String address;// 商铺地址

	private String gga_coupons_end_time;// 团购结束时间
	private String gg_description;// 团购详情图文
	/**
	 * Both ids are longs that default to 0, so 0 stands for unset; TuanOrder holds the same two
	 * ids as strings.
	 */
	private long bus_id;// 品牌Id
	private long shop_id;// 店铺ID
	private String gg_buy_info;

	public long getGg_id() {
		return gg_id;
	}

	public void setGg_id(long gg_id) {
		this.gg_id = gg_id;
	}

	public String getI_url() {
		return i_url;
	}

	public void setI_url(String i_url) {
		this.i_url = i_url;
	}

	public String getGg_name() {
		return gg_name;
	}

	public void setGg_name(String gg_name) {
		this.gg_name = gg_name;
	}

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

	public String getGga_original_price() {
		return gga_original_price;
	}

	public void setGga_original_price(String gga_original_price) {
		this.gga_original_price = gga_original_price;
	}

	public String getGga_group_num() {
		return gga_group_num;
	}

	public void setGga_group_num(String gga_group_num) {
		this.gga_group_num = gga_group_num;
	}

	public String getGg_star() {
		return gg_star;
	}

	public void setGg_star(String gg_star) {
		this.gg_star = gg_star;
	}

	public String getGg_e_num() {
		return gg_e_num;
	}

	public void setGg_e_num(String gg_e_num) {
		this.gg_e_num = gg_e_num;
	}

	public String getGg_evaluation() {
		return gg_evaluation;
	}

	public void setGg_evaluation(String gg_evaluation) {
		this.gg_evaluation = gg_evaluation;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGga_coupons_end_time() {
		return gga_coupons_end_time;
	}

	public void setGga_coupons_end_time(String gga_coupons_end_time) {
		this.gga_coupons_end_time = gga_coupons_end_time;
	}

	public String getGg_description() {
		return gg_description;
	}

	public void setGg_description(String gg_description) {
		this.gg_description = gg_description;
	}

	public long getShop_id() {
		return shop_id;
	}

	public void setShop_id(long shop_id) {
		this.shop_id = shop_id;
	}

	public long getBus_id() {
		return bus_id;
	}

	public void setBus_id(long bus_id) {
		this.bus_id = bus_id;
	}

	public String getGg_buy_info() {
		return gg_buy_info;
	}

	public void setGg_buy_info(String gg_buy_info) {
		this.gg_buy_info = gg_buy_info;
	}
}
