/*
 * Pays an order passed in the "order" extra out of the signed-in user's balances. initActivity
 * reads the user's cash and voucher balances and the order's amounts, and works out the voucher
 * shortfall. A positive shortfall shows the recharge row and makes the confirm button only show a
 * toast. Otherwise the button opens PopupPay, whose password callback fills the order's password
 * and bank fields and runs PayTask. On success PayTask lowers the stored balances, saves the user
 * through Auth, starts PaySuccessActivity and closes this screen.
 */
package com.dalvadex.paijinbao.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.BindCardFirstActivity;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.cash.RechargeActivity;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.PopupPay;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;

import java.util.Map;

public class PayActivity extends BaseActivity {
	
	/**
	 * Reassigned in every onCreate, so it refers to the most recently created pay screen.
	 */
	public static PayActivity instance = null;
	
	private TextView tvOrderName;
	private TextView tvCash;
	private TextView tvVoucher;
	private TextView tvVoucherBalance;
	private TextView tvVoucherTip;
	private TextView tvVoucherRemain;
	private RelativeLayout rlRecharge;
	
	private Button btnAffirmPay;
	
	private OrderService orderService;
	private Order order;
	/**
	 * The user's cash and voucher balances; they stay at 0.00 when no user is signed in.
	 */
	private Double cash = 0.00;
	private Double voucher = 0.00;
	/**
	 * The cash and voucher amounts that the order requires, parsed from the order's strings.
	 */
	private Double payCash = 0.00;
	private Double payVoucher = 0.00;
	/**
	 * The voucher shortfall: a positive value means the voucher balance cannot cover the order.
	 */
	private double spread;
	private LoadingDialog loading;
	private PopupPay popup;
	
	@Override
	protected int activityLabel() {
		return R.string.title_pay;
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_pay;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		instance = this;
		orderService = new OrderService(this);
		loading = new LoadingDialog(this);
		popup = new PopupPay(this, this, new PopupPay.OnTextChangeListener() {
			@Override
			public void getPassword(String password) {
				if (NetUtils.isNetworkConnected(context)) {
					order.setPay_pass(password);
					// The bank account and name come from the order that the popup holds after the
					// setOrder call in onClick.
					order.setBank_acc_no(popup.getOrder().getBank_acc_no());
					order.setBank_name(popup.getOrder().getBank_name());
					order.setOrder_type(2);

					new PayTask().execute(order);
				} else {
					T.showShort(context, "连接超时，请稍后再试");
				}
			}
		});
		initActivity();
	}
	
	private void initActivity() {
		tvOrderName = (TextView) findViewById(R.id.tvOrderName);
		tvCash = (TextView) findViewById(R.id.tvCash);
		tvVoucher = (TextView) findViewById(R.id.tvVoucher);
		tvVoucherBalance = (TextView) findViewById(R.id.tvVoucherBalance);
		tvVoucherTip = (TextView) findViewById(R.id.tvVoucherTip);
		tvVoucherRemain = (TextView) findViewById(R.id.tvVoucherRemain);
		rlRecharge = (RelativeLayout) findViewById(R.id.rlRecharge);
		rlRecharge.setOnClickListener(this);
		
		btnAffirmPay = (Button) findViewById(R.id.btnAffirmPay);
		btnAffirmPay.setOnClickListener(this);
		
		if (user != null) {
			this.cash = Double.valueOf(user.getCash_money());
			this.voucher = Double.valueOf(user.getVoucher_money());
		}

		order = (Order) getIntent().getSerializableExtra("order");
		if (order != null) {
			String strCash = order.getPay_cash_money();
			payCash = Double.valueOf(strCash);
			String strVoucher = order.getPay_voucher_money();
			payVoucher = Double.valueOf(strVoucher);

			tvOrderName.setText("" + order.getShop().getShop_name());
			tvCash.setText(UtilNumber.fmtMoney(strCash));
			tvVoucher.setText(UtilNumber.fmtMoney(strVoucher));
			tvVoucherBalance.setText(user.getVoucher_money());

			// Example: the order needs 50 in vouchers and the balance is 30, so the spread is 20
			// and the tip shows ￥ plus fmtMoney(20) with the recharge row; with a balance of 60
			// the spread is -10 and both stay hidden.
			spread = payVoucher - voucher;
			if (spread > 0) {
				tvVoucherTip.setVisibility(View.VISIBLE);
				tvVoucherRemain.setText("￥" + UtilNumber.fmtMoney(spread));
				rlRecharge.setVisibility(View.VISIBLE);
			} else {
				tvVoucherTip.setVisibility(View.GONE);
				rlRecharge.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rlRecharge) {
			toRecharge();
		} else if (v == btnAffirmPay) {
			if (spread > 0) {
				T.showShort(context, "代金余额不足，请先充值");
			} else {
				popup.setOrder(order);
				popup.showPopup();
			}
		}
	}

	class PayTask extends AsyncTask<Order, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show("正在付款，请稍后...");
			// Closes the password popup as soon as payment starts, so it cannot be submitted twice
			// while the request runs.
			popup.dismiss();
		}

		@Override
		protected Map<String, Object> doInBackground(Order... params) {
			Map<String, Object> result = orderService.affirmPay(user, params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				// Without a bank account, both balances are reduced; for example, cash 100 minus
				// payCash 40 leaves 60. With an account, only the voucher balance changes.
				if (TextUtils.isEmpty(order.getBank_acc_no())) {
					user.setCash_money(UtilNumber.fmtMoney(cash - payCash));
					user.setVoucher_money(UtilNumber.fmtMoney(voucher
							- payVoucher));
				} else {
					user.setVoucher_money(UtilNumber.fmtMoney(voucher
							- payVoucher));
				}

				Auth auth = new Auth(context);
				// Saves the reduced balances so that other screens see them.
				auth.modifyUser(user);

				Intent intent = new Intent(context, PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				// Forwards the tuanId this screen received, or 0 when none was passed.
				intent.putExtra("tuanId", getIntent().getLongExtra("tuanId", 0));
				startActivity(intent);
				// Finishing removes the pay screen, so Back from the success screen does not
				// return to it.
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}

	}
	
	private void toRecharge() {
		// Only a user whose is_bind is 0 gets the binding dialog; with a bound card or no user, it
		// goes straight to RechargeActivity.
		if (user != null && user.getIs_bind() == 0) {
			dialog = new CustomDialog(context, "尚未绑定银行卡，是否绑定？",
					"绑定银行卡", new CustomDialog.DialogListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btnAffirm:
								// Starts at SettingPayPwdActivity and switches to
								// BindCardFirstActivity only when hasPayPass is 1.
								Intent intent = new Intent(context,
										SettingPayPwdActivity.class);
								if (user.getHasPayPass() == 1)
									intent = new Intent(context,
											BindCardFirstActivity.class);
								startActivity(intent);
								dialog.dismiss();
								break;
							case R.id.btnCancel:
								dialog.dismiss();
								break;
							}
						}
					});
			dialog.show();
		} else {
			Intent intent = new Intent(context, RechargeActivity.class);
			startActivity(intent);
		}
	}

}
