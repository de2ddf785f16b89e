/*
 * Shows a payment receipt for the Order passed in the launching Intent under "order". onCreate
 * reads the order and its order_type, then initActivity fills the amount, shop, order number,
 * time, status and pay-way labels. The orderType field is shared by the label choice and by
 * onClick, which opens the coupon list for type 2 and MyOrderScanActivity otherwise, then finishes
 * this screen. The top-bar back button is hidden and onKeyDown consumes several keys, back among
 * them. OrderTask queries the bill detail in the background and toasts the server message when
 * errCode is not 1.
 */
package com.dalvadex.paijinbao.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.user.MyCouponActivity1;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.service.BillService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.Map;

public class PaySuccessActivity extends BaseActivity {
	
	private BillService billService;
	private LoadingDialog loading;
	private TextView tvCash, tvVoucher, tvTotal, tvShopName, tvTuanName, 
			tvOrderNo, tvPayTime, tvStatus, tvPayWay;
	private Order order;
	private Shop shop;
	private int orderType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		loading = new LoadingDialog(context, "载入中...");
		billService = new BillService(this);
		
		// The caller must put a Serializable Order under "order"; orderType is read here so that
		// both initActivity's label and onClick's target can use it.
		order = (Order) getIntent().getSerializableExtra("order");
		orderType = order.getOrder_type();
		
		initActivity();
	}

	// 初始化
	private void initActivity() {
		
		// Back is hidden and the top-right "完成" button is wired to this activity's onClick, which
		// leads to the order or coupon list.
		topBack.setVisibility(View.GONE);
		topOther.setText("完成");
		topOther.setVisibility(View.VISIBLE);
		topOther.setOnClickListener(this);
		
		tvCash = (TextView) findViewById(R.id.tvCash);
		tvVoucher = (TextView) findViewById(R.id.tvVoucher);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvTuanName = (TextView) findViewById(R.id.tvTuanName);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tvPayTime = (TextView) findViewById(R.id.tvPayTime);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvPayWay = (TextView) findViewById(R.id.tvPayWay);
		
		if (order != null) {
			tvCash.setText("￥" + order.getPay_cash_money());
			tvVoucher.setText("￥" + order.getPay_voucher_money());
			tvTotal.setText("小计：￥" + order.getOrder_price());
			// The subtotal text is set but then hidden, so only the cash and voucher amounts show.
			tvTotal.setVisibility(View.GONE);
			
			shop = order.getShop();
			if (shop != null) tvShopName.setText("" + shop.getShop_name());
			
			// Only types 2 and 5 set a label; any other type leaves tvTuanName with its layout
			// text.
			if (orderType == 2) {
				tvTuanName.setText("惠购消费");
			}
			else if (orderType == 5) {
				tvTuanName.setText("扫码支付");
			}
			
			tvOrderNo.setText("" + order.getOrder_sn());
			// The pay time shown is the device clock when this screen opens, not a time read from
			// the order.
			tvPayTime.setText(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
			tvStatus.setText("支付成功");
			// An empty bank account number shows the balance as the payment way; otherwise the
			// label is the bank name followed by the card number, formatted by
			// UtilString.fmtBankCard, in parentheses.
			if (TextUtils.isEmpty(order.getBank_acc_no())) {
				tvPayWay.setText("派金宝余额");
			}
			else {
				tvPayWay.setText(order.getBank_name()+"("+UtilString.fmtBankCard(order.getBank_acc_no())+")");
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// Targets the scan order list by default; type 2 replaces the target with the coupon list.
		// finish() removes this receipt from the back stack.
		Intent intent = new Intent(context, MyOrderScanActivity.class);
		if (orderType == 2) {
			intent = new Intent(context, MyCouponActivity1.class);
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true for these keys swallows them, so back does not close this screen; every
		// other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP: //加大音量键
		case KeyEvent.KEYCODE_VOLUME_DOWN: //减小音量键
		case KeyEvent.KEYCODE_SYM:
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_pay_success;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.app_name;
	}
	
	
	class OrderTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show();
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			
			Map<String, Object> result = billService.queryBillDetail(order.getOrder_sn(), 
					order.getOrder_type());
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Only a non-1 errCode has an effect, a toast of errMsg; the rest of the returned map
			// is not used.
			if ((Integer) result.get("errCode") != 1) {
				T.showShort(context, result.get("errMsg").toString());
			}
		}
	}
}
