// Stand-in for SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview.SwipeMenu).
// Written from the app's calls (MyCardActivity): menu.addMenuItem(SwipeMenuItem) inside
// SwipeMenuCreator.create, and the menu passed back to OnMenuItemClickListener.onMenuItemClick.
// One SwipeMenu is made per list row by SwipeMenuListView.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
