/*
 * Lets the user pick a discount rule (SaleRule) for one shop and returns it to the caller. shopId
 * and the previously chosen index come from the Intent. VoucherTask loads pages from SaleService
 * into the shared sales list shown by SelectSaleAdapter, and onRefresh and onLoadMore decide
 * through isLoad and page whether a page replaces or extends the list. Tapping a row updates sale
 * and sIndex; the "确定" button returns both with result code 100. When page 1 has any rules, a
 * "不使用优惠" entry is put first, so index 0 then means no discount.
 */
package com.dalvadex.paijinbao.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.SelectSaleAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.service.SaleService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择优惠券
 */
public class SelectSaleActivity extends BaseActivity implements XListView.IXListViewListener {

	private SaleService saleService;
	private List<SaleRule> sales = new ArrayList<SaleRule>();
	private XListView lvSale;
	private SelectSaleAdapter adapter;
	private int page = 1, countPage;
	private boolean isLoad = true;
	private ErrorTip errorTip;
	/**
	 * Choice returned when nothing is tapped or restored; id 0 marks the no-discount option,
	 * matching the entry VoucherTask puts first.
	 */
	private SaleRule sale = new SaleRule(0L, "不使用优惠");
	/**
	 * Position in sales of the chosen rule; restored from the Intent's "index" and sent back on
	 * confirm, so a later open can highlight the same row.
	 */
	private int sIndex = 0;
	private long shopId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		errorTip = new ErrorTip(this);
		saleService = new SaleService(this);
		
		
		Intent intent = getIntent();
		shopId = intent.getLongExtra("shopId", shopId);
		
		
		initListView();
		retry();
	}
	
	private void initListView() {
		topOther.setText("确定");
		topOther.setVisibility(View.VISIBLE);
		topOther.setOnClickListener(new View.OnClickListener() { // 确定按钮

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("flag", 1);
						intent.putExtra("sale", sale);
						intent.putExtra("index", sIndex);
						// The caller gets result code 100 with flag 1 and reads "sale" and "index"
						// from this Intent.
						setResult(100, intent);
						finish();
					}
				});
		adapter = new SelectSaleAdapter(context, sales);
		
		lvSale = (XListView) findViewById(R.id.lvSale);
		lvSale.setPullLoadEnable(true);
		lvSale.setAdapter(adapter);
		lvSale.setXListViewListener(this);

		// 判断客户是否登录
		if (user != null) {
			// The task started here delivers its result later on the UI thread, after sIndex is
			// read from the Intent at the end of this method, so the restored index is the one
			// highlighted. Without a logged-in user no query runs and only the logout tip shows.
			errorTip.loadTip(ErrorTip.ERR_LOADING);
			onRefresh();
		} else {
			errorTip.loadTip(ErrorTip.ERR_LOGOUT);
		}

		adapter.setOnItemClickListener(new SelectSaleAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View item, int position) {

				// Tapping only changes these fields; nothing goes back to the caller until 确定 is
				// tapped.
				sale = adapter.getItem(position);
				sIndex = position;
			}
		});
		sIndex = getIntent().getIntExtra("index", 0);
	}

	// 刷新事件
	@Override
	public void onRefresh() {

		if (!NetUtils.isNetworkConnected(context)) { // 检测网络状态
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			// State 4 is the same footer state used for an empty result.
			onLoad(4);
			return;
		}
		// isLoad false makes VoucherTask clear sales before adding the page it fetched.
		isLoad = false;
		page = 1;
		new VoucherTask().execute(page);
	}

	// 加载更多
	@Override
	public void onLoadMore() {

		if (!NetUtils.isNetworkConnected(context)) { // 检测网络状态
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
			return;
		}
		isLoad = true;

		// page is the next page to fetch, moved forward by VoucherTask. Past countPage the footer
		// stops with state 3 and no query runs; for example with countPage 2, after page 2 loads
		// page is 3, so load-more stops.
		if (page <= countPage)
			new VoucherTask().execute(page);
		else
			onLoad(3);
	}

	// 加载完成
	private void onLoad(int state) {

		// Runs after every attempt, success or failure, so both the refresh and load-more
		// indicators are stopped.
		lvSale.stopRefresh();
		lvSale.stopLoadMore(state);
		lvSale.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	// 重试信息
	private void retry() {

		// 点击可重试
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}
	
	/**
	 * 优惠劵查询
	 */
	class VoucherTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		// The page and mode this task was started with; a refresh or load-more started meanwhile
		// changes the fields, not how this result is applied.
		private final boolean load = isLoad;
		/**
		 * Page requested, stored in doInBackground and used on the UI thread for the first-page
		 * entry, the last-page check and the next page number.
		 */
		private int from;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			from = params[0];
			Map<String, Object> result = saleService.querySale(user, shopId, 
					from);
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			int errCode = (Integer) result.get("errCode"); // 错误码
			int state = 0;
			List<SaleRule> loaded = null;
			if (errCode == 1) {
				
				// countPage is recomputed from the total count on every successful page.
				countPage = Tools.countPage((Integer) result.get("count"));
				if (!load)
					sales.clear();

				List<SaleRule> list = (List<SaleRule>)result.get("sales");
				
				int size = list.size();
				// The no-discount entry goes in only for page 1 and only when that page has rules,
				// so an empty result leaves sales empty and leads to ERR_NO_DATA.
				if (from == 1 && size > 0) {
					sales.add(new SaleRule(0L, "不使用优惠"));
				}
				
				sales.addAll(list);
				loaded = list;
				
				// With no rules the confirm button is hidden, so there is nothing to return.
				if (sales.size() == 0) {
					topOther.setVisibility(View.GONE);
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					topOther.setVisibility(View.VISIBLE);
					
					// The last page gets state 3; otherwise state stays 0 and load-more stays
					// available. page then points one past the page just shown.
					if (from == countPage)
						state = 3;
					errorTip.cancelTip();
					page = from + 1;
				}
			} else {
				
				// A failed refresh empties the list; a failed load-more keeps the pages shown.
				if (!load)
					sales.clear();
				state = 3;
				errorTip.loadTip(errCode);
			}
			// The restored or tapped index is reapplied to the adapter after every result,
			// failures included.
			adapter.setSelectedPosition(sIndex);
			onLoad(state);
			
			if (loaded != null && loaded.size() > 0 && sIndex < sales.size()) {
				// After a non-empty page that reaches sIndex, sale is re-read from the adapter at
				// sIndex. Confirming without tapping then returns the restored choice instead of
				// the default.
				sale = adapter.getItem(sIndex);
			}
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_select_sale;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.title_sel_sale;
	}
}
