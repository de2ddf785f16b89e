/*
 * A plain getter/setter bean that holds the fields entered when binding a bank card. It has no
 * logic and is serializable through BaseModel.
 */
package com.dalvadex.paijinbao.model;

/**
 * 绑定银行卡信息
 */
public class BankCard extends BaseModel {
	/**
	 * Declared explicitly, so the serialized form does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;

	private String bank_card;		// 银行卡号
	/**
	 * Every value here, the card numbers included, is a String, so leading zeros survive and this
	 * class checks no length or format.
	 */
	private String bank_card_no;	// 银行卡号后四位
	private String bank_code;		// 银行编码
	private String bank_name;		// 开户银行
	private String bank_user_name;	// 持卡人姓名
	private String mobile;			// 银行预留手机号
	private String pay_pass;		// 支付密码（明文，提交时加密）
	private String user_idcard;		// 持卡人身份证号

	public String getBank_card() {
		return bank_card;
	}
	public void setBank_card(String bank_card) {
		this.bank_card = bank_card;
	}
	public String getBank_card_no() {
		return bank_card_no;
	}
	public void setBank_card_no(String bank_card_no) {
		this.bank_card_no = bank_card_no;
	}
	public String getBank_code() {
		return bank_code;
	}
	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public String getBank_user_name() {
		return bank_user_name;
	}
	public void setBank_user_name(String bank_user_name) {
		this.bank_user_name = bank_user_name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPay_pass() {
		return pay_pass;
	}
	public void setPay_pass(String pay_pass) {
		this.pay_pass = pay_pass;
	}
	public String getUser_idcard() {
		return user_idcard;
	}
	public void setUser_idcard(String user_idcard) {
		this.user_idcard = user_idcard;
	}
}
