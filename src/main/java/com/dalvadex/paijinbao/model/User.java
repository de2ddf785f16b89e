/*
 * Holds a logged-in user's account data: identity, credentials and tokens, profile, balances,
 * verification and activation states, device ids and an attached Statistics object. Most members
 * are plain accessors, but a few setters also update a companion field. Setting cash_money or
 * voucher_money also parses the matching Double, setting pay_password recomputes hasPayPass, and
 * setting active_status rewrites is_bind. Because of this, the order in which setters run decides
 * the final value of those companion fields.
 */
package com.dalvadex.paijinbao.model;

import com.dalvadex.paijinbao.utils.UtilString;

import java.util.Date;

/**
 * 用户信息实体
 * 
 * @ClassName User
 */
public class User extends BaseModel {

    /**
     * These key strings are not read anywhere in this class. ID and TOKEN match the user_id and
     * access_token field names, while AVATAR and IMEI are separate literals.
     */
    public static final String ID = "user_id";
    public static final String TOKEN = "access_token";
    public static final String AVATAR = "avatar";
    public static final String IMEI = "imei";
    public static final String USER_TYPE = "user_type";

    public static final int USER_TYPE_1 = 1;

    /**
     * The fixed serialVersionUID must stay unchanged, or previously serialized User objects can no
     * longer be read back.
     */
    private static final long serialVersionUID = -1856662993489132474L;

    //user_name
    private String user_name;

    //用户id
    private long user_id;

    //密码
    private String password;
    
  //手机
    private String mobile;

    //经销商等级
    private String level;

    //access_token
    private String access_token;

    //头像
    private String picurl;

    //昵称
    private String nick_name;

    //expired_time
    private Date expired_time;

    // 用户的邮箱
    private String email;

    //现金消费券余额
    private String cash_money = "0.00";


    //微礼券余额
    private String voucher_money= "0.00";
    //0审核中，1已认证，2认证不成功
    private Integer auth_status = 0;

    
    //微礼券
    private Double voucher  = 0.00;
    //现金消费券
    private Double cash = 0.00;

    //激活状态 0未激活 1 已激活
    private int status;

    /**
     * This field is only written through setActive_status, which also rewrites is_bind each time
     * it is called.
     */
    private int active_status;

    //激活状态
    private int is_bind;
    
  //标志是否设置过支付密码
    private int hasPayPass;

    //云联汇天卡号
    private String ypl_card_no;

    //云联汇天用户号
    private String ypl_user_no;

    //支付密码
    private String pay_password;

    //真实姓名
    private String true_name;

    //用户临时保存密码
    private String payPass;

    //IMEI
    private String imei;

    //身份证号
    private String idcard;
    
    /**
     * Only the reference is stored, so the Statistics object is shared with whoever passed it in.
     */
    private Statistics stat;  //当前用户统计数据对象
    
    //当前设备token
    private String device_token;

    private int up_status;

    /**
     * The field initialisers still run, so a new User starts with cash_money and voucher_money as
     * "0.00", cash and voucher as 0.0, and auth_status as 0.
     */
    public User() {
    }

    /**
     * Fields are assigned directly rather than through setters, so no companion fields are
     * recomputed. Every other field keeps its initial default.
     */
    public User(long user_id, String picurl, String nick_name) {
        this.user_id = user_id;
        this.picurl = picurl;
        this.nick_name = nick_name;
    }
    
    
    public String getLevel() {
        return level;
    }


    public void setLevel(String level) {
        this.level = level;
    }


    public long getUser_id() {
        return user_id;
    }


    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }


    public String getUser_name() {
        return user_name;
    }


    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }


    public String getAccess_token() {
        return access_token;
    }


    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }


    public Date getExpired_time() {
        return expired_time;
    }


    /**
     * A Date is mutable and only the reference is kept. Changing the caller's Date afterwards also
     * changes this user's expired_time.
     */
    public void setExpired_time(Date expired_time) {
        this.expired_time = expired_time;
    }

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}


    public String getCash_money() {
        return cash_money;
    }


    /**
     * The text is stored first and then parsed into cash. For "12.50", cash becomes 12.5. Input
     * such as "abc" throws NumberFormatException and null throws NullPointerException, and in both
     * cases cash_money has already changed while cash keeps its old value.
     */
    public void setCash_money(String cash_money) {
        this.cash_money = cash_money;
        this.cash = Double.valueOf(cash_money);
    }


    public String getVoucher_money() {
        return voucher_money;
    }


    /**
     * This follows the same two-step pattern as setCash_money. voucher_money is assigned before
     * Double.valueOf runs, so non-numeric or null input leaves the two fields out of step.
     */
    public void setVoucher_money(String voucher_money) {
        this.voucher_money = voucher_money;
        this.voucher = Double.valueOf(voucher_money);
    }

    

    public String getMobile() {
        return mobile;
    }


    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getEmail() {
        return email;
    }


    public void setEmail(String email) {
        this.email = email;
    }


    public String getPassword() {
        return password;
    }


    public void setPassword(String password) {
        this.password = password;
    }


    public String getPicurl() {
        return picurl;
    }


    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }


    public int getStatus() {
        return status;
    }


    public void setStatus(int status) {
        this.status = status;
    }


    public String getYpl_card_no() {
        return ypl_card_no;
    }


    public void setYpl_card_no(String ypl_card_no) {
        this.ypl_card_no = ypl_card_no;
    }


    public String getYpl_user_no() {
        return ypl_user_no;
    }


    public void setYpl_user_no(String ypl_user_no) {
        this.ypl_user_no = ypl_user_no;
    }


    public String getPay_password() {
        return pay_password;
    }


    /**
     * hasPayPass is overwritten with UtilString.str2Int of the new value. Calling setHasPayPass
     * before this setter has no lasting effect, so if both are used, setHasPayPass must come last.
     */
    public void setPay_password(String pay_password) {
        this.pay_password = pay_password;
        this.hasPayPass = UtilString.str2Int(pay_password);
    }


    public int getHasPayPass() {
        return hasPayPass;
    }


    public void setHasPayPass(int hasPayPass) {
        this.hasPayPass = hasPayPass;
    }


    public int getActive_status() {
        return active_status;
    }

    /**
     * is_bind becomes the inverse of an active flag. Active_status 1 gives is_bind 0, while 0, 2
     * or any other value gives 1.
     */
    public void setActive_status(int active_status) {
        this.active_status = active_status;
        // Only exactly 1 counts as active here, so an unexpected status code also lands in the
        // else branch.
        if(active_status ==1){
            this.is_bind = 0;
        }else{
            this.is_bind = 1;
        }
    }


    public int getIs_bind() {
        return is_bind;
    }


    /**
     * A later call to setActive_status replaces whatever is stored here.
     */
    public void setIs_bind(int is_bind) {
        this.is_bind = is_bind;
    }


    public String getTrue_name() {
        return true_name;
    }


    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }


    public String getPayPass() {
        return payPass;
    }


    public void setPayPass(String payPass) {
        this.payPass = payPass;
    }


    public String getImei() {
        return imei;
    }


    public void setImei(String imei) {
        this.imei = imei;
    }


    public String getIdcard() {
        return idcard;
    }


    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }


    public Statistics getStat() {
        return stat;
    }


    public void setStat(Statistics stat) {
        this.stat = stat;
    }


    public Integer getAuth_status() {
        return auth_status;
    }


    /**
     * auth_status starts at 0, but this setter accepts null, so getAuth_status can then return
     * null.
     */
    public void setAuth_status(Integer auth_status) {
        this.auth_status = auth_status;
    }


    public Double getVoucher() {
        return voucher;
    }


    /**
     * Null is turned into 0.0, so getVoucher never returns null after this call. voucher_money is
     * not updated, so syncing only runs from the string to the number.
     */
    public void setVoucher(Double voucher) {
        this.voucher = voucher == null?0.0:voucher;
    }


    public Double getCash() {
        return cash;
    }


    /**
     * Null becomes 0.0, as in setVoucher. cash_money keeps its previous text, so setCash(5.0)
     * leaves getCash_money unchanged.
     */
    public void setCash(Double cash) {
        this.cash = cash == null?0.0:cash;
    }


    public String getDevice_token() {
        return device_token;
    }


    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }


    public int getUp_status() {
        return up_status;
    }


    public void setUp_status(int up_status) {
        this.up_status = up_status;
    }
    

}
