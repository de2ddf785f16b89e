/*
 * A card record whose setters derive display data. setBankCode picks a logo drawable from the
 * first three characters of the code, and setBankAccNo keeps the last four characters of the
 * account number as the card tail. Both derived fields also have their own setters, so whichever
 * setter runs last decides their value. limitMemo starts with a fixed text until it is replaced.
 */
package com.dalvadex.paijinbao.model;

import android.text.TextUtils;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.utils.UtilString;

public class MyCard extends BaseModel {
	private static final long serialVersionUID = 1L;
	public static final String CARD_TYPE="储蓄卡";
	public static final String DEFAULT_CARD_NO="0";
	public static final String CACHE_NAME="/bc.dat";
	
	private String bankCode;
	private String bankName;
	private String bankAccNo;
	private String bankAccName;
	private String mobNo;
	private int bankLogo;
	private String cardTail;
	private String limitMemo="可用额度50,000.00元";
	
	public int getBankLogo() {
		return bankLogo;
	}
	public void setBankLogo(int bankLogo) {
		this.bankLogo = bankLogo;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
		// A null or empty code skips the lookup and leaves bankLogo unchanged. A non-empty code
		// shorter than three characters makes subSequence throw.
		if(!TextUtils.isEmpty(bankCode)){
			// the first three digits of the bank code identify the bank
			int code = UtilString.str2Int(bankCode.subSequence(0, 3).toString());
			switch(code){
			case(102):
				bankLogo = R.drawable.bank_icbc;
				break;
			case(103):
				bankLogo = R.drawable.bank_abc;
				break;
			case(104):
				bankLogo = R.drawable.bank_bc;
				break;
			case(105):
				bankLogo = R.drawable.bank_ccb;
				break;
			case(301):
				bankLogo = R.drawable.bank_comm;
				break;
			case(302):
				bankLogo = R.drawable.bank_ecitic;
				break;
			case(303):
				bankLogo = R.drawable.bank_ceb;
				break;
			case(304):
				bankLogo = R.drawable.bank_hb;
				break;
			case(305):
				bankLogo = R.drawable.bank_cmb;
				break;
			case(306):
				bankLogo = R.drawable.bank_cgb;
				break;
			case(307):
				bankLogo = R.drawable.bank_pac;
				break;
			case(308):
				bankLogo = R.drawable.bank_cmbc;
				break;
			case(309):
				bankLogo = R.drawable.bank_cib;
				break;
			case(310):
				bankLogo = R.drawable.bank_spdb;
				break;
			case(313):
				bankLogo = R.drawable.bank_bos;
				break;
			// Any prefix value not matched above gets the bank_up drawable, so every non-empty
			// code of three or more characters sets some logo.
			default:
				bankLogo = R.drawable.bank_up;
				break;
			}
		}
		
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankAccNo() {
		return bankAccNo;
	}
	public void setBankAccNo(String bankAccNo) {
		this.bankAccNo = bankAccNo;
		// Only numbers longer than four characters update cardTail. For example,
		// "6222021234567890" gives "7890", while a number of four or fewer characters keeps the
		// previous tail.
		if(!TextUtils.isEmpty(bankAccNo) && bankAccNo.length() > 4){
			this.cardTail = bankAccNo.substring(bankAccNo.length() - 4, bankAccNo.length());
		}
	}
	public String getBankAccName() {
		return bankAccName;
	}
	public void setBankAccName(String bankAccName) {
		this.bankAccName = bankAccName;
	}
	public String getMobNo() {
		return mobNo;
	}
	public void setMobNo(String mobNo) {
		this.mobNo = mobNo;
	}
	public String getCardTail() {
		return cardTail;
	}
	public void setCardTail(String cardTail) {
		this.cardTail = cardTail;
	}
	public String getLimitMemo() {
		return limitMemo;
	}
	public void setLimitMemo(String limitMemo) {
		this.limitMemo = limitMemo;
	}
	/**
	 * position is public and also has accessors, so code can change it either way.
	 */
	public int position;
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
}
