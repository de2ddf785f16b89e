/*
 * Builds a plain-text ACTION_SEND intent from a title and a link, then opens the system chooser
 * from the held activity. The social field is created in the constructor and left public so the
 * page's onActivityResult can hand it single sign-on results.
 */
package com.dalvadex.paijinbao.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.dalvadex.paijinbao.tools.T;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享：把标题和链接交给系统的分享选择框
 */
public class Share {

	/** 分享服务，页面的 onActivityResult 把单点登录的结果交给它 */
	public UMSocialService social;

	private Context context;
	private Activity activity;

	public Share(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.social = new UMSocialService();
	}

	/**
	 * 分享文字和链接
	 * 
	 * @param content 标题（分享的文字）
	 * @param url 链接
	 */
	public void showShare(String content, String url) {
		// The body is the title, then a space, then the link. For example, content "A" and url "B"
		// give "A B". A null title leaves just the link, and an empty link leaves just the title.
		StringBuilder text = new StringBuilder();
		if (content != null) {
			text.append(content);
		}
		if (url != null && url.length() > 0) {
			if (text.length() > 0) {
				text.append(" ");
			}
			text.append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content);
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, "分享到");
		try {
			activity.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "没有可用的分享应用");
		}
	}
}
