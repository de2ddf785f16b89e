/*
 * Shows one fund-flow record. onCreate builds the FundService and loading dialog and binds the
 * eight TextViews. When a user is set, it starts DetailTask with the long "id" extra, which is 0
 * if absent. DetailTask shows the dialog, runs fundService.cashDetail off the main thread, then
 * fills the views from the returned Fund when errCode is 1 or toasts errMsg otherwise. The dialog
 * is dismissed in both cases.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.Fund;
import com.dalvadex.paijinbao.service.FundService;
import com.dalvadex.paijinbao.tools.T;

import java.util.Map;

/**
 * 款项明细
 */
public class CashDetailActivity extends BaseActivity{
	private TextView tvFlowsSn,tvType,tvCash,tvVoucher,tvPayWay,tvAddTime,tvCashBalance,tvVoucBalance;
	private FundService fundService;
	private LoadingDialog loading;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before the task runs, because onPostExecute passes it to the toast.
		context=this;
		fundService=new FundService(this);
		loading=new LoadingDialog(this, "载入中...");
		// The views must be bound before the task starts, since onPostExecute writes straight into
		// them.
		initActivity();
		if(user!=null){
			new DetailTask().execute(getIntent().getLongExtra("id", 0));
		}
	}
	
	private void initActivity(){
		tvFlowsSn=(TextView) findViewById(R.id.tvFlowsSn);
		tvType=(TextView) findViewById(R.id.tvType);
		tvCash=(TextView) findViewById(R.id.tvCash);
		tvVoucher=(TextView) findViewById(R.id.tvVoucher);
		tvPayWay=(TextView) findViewById(R.id.tvPayWay);
		tvAddTime=(TextView) findViewById(R.id.tvAddTime);
		tvCashBalance=(TextView) findViewById(R.id.tvCashBalance);
		tvVoucBalance=(TextView) findViewById(R.id.tvVoucBalance);
	}
	
	class DetailTask extends AsyncTask<Long, Void, Map<String, Object>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show();
		}
		
		@Override
		protected Map<String, Object> doInBackground(Long...params) {
			Map<String, Object> map=fundService.cashDetail(user, params[0]);
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode=(Integer)result.get("errCode");
			if(errCode==1){
				Fund fund=(Fund) result.get("fund");
				// If errCode is 1 but no fund comes back, the views keep their layout text and the
				// dialog is still dismissed.
				if(fund!=null){
					tvFlowsSn.setText(fund.getFlows_sn());
					tvType.setText(fund.getType_name());
					tvCash.setText("￥"+fund.getMoney());
					tvCashBalance.setText("￥"+fund.getBalance());
					tvAddTime.setText(fund.getAdd_time());
					tvVoucher.setText("￥");
					tvPayWay.setText("");
					tvVoucBalance.setText("");
				}
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_cash_detail;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_cash_detail;
	}

	
}
