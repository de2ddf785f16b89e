/*
 * Lists the user's fund flows page by page in a pull-to-refresh XListView, filtered by a flow type
 * picked in PopupCashType and a list type taken from the intent. onRefresh and onLoadMore both
 * start FundTask with the shared page counter, and isLoad tells the task whether to replace funds
 * or append to it. FundTask sets countPage from the server count, advances page after each
 * non-empty result and switches the ErrorTip between loading, no-network, no-data and server-error
 * states. Tapping a row opens CashDetailActivity with that fund's id.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.FundAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.PopupCashType;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Fund;
import com.dalvadex.paijinbao.service.FundService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 款项明细列表
 * 
 */
@SuppressLint("all")
public class CashListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private FundAdapter fundAdapter;
	private XListView lvCashList;
	private ErrorTip errorTip;
	/**
	 * fundAdapter holds this same list, so FundTask changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<Fund> funds=new ArrayList<Fund>();
	private FundService fundService;
	/**
	 * page is the next page to fetch and only FundTask advances it. countPage is 0 until the first
	 * successful result, so an early load-more finds 1 <= 0 false and calls onLoad(3).
	 */
	private int countPage,page=1,type;
	private boolean isLoad=true;
	private TextView topTitle,tvCashType;
	/**
	 * This flow filter is sent with every queryFundList call and stays 0 until the popup reports a
	 * choice.
	 */
	private int flows=0;
	private static final int CASH_LIST=1;
	private PopupCashType popup;
	private LinearLayout llAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		fundService=new FundService(this);
		initActivity();
		initListView();
		retry();
	}

	private void initActivity() {
		topTitle = (TextView) findViewById(R.id.topTitle);
		int title = getIntent().getIntExtra("title", R.string.title_cash_list);
		topTitle.setText(getString(title));
		
		tvCashType=(TextView) findViewById(R.id.tvCashType);
		
		llAll=(LinearLayout) findViewById(R.id.llAll);
		llAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popup.show();
			}
		});
		// Picking a type stores the filter and reloads from page 1, which replaces the current
		// rows.
		popup=new PopupCashType(context, this, new PopupCashType.OnTypeChangeListener(){
			@Override
			public void getType(int f, String name) {
				flows=f;
				CashListActivity.this.onRefresh();
				tvCashType.setText(name);
			}
		});
	}

	private void initListView() {
		fundAdapter = new FundAdapter(context, funds);
		lvCashList = (XListView) findViewById(R.id.lvCashList);
		lvCashList.setPullLoadEnable(true);
		lvCashList.setAdapter(fundAdapter);
		lvCashList.setXListViewListener(this);
		lvCashList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 reads funds index 0.
				Fund fun = fundAdapter.getItem(position-1);
				Intent intent=new Intent(context,CashDetailActivity.class);
				intent.putExtra("id", fun.getId());
				startActivity(intent);
			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING);
		// With no user, no load starts and the ERR_LOADING tip stays. "listType" is read
		// only here and defaults to CASH_LIST.
		if (user != null) {
			type = getIntent().getIntExtra("listType", CASH_LIST);
			onRefresh();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page=1;
			new FundTask().execute(page);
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
				new FundTask().execute(page);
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
		lvCashList.stopRefresh();
		lvCashList.stopLoadMore(i);
		lvCashList.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	/**
	 * 点击错误提示重新加载
	 */
	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				CashListActivity.this.onRefresh();
			}
		});
	}

	class FundTask extends AsyncTask<Integer, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Integer...params) {
			Map<String, Object> map=fundService.queryFundList(user, params[0], flows,type);
			return map;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int i = 0;
			int errCode=(Integer) result.get("errCode");

			if(errCode==1){
				countPage = Tools.countPage((Integer) result.get("count"));
				
				if (!isLoad) {
					funds.clear();
				}
				List<Fund> list=(List<Fund>) result.get("funds");
				funds.addAll(list);
				// This tests the merged list, not the new page, so an empty later page with
				// earlier rows still present goes to the else branch and advances page.
				if (funds.size() == 0) {
					i = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					// Example: with countPage 3, fetching page 3 passes 3 to onLoad and moves page
					// to 4, so the next onLoadMore calls onLoad(3) without a request.
					if (page == countPage) {
						i = 3;
					}
					errorTip.cancelTip();
					page++;
				}
			}else{
				// Any errCode other than 1 empties the list and hands the code itself to ErrorTip.
				funds.clear();
				i=3;
				errorTip.loadTip(errCode);
			}
			fundAdapter.notifyDataSetChanged();
			onLoad(i);
		}
	}
		
	@Override
	protected int layoutResID() {
		return R.layout.activity_cash_list;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_cash_list;
	}

}
