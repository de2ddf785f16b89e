/*
 * Holds a short summary of a group-buy item: its id, shop name, item name, cash and voucher
 * prices, and the number of groups already formed, all text except the long id.
 */
package com.dalvadex.paijinbao.model;

import java.io.Serializable;

public class TuanDetailTuan implements Serializable {

	private static final long serialVersionUID = 1L;
	private long gg_id;// 优惠商品Id
	private String shop_name;// 商铺名称
	private String gg_name;// 优惠商品名称
	private String gga_cash_price;// 优惠商品现金价格
	private String gga_voucher_price;// 优惠商品优惠券价格
	/**
	 * This count is named gga_clustering_num here, while Tuan and TuanDetailShop call it
	 * gga_group_num, so mapping between these classes needs the name changed.
	 */
	private String gga_clustering_num;// 已成团数量

	public long getGg_id() {
		return gg_id;
	}

	public void setGg_id(long gg_id) {
		this.gg_id = gg_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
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

	public String getGga_clustering_num() {
		return gga_clustering_num;
	}

	public void setGga_clustering_num(String gga_clustering_num) {
		this.gga_clustering_num = gga_clustering_num;
	}

}
