/*
 * Represents one goods entry listed under a shop category, combining shop identity, goods text,
 * classification ids, coordinates, a star rating and a distance with its display label. It extends
 * BaseModel and adds only fields with plain getters and setters. No value is derived from another:
 * distance is not computed from lat and lng, and distanceLabel is not computed from distance, so
 * whoever fills the object must keep them consistent.
 */
package com.dalvadex.paijinbao.model;

/**
 * 网络 大类下的全部信息
 * @ClassName TuanTypeShop
 */
public class TuanTypeShop extends BaseModel{
    /**
     * An explicit serialVersionUID keeps already serialized instances compatible as long as it
     * stays 1L.
     */
    private static final long serialVersionUID = 1L;
    /** shop_id，经销商店铺主键 */
    private long shop_id;
    /**
     * Like shop_id, this is a primitive long that reads 0 until set, so 0 and "unset" look the
     * same.
     */
    private long gg_id;
    
    /** 商家名称 */
    private String shop_name;
    /** 商家分类标签 */
    private String class_name;
    /** 商品名称 */
    private String gg_name;
    /** 商品描述 */
    private String gg_description;
    /**
     * These ids and the timestamp are kept as raw strings. Comparing or sorting them numerically
     * needs an explicit conversion by the caller.
     */
    private String business_class_sid;
    private String business_class_fid;
    private String c_id;//所属商家
    private String add_time;
    /**
     * Coordinates are text, not numbers. Nothing in this class parses them or uses them to compute
     * distance.
     */
    private String lat;
    private String lng;
    private String f_id_str;
    private String i_url;//商品图片url
    /**
     * The rating starts at 0f instead of null. Passing null to setGg_star replaces that default,
     * and unboxing the result later would then throw.
     */
    private Float gg_star = 0f;
    /**
     * The distance defaults to 0 and is independent of distanceLabel. Updating one does not
     * refresh the other.
     */
    private double distance = 0;
    private String distanceLabel;

    
    
    
    public String getDistanceLabel() {
        return distanceLabel;
    }
    public void setDistanceLabel(String distanceLabel) {
        this.distanceLabel = distanceLabel;
    }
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
    public Float getGg_star() {
        return gg_star;
    }
    public void setGg_star(Float gg_star) {
        this.gg_star = gg_star;
    }
    public String getShop_name() {
        return shop_name;
    }
    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
    public String getClass_name() {
        return class_name;
    }
    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }
    public String getGg_name() {
        return gg_name;
    }
    public void setGg_name(String gg_name) {
        this.gg_name = gg_name;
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
    public String getBusiness_class_sid() {
        return business_class_sid;
    }
    public void setBusiness_class_sid(String business_class_sid) {
        this.business_class_sid = business_class_sid;
    }
    public String getBusiness_class_fid() {
        return business_class_fid;
    }
    public void setBusiness_class_fid(String business_class_fid) {
        this.business_class_fid = business_class_fid;
    }
    public String getC_id() {
        return c_id;
    }
    public void setC_id(String c_id) {
        this.c_id = c_id;
    }
    public String getAdd_time() {
        return add_time;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public String getLat() {
        return lat;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }
    public String getLng() {
        return lng;
    }
    public void setLng(String lng) {
        this.lng = lng;
    }
    public String getF_id_str() {
        return f_id_str;
    }
    public void setF_id_str(String f_id_str) {
        this.f_id_str = f_id_str;
    }
    public double getDistance() {
        return distance;
    }
    /**
     * Only the numeric distance changes here. A caller showing distanceLabel must set it
     * separately, or the label will describe an older distance.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }
    
    

}
