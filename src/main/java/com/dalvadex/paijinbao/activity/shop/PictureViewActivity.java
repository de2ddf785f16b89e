/*
 * Shows one picture full screen. The "url" extra is skipped when empty or the literal text "null",
 * in which case the placeholder image is shown directly; otherwise the full address is built as
 * the prefix returned by FileUtils.GetUrl for that path followed by the path itself, and Universal
 * Image Loader loads it with memory and disk caching and the placeholder on failure. Both the
 * image and the surrounding frame close the screen when tapped.
 */
package com.dalvadex.paijinbao.activity.shop;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看一张图片（intent 的 "url"，可为相对路径），点击图片关闭
 */
public class PictureViewActivity extends Activity implements View.OnClickListener {

	private ImageView ivPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the window feature can no
		// longer be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_view);
		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		ivPicture.setOnClickListener(this);
		// The frame also gets the listener so a tap outside the image bounds closes the page too.
		findViewById(R.id.flPicture).setOnClickListener(this);

		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.no_img)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().displayImage(FileUtils.GetUrl(url) + url, ivPicture, options);
		} else {
			ivPicture.setImageResource(R.drawable.no_img);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
