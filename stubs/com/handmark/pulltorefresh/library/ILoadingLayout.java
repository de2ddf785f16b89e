// Stand-in for Android-PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library.ILoadingLayout).
// Written from the app's one call: getLoadingLayoutProxy().setLastUpdatedLabel(String) in MineFragment.
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also sets the pull, release and refreshing labels.
 */
public interface ILoadingLayout {

	/** Sets the secondary text shown under the pull hint (e.g. "更新于：2024-01-01 10:00"). */
	public void setLastUpdatedLabel(CharSequence label);
}
