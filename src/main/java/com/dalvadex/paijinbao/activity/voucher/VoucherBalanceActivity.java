/*
 * Screen with a voucher row and a recharge row, using the login user (a BaseActivity field) both
 * to show the voucher amount and to route taps. The voucher row opens CashListActivity filtered to
 * vouchers. The recharge row goes straight to RechargeActivity when a bank card is bound.
 * Otherwise a dialog asks whether to bind one, and it sends the user to set a payment password
 * first if none exists. Taps do nothing while no user is logged in.
 */
package com.dalvadex.paijinbao.activity.voucher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.BindCardFirstActivity;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.cash.CashListActivity;
import com.dalvadex.paijinbao.activity.cash.RechargeActivity;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.model.Fund;

/**
 * 代金券和充值
 * 
 * 
 */
public class VoucherBalanceActivity extends BaseActivity {

	/**
	 * 代金券
	 */
	private RelativeLayout rlVoucher;
	/**
	 * 充值
	 */
	private RelativeLayout rlRecharge;

	private TextView tvVoucher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		initActivity();
	}

	private void initActivity() {
		rlVoucher = (RelativeLayout) findViewById(R.id.rlVoucher);
		// The activity itself is the click listener, so onClick tells the two rows apart by
		// comparing view identity.
		rlVoucher.setOnClickListener(this);

		rlRecharge = (RelativeLayout) findViewById(R.id.rlRecharge);
		rlRecharge.setOnClickListener(this);

		tvVoucher = (TextView) findViewById(R.id.tvVoucher);

		if (user != null) {

			// 代金券
			tvVoucher.setText(user.getVoucher_money());
		} else {
			tvVoucher.setText("0.00");
		}
	}

	@Override
	public void onClick(View v) {
		if (user != null) {

			if (v == rlVoucher) {
				// 代金券列表
				Intent intent = new Intent(context, CashListActivity.class);
				// Fund.TYPE_VOUC is what this screen sends for the voucher list. The title is passed
				// as a string resource id, not as text.
				intent.putExtra("listType", Fund.TYPE_VOUC);
				intent.putExtra("title", R.string.title_voucher_list);
				startActivity(intent);

			} else if (v == rlRecharge) {
				// 充值
				toRecharge();
			}
		}
	}

	/**
	 * 充值
	 */
	private void toRecharge() {
		// is_bind 0 means no bank card is bound; any other value goes straight to the recharge
		// screen.
		if (user.getIs_bind() == 0) {
			// 未绑定银行卡
			dialog = new CustomDialog(this, "尚未绑定银行卡，是否绑定？", "绑定银行卡",
					new CustomDialog.DialogListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btnCancel:
								// 取消
								dialog.dismiss();

								break;
							case R.id.btnAffirm:

								// 立即绑定
								Intent intent = new Intent(context,
										SettingPayPwdActivity.class);
								// The default target is setting a payment password; only
								// hasPayPass 1 switches it to card binding.
								if (user.getHasPayPass() == 1) {
									// 已设置支付密码，跳转到绑定银行卡界面
									intent = new Intent(context,
											BindCardFirstActivity.class);
								}

								startActivity(intent);
								dialog.dismiss();
								// This screen closes once the next one starts, so it is no longer
								// in the back stack when the user returns.
								finish();
								break;

							default:
								break;
							}
						}
					});
			dialog.show();
		} else {

			// 已绑定银行卡
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_voucher_balance;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_voucher_balance;
	}

}
