/*
 * Pairs an int resource id with a label given either as an int or as a String.
 */
package com.dalvadex.paijinbao.model;

public class Elem {
	public Elem(){}
	/**
	 * Each constructor fills only one of the two label fields and leaves the other at its default.
	 */
	public Elem(int resId, int elemName){
		this.resId = resId;
		this.elemName = elemName;
	}
	public Elem(int resId, String elemName){
		this.resId = resId;
		this.name = elemName;
	}
	public int resId;
	public int elemName;
	public String name; 
}
