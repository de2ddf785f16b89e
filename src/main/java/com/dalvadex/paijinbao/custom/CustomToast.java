/*
 * Shows a toast with a restyled default view. The platform toast is created with null text, and
 * its LinearLayout root gets a custom background and a horizontal, vertically centred layout. A
 * new orange 14sp TextView holding the message is appended before the toast is shown.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvadex.paijinbao.activity.R;

/**
 * Toast的Activity中的显示效果
 */
public class CustomToast {
    public static void toast(Context context, String message, int showDuration) {
        Toast mToast = Toast.makeText(context, null, showDuration);
        // The cast requires the default toast view to be a LinearLayout; a null or differently
        // typed view fails here.
        LinearLayout mToastLayout = (LinearLayout) mToast.getView();
        mToastLayout.setBackgroundResource(R.drawable.loading_bg);
        mToastLayout.setOrientation(LinearLayout.HORIZONTAL);
        mToastLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView mTextView = new TextView(context);
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setTextColor(context.getResources().getColor(R.color.orange));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setPadding(15,5,15,5);
        mTextView.setText(message);
        mToastLayout.addView(mTextView);
        mToast.show();
    }
}
