/*
 * Adds no state or behaviour to Fragment; the public no-argument constructor lets the system
 * re-create the tab fragments after process death.
 */
package com.dalvadex.paijinbao.activity.fragment;

import android.support.v4.app.Fragment;

/**
 * 首页各标签页（MainFragment、ShopFragment、MineFragment）的基类
 */
public class BaseFragment extends Fragment {

	public BaseFragment() {
	}
}
