/*
 * Shows one order fetched by the id passed in the intent and lets the user pay it when it awaits
 * payment. DetailTask loads the order, fills the views and stores the order and shop id; onClick
 * then opens the shop screen or the payment popup. The popup returns a password, and PayTask sends
 * the same order object. On success PayTask opens the success screen, deducts the paid amounts
 * from the stored user's balances and closes this screen.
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
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.PopupPay;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;
import com.dalvadex.paijinbao.utils.UtilString;

import java.text.DecimalFormat;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity {
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static OrderDetailActivity instance;//当前实例
	private TextView tvAddTime,tvOrderType,tvOrderPrice,tvPayCash,tvPayVoucher,tvShopName,tvOrderSn,tvOrderStatus;
	private RelativeLayout rlToShop;
	private Button btnAffirmPay;
	
	private OrderService orderService;
	private Order order;
	private PopupPay popup;
	private LoadingDialog loading;
	/**
	 * Stays 0 until a loaded order carries a shop, so tapping the shop row earlier passes 0.
	 */
	private long shopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		orderService = new OrderService(this);
		// Runs once the user has entered a password; it copies the password and the card number
		// held by the popup's order onto this order before sending it.
		popup = new PopupPay(this,this,new PopupPay.OnTextChangeListener() {
			@Override
			public void getPassword(String pwd) {//接收密码回调
				if (NetUtils.isNetworkConnected(context)) {
					loading.show();
					order.setPay_pass(pwd);//支付密码
					order.setBank_acc_no(popup.getOrder().getBank_acc_no());//银行卡号
					new PayTask().execute(order);
				} else {
					T.showShort(context, "网络未连接，请检查网络设置");
				}
			}
		});
		initActivity();
		//接收上一个页面传递过来的值ID
		Intent intent = getIntent();
		// A missing extra gives 0, so no request runs and the views keep their layout defaults.
		long orderId = intent.getLongExtra("orderId", 0);//默认为0
		if (orderId > 0) {
			loading = new LoadingDialog(this, "载入中...");
			loading.show();
			new DetailTask().execute(orderId);
		}
	}

	//初始化我的消费明细
	private void initActivity() {
		tvAddTime = (TextView) findViewById(R.id.tvAddTime);
		tvOrderType = (TextView) findViewById(R.id.tvOrderType);
		tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);
		tvPayCash = (TextView) findViewById(R.id.tvPayCash);
		tvPayVoucher = (TextView) findViewById(R.id.tvPayVoucher);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvOrderSn = (TextView) findViewById(R.id.tvOrderSn);
		tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
		btnAffirmPay = (Button) findViewById(R.id.btnAffirmPay);
		btnAffirmPay.setOnClickListener(this);
		rlToShop = (RelativeLayout) findViewById(R.id.rlToShop);
		rlToShop.setOnClickListener(this);
	}
	
	//点击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAffirmPay:
			popup.setOrder(order);
			popup.showPopup();
			break;
		case R.id.rlToShop:
			Intent intent = new Intent(context,ShopDetailActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		}
	}

	//获取我的消费明细数据
	class DetailTask extends AsyncTask<Long, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Long... params) {
			Map<String, Object> map = orderService.queryOrderDetail(user, params[0]);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Any errCode other than 1 shows the same timeout message, whatever the server's
			// reason.
			if ((int)result.get("errCode") == 1) {
				order = (Order) result.get("order");
				if (order != null) {
					tvAddTime.setText(order.getAdd_time());
					tvOrderType.setText(order.getOrder_type_info());
					tvOrderPrice.setText("￥"+order.getOrder_price());
					tvPayCash.setText(order.getPay_cash_money()+"元");
					tvPayVoucher.setText(order.getPay_voucher_money()+"元");
					Shop shop = order.getShop();
					if (shop != null) {
						tvShopName.setText(shop.getShop_name());
						shopId = shop.getShop_id();
					}
					tvOrderSn.setText(order.getOrder_sn());
					
					// Only this status makes the pay button visible and hides the status text;
					// every other status shows its description instead.
					if (UtilString.str2Int(order.getOrder_status()) == 2) {//待付款
						btnAffirmPay.setVisibility(View.VISIBLE);//确认付款
						tvOrderStatus.setVisibility(View.GONE);//隐藏支付状态
					} else {
						tvOrderStatus.setText(order.getStatus_info());//显示支付状态
					}
				}
			} else {
				T.showShort(context, "连接超时，请稍后再试");
			}
			// Dismissed on both branches, so the dialog closes whether or not the load succeeded.
			loading.dismiss();
		}
	}
	//确认付款
	class PayTask extends AsyncTask<Order, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Order... params) {
			Map<String, Object> map = orderService.affirmPay(user, params[0]);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((int)result.get("errCode") == 1) {//跳转到支付成功界面
				Intent intent = new Intent(context,PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				// The order number returned by the server replaces order_sn before the order is
				// serialized for the success screen.
				order.setOrder_sn(result.get("orderNo").toString());
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				startActivity(intent);
				
				//更新余额
				double cash = Double.valueOf(user.getCash_money());//用户账号现金奖券
				double voucher = Double.valueOf(user.getVoucher_money());//用户账号消费奖券
				double payCash = Double.valueOf(order.getPay_cash_money());//支付现金
				double payVoucher = Double.valueOf(order.getPay_voucher_money());//支付奖券
				DecimalFormat df = new DecimalFormat(UtilNumber.FMT_1);
				// With no card, both the cash and voucher parts come out of the account; with a
				// card, only the voucher part is deducted because the cash part was charged to the
				// card.
				if (TextUtils.isEmpty(order.getBank_acc_no())) {//未使用银行卡，扣减账户余额
					user.setCash_money(df.format(cash - payCash));
					user.setVoucher_money(df.format(voucher - payVoucher));
				} else {//使用银行卡支付
					user.setVoucher_money(df.format(voucher - payVoucher));
				}
				// Writes the adjusted user back through Auth so the new balances are kept.
				new Auth(context).modifyUser(user);
				
				// Closing after starting the success screen keeps Back from returning to the paid
				// order.
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_order_detail;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.title_consume_detail;
	}
}
