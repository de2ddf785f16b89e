/*
 * Collects a bank card number, mobile number, chosen bank and six-digit pay password, then binds
 * the card in the background and opens the done screen on success. Text watchers keep cardNo and
 * mobile current and switch the next button between enabled and greyed, while the custom keyboard
 * callbacks fill payPwd. onClick checks the password, the bank and the network in that order
 * before starting a BindCardTask built by initCard. The task's result either opens
 * BindCardDoneActivity with the card and its last four digits or shows the server message.
 */
package com.dalvadex.paijinbao.activity.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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

/**
 * <b>功能描述： 流程中绑定银行卡</b><br />
 */
@SuppressLint("all")
public class BindCardLaterActivity extends BaseActivity implements
		TextWatcher {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so an
	 * older instance's teardown cannot wipe a newer one.
	 */
	public static BindCardLaterActivity instance;

	private EditText etCardNo;// 银行卡号
	private TextView tvCardHolder;// 持卡人
	private EditText etMobile;// 手机号码
	private ImageView ivHelp1;// 帮助1
	private ImageView ivHelp2;// 帮助2
	private Button btnNext;// 下一步
	private RelativeLayout rlSelectBank;// 选择银行
	private TextView tvBankName; // 银行名称
	private TextView tvBankCode; // 银行代码
	private LinearLayout llPayPwd;// 支付密码

	private ListView lvBank;// 银行列表
	private BankAdapter bankAdapter;
	private KeyboardUtil keyBoard;
	private CardService cardService;
	private LoadingDialog loading;
	private CustomDialog cDialog;

	/**
	 * cardNo and mobile are refreshed by onTextChanged rather than read on click; payPwd comes
	 * from the keyboard callbacks and bankName is read from tvBankName when next is pressed.
	 */
	private String cardNo;
	private String mobile;
	private String payPwd; // 支付密码
	private String bankName;
	/**
	 * Replaced by the shared Bank.banks list in initBank; the bank item click indexes into this
	 * field, so it must be the same list the adapter shows.
	 */
	private List<Bank> banks = new ArrayList<Bank>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		cardService = new CardService(this);
		loading = new LoadingDialog(this, "绑定中...");
		initActivity();
		// Creates the adapter that the bank dialog in onClick later attaches to its list.
		initBank();
		initPayPwd();
	}

	private void initActivity() {
		etCardNo = (EditText) findViewById(R.id.etCardNo);
		tvCardHolder = (TextView) findViewById(R.id.tvCardholder);
		if(user != null){
			tvCardHolder.setText(user.getTrue_name());
		}
		etMobile = (EditText) findViewById(R.id.etMobile);
		etCardNo.addTextChangedListener(this);
		// The holder view is watched too, so changing it re-runs the enable check, though only the
		// card and mobile lengths decide the result.
		tvCardHolder.addTextChangedListener(this);
		etMobile.addTextChangedListener(this);

		ivHelp1 = (ImageView) findViewById(R.id.ivHelp1);
		ivHelp1.setOnClickListener(this);
		ivHelp2 = (ImageView) findViewById(R.id.ivHelp2);
		ivHelp2.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		rlSelectBank = (RelativeLayout) findViewById(R.id.rlSelectBank);
		rlSelectBank.setOnClickListener(this);
		tvBankName = (TextView) findViewById(R.id.tvBankName);
		tvBankCode = (TextView) findViewById(R.id.tvBankCode);
	}

	// 初始化支付密码键盘
	private void initPayPwd() {
		llPayPwd = (LinearLayout) findViewById(R.id.llPwd);
		// Both callbacks write payPwd, so deleting digits after a finished entry shrinks it again
		// and the length check on next rejects it.
		keyBoard = new KeyboardUtil(this, this, llPayPwd,
				new KeyboardUtil.InputFinishListener() {
					@Override
					public void inputHasOver(String result) {
						// Only a result of exactly six characters is stored here; a shorter one
						// keeps the previous payPwd before the test below decides whether to close
						// the keyboard.
						if (result != null && result.length() == 6) {
							payPwd = result; // 键盘已输入完
						}
						if (payPwd.length() == 6) {
							keyBoard.hideKeyboard(); // 收起键盘
						}
					}
					@Override
					public void inputUnOver(String result) {
						payPwd = result; // 键盘未输入完
					}
				});
		llPayPwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the system soft keyboard before showing the pay keyboard; returning false
				// lets the touch reach other handlers.
				InputMethodUtils.hide(context);
				keyBoard.showKeyboard();
				return false;
			}
		});
	}

	// 初始化银行卡选择列表
	private void initBank() {
		banks = Bank.banks;
		bankAdapter = new BankAdapter(this, banks);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlSelectBank: // 选择银行
			
			if(keyBoard != null){
				keyBoard.hideKeyboard();
			}

			// A new dialog is built on each tap; the chosen bank's name and code go into the two
			// text views, which the next-button check and initCard read back.
			cDialog = new CustomDialog(this, R.layout.dialog_bank,
					R.string.dialog_title_select_bank, 0, null);
			lvBank = (ListView) cDialog.findViewById(R.id.lvBank);
			lvBank.setAdapter(bankAdapter);
			lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					Bank bank = banks.get(position);
					tvBankName.setText(bank.getBank_name());
					tvBankCode.setText(bank.getBank_code());
					cDialog.dismiss();
				}
			});
			cDialog.show();
			break;
		case R.id.ivHelp1: // 绑定须知：持卡人帮助
			initDialog(R.layout.dialog_cardholder_tip);
			break;
		case R.id.ivHelp2: // 绑定须知：手机号码帮助
			initDialog(R.layout.dialog_mobile_tip);
			break;
		case R.id.btnNext: // 下一步
			
			InputMethodUtils.hide(context);
			// The first failing check shows a toast and stops, so no task starts until the
			// password, the bank and the network all pass.
			if (payPwd == null || payPwd.length() < 6) {
				T.showShort(context, "请输入支付密码");
				break;
			}
			bankName = tvBankName.getText().toString();
			if("请选择银行".equals(bankName)){
				T.showShort(context, "请选择银行");
				break;
			}
			if (!NetUtils.isNetworkConnected(this)) {
				T.showShort(context, "网络未连接，请检查网络设置");
				break;
			}
			// With no logged-in user nothing happens and no message is shown.
			if(user != null){
				// The loading dialog stays up until BindCardTask's onPostExecute dismisses it, on
				// success or failure.
				loading.show();
				new BindCardTask().execute(initCard());
			}
			break;
		case R.id.tvProcotal:
			Intent it = new Intent(context, WebViewActivity.class);
			it.putExtra("uri", Config.getVal("uri.protocol"));
			startActivity(it);
			break;
		}
	}
	
	/**
	 * 初始化银行卡实体
	 * 
	 * @return
	 */
	private BankCard initCard(){
		// Snapshot of the current inputs: cardNo and mobile from the text watcher, bankName from
		// this press of next, the code from tvBankCode.
		BankCard card = new BankCard();
		card.setBank_card(cardNo);
		card.setBank_name(bankName);	
		card.setBank_code(tvBankCode.getText().toString());
		card.setMobile(mobile);
		card.setPay_pass(payPwd);
		return card;
	}

	// 初始化弹框
	private void initDialog(int id) {
		// Shows a tip layout with one button that dismisses it; the dialog is kept in cDialog, the
		// same field the bank chooser uses.
		cDialog = new CustomDialog(this, id, "", "我知道了",
				new CustomDialog.DialogListener() {
					@Override
					public void onClick(View view) {
						cDialog.dismiss();
					}
				});
		cDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_bind_card_later;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_bind_card_2_1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the pay keyboard is visible, back only hides it and is not passed to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int kbstatus = keyBoard.kbStatus();
			if (kbstatus == View.VISIBLE) {
				keyBoard.hideKeyboard();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		cardNo = etCardNo.getText().toString();
		mobile = etMobile.getText().toString();
		// Example: a 16-digit card number with an 11-digit mobile enables the button; a 15-digit
		// card number does not, since the test is strictly greater than 15.
		if (cardNo.length() > 15 && mobile.length() == 11) {
			btnNext.setEnabled(true);
			btnNext.setTextColor(getResources().getColor(R.color.white));
			btnNext.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnNext.setEnabled(false);
			btnNext.setTextColor(getResources().getColor(R.color.white_gray));
			btnNext.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	class BindCardTask extends AsyncTask<BankCard, Void, Map<String, Object>> {
		
		/**
		 * Kept so onPostExecute can add the last four digits to the card passed to the done
		 * screen.
		 */
		BankCard card = null;

		@Override
		protected Map<String, Object> doInBackground(BankCard... params) {
			card = params[0];
			Map<String, Object> map = cardService.bindCard(user, params[0]);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means success; any other value shows errMsg from the result map.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				Intent intent = new Intent(context, BindCardDoneActivity.class);
				if(cardNo != null){
					// Example: for cardNo 6222021234567890123 the last four are 0123, stored on
					// the card and appended to the bank name after the tail-number label.
					String last4 = cardNo.substring(cardNo.length()-4, cardNo.length());
					card.setBank_card_no(last4);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", card);
					intent.putExtras(bundle);
					intent.putExtra("bankName", bankName + " 尾号"+ last4);
				}
				startActivity(intent);
				// Finishing removes the filled form, so back from the done screen does not return
				// to it.
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// 停止动画
			if(loading.isShowing()){
				loading.dismiss();
			}
		}
	}

}
