/*
 * Opens a screen titled with a fixed literal and a ViewPager whose pages come from MyAdapter.
 * titles has a single entry, so the adapter reports one page and only position 0 is ever built. In
 * this screen, position 0 is the personal-message fragment. The tab strip is bound to the pager
 * but hidden, and the back button finishes the activity.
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

public class MessageHongNewActivity extends FragmentActivity implements View.OnClickListener {
	private TextView topTitle;
	private Button topBack;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Its length sets getCount. With one entry, getItem is only asked for position 0 and the case
	 * 1 branch is not reached.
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
		topTitle.setText("红包");
		topBack = (Button) findViewById(R.id.topBack);
		topBack.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(),titles));
		pager.setOffscreenPageLimit(4);
		tabs.setViewPager(pager);
		// The strip is still attached to the pager, so adding titles later only needs it made
		// visible again.
		tabs.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == topBack) {
			finish();
		}
	}

	/**
	 * Builds pages on demand from the activity's two fragment fields. The pager's FragmentManager
	 * reuses a fragment it already holds, so getItem runs only when no fragment is stored for that
	 * position.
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
			// Position 0 maps to PersonalMessageFragment here, the reverse of MessageNewActivity.
			// Any position other than 0 or 1 returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				// The instance is cached in the outer activity field, so a second getItem call for
				// the same position returns the same fragment.
				if(personalFragment == null){
					personalFragment = new PersonalMessageFragment();
				}
				fragment = personalFragment;
				break;
			case 1:
				if(systemFragment == null){
					systemFragment = new SystemMessageFragment();
				}
				fragment = systemFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
		
	}
}
