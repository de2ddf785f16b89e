/*
 * In-app browser page built on BaseActivity's title bar. onCreate sets the static instance,
 * configures the WebView and then initIntent reads "uri" and loads it. The page's title replaces
 * the title bar text when received. Links with http or https stay in the WebView, other schemes go
 * to the system. The title bar's more button opens PopupMore, which gets the share link ("uris",
 * falling back to "uri") once at creation, and the Back key walks the page history before leaving.
 */
package com.dalvadex.paijinbao.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Share;
import com.dalvadex.paijinbao.custom.PopupMore;

/**
 * 内置浏览器：打开 "uri" 指定的网页。
 * 标题栏右侧的菜单（PopupMore）可刷新、分享、用浏览器打开或复制链接；
 * 分享和复制的链接取 "uris"，没有时取 "uri"。
 */
public class WebViewActivity extends BaseActivity {

	/** 当前打开的页面，PopupMore 的“刷新”通过它重新载入 */
	public static WebViewActivity instance;

	/**
	 * The layout comes from layoutResID through BaseActivity.onCreate, which runs before
	 * initWebView looks this view up.
	 */
	private WebView wvContent;
	private PopupMore popupMore;
	private Share share;

	private String uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		share = new Share(this, this);
		initWebView();
		initIntent();
	}

	private void initWebView() {
		wvContent = (WebView) findViewById(R.id.webView);
		WebSettings settings = wvContent.getSettings();
		// JavaScript and DOM storage are on so script-driven pages work; wide viewport with
		// overview mode fits wide pages to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页链接在本页打开，其他协议（电话、短信等）交给系统处理
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// Returning false lets the WebView load the address itself.
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// 没有能处理该链接的应用
				}
				// True tells the WebView the link was handled, whether or not an app was found, so
				// it does not try to load the scheme itself.
				return true;
			}
		});
		wvContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A null or empty title leaves the previous text (initially the app name) in the
				// title bar.
				if (!TextUtils.isEmpty(title) && topTitle != null) {
					topTitle.setText(title);
				}
			}
		});
	}

	/**
	 * 按 intent 的 "uri" 载入（或重新载入）网页
	 */
	public void initIntent() {
		// Can be called again on the current instance to reload the "uri" from the intent.
		Intent intent = getIntent();
		uri = intent.getStringExtra("uri");
		String shareUri = intent.getStringExtra("uris");
		if (TextUtils.isEmpty(shareUri)) {
			shareUri = uri;
		}
		// The popup is created only on the first call, so its share link stays the one computed
		// the first time even if initIntent runs again.
		if (popupMore == null) {
			popupMore = new PopupMore(context, this, share, shareUri == null ? "" : shareUri);
			ivOther.setImageResource(R.drawable.pg_more_icon);
			ivOther.setVisibility(View.VISIBLE);
			ivOther.setOnClickListener(this);
		}
		if (!TextUtils.isEmpty(uri)) {
			wvContent.loadUrl(uri);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks other than the more button go to BaseActivity, which handles the title bar back
		// button.
		if (v == ivOther) {
			popupMore.show();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 返回键先在网页内后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && wvContent != null && wvContent.canGoBack()) {
			wvContent.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference if it still points at this page, so a newer page that
		// already replaced it is left alone.
		if (instance == this) {
			instance = null;
		}
		if (wvContent != null) {
			// Loading is stopped and the WebView destroyed before super.onDestroy.
			wvContent.stopLoading();
			wvContent.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_web_view;
	}

	@Override
	protected int activityLabel() {
		return R.string.app_name;
	}
}
