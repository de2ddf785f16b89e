/*
 * Bean for one hot group-buy item on the home page, with prices and sold counts kept as strings.
 * The same type also fills the first two list slots: row 0 carries banner data in temp and row 1
 * stands for the category entry. Both constructors leave temp non-null.
 */
package com.dalvadex.paijinbao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页热门团购。首页列表的前两行也用它占位：第0行带广告栏数据（temp），第1行为分类入口。
 */
public class TuanHot extends BaseModel {
	private static final long serialVersionUID = 1L;

	private long gg_id;					// 团购id
	private long shop_id;				// 商家id
	private String gg_name;				// 团购名称
	private String shop_name;			// 商家名称
	private String gga_cash_price;		// 现金价
	private String gga_voucher_price;	// 代金券价
	private String gga_original_price;	// 原价
	private String gga_sell_num;		// 已售数量
	private double distance;			// 距离
	private String logo;				// 图片
	private List<Banner> temp = new ArrayList<Banner>();	// 广告栏数据（仅第0行）

	public TuanHot() {
	}

	public TuanHot(List<Banner> temp) {
		// A null list becomes an empty one. A non-null list is stored by reference, so later
		// changes by the caller show through getTemp.
		this.temp = temp == null ? new ArrayList<Banner>() : temp;
	}

	public long getGg_id() {
		return gg_id;
	}
	public void setGg_id(long gg_id) {
		this.gg_id = gg_id;
	}
	public long getShop_id() {
		return shop_id;
	}
	public void setShop_id(long shop_id) {
		this.shop_id = shop_id;
	}
	public String getGg_name() {
		return gg_name;
	}
	public void setGg_name(String gg_name) {
		this.gg_name = gg_name;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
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
	public String getGga_sell_num() {
		return gga_sell_num;
	}
	public void setGga_sell_num(String gga_sell_num) {
		this.gga_sell_num = gga_sell_num;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	/**
	 * Returns the stored list itself, not a copy, and no setter replaces it after construction.
	 */
	public List<Banner> getTemp() {
		return temp;
	}
}
