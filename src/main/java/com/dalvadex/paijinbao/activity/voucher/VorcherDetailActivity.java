/*
 * Voucher detail screen that only inflates activity_vorcher_detail as its content, with no data
 * binding and no listeners.
 */
package com.dalvadex.paijinbao.activity.voucher;

import android.app.Activity;
import android.os.Bundle;

import com.dalvadex.paijinbao.activity.R;

/**
 * 代金券详情
 * 
 */
public class VorcherDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vorcher_detail);
	}

}
