/*
 * Lets the user choose a voucher for a shop from a paged, pull-to-refresh list and return it to
 * the caller. The intent supplies shopId, type (default 5) and a starting index. onRefresh and
 * onLoadMore set the paging state in page and isLoad, and VoucherTask's onPostExecute reads it to
 * replace or extend vouchers. The confirm button returns the current choice with result code 100.
 */
package com.dalvadex.paijinbao.activity.tuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.SelectVoucherAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Voucher;
import com.dalvadex.paijinbao.service.VoucherService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectVoucherActivity extends BaseActivity implements XListView.IXListViewListener{	
	
	private XListView lvVoucher;
	private ErrorTip errorTip;
	private SelectVoucherAdapter adapter;
	
	private int type;
	
	private VoucherService voucherService;
	private List<Voucher> vouchers = new ArrayList<Voucher>();
	/**
	 * page holds the next page to request: onRefresh resets it to 1, and each result that leaves
	 * vouchers non-empty increments it.
	 */
	private int page = 1, countPage;// 页码、总页数
	/**
	 * When false, the next successful result replaces the list (refresh); when true, it appends to
	 * the list (load more).
	 */
	private boolean isLoad = true;
	
	/**选择的代金券*/
	private Voucher voucher = new Voucher(0, 0, "不使用抵用券");
	/**
	 * Index of the chosen row in vouchers. Row 0 is the no-voucher entry whenever the first page
	 * returned vouchers, which matches the default voucher above.
	 */
	private int vIndex = 0;
	private long shopId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		voucherService = new VoucherService(context);
		
		Intent intent = getIntent();
		shopId = intent.getLongExtra("shopId",shopId);
		type = intent.getIntExtra("type", 5);
		initListView();
		retry();
	}
	
	/**
	 * @Title: initListView
	 * @Description: 初始化ListView
	 * @return void
	 */
	private void initListView() {
		topOther.setText("确定");
		topOther.setVisibility(View.VISIBLE);
		topOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", 2);
				intent.putExtra("voucher", voucher);
				intent.putExtra("index", vIndex);
				// Returns result code 100 with flag 2, the chosen Voucher and its row index.
				setResult(100, intent);
				finish();
			}
		});
		
		adapter = new SelectVoucherAdapter(context, vouchers);
		lvVoucher = (XListView) findViewById(R.id.lvVoucher);
		lvVoucher.setPullLoadEnable(true);
		lvVoucher.setAdapter(adapter);
		lvVoucher.setXListViewListener(this);
		
		// Vouchers load only for a logged-in user; otherwise ERR_LOGOUT is shown.
		if (user != null) {
			errorTip.loadTip(ErrorTip.ERR_LOADING);
			onRefresh();
		} else {
			errorTip.loadTip(ErrorTip.ERR_LOGOUT);
		}
		//ListView选项监听器
		adapter.setOnItemClickListener(new SelectVoucherAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				voucher = adapter.getItem(position);
				vIndex = position;
			}
		});
		// This is read after onRefresh has started a task, but VoucherTask's onPostExecute runs on
		// the main thread only after onCreate returns. The restored index is therefore in place
		// when the results are applied.
		vIndex = getIntent().getIntExtra("index", 0);
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			new VoucherTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Example: if count gives countPage 2, page is 2 after the first load. Load more
			// fetches page 2 and leaves page at 3, and the next load more just stops the footer
			// with state 3.
			if (page <= countPage) {
				new VoucherTask().execute(page);
			} else {
				onLoad(3);
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	/** 停止刷新操作 */
	private void onLoad(int state) {
		lvVoucher.stopRefresh();
		lvVoucher.stopLoadMore(state);
		lvVoucher.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}
	
	/**
	 * @Title: retry
	 * @Description: 重新加载
	 * @return void
	 */
	private void retry() {
		// Tapping the error tip area shows the loading tip and reloads from page 1, so the user
		// can recover from the no-network or failure tips.
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}
	
	/**
	 * @Description: 查询代金券数据
	 */
	class VoucherTask extends AsyncTask<Integer, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> map = voucherService.queryUsableVoucher(user, shopId,type, params[0]);
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			int state = 0;
			List<Voucher> list = null;
			if (errCode == 1) {
				countPage = Tools.countPage((Integer) result.get("count"));
				if (!isLoad)
					vouchers.clear();
				list = (List<Voucher>) result.get("vouchers");
				int size = list.size();
				// The no-voucher entry is added only on page 1 and only when that page returned
				// vouchers. An empty first page therefore leads to the no-data tip with the
				// confirm button hidden.
				if (page == 1 && size > 0) {
					vouchers.add(new Voucher(0, 0, "不使用抵用券"));
				}
				vouchers.addAll(list);
				if (vouchers.size() == 0) {
					topOther.setVisibility(View.GONE);
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					topOther.setVisibility(View.VISIBLE);
					if(page == countPage){
						state = 3;
					}
					errorTip.cancelTip();
					page++;
				}
			} else {
				// On failure the list is emptied and errCode is passed straight to loadTip as the
				// tip to show.
				vouchers.clear();
				state = 3;
				errorTip.loadTip(errCode);
			}
			// After either outcome the adapter highlights vIndex. When this page brought vouchers,
			// the choice is re-read from that row, so pressing confirm without a new pick returns
			// the voucher at the restored index.
			adapter.setSelectedPosition(vIndex);
			onLoad(state);
			if(list !=null && list.size()>0){
				voucher = adapter.getItem(vIndex);
			}
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_use_voucher;
	}

	@Override
	protected int activityLabel() {
		return R.string.use_diyong;
	}

}
