/*
 * Shows the user's orders as a paged list with pull-to-refresh and scroll-to-load-more, and opens
 * the detail screen for a tapped row. OrderTask fetches one page, and the shared fields page,
 * isLoad and countPage decide whether the result replaces or extends orders. Refresh resets page
 * to 1 and clears the list on success, while load-more asks for the current page until it passes
 * countPage. ErrorTip covers the loading, no-network, no-data and error states, and tapping it
 * triggers a refresh.
 */
package com.dalvadex.paijinbao.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.OrderListAdapter;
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

public class OrderListActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView lvOrder;
	private OrderListAdapter adapter;
	private ErrorTip errorTip;
	
	private OrderService orderService;
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * Next page to request; it advances only after a successful, non-empty result.
	 */
	private int page = 1;
	/**
	 * False marks a refresh, so the next result replaces the list; true appends to it.
	 */
	private boolean isLoad = true;
	/**
	 * Zero until the first successful response, so load-more before then sees 1 <= 0 as false and
	 * reports no more data.
	 */
	private int countPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		orderService = new OrderService(this);
		initListView();
		retry();
	}
	
	//列表
	private void initListView() {
		adapter = new OrderListAdapter(context, orders);
		lvOrder = (XListView) findViewById(R.id.lvOrder);
		lvOrder.setPullLoadEnable(true);//开放上滑加载
		lvOrder.setAdapter(adapter);
		lvOrder.setXListViewListener(this);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {//监听点击
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//用户点击Item(我的消费列表)时，进入相应我的消费明细页面
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("orderId", adapter.getItem(position).getOrder_id());
				startActivity(intent);
			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING);//加载中
		// Without a user no request starts, and the tip stays on the loading state.
		if (user != null) {
			onRefresh();//下拉刷新数据
		}
	}
	
	/*********************************************************
	 * 下拉刷新，上滑加载
	 *********************************************************/
	@Override
	public void onRefresh() {//下拉刷新
		if (NetUtils.isNetworkConnected(context)) {//网络连接判断
			isLoad = false;
			page = 1;
			new OrderTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);//无网络连接
			//提示网络未连接并且停止加载
			onLoad(4);
		}
	}
	@Override
	public void onLoadMore() {//上滑加载
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Example: a count that gives countPage 3 lets pages 1 to 3 load; page then becomes 4
			// and load-more stops with state 3.
			if (page <= countPage ) {
				new OrderTask().execute(page);
			} else {
				onLoad(3);//没有更多加载
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);//提示网络未连接并且停止加载
		}
	}

	//停止刷新和加载
	private void onLoad(int stopLoadState) {
		// Both stops run every time, and the refresh label gets the current time as well.
		lvOrder.stopRefresh();
		lvOrder.stopLoadMore(stopLoadState);
		lvOrder.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}
	
	//点击错误提示，重新加载
	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_order_list;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.my_consume;
	}

	//获取订单列表数据
	class OrderTask extends AsyncTask<Integer, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// The page number goes as the third argument; the second is fixed at 1.
			Map<String, Object> map = orderService.queryOrders(user, 1, params[0]);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int stopLoadState = 0;
			if ((int) result.get("errCode") == 1) {
				// Recomputed on every success, so a changed total on the server moves the
				// last-page limit.
				countPage = Tools.countPage((int) result.get("count"));
				// 下拉刷新数据加载
				if (isLoad == false) {
					orders.clear();
				}
				// 存放最新数据
				List<Order> list = (List<Order>) result.get("orders");
				orders.addAll(list);
				
				// Checked after the merge, so an empty extra page on load-more still counts as
				// data when earlier rows exist.
				if (orders.size() == 0) {//长度为0
					stopLoadState = 4;//停止加载
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);//暂无数据
				} else {
					// Equality means the page just received was the last one.
					if (page == countPage) {//加载到最后一页
						stopLoadState = 3;//加载完毕
					}
					errorTip.cancelTip();
					page++;
				}
			} else {
				// A failed request clears the list on load-more as well, and the errCode itself is
				// passed to the tip as its type.
				orders.clear();
				stopLoadState = 3;//加载完毕
				errorTip.loadTip((int) result.get("errCode"));
			}
			adapter.notifyDataSetChanged();
			onLoad(stopLoadState);
		}
	}
}
