/*
 * Shows the signed-in user's orders in a pull-to-refresh XListView that pages through OrderService
 * results. onCreate builds the error tip and the service, wires the list, starts the first refresh
 * when a user is present, and makes the error tip retry on tap. onRefresh and onLoadMore pick the
 * page, OrderTask fetches it on a background thread and merges it into the orders list behind the
 * adapter, and onLoad closes the indicators. page, countPage and isLoad hold the paging state
 * shared by these calls.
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

public class MyOrderScanActivity extends BaseActivity implements XListView.IXListViewListener {
	private ErrorTip errorTip;
	private XListView lvOrder;
	private List<Order> orders = new ArrayList<Order>();
	private OrderScanAdapter adapter;
	private OrderService orderService;
	/**
	 * page is the next page to fetch, starting at 1, and countPage is the total from the last good
	 * reply; e.g. with countPage 2, page goes 1 to 2 to 3, and then onLoadMore stops requesting.
	 */
	private int countPage, page = 1;
	/**
	 * It is false after a refresh, so results replace the list, and true after load-more, so they
	 * are appended.
	 */
	private boolean isLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// errorTip and orderService must exist before initListView, which shows a tip and may
		// start OrderTask, and before retry, which hooks errorTip's view.
		errorTip = new ErrorTip(this);
		orderService = new OrderService(this);
		initListView();
		retry();
	}

	private void initListView() {
		adapter = new OrderScanAdapter(context, orders);
		lvOrder = (XListView) findViewById(R.id.lvOrder);
		lvOrder.setPullLoadEnable(true);
		lvOrder.setAdapter(adapter);
		lvOrder.setXListViewListener(this);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position minus one gives the adapter index, so the first order sits at list
				// position 1.
				Order order = adapter.getItem(position - 1);
				Intent intent;
				// Status 2 sends the full Order to OrderAffirmActivity; other statuses send just
				// the order id to OrderDetailActivity.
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
		errorTip.loadTip(ErrorTip.ERR_LOADING);
		// user is inherited; without it no request is made until the error tip is tapped, since
		// that handler calls onRefresh.
		if (user != null) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// If offline, the no-network tip is shown and the indicators close with state 4; otherwise
		// the load restarts from page 1.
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
			// When page exceeds countPage all pages are already shown, so state 3 closes the
			// footer and no task runs.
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
		// Both indicators are stopped regardless of which one was active, and the shown refresh
		// time is updated.
		lvOrder.stopRefresh();
		lvOrder.stopLoadMore(state);
		lvOrder.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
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

	@SuppressLint("StaticFieldLeak")
	class OrderTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// This runs off the UI thread with the page number in params[0], the user and a fixed
			// 5.
			Map<String, Object> map = orderService.queryOrders(user, 5, params[0]);
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int state = 0;
			// errCode must be an Integer; only 1 leads to reading "count" and "orders".
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				countPage = Tools.countPage((Integer) result.get("count"));
				if (!isLoad) {
					orders.clear();
				}
				List<Order> list = (List<Order>) result.get("orders");
				orders.addAll(list);
				// An empty merged list gives state 4 and the no-data tip; otherwise page
				// increments, with state 3 when the page just loaded was the last.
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
				// On failure the list is emptied and errorTip shows the tip matching errCode.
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
		return R.layout.activity_my_order_scan;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_order_scan;
	}
}
