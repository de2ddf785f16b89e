/*
 * Common Serializable base that every model here extends; it has no fields of its own.
 */
package com.dalvadex.paijinbao.model;

import java.io.Serializable;

/**
 * 实体基类，所有实体均可序列化后通过Intent/Bundle传递
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseModel() {
	}
}
