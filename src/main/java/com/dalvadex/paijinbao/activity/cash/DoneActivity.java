/*
 * Confirmation screen shown after a withdrawal or a transfer. It takes the bank name and amount
 * from the intent extras and uses the "fun" extra to choose the title, tip and label texts. The
 * Done button returns to MainActivity opened on item 2 and closes this screen.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.MainActivity;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;

/**
 * 提现完成 or 转账完成
 */
public class DoneActivity extends BaseActivity{
	private Button btnDone;
	private TextView topTitle,tvBankName,tvMoney,tvDoneTip,tvFunc;
	private RelativeLayout rlBankInfo;
	private View line;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		btnDone=(Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closes the running MainActivity through its static instance, if there is one
				// (none after the process was recreated), before opening a new one on item 2.
				if (MainActivity.instance != null) {
					MainActivity.instance.finish();
				}
				Intent intent=new Intent(DoneActivity.this,MainActivity.class);
				intent.putExtra("item", 2);
				backActivity(intent);
				// finish() comes after the hand-off so this screen is not left behind
				// MainActivity.
				finish();
			}
		});
	}
	
	private void initActivity(){
		topTitle=(TextView) findViewById(R.id.topTitle);
		tvBankName=(TextView) findViewById(R.id.tvBankName);
		tvMoney=(TextView) findViewById(R.id.tvMoney);
		tvDoneTip=(TextView) findViewById(R.id.tvDoneTip);
		tvFunc=(TextView) findViewById(R.id.tvFunc);
		rlBankInfo=(RelativeLayout) findViewById(R.id.rlBankInfo);
		line=findViewById(R.id.line);
		
		Intent intent=getIntent();
		tvBankName.setText(intent.getStringExtra("bank"));
		// If the money extra is missing, getStringExtra returns null and the concatenation shows
		// "￥null".
		tvMoney.setText("￥"+intent.getStringExtra("money"));
		
		// fun 1 keeps the bank row and uses the withdrawal texts. fun 2 hides the bank row, shows
		// the line view and uses the transfer texts. Any other value, including the default 0,
		// leaves the layout's own texts.
		int fun=intent.getIntExtra("fun", 0);
		if(fun==1){
			topTitle.setText(getString(R.string.title_withdraw_done));
			tvDoneTip.setText(getString(R.string.title_withdraw_done));
			tvFunc.setText("提现金额");
		}else if(fun==2){	//转账
			rlBankInfo.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			topTitle.setText(getString(R.string.title_transfer_done));
			tvDoneTip.setText(getString(R.string.title_transfer_done));
			tvFunc.setText("转账金额");
		}
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_done;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_recharge_done;
	}
	
}
