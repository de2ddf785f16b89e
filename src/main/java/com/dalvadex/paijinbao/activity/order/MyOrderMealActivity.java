/*
 * Lists the user's orders in a pull-to-refresh XListView and pages through OrderService results
 * with an AsyncTask. onRefresh and onLoadMore choose which page to request. OrderTask fetches that
 * page off the UI thread and merges it into the orders list behind the adapter. onLoad then closes
 * the list's indicators. The fields page, countPage and isLoad carry the paging state between
 * these calls, and tapping an order opens a confirmation or a detail screen depending on its
 * status.
 */
package com.dalvadex.paijinbao.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.OrderScanAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 我的外卖订单 */
public class MyOrderMealActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private ErrorTip errorTip;
	private XListView lvOrder;
	/**
	 * OrderTask fills this list in place and then calls notifyDataSetChanged on the adapter that
	 * was built over it.
	 */
	private List<Order> orders = new ArrayList<Order>();
	private OrderScanAdapter adapter;
	private OrderService orderService;
	/**
	 * page is the next page to request, starting at 1, and countPage comes from the last
	 * successful reply; e.g. a refresh loads page 1 and, with countPage 3, page becomes 2,
	 * load-more then fetches 2 and 3, after which page is 4.
	 */
	private int countPage, page = 1;
	/**
	 * It is false for a refresh, so OrderTask replaces the list, and true for load-more, so the
	 * new orders are appended.
	 */
	private boolean isLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@SuppressWarnings("unused")
	private void initListView() {
		adapter = new OrderScanAdapter(context, orders);
		lvOrder = (XListView) findViewById(R.id.lvOrder);
		lvOrder.setPullLoadEnable(true);
		lvOrder.setAdapter(adapter);
		lvOrder.setXListViewListener(this);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is the list position minus one, so position 1 maps to the
				// first order.
				Order order = adapter.getItem(position - 1);
				Intent intent;
				// Status 2 passes the whole Order to OrderAffirmActivity; any other status passes
				// only the id to OrderDetailActivity.
				if (Integer.parseInt(order.getOrder_status()) == 2) {
					intent = new Intent(context, OrderAffirmActivity.class);
					intent.putExtra("order", order);
				} else {
					intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("orderId", order.getOrder_id());
				}
				startActivity(intent);
			}
		});
		errorTip.loadTip(ErrorTip.ERR_NO_DATA);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1; when offline it shows the no-network tip and closes the
		// indicators with state 4 without sending a request.
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			new OrderTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Once page has passed countPage every page is loaded, so the indicators close with
			// state 3 and nothing is fetched.
			if (page <= countPage) {
				new OrderTask().execute(page);
			} else {
				onLoad(3);
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	private void onLoad(int state) {
		// Both indicators are stopped whichever gesture started the load, and the refresh label is
		// stamped with the current time.
		lvOrder.stopRefresh();
		lvOrder.stopLoadMore(state);
		lvOrder.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	@SuppressWarnings("unused")
	private void retry() {
		// Tapping the error tip shows the loading tip and reloads from page 1 through onRefresh.
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}

	@SuppressLint("StaticFieldLeak")
	class OrderTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// This runs on a background thread; params[0] is the page number, sent along with the
			// user and a fixed 5.
			Map<String, Object> map = orderService.queryOrders(user,
					5, params[0]);
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int state = 0;
			// The reply must hold an Integer errCode; 1 means "count" and "orders" entries are
			// present.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				countPage = Tools.countPage((Integer) result.get("count"));
				if (!isLoad) {
					orders.clear();
				}
				List<Order> list = (List<Order>) result.get("orders");
				orders.addAll(list);
				// If the list is empty after merging, the no-data tip is shown with state 4;
				// otherwise page advances, and state 3 marks that the page just loaded equals
				// countPage.
				if (orders.size() == 0) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					if (page == countPage) {
						state = 3;
					}
					errorTip.cancelTip();
					page++;
				}
			} else {
				// Any other errCode empties the list and shows the tip for that code.
				orders.clear();
				state = 3;
				errorTip.loadTip(errCode);
			}
			adapter.notifyDataSetChanged();
			onLoad(state);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_order_meal;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_order_scan;
	}
}
