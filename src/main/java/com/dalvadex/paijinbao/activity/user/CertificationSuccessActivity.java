/*
 * Confirmation screen shown after a certification submission succeeds; it hides the standard back
 * control and turns the other top-bar control into the way to CertificationActivity, finishing
 * itself on the way out.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;

public class CertificationSuccessActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		topBack.setVisibility(View.GONE);
		topOther.setVisibility(View.VISIBLE);
		topOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CertificationActivity.class);
				backActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_auth_success;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_auth_success;
	}
    
}
