/*
 * Offers a drop-down menu below the activity's rlTop view with refresh, share, open-in-browser and
 * copy actions for one fixed url. The PopupWindow and its four rows are built on the first show()
 * call, and the class itself is the click listener for every row. show() toggles the window, and
 * each row action runs and then closes it.
 */
package com.dalvadex.paijinbao.custom;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.common.Share;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.tools.T;

public class PopupMore implements View.OnClickListener
{
    private Context        context;
    private PopupWindow    popup;
    private Activity       activity;
    private RelativeLayout rlTop;
    private LinearLayout   llRefresh, llShare, llBrowser, llCopy;
    private Share          share;
    private String         url;

    public PopupMore(Context context, Activity activity, Share share, String url)
    {
        this.context = context;
        this.activity = activity;
        this.share = share;
        this.url = url;
    }

    private void initPopup()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more, null);
        popup = new PopupWindow(view, Tools.getScreenPro(activity, 0), Tools.getScreenPro(activity, 1));
        popup.setContentView(view);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupWindowAnimation);
        // rlTop is looked up in the activity when the window is first built, and it anchors every
        // later show().
        rlTop = (RelativeLayout) activity.findViewById(R.id.rlTop);
        // A touch that reaches the content root closes the menu; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                dismiss();
                return false;
            }
        });
        initView(view);
    }

    private void initView(View view)
    {
        llRefresh = (LinearLayout) view.findViewById(R.id.llRefresh);
        llShare = (LinearLayout) view.findViewById(R.id.llShare);
        llBrowser = (LinearLayout) view.findViewById(R.id.llBrowser);
        llCopy = (LinearLayout) view.findViewById(R.id.llCopy);
        llRefresh.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llBrowser.setOnClickListener(this);
        llCopy.setOnClickListener(this);
    }
    
    public void show()
    {
        if (popup == null)
        {
            initPopup();
        }
        if (popup.isShowing())
        {
            popup.dismiss();
        }
        else
        {
            popup.showAsDropDown(rlTop);
        }
    }
    
    private void dismiss()
    {
        if (popup.isShowing())
        {
            popup.dismiss();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Rows are matched by identity. A view that is none of the first three, which here can
        // only be llCopy, takes the copy branch.
        if (v == llRefresh)
        {
            // Refresh goes through the static WebViewActivity.instance, not the activity passed to
            // this class.
            WebViewActivity.instance.initIntent();
        }
        else if (v == llShare)
        {
            String title = "派金宝 惠生活";
            // This is a case-sensitive substring test, so game anywhere in the url, including the
            // path or query, swaps the default title for the game invitation text.
            if (url.contains("game")) {
                title = "玩游戏，拿奖品，赢红包。我的梦想成真就差一点了！亲爱的朋友一起来帮我打气吧！";
            }
            share.showShare(title, url);
        }
        else if (v == llBrowser)
        {
            // ACTION_VIEW on the parsed url lets the system choose the app that opens it.
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browser);
        }
        else
        {
            // 创建一个新的文本clip对象
            ClipData mClipData = ClipData.newPlainText("simple_text", url);
            // 把clip对象放在剪贴板中
            ClipboardManager mMnamager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            mMnamager.setPrimaryClip(mClipData);
            // The copy is confirmed with a short toast.
            T.showShort(context, "已复制到剪贴板");
        }
        // This runs after every branch, so each action also closes the menu.
        dismiss();
    }
}
