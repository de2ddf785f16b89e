/*
 * Bill record for a list and detail screen. Amounts and dates are stored as strings. setType and
 * setStatus also fill derived display fields: typeLabel with typeIcon, and statusLabel. Those
 * derived fields are only filled when the setters are called. The field initializers give type 1
 * and status 3 but leave typeLabel, typeIcon and statusLabel unset. Callers that read labels must
 * go through the setters, or set the labels directly with setTypeLabel and setStatusLabel.
 */
package com.dalvadex.paijinbao.model;

import com.dalvadex.paijinbao.activity.R;

/**
 * 账单信息
 */
public class Bill extends BaseModel {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_1 = 1;// 消费
	public static final int TYPE_2 = 2;// 提现
	public static final int TYPE_3 = 3;// 充值
	public static final int TYPE_4 = 4;// 消费(其他支付方式)
	public static final int TYPE_5 = 5;// 转账
	private String content;// 账单描述
	private String money;// 金额
	/**
	 * A boxed default of 3. It does not fill statusLabel, which stays null until setStatus runs.
	 */
	private Integer status = 3;// 账单状态 0:未支付1:消费成功2:消费失败3:已取消 4:处理中5:支付成功
	private String date;// 账单日期
	/**
	 * Type 6 has no named constant but is handled in setType, which gives it the same label and
	 * icon as type 3.
	 */
	private Integer type = 1;// 账单类型 1（消费），2(提现)，3(充值)，4(消费)，5（转账）,6充值（微信）
	private long id;// id
	private String statusLabel;// 账单状态显示
	private String typeLabel;// 账单类型显示
	/**
	 * A drawable resource id chosen by setType. It stays 0 while no known type has been set.
	 */
	private int typeIcon;// 账单类型Icon
	// 新增用于账单详情进行显示
	private String flows_sn;// 合并支付订单->流水账号(订单主键)
	private String order_sn;// 订单号(订单主键)
	private String pay_method;// 支付方式
	private String bank_name;// 开户银行
	private String bank_acc_no;// 银行账号
	private String income_account;// 收款账户
	private String income_object;// 收款对象
	private String group_name;// 所属商圈
	private String business_name;// 商家名称
	private String create_time;// 下单时间
	private String dj_money;// 冻结金额

	public Integer getType() {
		return type;
	}

	/**
	 * Types 1 and 4 both map to "消费" with bill_c, 3 and 6 to "充值" with bill_r, and 2 and 5 share
	 * bill_t. Any other value keeps the previous label and icon. A null argument throws a
	 * NullPointerException when the switch unboxes it.
	 */
	public void setType(Integer type) {
		this.type = type;
		switch (type) {
		case TYPE_1:
			typeLabel = "消费";
			typeIcon = R.drawable.bill_c;
			break;
		case TYPE_2:
			typeLabel = "提现";
			typeIcon = R.drawable.bill_t;
			break;
		case TYPE_3:
			typeLabel = "充值";
			typeIcon = R.drawable.bill_r;
			break;
		case TYPE_4:
			typeLabel = "消费";
			typeIcon = R.drawable.bill_c;
			break;
		case TYPE_5:
			typeLabel = "转账";
			typeIcon = R.drawable.bill_t;
			break;
		case 6:
			typeLabel = "充值";
			typeIcon = R.drawable.bill_r;
			break;
		}
	}

	public String getTypeLabel() {
		return typeLabel;
	}

	public void setTypeLabel(String typeLabel) {
		this.typeLabel = typeLabel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Status 3 gives an empty label, so cancelled bills show no status text. Values outside 0 to 5
	 * leave the previous label. A null argument throws a NullPointerException when the switch
	 * unboxes it.
	 */
	public void setStatus(Integer status) {
		this.status = status;
		switch (status) {
		case 0:
			statusLabel = "未支付";
			break;
		case 3:
			statusLabel = "";
			break;
		case 4:
			statusLabel = "处理中";
			break;
		case 5:
			statusLabel = "支付成功";
			break;
		case 1:
			statusLabel = "交易成功";
			break;
		case 2:
			statusLabel = "交易失败";
			break;
		}
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	public int getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(int typeIcon) {
		this.typeIcon = typeIcon;
	}

	public String getFlows_sn() {
		return flows_sn;
	}

	public void setFlows_sn(String flows_sn) {
		this.flows_sn = flows_sn;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getIncome_account() {
		return income_account;
	}

	public void setIncome_account(String income_account) {
		this.income_account = income_account;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getBank_acc_no() {
		return bank_acc_no;
	}

	public void setBank_acc_no(String bank_acc_no) {
		this.bank_acc_no = bank_acc_no;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getPay_method() {
		return pay_method;
	}

	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}

	public String getDj_money() {
		return dj_money;
	}

	public void setDj_money(String dj_money) {
		this.dj_money = dj_money;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getIncome_object() {
		return income_object;
	}

	public void setIncome_object(String income_object) {
		this.income_object = income_object;
	}
}
