/*
 * An empty BaseModel subclass that adds no fields or behaviour.
 */
package com.dalvadex.paijinbao.model;

public class MyComment extends BaseModel {
	private static final long serialVersionUID = 1L;
	
}
