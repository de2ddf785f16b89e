/*
 * A discount rule whose setFormula both stores the raw formula and parses it into ratio and full.
 * The parse counts '#' characters, reads the text after a two-character prefix, and fills ratio
 * alone for one '#' or full and ratio for two. Any other shape leaves ratio and full unchanged,
 * and they can also be set directly.
 */
package com.dalvadex.paijinbao.model;

import android.text.TextUtils;

public class SaleRule extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * The two-argument constructor sets only the id and name; the other fields keep their
	 * defaults.
	 */
	public SaleRule(){}
	public SaleRule(long id, String name){
		this.rule_id = id;
		this.rule_name = name;
	}
	
	private long rule_id;
	private String rule_name;
	private Integer type = 1; // 打折类型
	private String start_time;
	private String end_time;
	private String bus_id;
	private long shop_id;
	private double ratio;
	private String formula;
	private double full;
	private Integer status = 0;//默认状态
	private String content; //规则内容
	
	public long getRule_id() {
		return rule_id;
	}
	public void setRule_id(long rule_id) {
		this.rule_id = rule_id;
	}
	public String getFormula() {
		return formula;
	}
	/**
	 * Parses the formula: with one '#' the part after the 2-char prefix is a percentage ratio,
	 * with two '#' it is the full amount followed by the ratio.
	 */
	public void setFormula(String formula) {
		this.formula = formula;
		// The raw value is stored first, so even empty input or the literal "null" is kept while
		// the parse is skipped.
		if(TextUtils.isEmpty(formula) || "null".equals(formula)) {
			return;
		}
		String form = formula;
		int c  = 0;
		// The loop consumes the local copy of the parameter to count '#' characters; form keeps
		// the full text for slicing.
		while(formula.indexOf("#") != -1){
			formula = formula.substring(formula.indexOf("#") + 1);
			c++;
		}
		if(c == 1){
			String r = form.substring(2, form.length());
			// For example, "a#80" gives c = 1, r = "80" and a ratio of 0.8. A non-numeric tail
			// makes Double.valueOf throw NumberFormatException.
			this.ratio = Double.valueOf(r) / 100;
		} else if(c == 2){
			// For example, "a#100#0.9" gives full = 100 and ratio = 0.9; in this branch the ratio
			// is taken as written and is not divided by 100.
			String f = form.substring(2, form.lastIndexOf("#"));
			this.full = Double.valueOf(f);
			String r = form.substring(form.lastIndexOf("#") + 1, form.length());
			this.ratio = Double.valueOf(r);
		}
	}
	public String getRule_name() {
		return rule_name;
	}
	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}
	public int getType() {
		return type;
	}
	/**
	 * There are two setType overloads, one for int and one for Integer, and both assign the same
	 * field; getType unboxes that field when it returns it.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getBus_id() {
		return bus_id;
	}
	public void setBus_id(String bus_id) {
		this.bus_id = bus_id;
	}
	public long getShop_id() {
		return shop_id;
	}
	public void setShop_id(long shop_id) {
		this.shop_id = shop_id;
	}
	public double getRatio() {
		return ratio;
	}
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	public double getFull() {
		return full;
	}
	public void setFull(double full) {
		this.full = full;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
}
