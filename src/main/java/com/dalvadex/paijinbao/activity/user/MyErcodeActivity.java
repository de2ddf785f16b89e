/*
 * Builds a code image for the logged-in user from a parameter map and shows it in one image view.
 * If no user is present when the screen is created, nothing is drawn.
 */
package com.dalvadex.paijinbao.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.utils.BitmapUtil;

import java.util.HashMap;
import java.util.Map;

public class MyErcodeActivity extends BaseActivity {

    /**
     * Static handle to the screen, set in onCreate so other code can reach the live instance.
     */
    public static MyErcodeActivity instance;

    private ImageView ivErCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        // user is not set in this class; without it, initActivity would fail on user.getUser_id(),
        // so the image view is simply left empty.
        if (user != null) {
            initActivity();
        }
    }

    private void initActivity() {
        ivErCode = (ImageView) findViewById(R.id.ivErCode);

        // This map is the only input to BitmapUtil.createERCoder, so adding, removing or renaming
        // keys changes what the image encodes.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", user.getUser_id());
        param.put("object", "consume_android");
        param.put("device_tokens", SPTools.get(this, "CLIENT_ID", "").toString());
		if (user != null){
			param.put("access_token",user.getAccess_token());
		}
        // The pixel width comes from Tools.dp2px applied to 200, so the drawn size depends on the
        // device rather than on a fixed pixel count.
        int width = Tools.dp2px(this, 200);
        Bitmap bitmap = BitmapUtil.createERCoder(param, width);
        ivErCode.setImageBitmap(bitmap);
    }

    @Override
    protected int layoutResID() {
        return R.layout.activity_my_ercode;
    }

    @Override
    protected int activityLabel() {
        return R.string.text_my_dtcode;
    }

}
