/*
 * A loading dialog built on ProgressDialog that replaces its content with a custom layout holding
 * an animated icon and a tip text. onCreate inflates the layout, removes the background dim and
 * registers a show listener. That listener starts the icon animation and applies the stored tip,
 * which can come from the constructor, changeTip or show(String...).
 */
package com.dalvadex.paijinbao.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;

/**
 * 通用全局Loading效果,用法见注释
 */
public class LoadingDialog extends ProgressDialog{
    /**
     * 设置提示文字
     */
    private TextView tvLoadTip;
    /**
     * 设置动画图片
     */
    ImageView ivLoadimg;
    private String tip;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 用法:LoadingDialog loadingDialog = new LoadingDialog(context, "查询中...");
     * @param context
     * @param loadTip   自定义加载提示文字
     */
    public LoadingDialog(Context context, String loadTip) {
        super(context);
        this.tip = loadTip;
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        ivLoadimg = (ImageView) this.findViewById(R.id.ivLoadIcon);

        tvLoadTip = (TextView) this.findViewById(R.id.tvLoadTip);

        setScreenBrightness();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ivLoadimg.startAnimation(Tools.runAnim());
                // A null or empty tip leaves the text that the layout defines.
                if (!TextUtils.isEmpty(tip)){
                    tvLoadTip.setText(tip);
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * tvLoadTip is bound in onCreate, so this needs the dialog to have been shown once; the tip is
     * also stored for later shows.
     */
    public void changeTip(String tip) {
        this.tip = tip;
        tvLoadTip.setText(tip);
    }

    /**
     *
     * 设置背景昏暗度,避免太黑
     */
    private void setScreenBrightness(){
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0.0f;  //此处可以设置dialog的背景遮盖程度大小(大概0.0-1.0)
        window.setAttributes(lp);
    }

    public void show(String... tip) {
        // show() runs first so that onCreate has bound tvLoadTip before the tip is written; the
        // stored tip is also what the show listener applies.
        show();
        if (tip != null) {
            this.tip = tip[0];
            tvLoadTip.setText(tip[0]);
        }
    }
}
