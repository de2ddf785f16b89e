/*
 * Lets the signed-in user withdraw cash to a bank card. On creation it reads the cash balance from
 * user. It then shows the card passed in the intent, or downloads the card list with CardTask and
 * shows the first card. Typing a positive amount enables the confirm button. Confirming checks the
 * range and the balance, then opens a password popup whose callback starts WithdrawTask. On
 * success the local balance is lowered and saved, and DoneActivity opens with the card and the
 * amount.
 */
package com.dalvadex.paijinbao.activity.cash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.SelectCardActivity;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.PopupPwd;
import com.dalvadex.paijinbao.custom.spinner.SelectTimeAdapter;
import com.dalvadex.paijinbao.model.Bank;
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
 * 提现
 * 
 */
public class WithdrawActivity extends BaseActivity implements TextWatcher {

	private ImageView ivBankLogo;
	private TextView tvBankName;
	private TextView tvCardType;
	private EditText etMoney;
	private Button btnAffirm;
	private RelativeLayout rlBank;

	private CardService cardService;
	private FundService fundService;
	private List<MyCard> cards = new ArrayList<MyCard>();
	/**
	 * Latest text of the amount field, with a lone "." turned into an empty string; WithdrawTask
	 * sends this string as it is.
	 */
	private String money;
	private LoadingDialog loading;
	private PopupPwd popup;
	/**
	 * currMoney is the balance read in initBank. drawMoney is the amount parsed on confirm, which
	 * is reused after a successful withdrawal.
	 */
	private double currMoney, drawMoney;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static WithdrawActivity instance;
	/**
	 * Bank name plus card tail, built in fillCard and passed on to DoneActivity.
	 */
	private String bankInfo;
	/**
	 * Index from the intent extra "position", defaulting to 0. It is forwarded to
	 * SelectCardActivity only when the intent's card list is used.
	 */
	private int position;

	private RelativeLayout rlSelTime;
	private TextView tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;

		fundService = new FundService(this);
		cardService = new CardService(this);

		loading = new LoadingDialog(this, "载入中...");
		initActivity();
		initBank();

		// Each password entered in the popup shows the loading dialog and starts a new
		// WithdrawTask with that password.
		popup = new PopupPwd(this, this, new PopupPwd.OnTextChangeListener() {

			@Override
			public void getPassword(String password) {
				loading.show();
				new WithdrawTask().execute(password);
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

		rlSelTime = (RelativeLayout) findViewById(R.id.rlSelTime);
		rlSelTime.setOnClickListener(clickListener);

		tvTime = (TextView) findViewById(R.id.tvTime);
	}

	private void initBank() {
		final Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);

		// Without a user, the hint, balance and card stay unset, though the card row below is
		// still wired.
		if (user != null) {
			String cashMoney = user.getCash_money();
			etMoney.setHint("当前现金余额" + cashMoney + "元");
			currMoney = Double.valueOf(cashMoney);

			loading.show();
			boolean isSelect = intent.getBooleanExtra("isSelect", false);
			// If the caller already chose a card, it is shown directly and the loading dialog
			// closes at once. Otherwise CardTask closes the dialog when it finishes.
			if (isSelect) {
				MyCard card = (MyCard) intent.getSerializableExtra("card");
				fillCard(card);
				loading.dismiss();
			} else {
				new CardTask().execute();// 下载银行卡列表
			}
		}

		rlBank = (RelativeLayout) findViewById(R.id.rlBank);
		rlBank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SelectCardActivity.class);
				// A missing or empty list means CardTask has not filled cards. The list from the
				// caller's intent replaces it, and the incoming position is forwarded.
				if (cards == null || cards.size() == 0) {
					cards = (List<MyCard>) intent.getSerializableExtra("cards");
					i.putExtra("position", position);
				}
				i.putExtra("cards", (Serializable) cards);
				i.putExtra("tag", 1);
				startActivity(i);
			}
		});
	}

	private void fillCard(MyCard card) {
		ivBankLogo.setImageResource(card.getBankLogo());
		tvBankName.setText(card.getBankName());
		// The type text always reads as a savings card; a tail of 1234 shows 储蓄卡 尾号(1234).
		tvCardType.setText("储蓄卡 尾号(" + card.getCardTail() + ")");
		bankInfo = card.getBankName() + "尾号" + card.getCardTail();
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_withdraw;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_withdraw;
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
		// The button is enabled only for an amount above zero. For example, "0" or "0.00" keeps it
		// disabled, while "0.5" enables it.
		if (money.length() > 0 && Double.valueOf(money) > 0) {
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

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAffirm:// 确定

				// money was last set by onTextChanged, which keeps this button disabled unless
				// money holds a positive number.
				drawMoney = Double.valueOf(money);
				// The accepted range is above 0.009 and below 50000, so 0.01 passes but 0.005 and
				// 50000 are rejected. The balance check comes second.
				if (drawMoney > 0.009 && drawMoney < 50000) {
					if (currMoney >= drawMoney) {
						InputMethodUtils.hide(context);
						popup.showPopup();
					} else {
						T.showShort(context, "提现金额超出已有余额");
					}
				} else {
					T.showShort(context, "请输入正确的提现金额（0.01-50000）");
				}
				break;
			case R.id.rlSelTime:
				// Each tap builds a new dialog listing two fixed arrival options, held as Bank
				// objects, and stores it in the inherited dialog field.
				dialog = new CustomDialog(context, R.layout.dialog_bank,
						R.string.dialog_title_2_time, 0, null);
				ListView lvTime = (ListView) dialog.findViewById(R.id.lvBank);

				final List<Bank> times = new ArrayList<Bank>();
				times.add(new Bank("1", "两个小时到账"));
				times.add(new Bank("2", "次日24点前到账"));

				SelectTimeAdapter adapter = new SelectTimeAdapter(context, times);
				lvTime.setAdapter(adapter);

				lvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking an option only changes the displayed text; the choice is not
						// passed to WithdrawTask.
						Bank bank = times.get(position);
						tvTime.setText(bank.getBank_name());
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}
		}
	};

	/**
	 * 查询银行卡
	 */
	class CardTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = cardService.queryMyCards(user);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means success. Any other value shows a timeout message and leaves cards as
			// it was.
			if ((Integer) result.get("errCode") == 1) {
				// Replacing cards here makes the card row forward the downloaded list instead of
				// the one from the intent.
				cards = (List<MyCard>) result.get("cards");
				if (cards != null && cards.size() > 0) {
					MyCard card = cards.get(0);// 默认选中第一个
					fillCard(card);
				}
			} else {
				T.showShort(context, "连接超时，请稍后再试");
			}

			// Closes the dialog shown in initBank, on either path.
			loading.dismiss();
		}
	}

	/**
	 * 提现
	 */
	class WithdrawTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Sends the amount string as typed, not drawMoney, together with the password from the
			// popup.
			Map<String, Object> map = fundService.withdraw(user, money,
					params[0]);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				// The local balance is reduced by the amount just withdrawn and kept to two
				// decimals. For example, 100.5 − 20 is stored as "80.50".
				user.setCash_money(UtilNumber.fmtMoney(currMoney - drawMoney));

				// 更新本地用户信息
				Auth auth = new Auth(context);
				auth.modifyUser(user);

				// The extras are the card text, the amount formatted with UtilNumber.FMT_1, and
				// fun set to 1.
				Intent intent = new Intent(context, DoneActivity.class);// 提现成功
				intent.putExtra("bank", bankInfo);
				intent.putExtra("money", new DecimalFormat(UtilNumber.FMT_1)
						.format(drawMoney));
				intent.putExtra("fun", 1);
				startActivity(intent);
			} else {
				// On failure the server's errMsg is shown, and the balance and stored user stay
				// unchanged.
				T.showShort(context, result.get("errMsg").toString());
			}
			// Closes the dialog shown by the popup callback, on success and failure alike.
			loading.dismiss();
		}
	}
}
