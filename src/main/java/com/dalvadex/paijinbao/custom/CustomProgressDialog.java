/*
 * A progress dialog with a title, a cancel button and a progress bar, using a fixed layout and the
 * SearchDialog style; touching outside it does not close it. Each constructor stores its title,
 * then initDialog sets the content and stretches the window to full screen width. onCreate binds
 * the views, and cancel clicks are passed to the DialogListener.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;

public class CustomProgressDialog extends Dialog implements View.OnClickListener {

	// 标题
	private TextView dialogTitle;
	// 进度条
	private int progressBar;
	// 取消键
	private Button btnCancel;
	// 监听器的回调方法
	private DialogListener dialogListener;
	// 标题的内容
    // -- 资源文件
    private int titleRes;
    // -- 字符串
    private String title;


	/**
	 * progessBar is the view id of the ProgressBar inside the layout, not a progress value;
	 * initViews looks the bar up by that id.
	 */
	public CustomProgressDialog(Context context, int titleRes, int progessBar, final DialogListener dialogListener) {
		super(context, R.style.SearchDialog);
        this.titleRes = titleRes;
        initDialog(context,progessBar, dialogListener);
	}

    public CustomProgressDialog(Context context, String title, int progessBar, final DialogListener dialogListener) {
        super(context, R.style.SearchDialog);
        this.title = title;
        initDialog(context, progessBar, dialogListener);
    }

    /**
     * The context must be an Activity, since its WindowManager supplies the screen width used for
     * the window.
     */
    private void initDialog(Context context, int progessBar, final DialogListener dialogListener){
        this.progressBar = progessBar;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.custom_progress_dialog);
        this.dialogListener = dialogListener;
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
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
		initViews();
	}

	public void initViews() {
		dialogTitle = (TextView) this.findViewById(R.id.tvDialogTitle);
		// A titleRes of 0 selects the string title. The title view is not null-checked, so the
		// layout must contain tvDialogTitle.
		if (titleRes == 0) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setText(titleRes);
        }

		// 取消键
		btnCancel = (Button) this.findViewById(R.id.btnDialogCancel);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(this);
		}

        ProgressBar pb = (ProgressBar) this.findViewById(progressBar);
        // With the maximum fixed at 100, progress values on this bar run from 0 to 100.
        pb.setMax(100);

	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is wired to this handler, and the listener decides whether to
		// dismiss.
		dialogListener.onClick(v);
	}

	public interface DialogListener {
		void onClick(View v);
	}
}
