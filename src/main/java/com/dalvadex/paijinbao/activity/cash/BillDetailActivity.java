/*
 * Shows one bill entry. The launching intent gives a bill type (3 recharge, 4 consumption, 5
 * transfer), a status text and a flow number. The type chooses which of three frames is visible.
 * DetailTask then queries BillService with the flow number and type, and fills the text views of
 * the matching frame. The views of each frame carry the suffix 1, 2 or 3 in the same type order.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.Bill;
import com.dalvadex.paijinbao.service.BillService;
import com.dalvadex.paijinbao.tools.T;

import java.util.Map;

public class BillDetailActivity extends BaseActivity {

	private LoadingDialog loading;
	private BillService billService;
	
	private int type; //账单类型（3充值，4消费，5转账）
	private FrameLayout flRecharge,flConsume,flTransfer;
	
	private TextView tvStatus,tvMoney1,tvVoucher,tvPayWay1,tvPayType1,tvPayTime1,tvFlowsNo1; //充值
	private TextView tvMoney2,tvShopName,tvTuanName,tvOrderNo,tvPayWay2,tvPayType2,tvPayTime2,tvFlowsNo2; //消费
	private TextView tvMoney3,tvAccount,tvPayWay3,tvPayType3,tvPayTime3,tvFlowsNo3; //转账
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		loading = new LoadingDialog(this);
		billService = new BillService(this);
		
		initActivity();
		
		Intent intent = getIntent();
		// Defaults to 3 (recharge) when the extra is absent. Any other value leaves the three
		// frames as the layout sets them.
		type = intent.getIntExtra("type", 3);
		switch (type) {
		case 3:
			flRecharge.setVisibility(View.VISIBLE);
			flConsume.setVisibility(View.GONE);
			flTransfer.setVisibility(View.GONE);
			break;
		case 4:
			flRecharge.setVisibility(View.GONE);
			flConsume.setVisibility(View.VISIBLE);
			flTransfer.setVisibility(View.GONE);
			break;
		case 5:
			flRecharge.setVisibility(View.GONE);
			flConsume.setVisibility(View.GONE);
			flTransfer.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		String status = intent.getStringExtra("status");
		// The status is shown straight from the intent, before any detail is loaded.
		tvStatus.setText(status);
		
		String flowNo = intent.getStringExtra("flowNo");
		// With no flow number no query runs, and only the status is filled in.
		if(!TextUtils.isEmpty(flowNo)) {
			new DetailTask().execute(flowNo);
		}
	}

	private void initActivity() {
		tvStatus = (TextView) this.findViewById(R.id.tvStatus);
		
		flRecharge = (FrameLayout) findViewById(R.id.flRecharge);
		flConsume = (FrameLayout) findViewById(R.id.flConsume);
		flTransfer = (FrameLayout) findViewById(R.id.flTransfer);
		
		tvMoney1 = (TextView) findViewById(R.id.tvMoney1);
		tvVoucher = (TextView) findViewById(R.id.tvVoucher);
		tvPayWay1 = (TextView) findViewById(R.id.tvPayWay1);
		tvPayType1 = (TextView) findViewById(R.id.tvPayType1);
		tvPayTime1 = (TextView) findViewById(R.id.tvPayTime1);
		tvFlowsNo1 = (TextView) findViewById(R.id.tvFlowsNo1);
		
		tvMoney2 = (TextView) findViewById(R.id.tvMoney2);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvTuanName = (TextView) findViewById(R.id.tvTuanName);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tvPayWay2 = (TextView) findViewById(R.id.tvPayWay2);
		tvPayType2 = (TextView) findViewById(R.id.tvPayType2);
		tvPayTime2 = (TextView) findViewById(R.id.tvPayTime2);
		tvFlowsNo2 = (TextView) findViewById(R.id.tvFlowsNo2);
		
		tvMoney3 = (TextView) findViewById(R.id.tvMoney3);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvPayWay3 = (TextView) findViewById(R.id.tvPayWay3);
		tvPayType3 = (TextView) findViewById(R.id.tvPayType3);
		tvPayTime3 = (TextView) findViewById(R.id.tvPayTime3);
		tvFlowsNo3 = (TextView) findViewById(R.id.tvFlowsNo3);
	}

	class DetailTask extends AsyncTask<String, Void, Map<String,Object>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is shown here and closed at the end of onPostExecute, whatever
			// the result.
			loading.show("载入中...");
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = billService.queryBillDetail(params[0],type);
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means success, with the Bill stored under "bill"; otherwise errMsg is
			// shown as a toast.
			int errCode = (Integer) result.get("errCode");
			if(errCode == 1) {
				Bill bill = (Bill) result.get("bill");
				if(type == 3) {
					// Recharge amounts get a "+" sign; consumption and transfer amounts get "-".
					tvMoney1.setText("+"+bill.getMoney());
					String voucher = bill.getDj_money();
					// An empty voucher amount or the literal text "null" shows as zero. For
					// example, dj_money "null" gives "+0.00" and "5.00" gives "+5.00".
					tvVoucher.setText("+"+(TextUtils.isEmpty(voucher) || "null".equals(voucher)?"0.00":voucher));
					String bankName = bill.getBank_name();
					// Falls back to the pay method when the bank name is empty or "null".
					tvPayWay1.setText(TextUtils.isEmpty(bankName) || "null".equals(bankName)?bill.getPay_method():bankName);
					tvPayType1.setText(bill.getTypeLabel());
					tvPayTime1.setText(bill.getCreate_time());
					tvFlowsNo1.setText(bill.getFlows_sn());
				}else if(type == 4){
					tvMoney2.setText("-"+bill.getMoney());
					String shopName = bill.getBusiness_name();
					String income = bill.getIncome_account();
					// Falls back to the income account when the business name is empty or "null".
					tvShopName.setText(TextUtils.isEmpty(shopName) || "null".equals(shopName)?income:shopName);
					
					String groupName = bill.getGroup_name();
					tvTuanName.setText(TextUtils.isEmpty(groupName) || "null".equals(groupName)?"":groupName);
					tvOrderNo.setText(bill.getOrder_sn());
					String bankName = bill.getBank_name();
					tvPayWay2.setText(TextUtils.isEmpty(bankName) || "null".equals(bankName)?bill.getPay_method():bankName);
					tvPayType2.setText(bill.getTypeLabel());
					tvPayTime2.setText(bill.getCreate_time());
					tvFlowsNo2.setText(bill.getFlows_sn());
				}else if(type == 5) {
					tvMoney3.setText("-"+bill.getMoney());
					// Joins account and object as account(object), e.g. "x" and "y" give "x(y)".
					tvAccount.setText(bill.getIncome_account()+"("+bill.getIncome_object()+")");
					// Unlike recharge and consumption, this uses the pay method directly, with no
					// bank-name fallback.
					tvPayWay3.setText(bill.getPay_method());
					tvPayType3.setText(bill.getTypeLabel());
					tvPayTime3.setText(bill.getCreate_time());
					tvFlowsNo3.setText(bill.getFlows_sn());
				}
			}else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}
	@Override
	protected int layoutResID() {
		return R.layout.activity_bill_detail;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_bill_detail;
	}

}
