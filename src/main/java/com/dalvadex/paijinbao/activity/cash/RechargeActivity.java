/*
 * Recharge screen: it picks a debit card, previews a voucher bonus of one tenth of the amount, and
 * asks for the pay password before the recharge request runs. onCreate wires the views, then loads
 * a card either from the launching intent or through CardTask. The amount field's watcher keeps
 * the money field current and switches the confirm button on or off. The confirm click opens
 * PopupPwd, whose password callback starts RechargeTask. On success the task reads the cardNo,
 * bankAccName, bankInfo and rechMoney fields set by the earlier steps.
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
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements TextWatcher {
	/**
	 * Set in onCreate, so other code can reach the live screen through this static field.
	 */
	public static RechargeActivity instance;
	private ImageView ivBankLogo;
	private TextView tvBankName, tvCardType, tvVoucher;
	private EditText etMoney;
	private Button btnAffirm;
	private RelativeLayout rlBank;
	private CardService cardService;
	private FundService fundService;
	private LoadingDialog loading;
	private List<MyCard> cards = new ArrayList<MyCard>();
	private PopupPwd popup;
	/**
	 * Filled by fillCard and sent with the recharge request; they stay null until a card is shown.
	 */
	private String bankAccName, cardNo, bankInfo;
	private int position;
	private String money;// 充值金额
	/**
	 * Both are set by the confirm click and read by RechargeTask to build the new local balance.
	 */
	private double rechMoney, currMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		fundService = new FundService(this);
		cardService = new CardService(this);
		loading = new LoadingDialog(this, "载入中...");
		// Views must exist before initBank, because fillCard writes into them at once when the
		// intent carries a card.
		initActivity();
		initBank();
		// The password popup is the only path to RechargeTask, and the dialog covers the request
		// until onPostExecute dismisses it.
		popup = new PopupPwd(this, this, new PopupPwd.OnTextChangeListener() {
			@Override
			public void getPassword(String payPwd) {
				loading.show("正在充值，请稍后...");
				new RechargeTask().execute(payPwd);
			}
		});
	}

	private void initActivity() {
		ivBankLogo = (ImageView) findViewById(R.id.ivBankLogo);
		tvBankName = (TextView) findViewById(R.id.tvBankName);
		tvCardType = (TextView) findViewById(R.id.tvCardType);

		etMoney = (EditText) findViewById(R.id.etMoney);
		etMoney.addTextChangedListener(this);
		btnAffirm = (Button) findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(clickListener);

		tvVoucher = (TextView) findViewById(R.id.tvVoucher);
	}

	private void initBank() {
		final Intent intent = getIntent();
		// Index of the card chosen earlier, passed back to the selection screen so it can mark
		// that entry.
		position = intent.getIntExtra("position", 0);
		if (user != null) {
			loading.show();
			boolean isSelect = intent.getBooleanExtra("isSelect", false);
			// When a card is already chosen it comes in the intent and is shown without a query;
			// otherwise CardTask fetches the list.
			if (isSelect) {
				MyCard card = (MyCard) intent.getSerializableExtra("card");
				fillCard(card);
				loading.dismiss();
			} else {
				new CardTask().execute();
			}

		}

		rlBank = (RelativeLayout) findViewById(R.id.rlBank);
		rlBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, SelectCardActivity.class);
				// With no list loaded yet, for example after arriving with a chosen card, it
				// reuses the list and position that came in the intent.
				if (cards == null || cards.size() == 0) {
					cards = (List<MyCard>) intent.getSerializableExtra("cards");
					i.putExtra("position", position);
				}
				i.putExtra("cards", (Serializable) cards);
				// Tag 0 is what this screen sends to the shared selection screen; the transfer
				// screen sends 2.
				i.putExtra("tag", 0);
				startActivity(i);
			}
		});
	}

	private void fillCard(MyCard card) {
		cardNo = card.getBankAccNo();
		bankAccName = card.getBankAccName();
		ivBankLogo.setImageResource(card.getBankLogo());
		tvBankName.setText(card.getBankName());
		// The card type label is always the debit-card text, whatever card is passed.
		tvCardType.setText("储蓄卡 尾号(" + card.getCardTail() + ")");
		bankInfo = card.getBankName() + "尾号" + card.getCardTail();
	}

	/**
	 * Shown when the server reports no bound card; either button closes this screen.
	 */
	private void tipDialog() {
		dialog = new CustomDialog(this, "尚未绑定银行卡，是否绑定？", "绑定银行卡", new CustomDialog.DialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnAffirm:
					Intent intent = new Intent(context,
							SettingPayPwdActivity.class);
					// Users who already have a pay password go straight to binding a card; the
					// others set a password first.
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

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Balance and amount are parsed again on every click, so the values RechargeTask uses
			// match what was confirmed.
			currMoney = Double.valueOf(user.getCash_money());
			rechMoney = Double.valueOf(money);
			// Any amount of at least 0.01 passes; for example 0.005 gets the error toast.
			if (rechMoney > 0.009) {
				InputMethodUtils.hide(context);
				popup.showPopup();
			} else {
				T.showShort(context, "请输入正确的充值金额");
			}
		}
	};

	@Override
	protected int layoutResID() {
		return R.layout.activity_recharge;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_recharge;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		money = etMoney.getText().toString();
		// A lone decimal point is no amount yet.
		if (".".equals(money)) {
			money = "";
		}
		// An empty field counts as 0 for the preview.
		Double m = Double.valueOf(TextUtils.isEmpty(money) ? "0" : money);
		// The bonus is one tenth of the amount, cut to a whole number: 125 gives 12.5, shown as
		// "12.00".
		int fm = (int) (m * 0.1);
		tvVoucher.setText("获赠代金：" + fm + ".00元");
		// The button is enabled only for a positive amount, so 0 or "0.00" keep it greyed out.
		if (money.length() > 0 && m > 0) {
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
			// errCode 1 is success; errCode 0 with a server code of 2103 means no card is bound;
			// every other case shows the server's message.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				cards = (List<MyCard>) result.get("cards");
				if (cards != null && cards.size() > 0) {
					// The first card returned is shown by default.
					MyCard card = cards.get(0);
					fillCard(card);
				}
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
			// Dismissed on every branch, so the loading dialog from initBank never stays open.
			loading.dismiss();
		}
	}

	/**
	 * 充值的异步任务类
	 */
	class RechargeTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... p) {
			// The amount goes out as the typed string, with the password from the popup and the
			// card fields from fillCard.
			Map<String, Object> map = fundService.recharge(user, money, p[0],
					cardNo, bankAccName);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				Intent intent = new Intent(context, DoneActivity.class);
				intent.putExtra("bank", bankInfo);
				// The done screen gets the card label and the amount formatted as money.
				intent.putExtra("money", UtilNumber.fmtMoney(rechMoney));
				startActivity(intent);
				// The balance is updated locally without a new query and persisted through Auth.
				// For example, 100 plus 50.5 is stored as "150.50".
				user.setCash_money(UtilNumber.fmtMoney(currMoney + rechMoney));
				new Auth(context).modifyUser(user);
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}

}
