/*
 * Application object for the whole process. onCreate stores the static instance, sets the cache
 * path in Constant, registers a lifecycle tracker that keeps the list of live activities,
 * initialises the image loader and creates the location client with a listener that fills lat, lng
 * and currAddr. Other code reaches this state through getInstance, and exitApp uses the tracked
 * list to finish every open page.
 */
package com.dalvadex.paijinbao.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.Constant;
import com.dalvadex.paijinbao.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存当前位置、打开的页面，并初始化图片加载器
 */
public class App extends Application {

	/**
	 * Set in onCreate, before any activity is created, so getInstance and getContext are non-null
	 * for activity code.
	 */
	private static App instance;

	/** 定位结果，第一次定位前为 null */
	public Double lat;
	/**
	 * Boxed Double so "no fix yet" can be told apart from a real 0.0 coordinate.
	 */
	public Double lng;
	public String currAddr;

	/** 百度定位客户端，由 SplashActivity 启动和停止 */
	public LocationClient mLocationClient;

	/** 当前打开的页面，exitApp 时逐个关闭 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Set before any activity runs so code reading Constant.CACHE_FILE gets the app's internal
		// cache directory.
		Constant.CACHE_FILE = getCacheDir().getPath();
		registerActivityLifecycleCallbacks(new ActivityTracker());
		initImageLoader();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public static App getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * 当前登录的用户，未登录时为 null
	 */
	public User getLoginUser() {
		// Reads the saved user from SharedPreferences on every call, so the result reflects the
		// latest login, logout or profile save.
		return new Auth(this).getUser();
	}

	/**
	 * 关闭所有打开的页面
	 */
	public void exitApp() {
		// Iterates a copy so removals made by the tracker cannot disturb the loop.
		List<Activity> open = new ArrayList<Activity>(activities);
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared at once; the later onActivityDestroyed calls then find nothing to
		// remove.
		activities.clear();
	}

	/**
	 * 初始化图片加载器（未初始化时第一次使用会抛异常）。ImageLoader 是进程内单例，
	 * 若已用旧的 Application 初始化过，先销毁再用本实例重新初始化。
	 */
	private void initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			// Destroying first lets init be called again; calling init on an already initialised
			// loader does not apply the new configuration.
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 定位回调：记下经纬度和地址
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			lat = location.getLatitude();
			lng = location.getLongitude();
			// A fix without an address keeps the previous address instead of clearing it.
			if (location.getAddrStr() != null) {
				currAddr = location.getAddrStr();
			}
		}
	}

	/**
	 * Adds an activity when it is created and removes it when destroyed, so the list holds exactly
	 * the activities not yet destroyed.
	 */
	private class ActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activities.add(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			activities.remove(activity);
		}
	}
}
