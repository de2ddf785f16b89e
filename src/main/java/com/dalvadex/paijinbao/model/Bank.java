/*
 * Bank model with a code, a name and a drawable logo id, plus a static table of known banks. The
 * table is built once when the class loads. It is not sorted by code (for example 307 comes after
 * 313, and 105 is last), so finding a bank by code means scanning the list. Neither convenience
 * constructor sets bank_id, so it stays 0 unless setBank_id is called.
 */
package com.dalvadex.paijinbao.model;

import com.dalvadex.paijinbao.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行对应代码
 */
public class Bank extends BaseModel {
	private static final long serialVersionUID = 1L;
	private long bank_id;// 银行基本信息ID
	private String bank_code;// 银行代码
	private String bank_name;// 银行名称
	/**
	 * A drawable resource id, not an image URL. It is 0 for banks built without a logo.
	 */
	private int bank_logo;// 银行Logo
	/**
	 * Public and can be changed, so any change is seen by every user of Bank.banks.
	 */
	public static List<Bank> banks = new ArrayList<Bank>();
	static {
		banks.add(new Bank("102", "中国工商银行", R.drawable.bank_icbc));
		banks.add(new Bank("103", "中国农业银行", R.drawable.bank_abc));
		banks.add(new Bank("104", "中国银行", R.drawable.bank_bc));
		banks.add(new Bank("303", "中国光大银行", R.drawable.bank_ceb));
		banks.add(new Bank("304", "华夏银行", R.drawable.bank_hb));
		banks.add(new Bank("306", "广东发展银行", R.drawable.bank_cgb));
		banks.add(new Bank("309", "兴业银行", R.drawable.bank_cib));
		banks.add(new Bank("310", "浦发银行", R.drawable.bank_spdb));
		banks.add(new Bank("313", "北京银行", R.drawable.bank_bb));
		banks.add(new Bank("307", "平安银行", R.drawable.bank_pac));
		banks.add(new Bank("105", "中国建设银行", R.drawable.bank_ccb));
	}

	public Bank() {
	}

	public Bank(String bank_code, String bank_name) {
		this.bank_code = bank_code;
		this.bank_name = bank_name;
	}

	public Bank(String bank_code, String bank_name, int bank_logo) {
		this.bank_code = bank_code;
		this.bank_name = bank_name;
		this.bank_logo = bank_logo;
	}

	public long getBank_id() {
		return bank_id;
	}

	public void setBank_id(long bank_id) {
		this.bank_id = bank_id;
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


	public int getBank_logo() {
		return bank_logo;
	}

	public void setBank_logo(int bank_logo) {
		this.bank_logo = bank_logo;
	}
}
