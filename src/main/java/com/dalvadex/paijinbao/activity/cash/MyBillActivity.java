/*
 * Lists the user's bills page by page in the same XListView layout as the cash list, filtered by a
 * bill type from PopupBillType and a fixed status of 3. onRefresh and onLoadMore start BillTask,
 * which records its page and mode when created. The task then clears or appends to bills and sets
 * page from those recorded values, not the live fields. Tapping a row opens BillDetailActivity
 * with the bill's type, flow number and status label.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.BillAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.PopupBillType;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Bill;
import com.dalvadex.paijinbao.service.BillService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的账单
 */
public class MyBillActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView lvBill;
	private TextView tvBillType;
	private BillAdapter adapter;
	/**
	 * status stays 3 and is sent with every query. page is the next page to fetch, and countPage
	 * stays 0 until a result succeeds.
	 */
	private int countPage,status=3,type,page=1;
	private List<Bill> bills=new ArrayList<Bill>();
	private BillService billService;
	private boolean isLoad = true;
	private PopupBillType popup;
	private LinearLayout llType;
	private ErrorTip errorTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		errorTip = new ErrorTip(this);
		billService=new BillService(this);
		initActivity();
		initListView();
		retry();
	}
	
	private void initActivity(){
		// The ids come from the shared cash list layout, so tvCashType and llAll act as the bill
		// type label and the type selector.
		tvBillType=(TextView) findViewById(R.id.tvCashType);
		llType=(LinearLayout) findViewById(R.id.llAll);
		llType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show();
			}
		});
		popup=new PopupBillType(context, this, new PopupBillType.OnTypeChangeListener() {
			@Override
			public void getType(int t,String name) {
				type=t;
				tvBillType.setText(name);
				// A new type reloads from page 1 and replaces the current rows.
				MyBillActivity.this.onRefresh();
			}
		});
	}
	
	private void initListView(){
		adapter = new BillAdapter(context,bills);
		lvBill = (XListView) findViewById(R.id.lvCashList);
		lvBill.setPullLoadEnable(true);
		lvBill.setAdapter(adapter);
		lvBill.setXListViewListener(this);
		lvBill.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bill bill = adapter.getItem(position-1);
				Intent intent=new Intent(context,BillDetailActivity.class);
				intent.putExtra("type",bill.getType());
				intent.putExtra("flowNo", bill.getFlows_sn());
				intent.putExtra("status", bill.getStatusLabel());
				startActivity(intent);
			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING);
		// The first load starts here without a user check, and user is passed to queryBills as it
		// is.
		onRefresh();
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page=1;
			new BillTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	/**
	 * 滚动刷新
	 */
	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			if (page<=countPage) {
				new BillTask().execute(page);
			} else {
				onLoad(3);
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	/**
	 * 刷新结束
	 */
	private void onLoad(int i) {
		lvBill.stopRefresh();
		lvBill.stopLoadMore(i);
		lvBill.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	/**
	 * 点击错误提示重新加载
	 */
	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				MyBillActivity.this.onRefresh();
			}
		});
	}

	class BillTask extends AsyncTask<Integer, Void, Map<String,Object>> {
		// The page and mode this task was started with; a refresh or load-more started meanwhile
		// changes the fields, not how this result is applied.
		private final boolean load = isLoad;
		private int from;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// A null result is replaced with an empty map so onPostExecute always gets a map.
			from = params[0];
			Map<String, Object> map=billService.queryBills(user, type, status, from);
			if(map==null){
				map=new HashMap<String, Object>();
			}
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			int i = 0;
			// errCode is read through UtilString.obj2Int because the map may be the empty one
			// built in doInBackground.
			int errCode=UtilString.obj2Int(map.get("errCode"));
			if(errCode==1){
				countPage = Tools.countPage((Integer) map.get("count"));
				if (!load) {
					bills.clear();
				}
				List<Bill> list=(List<Bill>) map.get("bills");
				bills.addAll(list);
				// An empty merged list shows the no-data tip and leaves page where it was.
				if (bills.size() == 0) {
					i = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					// Example: with countPage 2 and from 2, this passes 3 to onLoad and sets page
					// to 3, so the next onLoadMore finds 3 <= 2 false and calls onLoad(3) without
					// a request.
					if (from == countPage) {
						i = 3;
					}
					errorTip.cancelTip();
					page = from + 1;
				}
			}else{
				// For any other errCode the rows are dropped and the code is passed to ErrorTip as
				// the tip to show.
				bills.clear();
				i = 3;
				errorTip.loadTip(errCode);
			}
			adapter.notifyDataSetChanged();
			onLoad(i);
		}
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_cash_list;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_bill;
	}

}
