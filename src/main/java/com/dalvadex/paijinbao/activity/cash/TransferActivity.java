/*
 * Shows a transfer menu with two rows, and tapping a row opens the screen for transferring either
 * to an account or to a bank card. The overrides at the end supply the layout and title resource
 * ids.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;

/**
 * 转账
 * 
 */
public class TransferActivity extends BaseActivity {

	private LinearLayout ll2Account, ll2BankCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set before the rows are wired, so that the intents built in onClick can use
		// it.
		context = this;
		initActivity();
	}

	private void initActivity() {
		ll2Account = (LinearLayout) findViewById(R.id.ll2Account);
		ll2Account.setOnClickListener(this);

		ll2BankCard = (LinearLayout) findViewById(R.id.ll2BankCard);
		ll2BankCard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll2Account:// 转至账户
			intent = new Intent(context, Trans2AccountActivity.class);
			break;
		case R.id.ll2BankCard:// 转至银行卡
			intent = new Intent(context, Trans2BankCardActivity.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_transfer;
	}

	@Override
	protected int activityLabel() {
		return R.string.btn_transfer;
	}
}
