/*
 * Builds a full-width share dialog over the given activity. show() inflates popup_share into a new
 * Dialog and fills its grid with ShareAdapter. Tapping a grid cell may start an SMS or mail
 * intent, and then the dialog closes. The dialog and its view are rebuilt on each show(), and
 * dismiss() acts on the latest one.
 */
package com.dalvadex.paijinbao.activity.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.adapter.ShareAdapter;
import com.dalvadex.paijinbao.common.Tools;

public class PopupShare {
	private Activity context;
	private Dialog dialog;
	private View view;
	private GridView gvShare;
	
	public PopupShare(Activity context) {
		this.context=context;
	}
	/**
	 * 显示弹窗
	 */
	private void showDialog(final String content) {
		view=context.getLayoutInflater().inflate(R.layout.popup_share, null);
		dialog=new Dialog(context, R.style.popupWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		//设置窗口弹出动画
		window.setWindowAnimations(R.style.PopupAnimation);
		// The window is placed at x 0 with a y offset from Tools.getScreenPro, stretched to full
		// width and sized to its content; onWindowAttributesChanged applies these attributes.
		WindowManager.LayoutParams wl=window.getAttributes();
		wl.x=0;
		wl.y=Tools.getScreenPro(context, 1);
		//设置窗口宽高
		wl.width= ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btnCancel=(Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The grid is wired after the dialog is shown, and its listener closes the dialog after
		// any cell tap.
		initShare(content);
	}
	
	private void initShare(final String content){
		gvShare=(GridView) view.findViewById(R.id.gvShare);
		gvShare.setAdapter(new ShareAdapter(context));
		gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only cells 6 and 7 start an intent, each with its own fixed text; any other cell
				// just closes the dialog.
				switch (position) {
					case 6:
						sendSms("这里是发送的信息内容");
					break;
					case 7:
						sendMail("这里是发送的邮件内容");
					break;
				default:
					break;
				}
				dismiss();
			}
		});
	}
	
	private void sendSms(String content) {
		// An smsto: URI with no number opens the SMS composer with no recipient, and the body
		// travels in the sms_body extra.
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	public void sendMail(String content) {
	    String[] reciver = new String[]{"receiver@mail.example"};
	    String[] mySbuject = new String[]{"test"};
	    String myCc = "cc";
	    // ACTION_SEND goes through a chooser so the user picks the mail app; recipients, CC,
	    // subject and text use the standard EXTRA_ keys.
	    Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
	    myIntent.setType("plain/text");
	    myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
	    myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
	    myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
	    myIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
	    context.startActivity(Intent.createChooser(myIntent, "mail test"));

	}
	
	public void show(String content){
		showDialog(content);
	}
	
	/**
	 * Throws NullPointerException if called before show(), because dialog is created only there.
	 */
	public void dismiss(){
		dialog.dismiss();
	}
}
