/*
 * Opens the message center: a title taken from a string resource above a ViewPager whose pages
 * come from MyAdapter. titles has one entry, so there is a single page and it is the
 * system-message fragment. The tab strip is bound but hidden, and the back button finishes the
 * activity. The layout and structure match MessageHongNewActivity, but the page order differs.
 */
package com.dalvadex.paijinbao.activity.setting;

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
import com.dalvadex.paijinbao.activity.setting.fragment.PersonalMessageFragment;
import com.dalvadex.paijinbao.activity.setting.fragment.SystemMessageFragment;
import com.dalvadex.paijinbao.custom.slidingtab.PagerSlidingTabStrip;

public class MessageNewActivity extends FragmentActivity implements View.OnClickListener {
	private TextView topTitle;
	private Button topBack;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Only its length drives the page count. One entry means getItem is only called for position
	 * 0.
	 */
	private String[] titles = { "系统消息" };
	private SystemMessageFragment systemFragment;
	private PersonalMessageFragment personalFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_new);
		initActivity();
	}

	private void initActivity() {
		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.title_message_center);
		topBack = (Button) findViewById(R.id.topBack);
		topBack.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(),titles));
		pager.setOffscreenPageLimit(4);
		tabs.setViewPager(pager);
		// The strip is attached to the pager but hidden, so no tab row is drawn for the single
		// page.
		tabs.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == topBack) {
			finish();
		}
	}

	/**
	 * Creates pages lazily from the activity's fragment fields. The FragmentManager keeps each
	 * created page, so getItem is called again only if no fragment is stored for that position.
	 */
	public class MyAdapter extends FragmentPagerAdapter{
		String[] _titles;
		public MyAdapter(FragmentManager fm,String[] titles) {
			super(fm);
			_titles = titles;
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
			// Position 0 is SystemMessageFragment and position 1 is PersonalMessageFragment. Any
			// other position yields null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				// The created fragment is stored on the outer activity, so repeated calls for
				// position 0 return the same instance.
				if(systemFragment == null){
					systemFragment = new SystemMessageFragment();
				}
				fragment = systemFragment;
				break;
			case 1:
				if(personalFragment == null){
					personalFragment = new PersonalMessageFragment();
				}
				fragment = personalFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
		
	}
}
