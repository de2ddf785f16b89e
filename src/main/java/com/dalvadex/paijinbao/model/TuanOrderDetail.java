/*
 * Holds the details of one group-buy order as a plain serializable value object: order number,
 * shop, goods, prices, payment amounts, voucher number, timing and buyer fields. It has no logic.
 * Each setter stores its argument unchanged and each getter returns it, so any parsing, validation
 * or formatting is left to the code that fills or reads the object. Nearly every value, including
 * prices, counts and times, is kept as text.
 */
package com.dalvadex.paijinbao.model;

import java.io.Serializable;

public class TuanOrderDetail implements Serializable{
    /**
     * A fixed serialVersionUID keeps instances that were already serialized readable. Changing it
     * makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The String fields start as null and are never parsed here. A caller doing arithmetic on a
     * price or count must convert it and must handle null or non-numeric text itself.
     */
    private String order_sn;
    private String shop_name;
    private String address;
    private String goods_picurl;
    private String gg_name;
    private String update_time;
    /**
     * order_priceed and order_price are two independent fields. Setting one never changes the
     * other.
     */
    private String order_priceed;
    private String order_price;
    private String pay_cash_money;
    private String pay_voucher_money;
    private String ub_no;
    private String cb_fail_time;
    private String pay_method;
    private String goods_num;
    private String mobile;
    private String user_id;
    private String gga_original_price;
    private String gga_clustering_num;
    /**
     * This is a boxed Integer that starts at 0, so the getter returns 0 rather than null on a
     * fresh object. The setter still accepts null, and auto-unboxing that result into an int would
     * throw NullPointerException.
     */
    private Integer gga_group_num = 0;
    /**
     * shop_id and gg_id are primitive longs, so they read 0 when never set. A caller cannot tell
     * "unset" apart from an id of 0.
     */
    private long shop_id;
    private long gg_id;
    

    
    public long getShop_id() {
        return shop_id;
    }
    public void setShop_id(long shop_id) {
        this.shop_id = shop_id;
    }
    public String getPay_method() {
        return pay_method;
    }
    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }
    public String getCb_fail_time() {
        return cb_fail_time;
    }
    public void setCb_fail_time(String cb_fail_time) {
        this.cb_fail_time = cb_fail_time;
    }
    public String getUb_no() {
        return ub_no;
    }
    public void setUb_no(String ub_no) {
        this.ub_no = ub_no;
    }
    public String getPay_voucher_money() {
        return pay_voucher_money;
    }
    public void setPay_voucher_money(String pay_voucher_money) {
        this.pay_voucher_money = pay_voucher_money;
    }
    public String getOrder_priceed() {
        return order_priceed;
    }
    public void setOrder_priceed(String order_priceed) {
        this.order_priceed = order_priceed;
    }
    public long getGg_id() {
        return gg_id;
    }
    public void setGg_id(long gg_id) {
        this.gg_id = gg_id;
    }
    public String getGoods_picurl() {
        return goods_picurl;
    }
    public void setGoods_picurl(String goods_picurl) {
        this.goods_picurl = goods_picurl;
    }
    public String getOrder_price() {
        return order_price;
    }
    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }
    public String getGg_name() {
        return gg_name;
    }
    public void setGg_name(String gg_name) {
        this.gg_name = gg_name;
    }
    public String getGoods_num() {
        return goods_num;
    }
    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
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
    public Integer getGga_group_num() {
        return gga_group_num;
    }
    /**
     * No null check is made here, unlike the zero default set on the field.
     */
    public void setGga_group_num(Integer gga_group_num) {
        this.gga_group_num = gga_group_num;
    }
    public String getGga_clustering_num() {
        return gga_clustering_num;
    }
    public void setGga_clustering_num(String gga_clustering_num) {
        this.gga_clustering_num = gga_clustering_num;
    }
    public String getGga_original_price() {
        return gga_original_price;
    }
    public void setGga_original_price(String gga_original_price) {
        this.gga_original_price = gga_original_price;
    }
    public String getOrder_sn() {
        return order_sn;
    }
    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getUpdate_time() {
        return update_time;
    }
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
    public String getPay_cash_money() {
        return pay_cash_money;
    }
    /**
     * Stored as given. There is no relation enforced between the cash and voucher amounts and the
     * order prices.
     */
    public void setPay_cash_money(String pay_cash_money) {
        this.pay_cash_money = pay_cash_money;
    }
    

}
