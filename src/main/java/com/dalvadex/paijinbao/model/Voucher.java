/*
 * Represents a coupon held by a user: the coupon definition (type, face value, condition, expiry,
 * name, picture) plus the user's own copy (status, id, number, password). Apart from setCb_price,
 * every accessor stores or returns values unchanged. setCb_price normalises the face value,
 * mapping empty or "null" text to "0" and formatting any other value through UtilNumber.
 */
package com.dalvadex.paijinbao.model;

import android.text.TextUtils;

import com.dalvadex.paijinbao.utils.UtilNumber;

public class Voucher extends BaseModel {
	
	/**
	 * Keep this id fixed so that already serialized vouchers can still be read back.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * cb_type defaults to 0, which matches none of TYPE_1 to TYPE_5. Code that switches on these
     * constants needs a branch for an unset type.
     */
    public static final int TYPE_1 = 1;//微礼券
    public static final int TYPE_2 = 2;//现金消费券
    public static final int TYPE_3 = 3;//全国通用券
    public static final int TYPE_4 = 4;//商家自用券
    public static final int TYPE_5 = 5;//匹拍券
    
    /**券类型**/
    private Integer cb_type = 0;
	
	/**优惠券券面额**/
    private String cb_price = "0.00";
	
	
	/**优惠券券使用条件**/
    private String cb_condition;
	
	
	/**优惠券使用有效期（结束时间）**/
    private String cb_fail_time;

    // 券类型ID
    private long cb_id;
    
    // 券名称
    private String cb_name;
    
    // 券图片
    private String cb_pic;
    
    /**优惠券 状态码;（ 1：未使用。2：已使用。3：已过期）**/
    private Integer ub_status = 0;
    
    /** 用户优惠券表ID**/
    private long ub_id;
    /**用户优惠券编号编号**/
    private String ub_no;
    
    /**
     * Stored and returned as given, with no transformation.
     */
    private String ub_passwd;
	
    //无参构造函数
    
    public Voucher(){
        
    }
    
    /**
     * cb_type is assigned directly, so a null passed here replaces the 0 default.
     */
    public Voucher(long cb_id, Integer cb_type, String cb_name) {
        this.cb_id = cb_id;
        this.cb_type = cb_type;
        this.cb_name = cb_name;
    }

    public String getCb_condition() {
		return cb_condition;
	}

	public void setCb_condition(String cb_condition) {
		this.cb_condition = cb_condition;
	}

	public String getCb_price() {
		return cb_price;
	}

	/**
	 * Empty text, null and the literal string "null" all become "0", and anything else is
	 * formatted with UtilNumber.fmtMoney using FMT_3. A voucher that was never set therefore
	 * reports "0.00", while one set to "" reports "0".
	 */
	public void setCb_price(String cb_price) {
		if(TextUtils.isEmpty(cb_price) || "null".equals(cb_price)){
			this.cb_price ="0";
		}else{
			this.cb_price =  UtilNumber.fmtMoney(cb_price, UtilNumber.FMT_3);
		}
	}

	public long getCb_id() {
        return cb_id;
    }

    public void setCb_id(long cb_id) {
        this.cb_id = cb_id;
    }

    public String getCb_name() {
        return cb_name;
    }

    public void setCb_name(String cb_name) {
        this.cb_name = cb_name;
    }

    public String getCb_pic() {
        return cb_pic;
    }

    public void setCb_pic(String cb_pic) {
        this.cb_pic = cb_pic;
    }

    public String getCb_fail_time() {
        return cb_fail_time;
    }

    public void setCb_fail_time(String cb_fail_time) {
        this.cb_fail_time = cb_fail_time;
    }

    public Integer getUb_status() {
        return ub_status;
    }

    /**
     * The documented codes are 1 to 3, but the default is 0 and no range check is made, so callers
     * may see 0 or null.
     */
    public void setUb_status(Integer ub_status) {
        this.ub_status = ub_status;
    }

    public Integer getCb_type() {
        return cb_type;
    }

    public void setCb_type(Integer cb_type) {
        this.cb_type = cb_type;
    }

    public String getUb_no() {
        return ub_no;
    }

    public void setUb_no(String ub_no) {
        this.ub_no = ub_no;
    }

    public long getUb_id() {
        return ub_id;
    }

    public void setUb_id(long ub_id) {
        this.ub_id = ub_id;
    }

    public String getUb_passwd() {
        return ub_passwd;
    }

    public void setUb_passwd(String ub_passwd) {
        this.ub_passwd = ub_passwd;
    }
}
