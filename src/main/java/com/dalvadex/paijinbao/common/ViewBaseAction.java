package com.dalvadex.paijinbao.common;

/**
 * 筛选下拉面板的显示和隐藏，由 ExpandTabView 调用
 */
public interface ViewBaseAction {

	/** 面板隐藏时调用 */
	public void hide();

	/** 面板显示时调用 */
	public void show();
}
