/*
 * Fragment listing the logged-in user's orders page by page, with detail and pay actions.
 * onActivityCreated builds the list, sets up retry on the error tip and registers a receiver for
 * "comment" broadcasts, each of which triggers a refresh; onDestroy unregisters it. TuanOrderTask
 * fetches one page from TuanService using the shared page field, clearing orders on a refresh
 * (isLoad false) and appending on load-more. A row tap opens OrderTuanDetailActivity. The
 * adapter's pay action goes through payListener, which either toasts that the order is invalid or
 * loads the full Order with PayOrderTask and opens PayActivity.
 */
package com.dalvadex.paijinbao.activity.order.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全部订单
 */
public class OrderAllFragment extends Fragment implements XListView.IXListViewListener{
	
	private XListView lvOrder; // 订单列表
	private OrderTuanAdapter adapter;
	private ErrorTip errorTip;
	private int page = 1, countPage; // 分页
	private boolean isLoad = true; // 是否加载
	private List<TuanOrder> orders = new ArrayList<TuanOrder>();
	private View view;
	private TuanService tuanService;
	private OrderService orderService;
	private Activity mActivity;
	private Context context;
	protected User user;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		errorTip = new ErrorTip();
		tuanService = new TuanService(context);
		orderService = new OrderService(context);
		// The user is read once when the fragment is created; the queries below all pass this
		// captured value.
		user = App.getInstance().getLoginUser();
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.frg_order_tuan_all, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		this.mActivity = activity;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		initListView();
		retry();
		
		// 注册广播
		mActivity.registerReceiver(mPublicNotify, new IntentFilter("comment"));
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// 注销广播
		mActivity.unregisterReceiver(mPublicNotify);
	}
	
	// 初始化列表
	private void initListView() {

		lvOrder = (XListView)view.findViewById(R.id.lvTuanOrder);
		adapter = new OrderTuanAdapter(context, orders);
		adapter.setPayListener(payListener);
		
		lvOrder.setPullLoadEnable(true); // 底部加载
		lvOrder.setAdapter(adapter);
		lvOrder.setXListViewListener(this);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View item,
							int position, long id) {
						
						// Positions are offset by one from orders, so position 1 maps to the first
						// order.
						TuanOrder order = orders.get(position-1);
						int status = order.getOrder_status();
						long orderId = order.getOrder_id();
						Intent intent = new Intent(context, OrderTuanDetailActivity.class);
						intent.putExtra("status", status);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				});

		// The first load starts as soon as the list is set up, with the loading tip shown until
		// TuanOrderTask finishes.
		errorTip.loadTip(ErrorTip.ERR_LOADING, view);
		onRefresh();
	}

	// 刷新事件
	@Override
	public void onRefresh() {
		if (!NetUtils.isNetworkConnected(context)) { // 检测网络状态

			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
			return;
		}
		isLoad = false;
		page = 1;
		// TuanOrderTask takes no arguments: it reads page in the background and isLoad on
		// completion, so both must be set before execute.
		new TuanOrderTask().execute();
	}

	// 加载更多
	@Override
	public void onLoadMore() {

		if (!NetUtils.isNetworkConnected(context)) { // 检测网络状态

			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
			return;
		}
		isLoad = true;

		// Past countPage the footer stops with state 3 instead of querying; for example with
		// countPage 2, page becomes 3 after page 2 loads.
		if (page <= countPage)
			new TuanOrderTask().execute();
		else
			onLoad(3);
	}

	// 加载完成
	private void onLoad(int state) {
		lvOrder.stopRefresh();
		lvOrder.stopLoadMore(state);
		lvOrder.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	// 重试信息
	private void retry() {

		// 点击可重试
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				errorTip.loadTip(ErrorTip.ERR_LOADING, view);
				onRefresh();
			}
		});
	}
	
	
	//立即付款事件
	private OrderNoPaymentFragment.OnPayListener payListener = new OrderNoPaymentFragment.OnPayListener() {
		
		@Override
		public void callBackOrderId(long orderId, String shop_name, int order_status) {
			// Status 0 only shows the "订单失效" toast; any other status fetches the order before
			// paying. shop_name is not used here.
			if(order_status == 0)
				Toast.makeText(context, "订单失效", Toast.LENGTH_SHORT).show();
			else
				new PayOrderTask().execute(orderId);//执行任务
		}
	};

	// 我的派金宝订单列表
	class TuanOrderTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {

			// 5 is passed to queryTuanOrderList as a fixed argument; page is the fragment field as
			// it stands when the task runs.
			Map<String, Object> result = tuanService.queryTuanOrderList(user, 5, page);
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			int errCode = (Integer) result.get("errCode"); // 错误码
			int state = 0;
			
			if (errCode == 1) {
				if (!isLoad)
					orders.clear();
				
				// 获取数据
				countPage = Tools.countPage((Integer) result.get("count"));
				
				List<TuanOrder> list = (List<TuanOrder>) result.get("tuanlist");
				// A missing list counts as empty, so an empty account shows ERR_NO_DATA instead of
				// failing.
				if (list == null)
					list = new ArrayList<TuanOrder>();
				orders.addAll(list);
				
				if (orders.size() == 0) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA, view);
				} else {
					// Checked before the increment: on the last page state 3 stops load-more, then
					// page++ points at the next page to request.
					if (page == countPage)
						state = 3;
					
					errorTip.cancelTip(view);
					page++;
				}
			} else {
				
				// On any failure the list is cleared, during load-more as well, and the error tip
				// shows errCode.
				orders.clear();
				state = 3;
				errorTip.loadTip(errCode, view);
			}
			adapter.notifyDataSetChanged();
			onLoad(state);
		}
	}
	
	
	//查询订单
	class PayOrderTask extends AsyncTask<Long, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Long... params) {
			
			Map<String, Object> result = orderService.queryOrderDetail(user, params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			// Only a successful detail query opens PayActivity with the returned Order; on failure
			// nothing is shown.
			if((Integer)result.get("errCode") == 1){
				
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("order", (Order)result.get("order"));
				startActivity(intent);
				
			}
		}
		
	}
	
	//接收广播刷新
	private BroadcastReceiver mPublicNotify = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The IntentFilter already limits delivery to "comment"; this check repeats that
			// condition.
			if(intent.getAction().equals("comment")) 
				onRefresh();
		}
	};
	
}
