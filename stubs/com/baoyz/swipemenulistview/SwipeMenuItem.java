// Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview.SwipeMenuItem).
// Written from the app's calls (MyCardActivity): new SwipeMenuItem(Context), setBackground(Drawable),
// setWidth(int px), setIcon(int resId). The getters are read by SwipeMenuListView to build the button.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	int getIcon() {
		return icon;
	}
}
