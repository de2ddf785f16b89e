/*
 * Summarises one discounted group-buy item for lists: its id, thumbnail address, name, three
 * prices held as text, and the count of groups formed.
 */
package com.dalvadex.paijinbao.model;

public class Tuan extends BaseModel {
	private static final long serialVersionUID = 1L;
	private long gg_id;// 优惠商品Id
	private String i_url;// 优惠商品缩略图地址
	private String gg_name;// 优惠商品名称
	/**
	 * The three price strings default to "0" and the group count to 0, so an item whose setters
	 * were never called still yields non-null values to format; only the thumbnail and name start
	 * as null.
	 */
	private String gga_cash_price = "0";// 优惠商品现金价格
	private String gga_voucher_price = "0";
	private String gga_original_price = "0";// 优惠商品原价格
	private Integer gga_group_num = 0;// 优惠商品已成团数量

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

	public Integer getGga_group_num() {
		return gga_group_num;
	}

	public void setGga_group_num(Integer gga_group_num) {
		this.gga_group_num = gga_group_num;
	}

}
