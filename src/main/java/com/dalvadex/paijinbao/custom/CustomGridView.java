/*
 * Measures with a very large AT_MOST height, so the grid takes the full height of all its rows and
 * never scrolls inside a list row.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 列表行中的网格：高度取全部行的高度，不在行内滚动
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in the size bits of a MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
