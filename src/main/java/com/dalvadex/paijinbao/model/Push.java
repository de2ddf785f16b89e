/*
 * Empty Serializable base type for pushed messages; it adds nothing to BaseModel.
 */
package com.dalvadex.paijinbao.model;

/**
 * 推送消息实体（订单的父类），本身不带字段
 */
public class Push extends BaseModel {

	private static final long serialVersionUID = 1L;

	public Push() {
	}
}
