/*
 * Screen for transferring to a bank card; it shows only its layout and title, and sets the shared
 * context field.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.os.Bundle;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;

public class Trans2BankCardActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_to_bank_card;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_2_bank_card;
	}
}
