/*
 * Static helpers shared by pages: page counting with a fixed page size, dp-to-pixel and
 * screen-size lookups, and a persistent device identifier. They also supply the image loader
 * options and spinner animation for lists, and size a ListView to a fixed row count so it can sit
 * inside a scrolling parent. The only state is the fallback device id, which is stored through
 * SPTools.
 */
package com.dalvadex.paijinbao.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ListView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.tools.SPTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.UUID;

/**
 * 公共工具类
 */
public class Tools {

	/** 每页条数 */
	public static final int PAGE_SIZE = 10;
	/** 设备ID（取不到ANDROID_ID时生成）的保存键 */
	private static final String SP_DEVICE_ID = "_sp_device_id";

	/**
	 * 根据总条数计算总页数（每页10条）
	 *
	 * @param count 总条数
	 * @return 总页数
	 */
	public static int countPage(int count) {
		if (count <= 0) {
			return 0;
		}
		// This is ceiling division. 25 items give (25 + 9) / 10 = 3 pages, and 20 items give 2.
		// Zero or negative counts have already returned 0 above.
		return (count + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	/**
	 * dp转换为px
	 */
	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 15dp at density
		// 1.5 is 22.5, which becomes 23.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 获取屏幕尺寸
	 *
	 * @param activity
	 * @param which 0：屏幕宽度，1：屏幕高度
	 * @return 像素
	 */
	public static int getScreenPro(Activity activity, int which) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Any value other than 0 returns the height.
		return which == 0 ? dm.widthPixels : dm.heightPixels;
	}

	/**
	 * 取设备ID：优先用ANDROID_ID，取不到时生成一个UUID保存起来，以后一直使用
	 */
	public static String cellIMEI(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ANDROID_ID is used whenever it is non-empty. Otherwise a stored fallback is read, and on
		// first use a UUID with its hyphens removed (32 hex characters) is generated and saved, so
		// later calls return the same value.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		id = (String) SPTools.get(context, SP_DEVICE_ID, "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			SPTools.put(context, SP_DEVICE_ID, id);
		}
		return id;
	}

	/**
	 * 列表图片的显示选项（加载中、地址为空、加载失败都显示默认图片）
	 */
	public static DisplayImageOptions getListOptions() {
		// The same placeholder covers loading, empty and failed URIs. RGB_565 uses half the memory
		// per pixel of ARGB_8888 but drops alpha.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_img)
				.showImageForEmptyUri(R.drawable.no_img)
				.showImageOnFail(R.drawable.no_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 加载中的旋转动画
	 */
	public static Animation runAnim() {
		// The pivot is the view's own centre (0.5, 0.5), so the icon spins in place. It makes one
		// turn per second, repeats forever and turns at constant speed.
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * 设置ListView的高度（嵌套在ScrollView中时使用）
	 *
	 * @param context
	 * @param listView
	 * @param itemHeight 每行高度（dp）
	 * @param count 显示的行数
	 */
	public static void setListViewHeight(Context context, ListView listView, int itemHeight, int count) {
		if (listView == null) {
			return;
		}
		if (count < 0) {
			count = 0;
		}
		// The height is rows times the row height, plus the dividers between rows. For example, 3
		// rows of 50dp at density 2 with a 1 px divider give 300 + 2 = 302 px.
		int height = dp2px(context, itemHeight) * count;
		if (count > 1) {
			height += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// If the view has no layout params yet, new ones are created with a MATCH_PARENT width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
