/*
 * Paged list of the user's vouchers in an XListView. Pull-to-refresh reloads page 1, load-more
 * fetches the next page, and VoucherTask merges each response into the shared vouchers list that
 * the adapter shows. page, countPage and isLoad are shared between the listener callbacks and the
 * task; they tell a refresh from an append and mark the last page. ErrorTip shows loading,
 * no-network, empty or error states, and tapping it starts a refresh again.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.MyVoucherAdapter;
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

public class MyVoucherActivity extends BaseActivity implements XListView.IXListViewListener {

	private Context context;

	private XListView lvVoucher;

	private MyVoucherAdapter adapter;

	private List<Voucher> vouchers = new ArrayList<Voucher>();

	private VoucherService voucherService;

	/**
	 * page is the next page to request, starting at 1. countPage stays 0 until the first
	 * successful response sets it from the total count.
	 */
	private int page = 1, countPage;
	/**
	 * When isLoad is true, the next result is appended; when false, it replaces the list.
	 */
	private boolean isLoad = true;
	private ErrorTip errorTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		voucherService = new VoucherService(this);
		initActivity();
		retry();
	}

	private void initActivity() {
		lvVoucher = (XListView) findViewById(R.id.lvVoucher);

		adapter = new MyVoucherAdapter(context, vouchers);
		lvVoucher.setPullLoadEnable(true);
		lvVoucher.setAdapter(adapter);
		lvVoucher.setXListViewListener(this);
		if (user != null) {
			errorTip.loadTip(ErrorTip.ERR_LOADING);
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			new VoucherTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			// State 4 is the same one VoucherTask passes when the list ends up empty; state 3 is
			// the one it passes on the last page or on an error.
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Stops at countPage. For example, with countPage 2, pages 1 and 2 raise page to 3,
			// and load-more then only calls onLoad(3) without sending a request.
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

	private void onLoad(int state) {
		lvVoucher.stopRefresh();
		lvVoucher.stopLoadMore(state);
		lvVoucher.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	/**
	 * 重试
	 */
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
		return R.layout.activity_my_voucher;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_voucher;
	}

	class VoucherTask extends AsyncTask<Integer, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			return voucherService.queryMyVoucher(user, params[0]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int state = 0;
			int errCode = (int) result.get("errCode");
			if (errCode == 1) {
				// Tools.countPage turns the total item count into a page count; it is refreshed on
				// every successful response.
				countPage = Tools.countPage((int) result.get("count"));
				// A refresh clears the list only once the response arrives, so the old items stay
				// visible while the request runs.
				if (!isLoad) {
					vouchers.clear();
				}
				List<Voucher> list = (List<Voucher>) result.get("vouchers");
				vouchers.addAll((list == null ? new ArrayList<Voucher>() : list));
				if (vouchers.size() == 0) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					// page still holds the page just loaded, so equality marks the last one;
					// page++ then moves to the next page number.
					if (page == countPage) {
						state = 3;
					}
					errorTip.cancelTip();
					page++;
				}
			} else {
				// On failure the list is emptied and errCode itself is handed to errorTip as the
				// tip type.
				vouchers.clear();
				state = 3;
				errorTip.loadTip(errCode);
			}
			adapter.notifyDataSetChanged();
			onLoad(state);
		}

	}
}
