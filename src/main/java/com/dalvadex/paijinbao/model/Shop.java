/*
 * Holds one shop's listing data: identity, contact, opening hours, fees, discounts, rating, and
 * both the shop's coordinates and the user's current ones, with a display distance and label. Most
 * getters and setters read and write their field unchanged. A few setters clean input on the way
 * in: placeholder text for an empty feature, an empty class name for null, a one-decimal score,
 * and a parsed SaleRule stored alongside the raw discount rules. Each constructor with arguments
 * fills only a small subset, so objects built for a banner row, a location entry or a status keep
 * defaults everywhere else.
 */
package com.dalvadex.paijinbao.model;

import android.text.TextUtils;

import com.dalvadex.paijinbao.utils.JsonUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Shop extends BaseModel {
	private static final long serialVersionUID = 2112711422073965857L;
	private String shop_name;// 商铺名称
	private String logo;// 商铺logo
	private String feature;// 特色
	private String area_info;// 区域
	private String address;// 地址
	private int volume;// 当天点击量
	private long shop_id;// 店铺id
	private String shop_hours;// 营业时间
	private String contact_mobile;// 联系电话
	/**
	 * This field and the other boxed numbers below start at zero rather than null, so their
	 * getters return 0 until a setter is explicitly given null.
	 */
	private Double distance = 0.0;// 距离我多少km的位置
	private int preferential;// 是否有优惠
	private int count;
	private int status;
	private String credit_card_fees;// 信用卡手续费
	private String fee_creadit;// 是否可以使用信用卡0否 1是
	private String fee_payment_object;// 收费对象(0:商家 1:消费者)
	private String preferential_rules;// 优惠规则
	private SaleRule rule;// 优惠规则转换成焦点图
	private long bus_id;// 品牌Id
	private double currLat;// 当前纬度
	private double currLng;// 当前经度
	/**
	 * banners and uris keep the very arrays passed in, with no copy, so a change made through the
	 * caller's reference shows up in what the getters return.
	 */
	private String[] banners;
	private String[] uris;
	private String location;

	private String distanceLabel;// 距离标签

	private Float shop_score = 0.0f;// 店铺评分
	private Integer shop_dp = 0;// 店铺点评数

	private Double lng = 0.0;// 店铺经度
	private Double lat = 0.0;// 店铺纬度

	/**
	 * Starts empty, and setClass_name never stores null, so getClass_name never returns null.
	 */
	private String class_name = "";// 店铺分类
	private Integer is_group = 0;// 有无团购 0无 1有

	public Shop() {
	}

	public Shop(int status) {
		this.status = status;
	}

	public Shop(long shop_id, String shop_name) {
		super();
		this.shop_id = shop_id;
		this.shop_name = shop_name;
	}

	public Shop(String location) {
		this.location = location;
	}

	/**
	 * Builds a banner entry: only the two arrays are set, and every other field keeps its default
	 * of null strings and zero numbers.
	 */
	public Shop(String[] banners, String[] uris) {
		super();
		this.banners = banners;
		this.uris = uris;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		// An empty string, null or the literal text "null" becomes the placeholder "暂无", so after
		// this setter runs the field is neither null nor empty; it stays null only if the setter
		// is never called.
		this.feature = (TextUtils.isEmpty(feature) || ("null".equals(feature)) ? "暂无"
				: feature);
	}

	public String getArea_info() {
		return area_info;
	}

	public void setArea_info(String area_info) {
		this.area_info = area_info;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public long getShop_id() {
		return shop_id;
	}

	public void setShop_id(long shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_hours() {
		return shop_hours;
	}

	public void setShop_hours(String shop_hours) {
		this.shop_hours = shop_hours;
	}

	public String getContact_mobile() {
		return contact_mobile;
	}

	public void setContact_mobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public int getPreferential() {
		return preferential;
	}

	public void setPreferential(int preferential) {
		this.preferential = preferential;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCredit_card_fees() {
		return credit_card_fees;
	}

	public void setCredit_card_fees(String credit_card_fees) {
		this.credit_card_fees = credit_card_fees;
	}

	public String getFee_creadit() {
		return fee_creadit;
	}

	public void setFee_creadit(String fee_creadit) {
		this.fee_creadit = fee_creadit;
	}

	public String getFee_payment_object() {
		return fee_payment_object;
	}

	public void setFee_payment_object(String fee_payment_object) {
		this.fee_payment_object = fee_payment_object;
	}

	public String getPreferential_rules() {
		return preferential_rules;
	}

	public void setPreferential_rules(String preferential_rules) {
		this.preferential_rules = preferential_rules;
		// Only non-empty input other than the literal "null" is parsed; otherwise the raw text is
		// still stored, but rule keeps whatever value it had before, including one set through
		// setRule.
		if (!TextUtils.isEmpty(preferential_rules) && !"null".equals(preferential_rules)) {
			// The parsed object replaces any earlier rule, and a later setRule call replaces it in
			// turn, so whichever of the two calls comes last wins.
			this.rule = JsonUtil.json2Obj(preferential_rules, SaleRule.class);
		}

	}

	public SaleRule getRule() {
		return rule;
	}

	public void setRule(SaleRule rule) {
		this.rule = rule;
	}

	public long getBus_id() {
		return bus_id;
	}

	public void setBus_id(long bus_id) {
		this.bus_id = bus_id;
	}

	public double getCurrLat() {
		return currLat;
	}

	public void setCurrLat(double currLat) {
		this.currLat = currLat;
	}

	public double getCurrLng() {
		return currLng;
	}

	public void setCurrLng(double currLng) {
		this.currLng = currLng;
	}

	public String[] getBanners() {
		return banners;
	}

	public void setBanners(String[] banners) {
		this.banners = banners;
	}

	public String[] getUris() {
		return uris;
	}

	public void setUris(String[] uris) {
		this.uris = uris;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDistanceLabel() {
		return distanceLabel;
	}

	public void setDistanceLabel(String distanceLabel) {
		this.distanceLabel = distanceLabel;
	}

	public Float getShop_score() {
		return shop_score;
	}

	public void setShop_score(Float shop_score) {
		// Rounds to one decimal place, e.g. 4.36f is formatted as "4.4" and stored as 4.4f. The
		// argument must not be null, because DecimalFormat.format throws on null. The point is fixed
		// so that Float.valueOf reads the text back whatever the device's language.
		DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		this.shop_score = Float.valueOf(df.format(shop_score));
	}

	public Integer getShop_dp() {
		return shop_dp;
	}

	public void setShop_dp(Integer shop_dp) {
		this.shop_dp = shop_dp;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Integer getIs_group() {
		return is_group;
	}

	public void setIs_group(Integer is_group) {
		this.is_group = is_group;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		// Unlike setFeature, an empty string is kept as it is and no placeholder is used; only
		// null and "null" are turned into "".
		if (class_name == null || "null".equals(class_name)) {
			this.class_name = "";
		} else {
			this.class_name = class_name;
		}
	}

}
