/*
 * Describes one group-buy order for display: the order and goods ids, shop and brand ids,
 * consumption code, several price figures held as text, success count, picture, shelf state,
 * creation time and a display status. Most setters store their argument unchanged; only
 * setAdd_time converts its input, turning a timestamp into formatted date-time text through
 * DateUtil. The constants STATUS_1 to STATUS_4 name the display states for order_status.
 */
package com.dalvadex.paijinbao.model;

import android.text.TextUtils;

import com.dalvadex.paijinbao.utils.DateUtil;

public class TuanOrder extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * 商品订单 订单状态
	 */
    public static final int STATUS_1 = 1;    //团购进行中
    public static final int STATUS_2 = 2;    //团购成功
    public static final int STATUS_3 = 3;    //团购失败
	public static final int STATUS_4 = 4;    //已退款

    /**
     * order_id and goods_id are longs that start at 0, while every String field below starts as
     * null until its setter runs.
     */
    private long  order_id;  //订单ID
	private String shop_name;// 商铺名称
    private String ub_no; //消费码
    private String gga_cash_price; //现金价格
    private String gga_voucher_price;  //在售价格
    private String order_price;
    private String order_priceed; //优惠券面值
    private String goods_num;   //优惠成功人数
    private long goods_id;// 优惠商品Id
	private String goods_picurl;// 优惠商品图片url
	private String is_shelves;//商品上下架状态
	/**
	 * shop_id and bus_id are strings here, while Shop and TuanDetailShop hold the same ids as
	 * longs, so passing them between these classes needs a conversion.
	 */
	private String shop_id;//店铺ID
	private String bus_id;//品牌ID
    private String add_time;
    /**
     * Starts at 0, which matches none of STATUS_1 to STATUS_4, so a new order is in no named state
     * until a setter assigns one; as an Integer, it can also be set to null.
     */
    private Integer order_status = 0;//订单状态(页面显示的，不是数据库对应的)

    public String getIs_shelves() {
        return is_shelves;
    }
    public void setIs_shelves(String is_shelves) {
        this.is_shelves = is_shelves;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getBus_id() {
        return bus_id;
    }

    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }

    public String getOrder_priceed() {
        return order_priceed;
    }
    public void setOrder_priceed(String order_priceed) {
        this.order_priceed = order_priceed;
    }
    public String getUb_no() {
        return ub_no;
    }
    public void setUb_no(String ub_no) {
        this.ub_no = ub_no;
    }
    public long getOrder_id() {
        return order_id;
    }
    public void setOrder_id(long order_id) {
        this.order_id = order_id;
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
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getOrder_price() {
		return order_price;
	}
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}
	public String getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
	public long getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_picurl() {
		return goods_picurl;
	}
	public void setGoods_picurl(String goods_picurl) {
		this.goods_picurl = goods_picurl;
	}
	public Integer getOrder_status() {
		return order_status;
	}
	public void setOrder_status(Integer order_status) {
		this.order_status = order_status;
	}
    public String getAdd_time() {
        return add_time;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
        // The raw value is stored first, then replaced by the text DateUtil.timestamp2Str returns
        // in the FMT_DATETIME pattern. Null or empty input is kept unchanged. Passing
        // getAdd_time() back into this setter would run the conversion a second time.
        if (!TextUtils.isEmpty(add_time)) {
            this.add_time = DateUtil.timestamp2Str(add_time, DateUtil.FMT_DATETIME);
        }
    }

}
