/*
 * Pager adapter for the three home tabs: position 0 builds a MainFragment, 1 a ShopFragment and 2
 * a MineFragment, each created new when the pager asks for it. The page count comes from the
 * supplied fragment list's size when one is given, while getItem picks pages by index alone.
 */
package com.dalvadex.paijinbao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalvadex.paijinbao.activity.fragment.MainFragment;
import com.dalvadex.paijinbao.activity.fragment.MineFragment;
import com.dalvadex.paijinbao.activity.fragment.ShopFragment;

import java.util.List;

public class HomeAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private List<Fragment> fragments;

	private ViewPager mPager;// 页卡内容
	private int currentPageIndex = 0;// 当前页卡编号

	/**
	 * This constructor leaves fragments null, and getCount then gives the three pages getItem builds.
	 */
	public HomeAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The fragment list here is used only for the page count.
	 */
	public HomeAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int idx) {
		switch (idx) {
		case 0:
			return new MainFragment();
		case 1:
			return new ShopFragment();
		case 2:
			return new MineFragment();
		default:
			return null;
		}
	}

	@Override
	public int getCount() {
		return fragments == null ? 3 : fragments.size();
	}

}
