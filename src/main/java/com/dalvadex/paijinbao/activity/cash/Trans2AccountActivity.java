/*
 * Transfer to another account: the payer picks either the cash balance or a card, types an account
 * and an amount, and confirms with the pay password. initPayWay reads the current cash and voucher
 * balances from the user, then takes a card from the intent or lists the options through CardTask.
 * A shared text watcher keeps account and money in sync and previews the balances that will
 * remain. The confirm click checks the amount and balance, then opens PopupPwd, whose callback
 * starts TransferTask.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.BindCardFirstActivity;
import com.dalvadex.paijinbao.activity.card.SelectCardActivity;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.PopupPwd;
import com.dalvadex.paijinbao.model.MyCard;
import com.dalvadex.paijinbao.service.CardService;
import com.dalvadex.paijinbao.service.FundService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.InputMethodUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 转账
 */
public class Trans2AccountActivity extends BaseActivity implements TextWatcher {
	public static Trans2AccountActivity instance;
	private EditText etAccount, etMoney;
	private TextView tvCheckNickName, tvPayWay, tvCash, tvVoucher;
	private Button btnAffirm;
	private RelativeLayout rlBank;
	private CardService cardService;
	private FundService fundService;
	private LoadingDialog loading;
	private PopupPwd popup;
	private List<MyCard> cards = new ArrayList<MyCard>();
	/**
	 * A cardNo of "0" marks the cash-balance option, which is also the starting choice.
	 */
	private String account, money, cardNo = "0";
	private int payWay, position;
	/**
	 * currCash and currVoucher are read once in initPayWay; tranMoney is set by the confirm click
	 * and read by TransferTask.
	 */
	private double tranMoney, currCash, currVoucher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		loading = new LoadingDialog(this);
		cardService = new CardService(this);
		fundService = new FundService(this);
		// initActivity comes first because fillCard in initPayWay writes into tvPayWay.
		initActivity();
		initPayWay();
		popup = new PopupPwd(this, this, new PopupPwd.OnTextChangeListener() {
			@Override
			public void getPassword(String payPwd) {
				loading.show();
				new TransferTask().execute(payPwd);
			}
		});
	}

	private void initActivity() {
		etAccount = (EditText) findViewById(R.id.etAccount);
		// The same watcher serves both fields, so editing either one refreshes both stored values
		// and the button state.
		etAccount.addTextChangedListener(this);
		etMoney = (EditText) findViewById(R.id.etMoney);
		etMoney.addTextChangedListener(this);
		tvCheckNickName = (TextView) findViewById(R.id.tvCheckNickName);
		tvPayWay = (TextView) findViewById(R.id.tvPayWay);
		tvCash = (TextView) findViewById(R.id.tvCash);
		tvVoucher = (TextView) findViewById(R.id.tvVoucher);
		if (user != null) {
			tvCash.setText("转账后现金余额：" + user.getCash_money() + "元");
			tvVoucher.setText("转账后代金余额：" + user.getVoucher_money() + "元");
		}
		btnAffirm = (Button) findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tranMoney = Double.valueOf(money);
				// The amount must lie between 0.01 and 50000 and not go above the cash balance:
				// with 100 in cash, 150 is refused with the balance message.
				if (tranMoney > 0.009 && tranMoney <= 50000) {
					if (currCash >= tranMoney) {
						InputMethodUtils.hide(context);
						popup.showPopup();
					} else {
						T.showShort(context, "转账金额超出已有余额");
					}
				} else {
					T.showShort(context, "请输入正确的转账金额(0.01~50000)");
				}
			}
		});
	}

	private void initPayWay() {
		final Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		if (user != null) {
			String cashMoney = user.getCash_money();
			// Balances are parsed from the user's stored strings, once, and reused for every
			// preview.
			currCash = Double.valueOf(cashMoney);
			currVoucher = Double.valueOf(user.getVoucher_money());
			loading.show();
			boolean isSelect = intent.getBooleanExtra("isSelect", false);
			if (isSelect) {
				MyCard card = (MyCard) intent.getSerializableExtra("card");
				fillCard(card);
				loading.dismiss();
			} else {
				new CardTask().execute();
			}
		}

		rlBank = (RelativeLayout) findViewById(R.id.rlBank);
		rlBank.setOnClickListener(new View.OnClickListener() {// 选择支持转账的银行卡
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(context, SelectCardActivity.class);
						// With no list loaded it falls back to the list and position from the
						// intent, like the recharge screen.
						if (cards == null || cards.size() == 0) {
							cards = (List<MyCard>) intent
									.getSerializableExtra("cards");
							i.putExtra("position", position);
						}
						i.putExtra("cards", (Serializable) cards);
						// Tag 2 marks the transfer case, and the typed account and amount go along
						// so they are not lost; onResume reads extras of these names.
						i.putExtra("tag", 2);
						i.putExtra("account", account);
						i.putExtra("money", money);
						startActivity(i);
					}
				});
	}

	private void fillCard(MyCard card) {
		// The cash-balance entry shows only its name, while real cards add their tail digits.
		if ("0".equals(card.getBankAccNo())) {
			tvPayWay.setText(card.getBankName());
			cardNo = "0";
		} else {
			tvPayWay.setText(card.getBankName() + "(" + card.getCardTail() + ")");
			cardNo = card.getBankAccNo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills both fields from the intent extras on the first resume only: account is still
		// null then, as no onTextChanged has run. Later resumes keep what was typed. setText also
		// triggers onTextChanged.
		if (account != null) {
			return;
		}
		Intent intent = getIntent();
		etAccount.setText(intent.getStringExtra("account"));
		String money = intent.getStringExtra("money");
		etMoney.setText(money);

		if (!TextUtils.isEmpty(money)) {
			double transMoney = Double.valueOf(money);
			double remainCash = currCash - transMoney;
			tvCash.setText("转账后现金余额：" + UtilNumber.fmtMoney(remainCash) + "元");
			// The cast applies to the amount before multiplying: 125.7 gives 125 times 0.1, so
			// 12.5 voucher is taken; with 30 in vouchers this shows 17.50.
			double remainVoucher = currVoucher - (int) transMoney * 0.1;
			tvVoucher.setText("转账后代金余额：" + UtilNumber.fmtMoney(remainVoucher)
					+ "元");
		}
	}

	/**
	 * Same binding prompt as on the recharge screen; both buttons close the transfer screen.
	 */
	private void tipDialog() {
		dialog = new CustomDialog(this, "尚未绑定银行卡，是否绑定？", "绑定银行卡", new CustomDialog.DialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnAffirm:
					Intent intent = new Intent(context,
							SettingPayPwdActivity.class);
					if (user.getHasPayPass() == 1) {
						intent = new Intent(context, BindCardFirstActivity.class);
					}
					startActivity(intent);
					dialog.dismiss();
					finish();
					break;
				case R.id.btnCancel:
					dialog.dismiss();
					finish();
					break;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_to_account;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_2_account;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both values are read each time, whichever field changed.
		account = etAccount.getText().toString();
		money = etMoney.getText().toString();
		// A lone decimal point is no amount yet.
		if (".".equals(money)) {
			money = "";
		}
		// A typed amount previews the balances after transfer; an empty field shows the stored
		// balances unchanged.
		if (money.length() > 0) {
			double transMoney = Double.valueOf(money);
			double remainCash = currCash - transMoney;
			tvCash.setText("转账后现金余额：" + UtilNumber.fmtMoney(remainCash) + "元");
			double remainVoucher = currVoucher - (int) transMoney * 0.1;
			tvVoucher.setText("转账后代金余额：" + UtilNumber.fmtMoney(remainVoucher)
					+ "元");
		} else {
			tvCash.setText("转账后现金余额：" + user.getCash_money() + "元");
			tvVoucher.setText("转账后代金余额：" + user.getVoucher_money() + "元");
		}

		// The button needs an account of at least two characters and a positive amount.
		if (account.length() > 1 && money.length() > 0
				&& Double.valueOf(money) > 0) {
			btnAffirm.setEnabled(true);
			btnAffirm.setTextColor(getResources().getColor(R.color.white));
			btnAffirm.setBackgroundResource(R.drawable.orange_btn);
		} else {
			btnAffirm.setEnabled(false);
			btnAffirm.setTextColor(getResources().getColor(R.color.white_gray));
			btnAffirm.setBackgroundResource(R.drawable.orange_btn_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 查询银行卡的异步类
	 */
	class CardTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... p) {
			Map<String, Object> map = cardService.queryMyCards(user);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				// A cash-balance entry with account number "0" is added first, so the list always
				// starts with paying from cash, followed by the server's cards.
				MyCard card = new MyCard();
				card.setBankName("现金余额");
				card.setLimitMemo("可用余额" + user.getCash_money() + "元");
				card.setBankAccNo("0");
				cards.add(card);

				// The list is not shown here; it is handed to the selection screen when the bank
				// row is tapped.
				List<MyCard> temp = (List<MyCard>) result.get("cards");
				cards.addAll(temp);
			} else if (errCode == 0) {
				// 2103 尚未绑定银行卡
				if ((Integer) result.get("yplCode") == 2103) {
					tipDialog();
				} else {
					T.showShort(context, result.get("errMsg").toString());
				}
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Dismissed on every branch, closing the dialog opened in initPayWay.
			loading.dismiss();
		}
	}

	/**
	 * 转账的异步任务类
	 */
	class TransferTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... p) {
			// The amount is sent as the typed string together with the target account and the
			// password from the popup.
			Map<String, Object> map = fundService.transfer(user, payWay, money,
					account, p[0]);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				// Only cash is updated locally, to two decimals: 500 minus 120.5 becomes "379.50".
				// The stored voucher balance is left as it was.
				user.setCash_money(UtilNumber.fmtMoney(currCash - tranMoney));
				new Auth(context).modifyUser(user);

				Intent intent = new Intent(context, DoneActivity.class);
				// The done screen gets the amount in UtilNumber.FMT_1 format and fun 2, telling it
				// the case is a transfer.
				intent.putExtra("money", new DecimalFormat(UtilNumber.FMT_1)
						.format(tranMoney));
				intent.putExtra("fun", 2);
				startActivity(intent);
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}
}
