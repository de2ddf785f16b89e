/*
 * Shows one group-buy order's detail and offers the action its status allows, with the status and
 * order id taken from the "status" and "orderId" intent extras. onCreate reads the status before
 * initActivity, so the switch there can set the title and show the action button or the coupon
 * block. If the order id is positive, OrderDetailTask loads the detail off the main thread and
 * initData fills the views. The loaded detail stays in tuanOrder, which the click handler and
 * PayOrderTask read for ids. A button tap either opens the review screen or runs PayOrderTask,
 * which fetches the full Order and hands it to PayActivity.
 */
package com.dalvadex.paijinbao.activity.order;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.tuan.CommentActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanDetailActivity;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.model.TuanOrderDetail;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.Map;

public class OrderTuanDetailActivity extends BaseActivity {
	
	private ImageView ivLogo;
	private TextView tvTuanName,tvTuanName2,tvCash,tvVoucher,tvCostPrice,tvOffs,tvOffs2,tvCoupon,tvDueDate,tvQuantity,
	tvCash1,tvVoucher1,tvPhone,tvShopName,tvAddress;
	private LinearLayout llCoupon,llPhone;
	private RelativeLayout rlTuanDetail;
	private Button btnOperate;
	
	/**
	 * Set from the loaded detail in initData; the phone row tap dials it.
	 */
	private String mobile;
	/**
	 * Defaults to 0 when the extra is missing; initActivity acts on 1 to 4, and the value is also
	 * sent with the detail query.
	 */
	private int status;
	/**
	 * Defaults to 0 when the extra is missing, and then no detail is requested.
	 */
	private long orderId;
	
	private TuanService tuanService;
	private LoadingDialog loading;
	/**
	 * Stays null until OrderDetailTask returns a success with a detail, so every reader checks it
	 * first.
	 */
	private TuanOrderDetail tuanOrder;
	private OrderService orderService;

	@Override
	protected int layoutResID() {
		return R.layout.activity_tuan_order_detail;
	}

	@Override
	protected int activityLabel() {
		return R.string.app_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		loading = new LoadingDialog(this, "载入中...");
		tuanService = new TuanService(this);
		orderService = new OrderService(this);

		// Status must be read before initActivity, whose switch depends on it; for example, status
		// 3 sets the title_no_consume title and shows the coupon block.
		status = getIntent().getIntExtra("status", 0);
		initActivity();
		orderId = getIntent().getLongExtra("orderId", 0);

		// With no positive id, the views keep their layout defaults and no request is sent.
		if (orderId > 0) {
			new OrderDetailTask().execute();
		}
	}
	
	private void initActivity() {
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		tvTuanName = (TextView) findViewById(R.id.tvTuanName);
		tvCash = (TextView) findViewById(R.id.tvCash);
		tvVoucher = (TextView) findViewById(R.id.tvVoucher);
		tvCostPrice = (TextView) findViewById(R.id.tvCostPrice);
		tvOffs = (TextView) findViewById(R.id.tvOffs);
		tvOffs2 = (TextView) findViewById(R.id.tvOffs2);
		
		llCoupon = (LinearLayout) findViewById(R.id.llCoupon);
		tvCoupon = (TextView) findViewById(R.id.tvCoupon);
		tvDueDate = (TextView) findViewById(R.id.tvDueDate);
		
		btnOperate = (Button) findViewById(R.id.btnOperate);
		btnOperate.setOnClickListener(this);
		
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llPhone.setOnClickListener(this);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvShopName = (TextView) findViewById(R.id.tvShopName2);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		tvTuanName2 = (TextView) findViewById(R.id.tvTuanName2);
		tvQuantity = (TextView) findViewById(R.id.tvQuantity);
		tvCash1 = (TextView) findViewById(R.id.tvCash1);
		tvVoucher1 = (TextView) findViewById(R.id.tvVoucher1);
		
		rlTuanDetail = (RelativeLayout) findViewById(R.id.rlTuanDetail);
		rlTuanDetail.setOnClickListener(this);
		
		// Any status outside 1 to 4, including the default 0, matches no case, so the title and
		// visibilities stay as the layout and base class left them.
		switch (status) {
		case 1: // 未评价
			topTitle.setText(getString(R.string.title_no_comment));
			btnOperate.setText("立即评价");
			btnOperate.setVisibility(View.VISIBLE);
			break;
		case 2: // 未支付
			topTitle.setText(getString(R.string.title_no_payment));
			btnOperate.setText("去付款");
			btnOperate.setVisibility(View.VISIBLE);
			break;
		case 3: // 未消费
			topTitle.setText(getString(R.string.title_no_consume));
			llCoupon.setVisibility(View.VISIBLE);
			break;
		case 4:
			topTitle.setText(getString(R.string.title_order_detail));
			llCoupon.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == llPhone) {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
			startActivity(intent);
		} else if (v == rlTuanDetail && tuanOrder != null) {
			// tuanOrder is assigned only when OrderDetailTask succeeds with a non-null detail;
			// until then the row does nothing.
			Intent intent = new Intent(context, TuanDetailActivity.class);
			intent.putExtra("tuanId", tuanOrder.getGg_id());
			intent.putExtra("shopId", tuanOrder.getShop_id());
			startActivity(intent);
		} else if (v == btnOperate) {
			// Both actions need the network, so the check covers the whole button; when offline,
			// only a toast appears.
			if (NetUtils.isNetworkConnected(context)) {
				// Only statuses 1 and 2 make the button visible, so no other branch is needed
				// here.
				// The review needs the loaded detail; before it arrives the tap does nothing.
				if (status == 1 && tuanOrder != null) {
					Intent intent = new Intent(context, CommentActivity.class);
					// CommentActivity reads the order from its "order" extra.
					TuanOrder order = new TuanOrder();
					order.setOrder_id(orderId);
					order.setGoods_id(tuanOrder.getGg_id());
					order.setGoods_picurl(tuanOrder.getGoods_picurl());
					order.setShop_name(tuanOrder.getShop_name());
					order.setAdd_time(tuanOrder.getUpdate_time());
					intent.putExtra("order", order);
					startActivity(intent);
				} else if (status == 2) {
					// Payment needs only orderId, so unlike the review branch it does not wait for
					// the detail.
					new PayOrderTask().execute();
				}
			} else {
				T.showShort(context, "网络未连接，请检查网络设置");
			}
		}
	}
	
	/**
	 * Called only from OrderDetailTask, and only with a non-null detail.
	 */
	private void initData(TuanOrderDetail to) {
		// An empty picture path or the literal text "null" falls back to the no_img drawable;
		// otherwise the URL is the FileUtils.GetUrl prefix followed by the path.
		if (!TextUtils.isEmpty(to.getGoods_picurl()) && !"null".equals(to.getGoods_picurl()))
			imageLoader.displayImage(FileUtils.GetUrl(to.getGoods_picurl()) + to.getGoods_picurl(), ivLogo, options);
		else
			ivLogo.setBackgroundResource(R.drawable.no_img);
		tvTuanName.setText(to.getGg_name());
		mobile = to.getMobile();
		tvCash.setText(to.getPay_cash_money());
		tvVoucher.setText(to.getPay_voucher_money());
		tvCostPrice.setText(to.getGga_original_price());
		// Strikes through the original price so it reads as the pre-discount amount.
		tvCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		Integer offs = to.getGga_group_num();
		// A missing group count shows as "已售0" rather than failing on unboxing.
		offs = (offs == null) ? 0 : offs;
		tvOffs.setText("已售" + offs);
		tvOffs2.setText("已售" + offs);
		mobile = to.getMobile();
		tvPhone.setText("预约电话：" + mobile);
		tvCoupon.setText("惠购券：" + to.getUb_no());
		tvDueDate.setText("有效期至：" + to.getCb_fail_time());
		tvShopName.setText(to.getShop_name());
		tvAddress.setText(to.getAddress() + "");
		tvTuanName2.setText(to.getGg_name());
		tvQuantity.setText(to.getGoods_num());
		tvCash1.setText(to.getPay_cash_money());
		tvVoucher1.setText(to.getPay_voucher_money());
	}
	
	class OrderDetailTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show();
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Runs on a background thread; the result map carries errCode, plus tuanOrder on
			// success or errMsg on failure.
			Map<String, Object> result = tuanService.queryOrderDetail(user, orderId, status);
			return result;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means success; any other code shows the server's errMsg instead.
			if ((Integer) result.get("errCode") == 1) {
				tuanOrder = (TuanOrderDetail) result.get("tuanOrder");
				if (tuanOrder != null)
					initData(tuanOrder);
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Runs on both branches, so the dialog never stays up after a reply.
			loading.dismiss();
		}
		
	}
	
	class PayOrderTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show("请稍后...");
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Fetches the full Order object, which PayActivity reads from its "order" extra. The
			// shop and tuan ids come from tuanOrder when it has loaded.
			Map<String, Object> result = orderService.queryOrderDetail(user, orderId);
			return result;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Any errCode other than 1 only closes the dialog.
			if ((Integer) result.get("errCode") == 1) {
				Order order = (Order) result.get("order");
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("order", order);
				// The ids are added only once the detail has loaded; PayActivity reads tuanId with
				// a default of 0.
				if (tuanOrder != null) {
					intent.putExtra("shopId", tuanOrder.getShop_id());
					intent.putExtra("tuanId", tuanOrder.getGg_id());
				}
				startActivity(intent);
			}
			loading.dismiss();
		}
		
	}

}
