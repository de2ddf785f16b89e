/*
 * Shows a paged list of group-buy orders queried with list status 2, and lets the user pay for an
 * order from a list row. Refresh, load-more and a click on the error tip start TuanOrderTask1,
 * which shares page, countPage, isLoad and orders1 with those callbacks: a refresh resets page to
 * 1 and replaces the list on success, while load-more appends to it. The adapter reports pay taps
 * through OnPayListener. An order with status 0 only shows a toast; any other status starts
 * PayOrderTask, which loads the full order and opens the pay screen with it.
 */
package com.dalvadex.paijinbao.activity.order.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.activity.order.OrderTuanDetailActivity;
import com.dalvadex.paijinbao.activity.order.PayActivity;
import com.dalvadex.paijinbao.adapter.OrderTuanAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderNoPaymentFragment extends Fragment implements XListView.IXListViewListener {

	protected User user;
	private Context context;
	private XListView lvOrder;
	private ErrorTip errorTip;
	private OrderService orderService;
	private TuanService tuanService;
	private OrderTuanAdapter adapter;
	/**
	 * The adapter is built on this list; the list task clears it or adds to it in place, then
	 * notifies the adapter.
	 */
	private List<TuanOrder> orders1 = new ArrayList<TuanOrder>();
	/**
	 * page is the next page to fetch; countPage stays 0 until the first successful response, so an
	 * early load-more stops without sending a request.
	 */
	private int page = 1, countPage;
	/**
	 * Chooses between replacing the list (refresh) and appending to it (load-more) when the task's
	 * result arrives.
	 */
	private boolean isLoad = true;
	@SuppressWarnings("unused")
	private Shop mShop;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		errorTip = new ErrorTip();
		tuanService = new TuanService(context);
		orderService = new OrderService(context);
		user = App.getInstance().getLoginUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_order_tuan_no_payment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the activity exists, because initListView finds the list view through
		// getActivity().
		initListView();
		retry();
	}

	/**
	 * Called by the adapter when the user taps a row's pay action; only orderId and order_status
	 * are used here.
	 */
	private OnPayListener payListener = new OnPayListener() {
		@Override
		public void callBackOrderId(long orderId, String shop_name, int order_status) {
			// Status 0 never starts a request; the user only sees a toast.
			if (order_status == 0) {
				Toast.makeText(context, "订单失效", Toast.LENGTH_SHORT).show();
			} else {
				new PayOrderTask().execute(orderId);
			}
		}
	};

	private void initListView() {
		lvOrder = (XListView) getActivity().findViewById(R.id.lvTuanOrder1);
		adapter = new OrderTuanAdapter(context, orders1);
		// The listener must be set before the list is shown, so that pay taps from the first rows
		// reach this fragment.
		adapter.setPayListener(payListener);
		lvOrder.setPullLoadEnable(true);
		lvOrder.setAdapter(adapter);
		lvOrder.setXListViewListener(this);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position minus one is used as the adapter index of the tapped order.
				TuanOrder order = adapter.getItem(position - 1);
				// Status 0 gets a short message instead of the detail screen, the same check the
				// pay callback makes.
				if (order.getOrder_status() == 0) {
					T.showShort(context, "订单已失效");
				} else {
					Intent intent = new Intent(context, OrderTuanDetailActivity.class);
					intent.putExtra("status", 2);
					intent.putExtra("orderId", order.getOrder_id());
					startActivity(intent);
				}
			}
		});

		// The loading tip is shown before the first refresh; the task's result replaces it.
		errorTip.loadTip(ErrorTip.ERR_LOADING, view);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			new TuanOrderTask1().execute();
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			// Without a network no task runs, so the indicators are stopped directly with footer
			// code 3.
			onLoad(3);
		}
	}

	@Override
	public void onLoadMore() {

		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Example with countPage 3: after pages 1 and 2 have loaded, page is 3, so page 3 is
			// fetched; after that page is 4 and load-more ends without a request.
			if (page <= countPage) {
				new TuanOrderTask1().execute();
			} else {
				onLoad(3); // 加载完毕
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
		}
	}

	/**
	 * Shared end step for every path: both indicators stop, the footer gets the given code, and
	 * the refresh time is set to the current minute.
	 */
	private void onLoad(int code) {
		lvOrder.stopRefresh();
		lvOrder.stopLoadMore(code);
		lvOrder.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING, view);
				onRefresh();
			}
		});
	}

	/**
	 * 团购订单列表
	 */
	class TuanOrderTask1 extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Uses the current value of page; status 2 is the list this fragment queries.
			return tuanService.queryTuanOrderList(user, 2, page);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int loadList;
			// Unboxes errCode directly; 1 means success, and any other code is shown through the
			// error tip.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				if (!isLoad) {
					orders1.clear();
				}
				countPage = Tools.countPage((Integer) result.get("count"));

				List<TuanOrder> list = (List<TuanOrder>) result.get("tuanlist");
				orders1.addAll(list != null ? list : new ArrayList<TuanOrder>());
				if (orders1.size() == 0) {
					loadList = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA, view);
				} else {
					// Reaching countPage sends footer code 3; otherwise 0 leaves more pages to
					// load. Page advances only when the list is not empty.
					loadList = (page == countPage) ? 3 : 0;
					errorTip.cancelTip(view);
					page++;
				}
			} else {
				loadList = 3;
				// Any failure empties the list, even after a load-more.
				orders1.clear();
				errorTip.loadTip(errCode, view);
			}
			adapter.notifyDataSetChanged();
			onLoad(loadList);
		}
	}

	/*********************************** 定义接口 ************************************/
	public interface OnPayListener {
		/**
		 * Gives the order's id, its shop name and its status to the fragment that handles the pay
		 * tap.
		 */
		public void callBackOrderId(long order_id, String shop_name, int order_status);
	}

	/**
	 * 查询订单详情后跳转到支付页面
	 */
	class PayOrderTask extends AsyncTask<Long, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Long... params) {
			// params[0] is the order id passed by the pay callback; the order's details are
			// fetched for the logged-in user.
			return orderService.queryOrderDetail(user, params[0]);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			// The pay screen opens only on errCode 1; on any other code nothing is shown.
			if (errCode == 1) {
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("order", (Order) result.get("order"));
				startActivity(intent);
			}
		}
	}
}
