/*
 * An order record built on Push, holding ids, times, prices, payment choices and an optional Shop.
 * Prices and money amounts are strings with "0.00" defaults, and only counter_fee is a double.
 * Three setters turn null into an empty string, for order_info, rule_content and bank_acc_no, so
 * callers of their getters see "" rather than null once those setters have run. Apart from that
 * normalisation there is no validation or derivation, and no status or type label is computed from
 * the codes.
 */
package com.dalvadex.paijinbao.model;

public class Order extends Push {
	private static final long serialVersionUID = 1L;
	/**
	 * Named values for order_type; order_type starts at TYPE_1, and nothing here limits it to
	 * these five.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	
	private long order_id;
	private long gg_id; //拍卖商品id
	private int goods_num;//拍卖商品份数，共用份数
	private String order_sn;//订单编号
	private String update_time;//修改时间
	private String add_time; //添加时间
	/**
	 * order_status is a string code, unlike order_type, which is an Integer.
	 */
	private String order_status = "1";//订单状态
	private String order_price = "0.00"; //价格
	private String execution_time;//执行时间
	private String bus_token;
	private String bank_name = "银行卡"; //银行名字
	private Integer pay_method = 1;//支付方式
	private long ub_id;//银行卡id
	private Integer order_type = TYPE_1;// 订单类型,默认1
	/**
	 * status_info defaults to "" but its setter does not normalise null, so setStatus_info(null)
	 * stores null.
	 */
	private String status_info = "";// 订单状态,默认为空字符串
	private String order_type_info;// 订单类型信息
	private Shop shop;// 订单所包含的商户信息
	private String pay_cash_money = "0.00";// 按现结算订单返回的现金支付信息
	private String pay_voucher_money = "0.00";// 按现结算订单返回的代金券信息
	private String s;// 折扣率
	/**
	 * The field itself starts as null; it only becomes "" when setOrder_info(null) is called.
	 */
	private String order_info;// 订单详情，可以为空
	private String order_priceed;// 需要结算的金额
	private double counter_fee;// 手续费
	private String rule_content;// 折扣描述
	private int counter_type = 2;// 结算类型
	private String bank_acc_no = "";// 银行卡账号
	/**
	 * The payment password is held as a plain string field alongside the other order data.
	 */
	private String pay_pass;// 支付密码
	private String bus_object;// 交易对象
	private String preferential_details;// 优惠详情
	
	public long getOrder_id() {
		return order_id;
	}
	public void setOrder_id(long order_id) {
		this.order_id = order_id;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	
	public String getOrder_price() {
		return order_price;
	}
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}
	
	public Integer getOrder_type() {
		return order_type;
	}
	public void setOrder_type(Integer order_type) {
		this.order_type = order_type;
	}
	public String getStatus_info() {
		return status_info;
	}
	public void setStatus_info(String status_info) {
		this.status_info = status_info;
	}
	public String getOrder_type_info() {
		return order_type_info;
	}
	public void setOrder_type_info(String order_type_info) {
		this.order_type_info = order_type_info;
	}
	public Shop getShop() {
		return shop;
	}
	public void setShop(Shop shop) {
		this.shop = shop;
	}
	public String getPay_cash_money() {
		return pay_cash_money;
	}
	public void setPay_cash_money(String pay_cash_money) {
		this.pay_cash_money = pay_cash_money;
	}
	public String getPay_voucher_money() {
		return pay_voucher_money;
	}
	public void setPay_voucher_money(String pay_voucher_money) {
		this.pay_voucher_money = pay_voucher_money;
	}
	
	public String getS() {
		return s;
	}
	public void setS(String s) {
		this.s = s;
	}
	public String getOrder_info() {
		return order_info;
	}
	public void setOrder_info(String order_info) {
		// A null argument is stored as "" so later string handling does not meet null.
		this.order_info = order_info ==null?"":order_info;
	}
	public String getOrder_priceed() {
		return order_priceed;
	}
	public void setOrder_priceed(String order_priceed) {
		this.order_priceed = order_priceed;
	}
	public double getCounter_fee() {
		return counter_fee;
	}
	public void setCounter_fee(double counter_fee) {
		this.counter_fee = counter_fee;
	}
	public String getRule_content() {
		return rule_content;
	}
	public void setRule_content(String rule_content) {
		// Same null-to-empty rule as order_info; rule_content stays null until this setter is
		// called.
		this.rule_content = rule_content == null ? "":rule_content;
	}
	public int getCounter_type() {
		return counter_type;
	}
	public void setCounter_type(int counter_type) {
		this.counter_type = counter_type;
	}
	public String getBank_acc_no() {
		return bank_acc_no;
	}
	public void setBank_acc_no(String bank_acc_no) {
		// Keeps the "" default when null is passed, so the account number is never null after
		// construction or after any call to this setter.
		this.bank_acc_no = bank_acc_no == null ? "" : bank_acc_no;
	}
	public String getPay_pass() {
		return pay_pass;
	}
	public void setPay_pass(String pay_pass) {
		this.pay_pass = pay_pass;
	}
	public String getBus_token() {
		return bus_token;
	}
	public void setBus_token(String bus_token) {
		this.bus_token = bus_token;
	}
	public String getPreferential_details() {
		return preferential_details;
	}
	public void setPreferential_details(String preferential_details) {
		this.preferential_details = preferential_details;
	}
	public String getBus_object() {
		return bus_object;
	}
	public void setBus_object(String bus_object) {
		this.bus_object = bus_object;
	}
	public String getExecution_time() {
		return execution_time;
	}
	public void setExecution_time(String execution_time) {
		this.execution_time = execution_time;
	}
	/**
	 * pay_method is a boxed Integer starting at 1, so it can be set to null, unlike counter_type,
	 * which is a primitive int starting at 2.
	 */
	public Integer getPay_method() {
		return pay_method;
	}
	public void setPay_method(Integer pay_method) {
		this.pay_method = pay_method;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public long getGg_id() {
		return gg_id;
	}
	public void setGg_id(long gg_id) {
		this.gg_id = gg_id;
	}
	
	public int getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	/**
	 * ub_id is a long id kept separately from bank_name and bank_acc_no; nothing here keeps the
	 * three in step.
	 */
	public long getUb_id() {
		return ub_id;
	}
	public void setUb_id(long ub_id) {
		this.ub_id = ub_id;
	}
	
	
}
