/*
 * A general confirm/cancel dialog whose layout, theme, gravity, title, tip and button labels are
 * chosen by constructor. The convenience constructors chain into four base constructors. Those
 * inflate the layout, store the texts and stretch the window to the full screen width. onCreate
 * then runs initViews, which fills whichever of the title, tip and button views the layout
 * contains. Every button click is passed unchanged to the single DialogListener, which must tell
 * buttons apart by view id and dismiss the dialog itself.
 */
package com.dalvadex.paijinbao.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Two default layouts: the first is used by most constructors, the second only by the
     * four-argument constructor that ends with an extra String.
     */
    public static final int DEFAULT_LAYOUT = R.layout.custom_dialog_4;
    public static final int DEFAULT_LAYOUT1 = R.layout.custom_dialog_6;

    public static final int DEFAULT_STYLE = R.style.SearchDialog;
    public static final int DEFAULT_GRAVITY = Gravity.CENTER;

    // 标题
    private TextView dialogTitle;
    // 提示文字
    private TextView dialogTip;
    // 确定键
    private Button btnAffirm;
    // 取消键
    private Button btnCancel;
    // 其他键
    private Button btnOther;
    // 监听器的回调方法
    private DialogListener dialogListener;
    // 标题和提示的内容
    // -- 资源文件
    private int titleRes;
    /**
     * Resource ids take priority over the string fields below: initViews shows titleRes when it is
     * above 0 and tipRes when it is not 0, otherwise the matching string.
     */
    private int tipRes;
    // -- 字符串
    private String title;
    private String tip;

    // 自定义确定键的文字
    private String btnAffirmText;
    // 自定义取消键的文字
    private String btnCancelText;

    public CustomDialog(Context context, DialogListener dialogListener) {
        // Resolves to the resource constructor with DEFAULT_LAYOUT and titleRes and tipRes both 0,
        // so the title and tip views receive the null strings and show no text.
        this(context, DEFAULT_LAYOUT, 0, 0, dialogListener);
    }

    public CustomDialog(Context context, int gravity, DialogListener dialogListener) {
        // The gravity is passed straight to the window's LayoutParams; the layout is
        // DEFAULT_LAYOUT and both texts are empty.
        this(context, DEFAULT_LAYOUT, gravity, 0, 0, dialogListener);
    }

    // 字符串类型标题
    public CustomDialog(Context context, String title, DialogListener dialogListener) {
        // Goes through the custom-layout string constructor with a null affirm text, so the affirm
        // button later falls back to R.string.btn_affirm.
        this(context, DEFAULT_LAYOUT, title, null, dialogListener);
    }

    // 使用第二种默认布局
    public CustomDialog(Context context, String title, DialogListener dialogListener, String s) {
        // Differs from the title-only constructor only in using DEFAULT_LAYOUT1.
        this(context, DEFAULT_LAYOUT1, title, null, dialogListener);
    }

    // 资源类型标题和提示
    public CustomDialog(Context context, int titleRes, int tipRes, DialogListener dialogListener) {
        this(context, DEFAULT_LAYOUT, titleRes, tipRes, dialogListener);
    }

    // 自定义布局，自定义确定键文字，字符串类型
    public CustomDialog(Context context, int layoutRes, String title, String btnAffirmText, DialogListener dialogListener) {
        this(context, DEFAULT_STYLE, layoutRes, title, btnAffirmText, dialogListener);
    }

    // 自定义确定键文字，字符串类型
    public CustomDialog(Context context, String title, String btnAffirmText, DialogListener dialogListener) {
        this(context, DEFAULT_STYLE, DEFAULT_LAYOUT, title, btnAffirmText, dialogListener);
    }

    // 自定义确定键和取消键文字，字符串类型
    public CustomDialog(Context context, String title, String btnAffirmText, String btnCancelText, DialogListener dialogListener) {
        this(context, DEFAULT_STYLE, DEFAULT_LAYOUT, title, btnAffirmText, btnCancelText, dialogListener);
    }

    // 自定义布局，自定义确定键和取消键文字，字符串类型
    public CustomDialog(Context context, int layoutRes, String title, String btnAffirmText, String btnCancelText, DialogListener dialogListener) {
        this(context, DEFAULT_STYLE, layoutRes, title, btnAffirmText, btnCancelText, dialogListener);
    }

    // 自定义布局，资源类型标题和提示
    public CustomDialog(Context context, int layoutRes, int titleRes, int tipRes, DialogListener dialogListener) {
        this(context, layoutRes, DEFAULT_GRAVITY, titleRes, tipRes, dialogListener);
    }

    // 自定义布局和位置，资源类型标题和提示
    public CustomDialog(Context context, int layoutRes, int gravity, int titleRes, int tipRes, DialogListener dialogListener) {
        this(context, DEFAULT_STYLE, layoutRes, gravity, titleRes, tipRes, dialogListener);
    }

    // 设置Dialog主题、布局和位置，资源类型标题和提示
    public CustomDialog(Context context, int theme, int layoutRes, int gravity, int titleRes, int tipRes, DialogListener dialogListener) {
        // The context must be an Activity, because its WindowManager supplies the display size;
        // any other Context fails the cast below.
        super(context, theme);
        setCanceledOnTouchOutside(true);
        setContentView(layoutRes);
        this.titleRes = titleRes;
        this.tipRes = tipRes;
        this.dialogListener = dialogListener;
        // The window params are changed after setContentView and written back with setAttributes.
        // Gravity places the dialog, and width becomes the full display width in pixels, e.g. 1080
        // on a 1080-pixel-wide screen.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = gravity;
        // 设置窗口宽度为充满全屏
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        wl.width = dm.widthPixels;
        window.setAttributes(wl);
    }

    /**
     * Base constructor for a string title and a custom affirm label. The tip stays null, the
     * cancel label falls back to the default string resource, and gravity is always centred.
     */
    public CustomDialog(Context context, int theme, int layoutRes, String title, String btnAffirmText,
                        DialogListener dialogListener) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
        setContentView(layoutRes);
        this.title = title;
        this.dialogListener = dialogListener;
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        this.btnAffirmText = btnAffirmText;
        // 设置窗口宽度为充满全屏
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        wl.width = dm.widthPixels;
        window.setAttributes(wl);
    }

    // 自定义确定键和取消键文字
    public CustomDialog(Context context, int theme, int layoutRes, String title, String btnAffirmText,
                        String btnCancelText, DialogListener dialogListener) {
        // Also stores a cancel label; a null btnCancelText makes the cancel button show
        // R.string.btn_cancel.
        super(context, theme);
        setCanceledOnTouchOutside(true);
        setContentView(layoutRes);
        this.title = title;
        this.dialogListener = dialogListener;
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        this.btnAffirmText = btnAffirmText;
        this.btnCancelText = btnCancelText;
        // 设置窗口宽度为充满全屏
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        wl.width = dm.widthPixels;
        window.setAttributes(wl);
    }

    // 用于自定义的Dialog，字符串类型
    public CustomDialog(Context context, int theme, int layoutRes, int gravity,String title, String tip,DialogListener dialogListener) {
        // The only base constructor that takes both a gravity and a string tip.
        super(context, theme);
        setCanceledOnTouchOutside(true);
        setContentView(layoutRes);
        this.title = title;
        this.tip = tip;
        this.dialogListener = dialogListener;

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置位置
        wl.gravity = gravity;
        // A top-gravity dialog gets a y offset of 112 so that it does not sit flush against the
        // top edge; other gravities keep the default offset.
        if (gravity ==  Gravity.TOP){
            wl.y = 112;//置顶时向下偏移
        }
        // 设置窗口宽度为充满全屏
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        wl.width = dm.widthPixels;
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs when the dialog is first created, which happens on its first show, after
        // the constructor has stored every text.
        initViews();
    }

    /**
     * Each view is looked up by id and skipped when the layout lacks it, so this class serves
     * layouts with any subset of the title, the tip and the three buttons.
     */
    public void initViews() {

        // 标题
        dialogTitle = (TextView) this.findViewById(R.id.tvDialogTitle);
        if (dialogTitle != null) {
            // 若titleRes有数字,则直接set数字;不然就set文字
            if (titleRes > 0)
                dialogTitle.setText(titleRes);
            else
                dialogTitle.setText(title);
        }

        // 显示的提示文字
        dialogTip = (TextView) this.findViewById(R.id.tvDialogTip);
        if (dialogTip != null) {
            if (tipRes == 0) {
                dialogTip.setText(tip);
            } else
                dialogTip.setText(tipRes);
        }

        // 确定键
        btnAffirm = (Button) this.findViewById(R.id.btnAffirm);
        if (btnAffirm != null) {
            btnAffirm.setOnClickListener(this);
            // A null affirm text uses the default label R.string.btn_affirm; an empty string is
            // not null and shows a blank button.
            if (btnAffirmText != null) {
                btnAffirm.setText(btnAffirmText);
            } else {
                btnAffirm.setText(R.string.btn_affirm);
            }
        }

        // 取消键
        btnCancel = (Button) this.findViewById(R.id.btnCancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(this);
            if (btnCancelText != null) {
                btnCancel.setText(btnCancelText);
            } else {
                btnCancel.setText(R.string.btn_cancel);
            }
        }
        // 其他键
        btnOther = (Button) this.findViewById(R.id.btnDialogOther);
        // The other button keeps the text set in the layout; only its clicks are wired here.
        if (btnOther != null) {
            btnOther.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog neither dismisses itself nor tells buttons apart. The listener receives the
        // clicked view, and a null listener makes any button click throw.
        dialogListener.onClick(v);
    }

    public interface DialogListener {
        void onClick(View v);
    }
}
