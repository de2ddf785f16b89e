/*
 * Collects the card number, holder name, ID number, mobile number, bank and, for users with a pay
 * password, a six-digit pay password, then sends a bind request. One TextWatcher on the four text
 * fields copies all of them into fields on every change and enables Next only when their lengths
 * pass. The bank comes from a dialog listing Bank.banks. Next checks that a bank was chosen and
 * that the network is up, then builds a BankCard through initCard and runs BindCardTask. On
 * success the task passes the card, tagged with its last four digits, to BindCardDoneActivity.
 */
package com.dalvadex.paijinbao.activity.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.spinner.BankAdapter;
import com.dalvadex.paijinbao.model.Bank;
import com.dalvadex.paijinbao.model.BankCard;
import com.dalvadex.paijinbao.service.CardService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.InputMethodUtils;
import com.dalvadex.paijinbao.utils.KeyboardUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("all")
public class BindCardFirstActivity extends BaseActivity implements TextWatcher {
	
	/**
	 * Set in onCreate, so it holds the most recently created instance for other screens to reach.
	 */
	public static BindCardFirstActivity instance = null;
	
	private CardService cardService;
	
	private EditText etCardNo;
	private EditText etCardholder;
	private EditText etIdNo;
	private EditText etMobile;
	
	private ImageView ivHelp1;
	private ImageView ivHelp2;
	private Button btnNext;
	
	private LoadingDialog loading;
	
	private BankAdapter bankAdapter;
	private ListView lvBank;
	/**
	 * Replaced by the shared Bank.banks list in initBank; the adapter and the dialog's click
	 * handler index this same list.
	 */
	private List<Bank> banks = new ArrayList<Bank>();
	private RelativeLayout rlSelectBank;
	private TextView tvBankName;
	private TextView tvBankCode;
	private String cardNo;
	private String cardholder;
	private String idNo;
	private String mobile;
	private String bankName;

	KeyboardUtil keyBoard;
	/**
	 * Filled by the custom keyboard callbacks; initCard uses it only when the intent carries no
	 * payPwd extra.
	 */
	String payPwd;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		cardService = new CardService(this);
		// Created once, shown before each bind request and dismissed by BindCardTask whatever the
		// outcome.
		loading = new LoadingDialog(this, "绑定中...");
		initTitle();
		initActivity();
		initBank();
		initPayPwd();
	}
	
	private void initActivity() {
		
		etCardNo = (EditText) findViewById(R.id.etCardNo);
		etCardholder = (EditText) findViewById(R.id.etCardholder);
		etIdNo = (EditText) findViewById(R.id.etIdNo);
		etMobile = (EditText) findViewById(R.id.etMobile);
		
		etCardNo.addTextChangedListener(this);
		etCardholder.addTextChangedListener(this);
		etIdNo.addTextChangedListener(this);
		etMobile.addTextChangedListener(this);
		
		ivHelp1 = (ImageView) findViewById(R.id.ivHelp1);
		ivHelp1.setOnClickListener(this);
		ivHelp2 = (ImageView) findViewById(R.id.ivHelp2);
		ivHelp2.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		rlSelectBank = (RelativeLayout) findViewById(R.id.rlSelectBank);
		rlSelectBank.setOnClickListener(this);
		
		tvBankName = (TextView)findViewById(R.id.tvBankName);
		tvBankCode = (TextView)findViewById(R.id.tvBankCode);
	}
	
	private void initBank(){
		banks = Bank.banks;
		bankAdapter = new BankAdapter(this, banks);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rlSelectBank:
				// The custom pay-password keyboard exists only when initPayPwd found a user with a
				// pay password.
				if(keyBoard != null){
					keyBoard.hideKeyboard();
				}
				dialog = new CustomDialog(this, R.layout.dialog_bank, R.string.dialog_title_select_bank, 0 , null);
				lvBank = (ListView) dialog.findViewById(R.id.lvBank);
				lvBank.setAdapter(bankAdapter);
				lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
						// The position indexes banks, the same list the adapter was given, so each
						// row maps to its Bank.
						Bank bank = banks.get(position);
						tvBankName.setText(bank.getBank_name());
						tvBankCode.setText(bank.getBank_code());
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.ivHelp1:
				initDialog(R.layout.dialog_cardholder_tip);
				break;
			case R.id.ivHelp2:
				initDialog(R.layout.dialog_mobile_tip);
				break;
			case R.id.btnNext:
				InputMethodUtils.hide(context);
				bankName = tvBankName.getText().toString();
				// If the bank label still reads the same text as this toast, no bank counts as
				// chosen.
				if("请选择银行".equals(bankName)){
					T.showShort(context, "请选择银行");
				}else if(!NetUtils.isNetworkConnected(this)){
					T.showShort(context, "网络未连接，请检查网络设置");
				}else{
					// With no user, Next does nothing and the loading dialog is not shown.
					if (user != null) {
						loading.show();
						new BindCardTask().execute(initCard());
					}
				}
				break;
			case R.id.tvProcotal:
				Intent intentPro = new Intent(context,WebViewActivity.class);
				// The protocol page address comes from Config under the key uri.protocol and opens
				// in WebViewActivity.
				intentPro.putExtra("uri", Config.getVal("uri.protocol"));
				startActivity(intentPro);
				break;
		}
	}

	/**
	 * 初始化银行卡
	 * */
	private BankCard initCard(){
		BankCard card = new BankCard();
		// The field values come from the copies onTextChanged made, not from the views read again
		// here.
		card.setBank_card(cardNo);
		card.setBank_name(bankName);
		card.setBank_code(tvBankCode.getText().toString());
		card.setBank_user_name(cardholder);
		card.setMobile(mobile);
		card.setUser_idcard(idNo);
		// A non-empty payPwd extra takes precedence; otherwise the keyboard-entered payPwd is
		// used, which stays null if nothing was typed.
		String pwd = getIntent().getStringExtra("payPwd");
		if(TextUtils.isEmpty(pwd)){
			pwd = payPwd;
		}
		card.setPay_pass(pwd);
		return card;
	}
	
	private void initDialog(int layout){
		dialog = new CustomDialog(this, layout, "", "我知道了", new CustomDialog.DialogListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 设置标题
	 * */
	private void initTitle(){
		if(user != null && user.getHasPayPass() == 1){
			topTitle.setText(getString(R.string.title_bind_card_2_1));
		}
	}
	
	private void initPayPwd() {
		LinearLayout llPayPwd = (LinearLayout) findViewById(R.id.llPwd);
		if(user!=null && user.getHasPayPass() == 1){
			llPayPwd.setVisibility(View.VISIBLE);
			keyBoard = new KeyboardUtil(this, this, llPayPwd, new KeyboardUtil.InputFinishListener() {
				@Override
				public void inputUnOver(String content) {
					// Partial entries are stored as they are typed, so payPwd tracks the keyboard
					// content.
					payPwd = content;
				}
				
				@Override
				public void inputHasOver(String content) {
					// Only a complete six-character entry overwrites payPwd here.
					if(content != null && content.length() == 6){
						payPwd = content;
					}
					// The keyboard closes once the stored password reaches six characters.
					if(payPwd.length() == 6){
						keyBoard.hideKeyboard();
					}
				}
			});
			
			llPayPwd.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodUtils.hide(context);
					keyBoard.showKeyboard();
					// Returning false lets the layout's normal touch handling continue after the
					// keyboard opens.
					return false;
				}
			});
		}else{
			llPayPwd.setVisibility(View.GONE);
		}
	}

	protected int layoutResID() {
		return R.layout.activity_bind_card_first;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.title_bind_card_1_2;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the pay password keyboard only exists for users with a pay password
		if (keyCode == KeyEvent.KEYCODE_BACK && keyBoard != null) {
			int status = keyBoard.kbStatus();
			// While the keyboard is visible, Back hides it and skips the default back handling.
			if(status == View.VISIBLE){
				keyBoard.hideKeyboard();
				return false;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit in any of the four fields copies all four, so the cached values match the views
		// after the latest edit.
		cardNo = etCardNo.getText().toString();
		cardholder = etCardholder.getText().toString();
		idNo = etIdNo.getText().toString();
		mobile = etMobile.getText().toString();
		// Next is enabled only when card > 15 chars, name > 1, ID > 15 and mobile exactly 11. For
		// example, a 16-digit card, a 2-character name, an 18-character ID and an 11-digit mobile
		// enable it; a 15-digit card keeps it disabled.
		if(cardNo.length()>15 &&//银行卡号
				cardholder.length()>1 &&//持卡人姓名
				idNo.length()>15 &&//身份证号
				mobile.length()==11//手机号码
				){
			btnNext.setEnabled(true);
			btnNext.setTextColor(getResources().getColor(R.color.white));
			btnNext.setBackgroundResource(R.drawable.orange_btn);
		}else{
			btnNext.setEnabled(false);
			btnNext.setTextColor(getResources().getColor(R.color.white_gray));
			btnNext.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	//绑卡
	class BindCardTask extends AsyncTask<BankCard, Void, Map<String, Object>> {
		
		/**
		 * Kept so onPostExecute can add the last four digits to the same card object that goes to
		 * the next screen.
		 */
		BankCard card = null;
		
		@Override
		protected Map<String, Object> doInBackground(BankCard... params) {
			card = params[0];
			Map<String, Object> result = cardService.bindCard(user, params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 is success; any other code shows the server's errMsg and stays on this
			// screen.
			int errCode = (Integer) result.get("errCode");
			if(errCode == 1){
				Intent intent = new Intent(context, BindCardDoneActivity.class);
				if(card != null && cardNo != null){
					// Takes the last four characters, e.g. "1234567890123456" gives "3456". The
					// value is stored on the card as bank_card_no and shown in the bankName extra
					// as the bank name plus the tail number.
					String bankNo = cardNo.substring(cardNo.length()-4, cardNo.length());
					card.setBank_card_no(bankNo);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", card);
					intent.putExtras(bundle);
					intent.putExtra("bankName", bankName+" 尾号"+bankNo);
				}
				startActivity(intent);
				finish();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
			// The loading dialog is dismissed after both success and failure.
			if(loading.isShowing()){
				loading.dismiss();
			}
		}
		
	}

}
