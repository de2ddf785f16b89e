/*
 * Shows orders in four swipeable tabs, each backed by one fragment, under a title bar whose back
 * button closes the screen. initActivity binds the views, gives the ViewPager a MyAdapter built
 * from the titles array, and links the PagerSlidingTabStrip to the pager so that the tab labels
 * come from getPageTitle.
 */
package com.dalvadex.paijinbao.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.order.fragment.OrderAllFragment;
import com.dalvadex.paijinbao.activity.order.fragment.OrderNoConsumeFragment;
import com.dalvadex.paijinbao.activity.order.fragment.OrderNoPaymentFragment;
import com.dalvadex.paijinbao.activity.order.fragment.OrderToEvaluateFragment;
import com.dalvadex.paijinbao.custom.slidingtab.PagerSlidingTabStrip;

/** 我的团购订单 */
public class MyOrderTuanActivity extends FragmentActivity implements View.OnClickListener {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private TextView topTitle;
	private Button topBack;
	/**
	 * The length of this array sets the page count, so each index needs a matching case in
	 * getItem; a position without a case yields a null fragment.
	 */
	private String[] titles = { "全部", "未付款", "未消费", "待评价" };
	private OrderAllFragment allFragment;
	private OrderNoPaymentFragment noPayFragment;
	private OrderNoConsumeFragment noConsumeFragment;
	private OrderToEvaluateFragment toEvaluateFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initActivity();
	}

	private void initActivity() {
		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.title_order_tuan);
		topBack = (Button) findViewById(R.id.topBack);
		topBack.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));
		// No page has more than three neighbours, so a limit of 4 keeps all four fragments alive
		// once they are created.
		pager.setOffscreenPageLimit(4);
		tabs.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		// Only topBack is registered with this listener, so tapping it closes the activity.
		if (v == topBack) {
			finish();
		}
	}

	public class MyAdapter extends FragmentPagerAdapter {
		String[] _titles;

		public MyAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			// The same array supplies both the labels and the count, which keeps getPageTitle and
			// getCount in step.
			this._titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return _titles[position];
		}

		@Override
		public int getCount() {
			return _titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created on the first request for its position and cached in an
			// activity field, so later calls for the same position return that instance.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (allFragment == null) {
					allFragment = new OrderAllFragment();
				}
				fragment = allFragment;
				break;
			case 1:
				if (noPayFragment == null) {
					noPayFragment = new OrderNoPaymentFragment();
				}
				fragment = noPayFragment;
				break;
			case 2:
				if (noConsumeFragment == null) {
					noConsumeFragment = new OrderNoConsumeFragment();
				}
				fragment = noConsumeFragment;
				break;
			case 3:
				if (toEvaluateFragment == null) {
					toEvaluateFragment = new OrderToEvaluateFragment();
				}
				fragment = toEvaluateFragment;
				break;
			}
			return fragment;
		}
	}
}
