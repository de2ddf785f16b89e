/*
 * Hosts three fragment pages in a ViewPager and keeps a three-button tab bar in step with it.
 * onCreate may first show an update dialog, driven by the isUpdate and version extras that
 * SplashActivity puts on the launching intent. It then wires the tabs and the pager, and registers
 * a broadcast receiver. Tab clicks only move the pager, and the page-change listener then
 * recolours the tabs and, on page 2, may open the pay-password screen. The static instance field
 * refers to the live activity from onCreate until onDestroy.
 */
package com.dalvadex.paijinbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.fragment.MainFragment;
import com.dalvadex.paijinbao.activity.fragment.MineFragment;
import com.dalvadex.paijinbao.activity.fragment.ShopFragment;
import com.dalvadex.paijinbao.activity.setting.UpdateService;
import com.dalvadex.paijinbao.adapter.HomeAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.model.Version;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	private ViewPager mPager;
	private LinearLayout tabHome, tabSale, tabMy;
	private ImageView tabHomeIcon, tabSaleIcon, tabMyIcon;
	private TextView tabHomeText, tabSaleText, tabMyText;
	private int offset = 0;// offset of the tab indicator image
	private int bmpW;// width of the tab indicator image
	private CustomDialog dialog;
	/**
	 * Set in onCreate; onDestroy clears it only if it still points to this object.
	 */
	public static MainActivity instance = null;
	
	/**
	 * Page order here fixes the tab numbering: 0 is MainFragment, 1 ShopFragment, 2 MineFragment,
	 * matching the indices used in initTab and setCurrTab.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Starting page, taken from the launching intent's "item" extra, or 0 when that extra is
	 * absent.
	 */
	int item = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		// initialize push service
		PushManager.getInstance().initialize(this.getApplicationContext());
		// check for a new version
		checkUpdate();
		// initTab must run before initActivity, because initActivity calls setCurrTab, which
		// writes to the tab views that initTab looks up.
		InitImageView();
		initTab();
		initActivity();	
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// unregisterReceiver in onDestroy throws.
		registerBoradcastReceiver();
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the plain action "action" jumps to page 2. setCurrTab is called
			// directly so the tabs are highlighted even when the pager is already on that page and
			// reports no change.
			if(intent.getAction().equals("action")){
				setCurrTab(2);
				mPager.setCurrentItem(2);
			}
		}
	};
	
	/**
	 * @discription shows the update dialog when a newer version was found
	 */
	private void checkUpdate(){
		Intent intent = getIntent();
		if(intent != null){
			// SplashActivity sets isUpdate to 1 only when the server version code is higher than
			// the installed one; any other value, or a missing extra, skips the dialog.
			int isUp = intent.getIntExtra("isUpdate", 0);
			if(isUp == 1){
				final Version version = (Version) intent.getSerializableExtra("version");
				if(version != null){
					dialog = new CustomDialog(MainActivity.this,R.layout.custom_dialog_5,"\u68c0\u6d4b\u5230\u6709\u65b0\u7684\u7248\u672c\uff0c\u662f\u5426\u66f4\u65b0\uff1f","\u7acb\u5373\u66f4\u65b0","\u6682\u4e0d\u66f4\u65b0"
							, new CustomDialog.DialogListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btnAffirm:

									Intent updIntent = new Intent(MainActivity.this, UpdateService.class);
									String url = version.getUpdateUrl();
									// The update service starts only when the version carries a
									// non-empty URL; the dialog closes either way.
									if(!TextUtils.isEmpty(url)){
										updIntent.putExtra("url", version.getUpdateUrl());
										startService(updIntent);						
									}
								dialog.dismiss();
								break;
								
							case R.id.btnCancel:
								dialog.dismiss();
								break;
							}
						}
					});
					dialog.show();
					TextView tvUpdContent = (TextView) dialog.findViewById(R.id.tvUpdContent);
					tvUpdContent.setText(version.getContent());
				}
			}
		}
	}
	
	private void initActivity(){
		mPager = (ViewPager) findViewById(R.id.vpMain);

		// With three pages, a limit of 3 keeps all fragments alive, so switching tabs never
		// rebuilds a page.
		mPager.setOffscreenPageLimit(3);

		MainFragment mainFragment = new MainFragment();
		fragments.add(mainFragment);
		fragments.add(new ShopFragment());
		fragments.add(new MineFragment());

		mPager.setAdapter(new HomeAdapter(getSupportFragmentManager(), fragments));
		item = getIntent().getIntExtra("item", 0);
		mPager.setCurrentItem(item);
		// The listener is attached after setCurrentItem, so the starting page fires no
		// onPageSelected. setCurrTab is called directly instead, and no pay-password prompt runs
		// for the starting page.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		setCurrTab(item);

	}

	/**
	 * @discription computes the offset of the tab indicator image
	 */
	private void InitImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.pg_linelight).getWidth();
		int screenW = Tools.getScreenPro(this, 0);
		// Centres the indicator in one of three equal slots: with screenW 1080 and bmpW 120,
		// offset is (360 - 120) / 2 = 120.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	/**
	 * @discription binds the tab buttons
	 */
	private void initTab() {
		tabHome = (LinearLayout) findViewById(R.id.tabHome);
		tabSale = (LinearLayout) findViewById(R.id.tabSale);
		tabMy = (LinearLayout) findViewById(R.id.tabMy);
		tabHomeIcon = (ImageView) findViewById(R.id.tabHomeIcon);
		tabSaleIcon = (ImageView) findViewById(R.id.tabSaleIcon);
		tabMyIcon = (ImageView) findViewById(R.id.tabMyIcon);

		// Each tab only moves the pager; the highlight then follows from onPageSelected.
		tabHome.setOnClickListener(new MyOnClickListener(0));
		tabSale.setOnClickListener(new MyOnClickListener(1));
		tabMy.setOnClickListener(new MyOnClickListener(2));

		tabHomeText = (TextView) findViewById(R.id.tabHomeText);
		tabSaleText = (TextView) findViewById(R.id.tabSaleText);
		tabMyText = (TextView) findViewById(R.id.tabMyText);
	}

	/**
	 * @discription updates the tabs when the page changes
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int index) {
			setCurrTab(index);
			User u = App.getInstance().getLoginUser();
			// Checked on every selection of page 2, so a logged-in user whose getHasPayPass() is 0
			// is sent to SettingPayPwdActivity on each visit until that flag changes. With no
			// login user, nothing opens.
			if(index==2 && u != null){
				if(u.getHasPayPass()==0){
					// no pay password yet: ask the user to set one
					startActivity(new Intent(MainActivity.this,SettingPayPwdActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * @discription switches the pager to the clicked tab
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * @discription highlights the selected tab
	 */
	private void setCurrTab(int index) {
		// Only indices 0 to 2 change anything; any other value leaves the tabs as they were.
		switch (index) {
		case 0:
			tabHomeIcon.setImageResource(R.drawable.pg_home_down);
			tabHomeText.setTextColor(getResources().getColor(R.color.orange));
			tabSaleIcon.setImageResource(R.drawable.pg_favorable_up);
			tabSaleText.setTextColor(getResources().getColor(R.color.deep_gray));
			tabMyIcon.setImageResource(R.drawable.pg_me_up);
			tabMyText.setTextColor(getResources().getColor(R.color.deep_gray));
			break;
		case 1:
			tabHomeIcon.setImageResource(R.drawable.pg_home_up);
			tabHomeText.setTextColor(getResources().getColor(R.color.deep_gray));
			tabSaleIcon.setImageResource(R.drawable.pg_favorable_down);
			tabSaleText.setTextColor(getResources().getColor(R.color.orange));
			tabMyIcon.setImageResource(R.drawable.pg_me_up);
			tabMyText.setTextColor(getResources().getColor(R.color.deep_gray));
			break;
		case 2:
			tabHomeIcon.setImageResource(R.drawable.pg_home_up);
			tabHomeText.setTextColor(getResources().getColor(R.color.deep_gray));
			tabSaleIcon.setImageResource(R.drawable.pg_favorable_up);
			tabSaleText.setTextColor(getResources().getColor(R.color.deep_gray));
			tabMyIcon.setImageResource(R.drawable.pg_me_down);
			tabMyText.setTextColor(getResources().getColor(R.color.orange));
			break;
		}
	}

	/*
	 * Back key asks for confirmation before exiting the app
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, and the app stays open until the user confirms in the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			dialog = new CustomDialog(MainActivity.this, "\u786e\u5b9a\u9000\u51fa\u6d3e\u91d1\u5b9d\uff1f",
					new CustomDialog.DialogListener() {
		
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (v.getId() == R.id.btnAffirm)// confirm
							{
								// Confirming finishes this activity and then asks App to exit;
								// cancelling only closes the dialog.
								finish();
								App.getInstance().exitApp();
							}
							// This animation pair is applied whichever button was pressed.
							overridePendingTransition(R.anim.dialog_enter,
									R.anim.dialog_exit);
						}
					});
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	public void registerBoradcastReceiver() {
	    IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("action");
	    registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(mBroadcastReceiver); 
	    // Checked so that a newer MainActivity that has already taken the field keeps it.
	    if (instance == this)
	    	instance = null;
	}
	
	
}
