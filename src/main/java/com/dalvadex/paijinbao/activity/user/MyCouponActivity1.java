/*
 * Lists the signed-in user's coupon groups in a paged XListView and opens MyCouponActivity2 for
 * the tapped group, passing its shop id and cb id. onRefresh resets page to 1 and sets isLoad to
 * false, so the next result replaces the coupons list. onLoadMore reuses the current page while it
 * is within countPage. CouponTask fetches from TuanService in the background, then on the main
 * thread updates the list the adapter holds, bumps page and sets the footer state through onLoad.
 * The error tip shows loading, no-network, no-data or the server code, and a tap on it refreshes.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.MyCouponAdapter1;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.CouponLeve1;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponActivity1 extends BaseActivity implements XListView.IXListViewListener {
	
	private TuanService tuanService;
	
	private List<CouponLeve1> coupons = new ArrayList<CouponLeve1>();
	private MyCouponAdapter1 adapter;
	
	private XListView lvCoupon;
	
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
		initListView();
		retry();
	}
	
	private void initListView() {
		adapter = new MyCouponAdapter1(this, coupons);
		lvCoupon = (XListView) findViewById(R.id.lvCoupon);
		lvCoupon.setPullLoadEnable(true);
		lvCoupon.setAdapter(adapter);
		lvCoupon.setXListViewListener(this);
		lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position 1 is read as the adapter's first item, hence the minus one.
				CouponLeve1 cp= adapter.getItem(position - 1);
				Intent intent = new Intent(MyCouponActivity1.this, MyCouponActivity2.class);
				intent.putExtra("shopId", cp.getShop_id());
				intent.putExtra("cbId", cp.getCb_id());
				startActivity(intent);
			}
		});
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

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// page is already one past the last loaded page. With countPage 3 after pages 1 and 2,
			// page is 3 and one more request goes out; at 4 only onLoad(3) runs.
			if (page <= countPage) {
				// No request is sent when no user is signed in.
				if (user != null) {
					new CouponTask().execute(page);
				}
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
			Map<String, Object> map = tuanService.queryCouponLevel1(user, params[0]);
			// A null reply becomes an empty map so onPostExecute can call get on it.
			return map == null ? new HashMap<String, Object>() : map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			// The stored code goes through obj2Int; only 1 counts as success.
			int errCode = UtilString.obj2Int(map.get("errCode"));
			int state = 0;
			if (errCode == 1) {
				countPage = Tools.countPage((Integer) map.get("count"));
				if (!isLoad) {
					// Runs only after a successful refresh reply, before the new page is added.
					coupons.clear();
				}
				List<CouponLeve1> coupons = (List<CouponLeve1>) map.get("coupons");
				// A missing or empty page leaves the list as it was. An empty list then shows
				// ERR_NO_DATA with state 4.
				if (coupons != null && !coupons.isEmpty()) {
					MyCouponActivity1.this.coupons.addAll(coupons);
				}
				if (MyCouponActivity1.this.coupons.size() == 0) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					// Reaching the last page sets footer state 3; page still advances, so a later
					// load-more sees page > countPage.
					if (page == countPage) {
						state = 3;
					}
					errorTip.cancelTip();
					page++;
				}
			} else {
				// On failure the list is emptied and the footer gets state 3 alongside the error
				// tip.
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
		return R.layout.activity_my_coupon_1;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_coupon;
	}

}
