/*
 * Carries a set of counters, for orders, coupons, tickets, bank cards and unread messages. Each is
 * a plain int that starts at 0 and is read and written only through its own getter and setter.
 */
package com.dalvadex.paijinbao.model;

public class Statistics extends BaseModel {
	private static final long serialVersionUID = -765462545736602691L;
	private int group_coupons;
	private int group_orders;
	private int code_orders;
	private int food_orders;
	private int tickets_num;
	private int bank_card_num;
	private int none_read_msg; //未读消息

	/**
	 * Kept apart from none_read_msg: neither setter touches the other field, so the two counts can
	 * differ and callers must pick the one they mean.
	 */
	private int message;

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public int getGroup_coupons() {
		return group_coupons;
	}

	public void setGroup_coupons(int group_coupons) {
		this.group_coupons = group_coupons;
	}

	public int getGroup_orders() {
		return group_orders;
	}

	public void setGroup_orders(int group_orders) {
		this.group_orders = group_orders;
	}

	public int getCode_orders() {
		return code_orders;
	}

	public void setCode_orders(int code_orders) {
		this.code_orders = code_orders;
	}

	public int getFood_orders() {
		return food_orders;
	}

	public void setFood_orders(int food_orders) {
		this.food_orders = food_orders;
	}

	public int getTickets_num() {
		return tickets_num;
	}

	public void setTickets_num(int tickets_num) {
		this.tickets_num = tickets_num;
	}

	public int getBank_card_num() {
		return bank_card_num;
	}

	public void setBank_card_num(int bank_card_num) {
		this.bank_card_num = bank_card_num;
	}

	public int getNone_read_msg() {
		return none_read_msg;
	}

	public void setNone_read_msg(int none_read_msg) {
		this.none_read_msg = none_read_msg;
	}
}
