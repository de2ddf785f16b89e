/*
 * Lists the coupons of one group chosen in MyCouponActivity1, identified by the shopId and cbId
 * extras, with pull-to-refresh and load-more paging. onRefresh restarts at page 1 and makes the
 * next result replace the list; onLoadMore requests the current page only while page is at most
 * countPage. CouponTask passes the user, both ids and the page to TuanService.queryCouponByTuanId
 * off the main thread. It then appends to or replaces coupons, advances page and sets the footer
 * state through onLoad. Tapping the error tip refreshes.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.MyCouponAdapter2;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Coupon;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCouponActivity2 extends BaseActivity implements XListView.IXListViewListener {
	
	private TuanService tuanService;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private MyCouponAdapter2 adapter;
	
	private XListView lvCoupon;
	
	/**
	 * Group key taken from the starting intent; each defaults to 0 when its extra is absent.
	 */
	private long shopId;
	private long tuanId;
	
	private int page = 1;
	
	private int countPage;
	
	private boolean isLoad = true;
	
	private ErrorTip errorTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		tuanService = new TuanService(this);
		Intent intent = getIntent();
		shopId = intent.getLongExtra("shopId", 0);
		// cbId is read as an int extra and widened into the long tuanId.
		tuanId = intent.getIntExtra("cbId", 0);
		initActivity();
		retry();
	}

	private void initActivity() {
		lvCoupon = (XListView) findViewById(R.id.lvVoucher);
		adapter = new MyCouponAdapter2(context, coupons);
		lvCoupon.setPullLoadEnable(true);
		lvCoupon.setAdapter(adapter);
		lvCoupon.setXListViewListener(this);
		
		// The first load starts only when a user is signed in.
		if (user != null) {
			errorTip.loadTip(ErrorTip.ERR_LOADING);
			onRefresh();
		}
	}
	
	private void onLoad(int state) {
		lvCoupon.stopRefresh();
		lvCoupon.stopLoadMore(state);
		lvCoupon.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			new CouponTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// With countPage 1, the refresh loads page 1 and page becomes 2, so load-more goes
			// straight to onLoad(3).
			if (page <= countPage) {
				new CouponTask().execute(page);
			} else {
				onLoad(3);
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}
	
	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}

	class CouponTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> map = tuanService.queryCouponByTuanId(user, shopId, tuanId, params[0]);
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			int state = 0;
			if (errCode == 1) {
				countPage = Tools.countPage((Integer) result.get("count"));
				if (!isLoad) {
					// Replaced on refresh, appended on load-more.
					coupons.clear();
				}
				List<Coupon> coupons = (List<Coupon>) result.get("coupons");
				// An empty or missing page adds nothing; if the list is then empty, the no-data
				// tip and state 4 follow.
				if (coupons != null && !coupons.isEmpty()) {
					MyCouponActivity2.this.coupons.addAll(coupons);
				}
				if (MyCouponActivity2.this.coupons.size() == 0) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					// On the last page the footer gets state 3, while page still moves past
					// countPage.
					if (page == countPage) {
						state = 3;
					}
					errorTip.cancelTip();
					page++;
				}
			} else {
				// Any code other than 1 empties the list, sets state 3 and shows the tip for that
				// code.
				coupons.clear();
				state = 3;
				errorTip.loadTip(errCode);
			}
			adapter.notifyDataSetChanged();
			onLoad(state);
		}
		
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_voucher;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_coupon;
	}

}
