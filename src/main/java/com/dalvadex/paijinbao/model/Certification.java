/*
 * Carries real-name verification input: sex, the document's validity range as unparsed strings,
 * and the local file paths of three photos.
 */
package com.dalvadex.paijinbao.model;

/**
 * 实名认证提交信息
 */
public class Certification extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a plain int; this class maps none of its values, and it is 0 when never set.
	 */
	private int sex;					// 性别
	private String starttime;			// 证件有效期开始
	private String endtime;				// 证件有效期结束
	/**
	 * These fields hold device file paths, not web addresses, despite the "url" in their names.
	 */
	private String positive_picurl;		// 证件照（本地路径）
	private String opposite_priurl;		// 证件照（本地路径）
	private String hand_picurl;			// 手持证件照（本地路径）

	public Certification() {
	}

	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getPositive_picurl() {
		return positive_picurl;
	}
	public void setPositive_picurl(String positive_picurl) {
		this.positive_picurl = positive_picurl;
	}
	public String getOpposite_priurl() {
		return opposite_priurl;
	}
	public void setOpposite_priurl(String opposite_priurl) {
		this.opposite_priurl = opposite_priurl;
	}
	public String getHand_picurl() {
		return hand_picurl;
	}
	public void setHand_picurl(String hand_picurl) {
		this.hand_picurl = hand_picurl;
	}
}
