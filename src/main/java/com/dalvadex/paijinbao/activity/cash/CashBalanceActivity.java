/*
 * Shows the logged-in user's cash balance and opens the cash list, recharge or transfer screen
 * when a row is tapped. Recharge and transfer need a bound bank card. Without one, tipDialog
 * offers to bind a card, starting at SettingPayPwdActivity unless the user already has a payment
 * password. The inherited user field is read for every decision, and taps do nothing when it is
 * null.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.BindCardFirstActivity;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.model.Fund;

/**
 * Cash balance screen with entries for the cash list, recharge, transfer to account and withdrawal.
 */
public class CashBalanceActivity extends BaseActivity {

	private RelativeLayout rlCash,rlRecharge,rl2Account;
	private TextView tvCash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		initActivity();
	}

	private void initActivity() {
		tvCash = (TextView) findViewById(R.id.tvCash);
		// The balance is read once, when the screen is created; without a user it shows "￥0.00".
		if(user != null){
			tvCash.setText("￥"+user.getCash_money());
		}else {
			tvCash.setText("￥0.00");
		}
		
		rlCash = (RelativeLayout) findViewById(R.id.rlCash);
		rlRecharge = (RelativeLayout) findViewById(R.id.rlRecharge);
		rl2Account = (RelativeLayout) findViewById(R.id.rl2Account);
		
		// Only these three rows get this activity as their click listener.
		rlCash.setOnClickListener(this);
		rlRecharge.setOnClickListener(this);
		rl2Account.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(user != null) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rlCash:
				intent = new Intent(this,CashListActivity.class);
				// CashListActivity receives the list type and the title string resource id.
				intent.putExtra("listType", Fund.TYPE_CASH);
				intent.putExtra("title", R.string.title_cash_list);
				break;
			case R.id.rlWithdraw:
				intent = new Intent(this,WithdrawActivity.class);
				break;
			case R.id.rlRecharge:
				// toRecharge and toTransfer start their own screens, so intent stays null for
				// these rows.
				toRecharge();
				break;
			case R.id.rl2Account:
				toTransfer();
			default:
				break;
			}
			if(intent != null) {
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 去充值
	 */
	private void toRecharge() {
		// An is_bind value of 0 means no card is bound, so the bind prompt is shown instead.
		if(user.getIs_bind() == 0){
			tipDialog();
		}else {
			Intent intent = new Intent(this,RechargeActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 转账
	 */
	private void toTransfer() {
		if(user.getIs_bind() == 0){
			tipDialog();
		}else {
			Intent intent = new Intent(this,Trans2AccountActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 绑定银行卡提示框
	 */
	private void tipDialog(){
		dialog = new CustomDialog(this, "尚未绑定银行卡，是否绑定？", "绑定银行卡", 
			new CustomDialog.DialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnAffirm:
					// SettingPayPwdActivity is the default target. A user whose hasPayPass is 1,
					// which SettingPayPwdActivity sets after success, goes straight to
					// BindCardFirstActivity.
					Intent intent = new Intent(context,SettingPayPwdActivity.class);
					if(user.getHasPayPass() == 1) {
						intent = new Intent(context,BindCardFirstActivity.class);
					}
					startActivity(intent);
					dialog.dismiss();
					// Closes this screen after starting the bind flow; the balance shown here is
					// not updated when the user comes back.
					finish();
					break;
				case R.id.btnCancel:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}
	@Override
	protected int layoutResID() {
		return R.layout.activity_cash_balance;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_cash_balance;
	}

}
