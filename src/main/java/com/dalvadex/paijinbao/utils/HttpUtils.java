/*
 * Displays a remote image in an ImageView through Universal Image Loader. The shared loader is
 * initialised with default settings on first use.
 */
package com.dalvadex.paijinbao.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalvadex.paijinbao.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片工具类
 */
public class HttpUtils {

	/**
	 * 加载网络图片到ImageView
	 *
	 * @param url       图片地址
	 * @param imageView 显示图片的控件
	 * @param cache     是否缓存图片（头像等会更换的图片传false，每次都重新下载）
	 */
	public static void loadPic(String url, ImageView imageView, boolean cache) {
		if (imageView == null) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// The application context is passed so that the singleton loader does not keep a
			// reference to the activity that made the first call.
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_img)
				.showImageOnFail(R.drawable.no_img)
				.cacheInMemory(cache)
				.cacheOnDisk(cache)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		loader.displayImage(url, imageView, options);
	}
}
