/*
 * Chooses at launch between a one-second splash for returning users and a three-page swipe guide
 * on first launch, then opens MainActivity. The GUIDE preference records that choice: it is read
 * before being set to 1, so the guide appears only once. On the splash path, CheckVersion fetches
 * the server version and passes isUpdate and version extras to MainActivity; the guide path goes
 * straight to toMain. Alongside this, onCreate starts location updates, refreshes the login token,
 * refreshes the shop-type cache and broadcasts a launcher shortcut request. onStop finishes the
 * activity, and the isFinishing checks then stop any delayed work from opening a second main
 * screen.
 */
package com.dalvadex.paijinbao.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalvadex.paijinbao.adapter.GuideAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.model.Version;
import com.dalvadex.paijinbao.service.ShopService;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.service.VersionService;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.tools.ScreenTools;
import com.dalvadex.paijinbao.utils.AlermUtil;
import com.dalvadex.paijinbao.utils.CacheUtil;
import com.dalvadex.paijinbao.utils.DESEncrypt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen, shows the guide pages on first start
 **/
public class SplashActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * The stored value is an int: a missing value or 0 means the guide has not yet been shown.
	 */
	public static final String GUIDE = "GUIDE";// preference key: guide already shown
	/** guide page images **/
	private static final int[] pics = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3 };
	/**
	 * Index of the last of the three guide pages, where btnInto appears and where a fling can
	 * leave the guide.
	 */
	private static final int TO_PAGE = 2;
	/**
	 * Updated by onPageSelected and read by onFling.
	 */
	private int currentItem = 0;	// current guide page
	SharedPreferences preferences;
	private Version oldVersion;
	private TextView tvVersion;
	private ViewPager vpGuide;
	private GuideAdapter vpAdapter;

	private List<View> views;
	
	private Button btnJump;
	private Button btnInto;
	private int flaggingWidth; // minimum swipe distance
	private GestureDetector gestureDetector;

	UserService userService;
	
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		initLocation();
		btnJump = (Button) findViewById(R.id.btnJump);

		// Read before GUIDE is written below, so the first launch still sees the default 0 and
		// gets the guide, while later launches see 1 and get the splash.
		Integer i = (Integer) SPTools.get(this, GUIDE, 0);
		if (i > 0) {
			initSplash();
		} else {
			initGuide();
		}
		SPTools.put(this, GUIDE, 1);

		// Assigned after initSplash has posted its runnable, which is fine because the runnable
		// runs a second later, after onCreate has finished.
		preferences = getSharedPreferences("version_check", Context.MODE_PRIVATE);

		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// getVersion also stores oldVersion, which CheckVersion.onPostExecute compares against;
		// the label itself is hidden right after.
		tvVersion.setText(getVersion().getVersionName());
		tvVersion.setVisibility(View.GONE);
		
		userService = new UserService(this);
		
		User user = App.getInstance().getLoginUser();
		// The token refresh runs only for a logged-in user.
		if(user != null){
			new TokenTask().execute(user);
			AlermUtil.invokeTimerTokenService(this);
		}
		
		// Runs on every launch, on both the splash and the guide path.
		new CacheData().execute();
		
		addShortcut();

	}
	/**
	 * Splash path: the skip button is hidden, and after one second the runnable either does
	 * nothing (the activity is already finishing) or starts the version check.
	 */
	private void initSplash(){
		btnJump.setVisibility(View.GONE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				if (isFinishing())// left already (back or onStop): no check, no second main screen
					return;

				long checkTime = preferences.getLong("checkTime", 0);
				long nowTime = System.currentTimeMillis();
				Boolean isCheck = preferences.getBoolean("isCheck", false);
				if (true) {
					// Records the check time, clears isCheck and hands over to CheckVersion, which
					// opens MainActivity once the server answers.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("checkTime", nowTime);
					editor.putBoolean("isCheck", false);
					editor.commit();
					new CheckVersion().execute();
				} else {
					toMain();
				}
			}
		}, 1000);
	}

	/**
	 * Guide path: one full-screen image page per entry in pics, with btnJump and btnInto both
	 * leading to toMain, so no version check runs here.
	 */
	private void initGuide() {
		views = new ArrayList<View>();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}
		vpGuide = (ViewPager) findViewById(R.id.vpGuide);
		vpAdapter = new GuideAdapter(views);
		vpGuide.setAdapter(vpAdapter);
		vpGuide.setOnPageChangeListener(this);
		btnJump.setOnClickListener(this);

		btnInto = (Button) findViewById(R.id.btnInto);
		btnInto.setOnClickListener(this);
		// For example, a 1080-pixel-wide screen gives a 360-pixel minimum fling distance.
		flaggingWidth = ScreenTools.getScreenWidth(this) / 3;
		// The detector exists only on the guide path, so dispatchTouchEvent inspects touches only
		// there.
		gestureDetector = new GestureDetector(new GuideViewTouch());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// With this listener the detector reports true only when onFling handled a fling,
			// which has already called toMain. The event is then turned into a cancel so the pager
			// and the buttons do not also react to it.
			if (gestureDetector.onTouchEvent(ev))
				ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Opens the main screen and closes the splash
	 * **/
	private void toMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Finishing removes the splash from the back stack, so Back in MainActivity does not
		// return here.
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		currentItem = position;
		// btnInto is visible only on page TO_PAGE, the last guide page.
		if (position == TO_PAGE) {
			btnInto.setVisibility(View.VISIBLE);
		} else {
			btnInto.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the installed version code and name
	 * @return Version
	 */
	private Version getVersion() {
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			int versionCode = packInfo.versionCode;
			String versionName = packInfo.versionName;
			oldVersion = new Version(versionCode, versionName);
			return oldVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return new Version();
	}

	@Override
	public void onClick(View v) {
		// Both btnJump and btnInto lead here.
		toMain();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back skips ahead to the main screen instead of leaving the app, and super is not
			// called for it.
			toMain();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	class CheckVersion extends AsyncTask<Void, Void, Version> {

		// fetch the latest version from the server
		protected Version doInBackground(Void... arg0) {
			VersionService versionService = new VersionService();
			Version newVersion = versionService.getServiceVersion();
			// A null answer becomes an empty Version, so onPostExecute always has an object to
			// compare.
			if (null == newVersion) {
				return new Version();
			}
			return newVersion;
		}

		/*
		 * Opens the main screen, flagging whether an update is available
		 */
		protected void onPostExecute(Version newVersion) {
			super.onPostExecute(newVersion);
			if (isFinishing())// left during the check (back or onStop): no second main screen
				return;

			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();
			// An update is flagged only when the server code is strictly higher: server 12 against
			// installed 11 gives 1, while equal codes give 0. The version is attached either way,
			// and MainActivity reads it only when isUpdate is 1.
			if (newVersion.getVersionCode() > (oldVersion.getVersionCode())) {
				intent.putExtra("isUpdate", 1);
			} else {
				intent.putExtra("isUpdate", 0);
			}
			bundle.putSerializable("version", newVersion);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();

		}

	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// Only the last page reacts; on earlier pages the pager handles the swipe itself.
			if (currentItem == TO_PAGE) {
				// Horizontal movement must exceed vertical, and then only a right-to-left move of
				// at least flaggingWidth leaves. Starting at x 900 and ending at x 400 gives 500,
				// above a 360 threshold; the same distance left to right passes the first check
				// but not the inner one.
				if ((Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY()))) {
					if (e1.getX() - e2.getX() <= -flaggingWidth
							|| e1.getX() - e2.getX() >= flaggingWidth) {
						if (e1.getX() - e2.getX() >= flaggingWidth) {
							// right to left
							toMain();
							result = true;
						}
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * @discription refreshes the user's token
	 */
	class TokenTask extends AsyncTask<User, Void, User>{

		@Override
		protected User doInBackground(User... params) {
			// Runs updateToken off the main thread for the user passed to execute().
			User newUser = userService.updateToken(SplashActivity.this, params[0]);
			return newUser;
		}
		
	}
	
	/**
	 * @discription starts the Baidu location client
	 */
	private void initLocation(){
		// The client belongs to App; it is started here and stopped in onStop.
		mLocationClient = ((App)getApplication()).mLocationClient;
		mLocationClient.start();
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		// Asks for a location fix every 60 * 1000 ms, which is once a minute.
		option.setScanSpan(60*1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);      
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any stop, such as the home key or another screen on top, finishes the splash. The
		// isFinishing checks then keep the delayed runnable and CheckVersion from opening
		// MainActivity.
		finish();
		mLocationClient.stop();
	}
	
	/**
	 * @discription caches the shop types, reloading them when expired or invalid
	 */
	class CacheData extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String shopTypes = CacheUtil.getUrlCache(ShopClass.CACHE_NAME);
			boolean isDue = CacheUtil.isDue(ShopClass.CACHE_NAME, CacheUtil.CacheModel.CACHE_MODEL_LONG);
			ShopService shopService = new ShopService(SplashActivity.this);
			// The cached string is used only when it has not expired, is non-empty and is at least
			// 100 characters long, so an 80-character cache is fetched again. A usable cache whose
			// JSON status is not 1 is also fetched again.
			if(!isDue && !TextUtils.isEmpty(shopTypes) && shopTypes.length()>=100)
				try {
					JSONObject json = new JSONObject(shopTypes);
					int status = json.getInt("status");
					if(status != 1){
						shopTypes = shopService.getDataByPost(SplashActivity.this, ShopService.SHOP_TYPE_URI, null);
						// Fresh data is stored encrypted under the same cache name.
						CacheUtil.setUrlCache(DESEncrypt.encrypt(shopTypes), ShopClass.CACHE_NAME);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			else{
				shopTypes = shopService.getDataByPost(SplashActivity.this, ShopService.SHOP_TYPE_URI, null);
				CacheUtil.setUrlCache(DESEncrypt.encrypt(shopTypes), ShopClass.CACHE_NAME);
			}
			return shopTypes;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
	}
	
	private void addShortcut(){
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
		// shortcut name
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
		shortcut.putExtra("duplicate", false);  // no duplicate shortcuts
		// activity launched by the shortcut
		ComponentName comp = new ComponentName(getPackageName(), "." + getLocalClassName());  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));  
		
		// shortcut icon
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
		// Sent on every onCreate, not only on the first launch.
		sendBroadcast(shortcut); 
	}

}
