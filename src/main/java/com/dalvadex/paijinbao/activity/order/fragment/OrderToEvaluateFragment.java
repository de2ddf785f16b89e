/*
 * Shows a paged list of group-buy orders queried with list status 1, and reloads it whenever an
 * intent with action "comment" is broadcast. Refresh, load-more, a click on the error tip and that
 * broadcast all start a TuanOrderTask3. Each task captures the page and the mode when it is
 * created and applies its result against those captured values. The receiver is registered on the
 * activity saved in onAttach after the list is set up, and unregistered in onDestroy. Row taps
 * open the detail screen with status 1.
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

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.activity.order.OrderTuanDetailActivity;
import com.dalvadex.paijinbao.adapter.OrderTuanAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderToEvaluateFragment extends Fragment implements XListView.IXListViewListener {

	protected User user;
	private Context context;
	/**
	 * Saved in onAttach so that register and unregister use the same activity.
	 */
	private Activity mActivity;
	private XListView lvOrder;
	private ErrorTip errorTip;
	private TuanService tuanService;
	private OrderTuanAdapter adapter;
	/**
	 * The adapter's list; each task clears it or extends it in place before notifying the adapter.
	 */
	private List<TuanOrder> orders3 = new ArrayList<TuanOrder>();
	/**
	 * page is advanced only from a task's captured start page. countPage is 0 until a response
	 * arrives, so load-more does nothing before then.
	 */
	private int page = 1, countPage;
	private boolean isLoad = true;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		errorTip = new ErrorTip();
		tuanService = new TuanService(context);
		user = App.getInstance().getLoginUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_order_tuan_to_evaluate, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
		retry();
		// Registered after initListView, so a broadcast can only arrive once the list and adapter
		// exist.
		mActivity.registerReceiver(mPublicNotify, new IntentFilter("comment"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration above; the same receiver object must be passed to both
		// calls.
		mActivity.unregisterReceiver(mPublicNotify);
	}

	private void initListView() {
		lvOrder = (XListView) getActivity().findViewById(R.id.lvTuanOrder3);
		adapter = new OrderTuanAdapter(context, orders3);
		lvOrder.setPullLoadEnable(true);
		lvOrder.setAdapter(adapter);
		lvOrder.setXListViewListener(this);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, OrderTuanDetailActivity.class);
				intent.putExtra("status", 1);
				// The tapped row is taken at the list position minus one in the adapter.
				intent.putExtra("orderId", adapter.getItem(position - 1).getOrder_id());
				startActivity(intent);
			}
		});

		errorTip.loadTip(ErrorTip.ERR_LOADING, view);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			new TuanOrderTask3().execute();
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			// Offline, a refresh stops the indicators with footer code 4 and keeps the current
			// rows.
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Compares against the last countPage received; once page passes it, load-more only
			// ends the footer with code 3.
			if (page <= countPage) {
				new TuanOrderTask3().execute();
			} else {
				onLoad(3); // 加载完毕
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
		}
	}

	/**
	 * Ends both indicators in one place, so every path, including the offline ones, leaves the
	 * list idle with a new refresh time.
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
	class TuanOrderTask3 extends AsyncTask<Void, Void, Map<String, Object>> {
		// The page and mode this task was started with; a refresh or load-more started meanwhile
		// changes the fields, not how this result is applied.
		private final boolean load = isLoad;
		private final int from = page;

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Uses the captured start page, not the shared field.
			return tuanService.queryTuanOrderList(user, 1, from);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int loadList;
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				// Only a refresh-mode task clears the rows before appending this page.
				if (!load) {
					orders3.clear();
				}
				countPage = Tools.countPage((Integer) result.get("count"));

				List<TuanOrder> list = (List<TuanOrder>) result.get("tuanlist");
				orders3.addAll(list != null ? list : new ArrayList<TuanOrder>());
				if (orders3.size() == 0) {
					loadList = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA, view);
				} else {
					// Example: if from is 2 and countPage is 2, the footer gets 3; if from is 1,
					// it gets 0 and page becomes 2.
					loadList = (from == countPage) ? 3 : 0;
					errorTip.cancelTip(view);
					// Derived from from rather than incremented, so the result of an earlier task
					// cannot move page twice.
					page = from + 1;
				}
			} else {
				loadList = 3;
				// A failed refresh empties the list; a failed load-more keeps the pages shown.
				if (!load) {
					orders3.clear();
				}
				errorTip.loadTip(errCode, view);
			}
			adapter.notifyDataSetChanged();
			onLoad(loadList);
		}
	}

	/**
	 * 接收发表评论状态
	 */
	private BroadcastReceiver mPublicNotify = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast triggers a full reload from page 1.
			if (intent.getAction().equals("comment")) {
				onRefresh();
			}
		}
	};
}
