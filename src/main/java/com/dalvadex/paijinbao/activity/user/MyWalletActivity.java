/*
 * Wallet hub that shows the cash and voucher balances of the user available at creation. Each
 * tappable row opens a related screen through one onClick switch. Balances are set once in
 * initActivity, so they do not refresh while this screen stays open, and the bank card count is
 * computed but hidden.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.MyCardActivity;
import com.dalvadex.paijinbao.activity.cash.CashBalanceActivity;
import com.dalvadex.paijinbao.activity.cash.MyBillActivity;
import com.dalvadex.paijinbao.activity.voucher.VoucherBalanceActivity;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.model.Statistics;
import com.dalvadex.paijinbao.utils.UtilNumber;

public class MyWalletActivity extends BaseActivity {

	private LinearLayout llCash, llVoucher;
	private RelativeLayout rlMyCard, rlMyCode,rlMyBill;
	private TextView tvCash, tvVoucher, tvCardAmout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initActivity();
	}

	@SuppressWarnings("deprecation")
	private void initActivity() {
		llCash = (LinearLayout) findViewById(R.id.llCash);
		llCash.setOnClickListener(this);
		llVoucher = (LinearLayout) findViewById(R.id.llVoucher);
		llVoucher.setOnClickListener(this);

		tvCash = (TextView) findViewById(R.id.tvCash);
		tvVoucher = (TextView) findViewById(R.id.tvVoucher);
		tvCardAmout = (TextView) findViewById(R.id.tvCardAmout);
		// With no user, the balance text views keep the text from the layout.
		if (user != null) {
			tvCash.setText("￥" + UtilNumber.fmtMoney(user.getCash_money()));// 现金余额
			tvVoucher.setText("￥" + UtilNumber.fmtMoney(user.getVoucher_money()));// 奖券余额
			Statistics stat = user.getStat();// 绑卡数量
			if (stat != null) {
				// The count is still written into tvCardAmout before the view is hidden below, so
				// it only shows if that GONE call is removed.
				tvCardAmout.setText(stat.getBank_card_num() + "张");
			}
		}
		// 隐藏银行卡张数
		tvCardAmout.setVisibility(View.GONE);

		rlMyCard = (RelativeLayout) findViewById(R.id.rlMyCard);
		rlMyCard.setOnClickListener(this);

		rlMyCode = (RelativeLayout) findViewById(R.id.rlMyCode);
		rlMyCode.setOnClickListener(this);

		rlMyBill = (RelativeLayout) findViewById(R.id.rlMyBill);
		rlMyBill.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Ids not listed leave intent null, so nothing starts. rlMyCode opens MyErcodeActivity,
		// which only draws its image when a user is present.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.llCash:
				intent = new Intent(context, CashBalanceActivity.class);
				break;
			case R.id.llVoucher:
				intent = new Intent(context, VoucherBalanceActivity.class);
				break;
			case R.id.rlMyCard:
				intent = new Intent(context, MyCardActivity.class);
				break;
			case R.id.rlMyCode:
				intent = new Intent(context, MyErcodeActivity.class);
				break;
			case R.id.rlMyBill:
				// this and context are the same Activity here, since onCreate sets context = this.
				intent = new Intent(this, MyBillActivity.class);
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_wallet;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_wallet;
	}
}
