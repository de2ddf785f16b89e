// Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview.SwipeMenuCreator).
// Implemented by the app (MyCardActivity) to fill each row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
