/*
 * A funds-flow record whose amounts, balance and times are all kept as strings. Two setters also
 * fill text labels: setType sets type_name and setStatus sets statusLabel from fixed Chinese
 * tables. Because the labels are plain fields that can also be set directly, the last setter that
 * runs decides what the label holds. The field defaults do not run these setters, so statusLabel
 * and type_name stay null until setStatus or setType is called.
 */
package com.dalvadex.paijinbao.model;

public class Fund extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Long id = 0L;
	private String flows_sn;	// 流水号
	private String order_sn;	// 订单号
	private Integer type = 0;	// 账单类型
	private String type_name;
	private String expenditure_account_no;	// 支出账号
	private String expenditure_account;		// 支出账号名称
	private String expenditure_object;	// 支出对象
	private String income_account_no;		// 收入账号
	private String income_account;		// 收入账号名称
	private String income_object;	/* 收入对象*/
	private String bank_acc_no;		// 银行账号	
	private String money_type;		// 金额类型
	private String money;		// 金额
	private String balance;		// 账户余额
	private String add_time; 
	private String execution_time;	// 执行时间
	/**
	 * The default of 3 does not set statusLabel; only a call to setStatus does.
	 */
	private Integer status = 3; // 流水状态，默认3：全部；0：未支付，1：交易成功，2：交易失败，4：处理中
	private String statusLabel;
	private String content; 
	/**
	 * flows starts as FLOWS_INCOME; nothing here ties it to the type or to which account fields
	 * are filled.
	 */
	private Integer flows = FLOWS_INCOME; // 资金流入1：收入；2：支出
	private String bank_id;
	private String bc;
	public static final int FLOWS_INCOME = 1;
	public static final int FLOWS_EXPEND = 2;
	
	/**
	 * These two constants are separate from the 1 to 5 codes that setType maps.
	 */
	public static final int TYPE_CASH = 0x01;
	public static final int TYPE_VOUC = 0x02;
	private BankCard card;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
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
	public Integer getType() {
		return type;
	}
	/**
	 * The switch unboxes type, so a null argument throws NullPointerException after the field has
	 * already been assigned.
	 */
	public void setType(Integer type) {
		this.type = type;
		// Only codes 1 to 5 have a label; any other value, including the default 0, leaves
		// type_name as it was, so a stale label from an earlier call can remain.
		switch(type){
		case (1):
			type_name = "结算";
			break;
		case (2):
			type_name = "提现";
			break;
		case (3):
			type_name = "充值";
			break;
		case (4):
			type_name = "买单支付";
			break;
		case (5):
			type_name = "转账";
			break;
		}
	}
	public String getType_name() {
		return type_name;
	}
	/**
	 * Setting the name directly overrides the label derived by setType until setType runs again.
	 */
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getExpenditure_account_no() {
		return expenditure_account_no;
	}
	public void setExpenditure_account_no(String expenditure_account_no) {
		this.expenditure_account_no = expenditure_account_no;
	}
	public String getExpenditure_account() {
		return expenditure_account;
	}
	public void setExpenditure_account(String expenditure_account) {
		this.expenditure_account = expenditure_account;
	}
	public String getExpenditure_object() {
		return expenditure_object;
	}
	public void setExpenditure_object(String expenditure_object) {
		this.expenditure_object = expenditure_object;
	}
	public String getIncome_account_no() {
		return income_account_no;
	}
	public void setIncome_account_no(String income_account_no) {
		this.income_account_no = income_account_no;
	}
	public String getIncome_account() {
		return income_account;
	}
	public void setIncome_account(String income_account) {
		this.income_account = income_account;
	}
	public String getIncome_object() {
		return income_object;
	}
	public void setIncome_object(String income_object) {
		this.income_object = income_object;
	}
	public String getBank_acc_no() {
		return bank_acc_no;
	}
	public void setBank_acc_no(String bank_acc_no) {
		this.bank_acc_no = bank_acc_no;
	}
	public String getMoney_type() {
		return money_type;
	}
	public void setMoney_type(String money_type) {
		this.money_type = money_type;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getExecution_time() {
		return execution_time;
	}
	public void setExecution_time(String execution_time) {
		this.execution_time = execution_time;
	}
	public Integer getStatus() {
		return status;
	}
	/**
	 * As in setType, a null status is assigned and then throws when the switch unboxes it.
	 */
	public void setStatus(Integer status) {
		this.status = status;
		// Codes 0 to 4 each get a label; any other value keeps the previous statusLabel, for
		// example setStatus(1) followed by setStatus(9) still reads "交易成功".
		switch (status) {
		case (0):
			statusLabel = "未支付";
			break;
		case (1):
			statusLabel = "交易成功";
			break;
		case (2):
			statusLabel = "交易失败";
			break;
		case (3):
			statusLabel = "全部";
			break;
		case (4):
			statusLabel = "处理中";
			break;
		}
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStatusLabel() {
		return statusLabel;
	}
	/**
	 * A direct assignment wins over the derived label until the next setStatus call.
	 */
	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}
	public Integer getFlows() {
		return flows;
	}
	public void setFlows(Integer flows) {
		this.flows = flows;
	}
	public String getBank_id() {
		return bank_id;
	}
	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}
	public String getBc() {
		return bc;
	}
	public void setBc(String bc) {
		this.bc = bc;
	}
	/**
	 * card is a separate object from the bank_id and bc strings; nothing here keeps them
	 * consistent.
	 */
	public BankCard getCard() {
		return card;
	}
	public void setCard(BankCard card) {
		this.card = card;
	}
}
