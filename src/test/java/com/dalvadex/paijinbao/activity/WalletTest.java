/*
 * Walks the wallet screens end to end against BackendServer's shared State st, where ME is user 1
 * (pay password, one card, cash and voucher balances) and OTHER is user 2 (no pay password, no
 * card). Each test logs in, reaches a screen by clicking rows from the Mine tab and following the
 * started activity with next, fills EditTexts with type or keypads with keys, then checks toasts,
 * finishing state and what st stored. Work done on the server is awaited with waitFor or
 * nextWhenStarted, and private fields such as "popup" and "dialog" are read by reflection through
 * field.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.activity.card.BindCardDoneActivity;
import com.dalvadex.paijinbao.activity.card.BindCardFirstActivity;
import com.dalvadex.paijinbao.activity.card.BindCardLaterActivity;
import com.dalvadex.paijinbao.activity.card.MyCardActivity;
import com.dalvadex.paijinbao.activity.card.SelectCardActivity;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.cash.BillDetailActivity;
import com.dalvadex.paijinbao.activity.cash.CashBalanceActivity;
import com.dalvadex.paijinbao.activity.cash.CashDetailActivity;
import com.dalvadex.paijinbao.activity.cash.CashListActivity;
import com.dalvadex.paijinbao.activity.cash.DoneActivity;
import com.dalvadex.paijinbao.activity.cash.MyBillActivity;
import com.dalvadex.paijinbao.activity.cash.RechargeActivity;
import com.dalvadex.paijinbao.activity.cash.Trans2AccountActivity;
import com.dalvadex.paijinbao.activity.cash.WithdrawActivity;
import com.dalvadex.paijinbao.activity.setting.SettingActivity;
import com.dalvadex.paijinbao.activity.user.FindPayPwdActivity1;
import com.dalvadex.paijinbao.activity.user.FindPayPwdActivity2;
import com.dalvadex.paijinbao.activity.user.FindPayPwdActivity3;
import com.dalvadex.paijinbao.activity.user.MyWalletActivity;
import com.dalvadex.paijinbao.activity.user.UpdatePayPwdActivity;
import com.dalvadex.paijinbao.activity.voucher.VoucherBalanceActivity;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.custom.xlistview.XListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.State;

/** The wallet: pay password, bank cards, balances and their history, recharge, transfer, withdrawal, bills. */
public class WalletTest extends AppTest {

	/**
	 * ME is user 1 and OTHER is user 2 in st; both log in with "123456", which is also ME's stored
	 * pay password.
	 */
	private static final String ME = "13800138000", OTHER = "13900139000";

	/**
	 * st is the backend's live state: tests seed it before logging in and read it afterwards to
	 * confirm what the server actually stored.
	 */
	private final State st = BackendServer.start().state();

	// ---------------------------------------------------------------- 支付密码

	@Test
	public void setPayPasswordFromMineTab() {
		login(OTHER, "123456");
		SettingPayPwdActivity a = next(mine(), SettingPayPwdActivity.class);
		// Pay passwords go through KeyboardView keypads rather than EditTexts, which is why keys
		// is used here and type elsewhere.
		keys(a, R.id.kvPayPwd1, "135790");
		keys(a, R.id.kvPayPwd2, "135790");
		a.findViewById(R.id.btnNext).performClick();
		waitFor("the pay password saved", a::isFinishing);
		assertEquals("支付密码设置成功", toast());
		// The backend keeps only the MD5 of the pay password, so the check compares against
		// State.md5 of the six digits entered.
		assertEquals(State.md5("135790"), st.user(2).getString("pay_md5"));
	}

	@Test
	public void setPayPasswordChecksBothEntries() {
		login(OTHER, "123456");
		SettingActivity setting = open(R.id.rlSetting, SettingActivity.class);
		setting.findViewById(R.id.rlPayPwd).performClick();
		SettingPayPwdActivity a = next(setting, SettingPayPwdActivity.class);
		View btn = a.findViewById(R.id.btnNext);
		// The taps walk the checks in order: three digits fail the six-digit rule, keys then
		// appends "790" to make "135790", an empty second entry is refused next, and "135791"
		// fails the match; pay_md5 stays empty throughout.
		keys(a, R.id.kvPayPwd1, "135");
		btn.performClick();
		assertEquals("请输入6位数字支付密码", toast());
		keys(a, R.id.kvPayPwd1, "790");
		btn.performClick();
		assertEquals("请再次输入支付密码", toast());
		keys(a, R.id.kvPayPwd2, "135791");
		btn.performClick();
		assertEquals("两次支付密码不一致", toast());
		assertEquals("", st.user(2).getString("pay_md5"));
	}

	@Test
	public void changePayPasswordFromSettings() {
		login(ME, "123456");
		UpdatePayPwdActivity a = updatePayPwd();
		keys(a, R.id.kvPayPwd0, "123456");
		keys(a, R.id.kvPayPwd1, "246810");
		keys(a, R.id.kvPayPwd2, "246810");
		a.findViewById(R.id.btnSubmit).performClick();
		waitFor("the change", a::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(State.md5("246810"), st.user(1).getString("pay_md5"));
	}

	@Test
	public void changePayPasswordChecksOldAndNew() {
		login(ME, "123456");
		UpdatePayPwdActivity a = updatePayPwd();
		keys(a, R.id.kvPayPwd0, "111111");
		keys(a, R.id.kvPayPwd1, "246810");
		keys(a, R.id.kvPayPwd2, "246811");
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("两次支付密码不一致", toast());
		// "\b0" is a backspace then 0, turning the second entry "246811" into "246810", so both
		// new entries match and only the wrong old password "111111" remains to be refused.
		keys(a, R.id.kvPayPwd2, "\b0");
		a.findViewById(R.id.btnSubmit).performClick();
		// The old password is checked by the server, so the toast is polled instead of read at
		// once; the screen stays open and the stored hash is still MD5_123456.
		waitFor("the refusal", () -> "原支付密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		assertEquals(State.MD5_123456, st.user(1).getString("pay_md5"));
	}

	@Test
	public void recoverPayPasswordInThreeSteps() {
		login(ME, "123456");
		UpdatePayPwdActivity update = updatePayPwd();
		update.findViewById(R.id.btnFindPayPwd).performClick();
		FindPayPwdActivity1 step1 = next(update, FindPayPwdActivity1.class);
		type(step1, R.id.etRealName, "张三");
		type(step1, R.id.etIdNo, "44200019900101123X");
		step1.findViewById(R.id.btnNext).performClick();
		// Each recovery step starts the next only after its server call returns, hence
		// nextWhenStarted rather than next.
		FindPayPwdActivity2 step2 = nextWhenStarted(step1, FindPayPwdActivity2.class);
		type(step2, R.id.etPassword, "123456");
		step2.findViewById(R.id.btnNext).performClick();
		FindPayPwdActivity3 step3 = nextWhenStarted(step2, FindPayPwdActivity3.class);
		type(step3, R.id.etCode, resend(step3, ME));
		keys(step3, R.id.kvPayPwd1, "112233");
		keys(step3, R.id.kvPayPwd2, "112233");
		step3.findViewById(R.id.btnSubmit).performClick();
		waitFor("the new pay password", step3::isFinishing);
		assertEquals("你已成功找回支付密码", toast());
		// The recovered password replaces the old hash, so the stored value must now be the MD5 of
		// "112233".
		assertEquals(State.md5("112233"), st.user(1).getString("pay_md5"));
	}

	// ---------------------------------------------------------------- 银行卡

	@Test
	public void bindFirstCardFromMyCards() {
		// OTHER is given a pay password first, because binding a first card asks for it on the
		// keypad.
		st.user(2).put("pay_md5", State.MD5_123456);
		login(OTHER, "123456");
		MyCardActivity cards = myCards();
		cards.findViewById(R.id.rlAddCard).performClick();
		BindCardFirstActivity a = next(cards, BindCardFirstActivity.class);
		fillFirstCard(a);
		// Bank position 10 is the bank shown on the done screen, and "尾号4567" is the last four
		// digits of the number typed by fillFirstCard.
		pickBank(a, 10);
		keys(a, R.id.kvPayPwd, "123456");
		a.findViewById(R.id.btnNext).performClick();
		BindCardDoneActivity done = nextWhenStarted(a, BindCardDoneActivity.class);
		assertEquals("中国建设银行 尾号4567", text(done, R.id.tvBankName));
		done.findViewById(R.id.btnDone).performClick();
		MyCardActivity after = nextWhenStarted(done, MyCardActivity.class);
		ListView list = (ListView) after.findViewById(R.id.lvCard);
		waitFor("the new card", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, st.cardsOf(2).size());
		// Binding a first card also saves the cardholder name typed on that screen as the user's
		// true name.
		assertEquals("李四", st.user(2).getString("true_name"));
	}

	@Test
	public void bindFirstCardChecksBankAndServerAndOpensProtocol() {
		st.user(2).put("pay_md5", State.MD5_123456);
		login(OTHER, "123456");
		MyCardActivity cards = myCards();
		cards.findViewById(R.id.rlAddCard).performClick();
		BindCardFirstActivity a = next(cards, BindCardFirstActivity.class);
		fillFirstCard(a);
		keys(a, R.id.kvPayPwd, "654321");
		a.findViewById(R.id.btnNext).performClick();
		// With no bank chosen the screen refuses before calling the server; once a bank is picked,
		// the wrong pay password "654321" is refused by the server, so no card is stored.
		assertEquals("请选择银行", toast());
		pickBank(a, 10);
		a.findViewById(R.id.btnNext).performClick();
		waitFor("the refusal", () -> "支付密码不正确".equals(toast()));
		assertFalse(a.isFinishing());
		assertEquals(0, st.cardsOf(2).size());
		a.findViewById(R.id.tvProcotal).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The protocol link opens WebViewActivity on the backend's protocol page, matched by the
		// path ending only.
		assertTrue(web.getStringExtra("uri").endsWith("/page/protocol.html"));
	}

	@Test
	public void bindAnotherCardFromMyCards() {
		login(ME, "123456");
		MyCardActivity cards = myCards();
		cards.findViewById(R.id.rlAddCard).performClick();
		BindCardLaterActivity a = next(cards, BindCardLaterActivity.class);
		// A later card reuses the stored true name as the cardholder, so only card number, mobile
		// and bank are entered.
		assertEquals("张三", text(a, R.id.tvCardholder));
		type(a, R.id.etCardNo, "6228480011112222333");
		type(a, R.id.etMobile, ME);
		pickBank(a, 1);
		keys(a, R.id.kvPayPwd, "123456");
		a.findViewById(R.id.btnNext).performClick();
		BindCardDoneActivity done = nextWhenStarted(a, BindCardDoneActivity.class);
		// Bank position 1 is the bank shown, and "尾号2333" is the last four digits of
		// "6228480011112222333".
		assertEquals("中国农业银行 尾号2333", text(done, R.id.tvBankName));
		done.findViewById(R.id.btnDone).performClick();
		MyCardActivity after = nextWhenStarted(done, MyCardActivity.class);
		ListView list = (ListView) after.findViewById(R.id.lvCard);
		waitFor("both cards", () -> list.getAdapter().getCount() == 2);
		assertEquals(2, st.cardsOf(1).size());
	}

	@Test
	public void bindAnotherCardChecksPasswordAndBank() {
		login(ME, "123456");
		MyCardActivity cards = myCards();
		cards.findViewById(R.id.rlAddCard).performClick();
		BindCardLaterActivity a = next(cards, BindCardLaterActivity.class);
		type(a, R.id.etCardNo, "6228480011112222333");
		type(a, R.id.etMobile, ME);
		// The checks run password first, then bank; neither refusal reaches the server, so ME
		// still has exactly one card.
		a.findViewById(R.id.btnNext).performClick();
		assertEquals("请输入支付密码", toast());
		keys(a, R.id.kvPayPwd, "123456");
		a.findViewById(R.id.btnNext).performClick();
		assertEquals("请选择银行", toast());
		assertEquals(1, st.cardsOf(1).size());
	}

	@Test
	public void unbindCardBySwipe() {
		login(ME, "123456");
		MyCardActivity cards = myCards();
		ListView list = (ListView) cards.findViewById(R.id.lvCard);
		waitFor("the card", () -> list.getAdapter().getCount() == 1);
		assertTrue(texts(list).contains("**** 3445"));
		// Swiping opens the row's menu; child 1 of the row is that menu and its first child the
		// unbind button, which the unnumbered next line taps.
		ViewGroup row = swipeLeft(list, 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// The confirmation dialog is not tracked by ShadowDialog lookups here but read from the
		// activity's private field "dialog".
		Dialog confirm = (Dialog) field(cards, "dialog");
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定解绑吗"));
		confirm.findViewById(R.id.btnAffirm).performClick();
		waitFor("the card gone", () -> list.getAdapter().getCount() == 0);
		assertEquals(0, st.cardsOf(1).size());
	}

	@Test
	public void unbindTwoCardsBeforeTheFirstAnswers() {
		// A second card for user 1 is made by cloning the first and changing its id, bank code,
		// bank name and number.
		st.cards.add(((JSONObject) st.cardsOf(1).get(0).clone()).fluentPut("card_id", 2).fluentPut("bankCode", "103")
				.fluentPut("bankName", "中国农业银行").fluentPut("bankAccNo", "6228480011112222333"));
		login(ME, "123456");
		MyCardActivity cards = myCards();
		ListView list = (ListView) cards.findViewById(R.id.lvCard);
		waitFor("both cards", () -> list.getAdapter().getCount() == 2);
		synchronized (st) { // the backend answers neither unbind before both are confirmed
			for (int position = 0; position < 2; position++) {
				ViewGroup row = swipeLeft(list, position);
				((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
				((Dialog) field(cards, "dialog")).findViewById(R.id.btnAffirm).performClick();
			}
		}
		// Both unbind requests are sent while st is locked, so this wait passes only if the list
		// ends empty once the backend answers both.
		waitFor("both cards gone", () -> list.getAdapter().getCount() == 0);
		assertEquals(0, st.cardsOf(1).size());
	}

	@Test
	public void addCardWithoutLoginStaysOnMyCards() {
		// No login has happened, so tapping add card must start no screen at all.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCardActivity.class);
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class, intent).setup().get();
		cards.findViewById(R.id.rlAddCard).performClick();
		assertEquals(null, shadowOf(cards).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- 钱包、余额、明细

	@Test
	public void myWalletShowsBalancesAndLinks() {
		login(ME, "123456");
		MyWalletActivity w = wallet();
		// ME's seeded balances are 697 cash and 77 voucher, shown with a currency sign and two
		// decimals.
		assertEquals("￥697.00", text(w, R.id.tvCash));
		assertEquals("￥77.00", text(w, R.id.tvVoucher));
		// rows and screens are paired by index; each click is followed by next, which fails if a
		// different screen was started.
		int[] rows = { R.id.llCash, R.id.llVoucher, R.id.rlMyCard, R.id.rlMyBill };
		Class<?>[] screens = { CashBalanceActivity.class, VoucherBalanceActivity.class, MyCardActivity.class,
				MyBillActivity.class };
		for (int i = 0; i < rows.length; i++) {
			w.findViewById(rows[i]).performClick();
			next(w, screens[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void cashHistoryFiltersPagesAndShowsDetail() {
		JSONObject me = st.user(1);
		// Ten extra flows of 10 for ME raise the cash balance from 697 to 797, as the balance
		// screen then shows.
		for (int i = 0; i < 10; i++)
			st.flow(me, 1, 10, 3, st.sn("F"), new JSONObject().fluentPut("content", "银行卡充值"));
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		assertEquals("￥797.00", text(balance, R.id.tvCash));
		balance.findViewById(R.id.rlCash).performClick();
		CashListActivity list = next(balance, CashListActivity.class);
		XListView lv = (XListView) list.findViewById(R.id.lvCashList);
		// Pages hold ten rows: the first load shows 10, and load more adds the remaining 5 of ME's
		// 15 cash flows.
		waitFor("page 1", () -> rows(lv) == 10);
		loadMore(lv);
		waitFor("page 2", () -> rows(lv) == 15);
		// Type position 2 lists the 4 expenses, none carrying a "+", and position 1 the income,
		// filling a first page of 10 without any purchase payments.
		pickType(list, 2);
		waitFor("the expenses", () -> rows(lv) == 4);
		assertEquals("支出", text(list, R.id.tvCashType));
		assertFalse(texts(lv).contains("+"));
		pickType(list, 1);
		waitFor("the income", () -> rows(lv) == 10);
		assertEquals("收入", text(list, R.id.tvCashType));
		assertFalse(texts(lv).contains("买单支付"));
		// Position 1 is the first data row, since position 0 is the XListView header; it is the
		// last flow added, a 10 recharge leaving 797.
		lv.performItemClick(null, 1, 0);
		CashDetailActivity detail = next(list, CashDetailActivity.class);
		waitFor("the detail", () -> text(detail, R.id.tvType).length() > 0);
		assertEquals("充值", text(detail, R.id.tvType));
		assertEquals("￥10.00", text(detail, R.id.tvCash));
		assertEquals("￥797.00", text(detail, R.id.tvCashBalance));
	}

	@Test
	public void voucherHistoryShowsFlowsAndDetail() {
		login(ME, "123456");
		MyWalletActivity w = wallet();
		w.findViewById(R.id.llVoucher).performClick();
		VoucherBalanceActivity balance = next(w, VoucherBalanceActivity.class);
		assertEquals("77.00", text(balance, R.id.tvVoucher));
		balance.findViewById(R.id.rlVoucher).performClick();
		CashListActivity list = next(balance, CashListActivity.class);
		XListView lv = (XListView) list.findViewById(R.id.lvCashList);
		// ME has four voucher flows; position 4 is the last data row after the header, the 100
		// recharge.
		waitFor("the voucher flows", () -> rows(lv) == 4);
		assertTrue(texts(lv).contains("+100.00"));
		lv.performItemClick(null, 4, 0);
		CashDetailActivity detail = next(list, CashDetailActivity.class);
		waitFor("the detail", () -> text(detail, R.id.tvType).length() > 0);
		assertEquals("充值", text(detail, R.id.tvType));
		assertEquals("￥100.00", text(detail, R.id.tvCash));
	}

	// ---------------------------------------------------------------- 充值、转账、提现

	@Test
	public void rechargeWithChosenCard() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		balance.findViewById(R.id.rlRecharge).performClick();
		RechargeActivity first = next(balance, RechargeActivity.class);
		// Waiting for the default card's bank name lets the card query finish before the picker is
		// opened.
		waitFor("the card", () -> text(first, R.id.tvBankName).equals("中国工商银行"));
		RechargeActivity a = chooseCard(first, RechargeActivity.class);
		type(a, R.id.etMoney, "100");
		a.findViewById(R.id.btnAffirm).performClick();
		// Affirm opens the pay password popup; keying the password submits, and the server's
		// answer then starts DoneActivity.
		keys(popupKeys(a), "123456");
		DoneActivity done = nextWhenStarted(a, DoneActivity.class);
		assertEquals("￥100.00", text(done, R.id.tvMoney));
		assertEquals("中国工商银行尾号3445", text(done, R.id.tvBankName));
		// Recharging 100 raises cash from 697 to 797 and voucher from 77 to 87.
		assertEquals(797.0, st.balance(1, 1), 0.001);
		assertEquals(87.0, st.balance(1, 2), 0.001);
		// 完成：重开“我”，刷新后的代金余额也到钱包
		done.findViewById(R.id.btnDone).performClick();
		MainActivity main = next(done, MainActivity.class);
		TextView mineVoucher = (TextView) main.findViewById(R.id.svMine).findViewById(R.id.tvVoucher);
		// The Mine tab refreshes the voucher value after a server call, so the text is polled
		// rather than read at once.
		waitFor("the refreshed 代金", () -> mineVoucher.getText().toString().equals("87.00"));
		settle(); // 统计刷新随后保存的用户也带着新的代金
		main.findViewById(R.id.rlWallet).performClick();
		assertEquals("￥87.00", text(next(main, MyWalletActivity.class), R.id.tvVoucher));
	}

	@Test
	public void rechargeChecksAmount() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		balance.findViewById(R.id.rlRecharge).performClick();
		RechargeActivity a = next(balance, RechargeActivity.class);
		type(a, R.id.etMoney, "0");
		// Zero leaves Affirm disabled; "0.001" enables it but is refused by the amount check when
		// tapped.
		assertFalse(a.findViewById(R.id.btnAffirm).isEnabled());
		type(a, R.id.etMoney, "0.001");
		a.findViewById(R.id.btnAffirm).performClick();
		assertEquals("请输入正确的充值金额", toast());
	}

	@Test
	public void rechargeWithoutCardOffersCardBinding() {
		login(OTHER, "123456");
		CashBalanceActivity other = cashBalance();
		other.findViewById(R.id.rlRecharge).performClick();
		// OTHER has no card, so the recharge row opens the offer dialog held in field "dialog";
		// accepting it leads to setting a pay password first.
		Dialog offer = (Dialog) field(other, "dialog");
		assertTrue(texts(offer.getWindow().getDecorView()).contains("尚未绑定银行卡"));
		offer.findViewById(R.id.btnAffirm).performClick();
		next(other, SettingPayPwdActivity.class);
	}

	@Test
	public void transferToAnotherAccount() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		balance.findViewById(R.id.rl2Account).performClick();
		Trans2AccountActivity a = next(balance, Trans2AccountActivity.class);
		type(a, R.id.etAccount, OTHER);
		type(a, R.id.etMoney, "50");
		// The remaining balance updates as the amount is typed: 697 - 50 = 647.
		assertEquals("转账后现金余额：647.00元", text(a, R.id.tvCash));
		a.findViewById(R.id.btnAffirm).performClick();
		keys(popupKeys(a), "123456");
		DoneActivity done = nextWhenStarted(a, DoneActivity.class);
		assertEquals("转账金额", text(done, R.id.tvFunc));
		assertEquals("￥50.00", text(done, R.id.tvMoney));
		assertEquals(647.0, st.balance(1, 1), 0.001);
		// OTHER's cash rises by the same 50, reaching 150.
		assertEquals(150.0, st.balance(2, 1), 0.001);
	}

	@Test
	public void transferChecksRangeAndBalance() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		balance.findViewById(R.id.rl2Account).performClick();
		Trans2AccountActivity a = next(balance, Trans2AccountActivity.class);
		type(a, R.id.etAccount, OTHER);
		// "50001" is outside the 0.01 to 50000 range; "698" is inside it but above the 697
		// balance, and neither transfer changes st.
		type(a, R.id.etMoney, "50001");
		a.findViewById(R.id.btnAffirm).performClick();
		assertEquals("请输入正确的转账金额(0.01~50000)", toast());
		type(a, R.id.etMoney, "698");
		a.findViewById(R.id.btnAffirm).performClick();
		assertEquals("转账金额超出已有余额", toast());
		assertEquals(697.0, st.balance(1, 1), 0.001);
	}

	@Test
	public void withdrawToChosenCard() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		balance.findViewById(R.id.rlWithdraw).performClick();
		WithdrawActivity first = next(balance, WithdrawActivity.class);
		waitFor("the card", () -> text(first, R.id.tvBankName).equals("中国工商银行"));
		WithdrawActivity a = chooseCard(first, WithdrawActivity.class);
		type(a, R.id.etMoney, "200");
		a.findViewById(R.id.btnAffirm).performClick();
		keys(popupKeys(a), "123456");
		DoneActivity done = nextWhenStarted(a, DoneActivity.class);
		assertEquals("提现金额", text(done, R.id.tvFunc));
		assertEquals(done.getString(R.string.title_withdraw_done), text(done, R.id.topTitle));
		assertEquals("￥200.00", text(done, R.id.tvMoney));
		// 697 - 200 leaves 497 in ME's cash balance.
		assertEquals(497.0, st.balance(1, 1), 0.001);
	}

	@Test
	public void withdrawChecksRangeAndBalance() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		balance.findViewById(R.id.rlWithdraw).performClick();
		WithdrawActivity a = next(balance, WithdrawActivity.class);
		// "50000" is refused by this screen's range check, while "697.01" passes it and fails only
		// against the 697 balance.
		type(a, R.id.etMoney, "50000");
		a.findViewById(R.id.btnAffirm).performClick();
		assertEquals("请输入正确的提现金额（0.01-50000）", toast());
		type(a, R.id.etMoney, "697.01");
		a.findViewById(R.id.btnAffirm).performClick();
		assertEquals("提现金额超出已有余额", toast());
		assertEquals(697.0, st.balance(1, 1), 0.001);
	}

	/** The recharge, withdraw and transfer rows of the cash balance, and the screens they open. */
	private static final int[] MONEY_ROWS = { R.id.rlRecharge, R.id.rlWithdraw, R.id.rl2Account };
	/**
	 * MONEY_ROWS and MONEY_SCREENS are paired by index, and moneyScreen relies on that pairing.
	 */
	private static final Class<?>[] MONEY_SCREENS = { RechargeActivity.class, WithdrawActivity.class, Trans2AccountActivity.class };

	/** Opens money screen i from the cash balance and waits for its card query. */
	private static Activity moneyScreen(CashBalanceActivity balance, int i) {
		balance.findViewById(MONEY_ROWS[i]).performClick();
		Activity a = next(balance, MONEY_SCREENS[i].asSubclass(Activity.class));
		// settle lets the new screen's card query finish, so callers see its settled state before
		// tapping.
		settle();
		return a;
	}

	@Test
	public void amountsStartEmptyAndTakeALoneDecimalPoint() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		for (int i = 0; i < MONEY_ROWS.length; i++) {
			Activity a = moneyScreen(balance, i);
			assertFalse(a.findViewById(R.id.btnAffirm).isEnabled()); // no amount typed yet
			// The transfer screen also gets a target account, so only the amount decides whether
			// Affirm is enabled.
			if (a instanceof Trans2AccountActivity)
				type(a, R.id.etAccount, OTHER);
			// A lone "." must keep Affirm disabled, while ".5" is taken as an amount of 0.5 and
			// enables it.
			type(a, R.id.etMoney, ".");
			assertFalse(a.findViewById(R.id.btnAffirm).isEnabled());
			type(a, R.id.etMoney, ".5");
			assertTrue(a.findViewById(R.id.btnAffirm).isEnabled());
		}
	}

	@Test
	public void bankRowTwiceAfterTheCardQueryFailed() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		// Ageing the tokens past expiry makes each screen's card query fail, so the bank row has
		// no card behind it.
		st.ageTokens(State.TOKEN_EXPIRE_AGE_MS);
		for (int i = 0; i < MONEY_ROWS.length; i++) {
			Activity a = moneyScreen(balance, i);
			for (int tap = 0; tap < 2; tap++) { // Back from the empty picker, then once more
				// next asserts and builds SelectCardActivity on each tap, so the second tap proves
				// the row still opens the picker.
				a.findViewById(R.id.rlBank).performClick();
				next(a, SelectCardActivity.class);
			}
		}
	}

	@Test
	public void transferKeepsTypedInputAfterBackFromCardChoice() {
		login(ME, "123456");
		CashBalanceActivity balance = cashBalance();
		balance.findViewById(R.id.rl2Account).performClick();
		// The screen is built by hand to keep its controller, through which the return from the
		// picker is replayed as lifecycle calls.
		ActivityController<Trans2AccountActivity> screen = Robolectric
				.buildActivity(Trans2AccountActivity.class, shadowOf(balance).getNextStartedActivity()).setup();
		Trans2AccountActivity a = screen.get();
		settle();
		type(a, R.id.etAccount, OTHER);
		type(a, R.id.etMoney, "50");
		a.findViewById(R.id.rlBank).performClick();
		next(a, SelectCardActivity.class);
		screen.pause().stop().restart().start().resume(); // Back from the picker
		// Both typed fields and the derived balance line, 697 - 50 = 647, must survive the
		// restart.
		assertEquals(OTHER, text(a, R.id.etAccount));
		assertEquals("50", text(a, R.id.etMoney));
		assertEquals("转账后现金余额：647.00元", text(a, R.id.tvCash));
	}

	@Test
	public void doneOpensMineAfterTheProcessWasRecreated() {
		login(ME, "123456");
		ReflectionHelpers.setStaticField(MainActivity.class, "instance", null); // no MainActivity in the new process
		// The extras mimic a finished transfer of 50.00 (fun 2) opened in a new process.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoneActivity.class).putExtra("money", "50.00")
				.putExtra("fun", 2);
		DoneActivity done = Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
		done.findViewById(R.id.btnDone).performClick();
		// With no MainActivity instance, Done starts a screen carrying item 2 and finishes itself.
		assertEquals(2, shadowOf(done).getNextStartedActivity().getIntExtra("item", 0));
		assertTrue(done.isFinishing());
	}

	// ---------------------------------------------------------------- 账单

	@Test
	public void myBillsByTypePagedWithDetail() {
		JSONObject me = st.user(1);
		// Ten 10 recharges and one -50 withdrawal are added, giving ME 16 bills: a first page of
		// 10, then 6 more.
		for (int i = 0; i < 10; i++)
			st.flow(me, 1, 10, 3, st.sn("F"), new JSONObject().fluentPut("content", "银行卡充值"));
		st.flow(me, 1, -50, 2, st.sn("F"), new JSONObject().fluentPut("content", "提现"));
		login(ME, "123456");
		MyWalletActivity w = wallet();
		w.findViewById(R.id.rlMyBill).performClick();
		MyBillActivity bills = next(w, MyBillActivity.class);
		XListView lv = (XListView) bills.findViewById(R.id.lvCashList);
		waitFor("page 1", () -> rows(lv) == 10);
		lv.performItemClick(null, 1, 0);// 提现：详情页不填的类型
		BillDetailActivity withdrawal = next(bills, BillDetailActivity.class);
		// None of the detail panels apply to a withdrawal, so all three must be hidden.
		for (int panel : new int[] { R.id.flRecharge, R.id.flConsume, R.id.flTransfer })
			assertEquals(View.GONE, withdrawal.findViewById(panel).getVisibility());
		loadMore(lv);
		waitFor("page 2", () -> rows(lv) == 16);
		// Type 2 lists 3 consumption bills, type 1 fills a page of 10 recharges, and type 3 finds
		// the single transfer.
		pickType(bills, 2);
		waitFor("the consumption bills", () -> rows(lv) == 3);
		assertEquals("消费", text(bills, R.id.tvCashType));
		pickType(bills, 1);
		waitFor("the recharge bills", () -> rows(lv) == 10);
		pickType(bills, 3);
		waitFor("the transfer bill", () -> rows(lv) == 1);
		lv.performItemClick(null, 1, 0);
		BillDetailActivity detail = next(bills, BillDetailActivity.class);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.flTransfer).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.flRecharge).getVisibility());
		waitFor("the detail", () -> text(detail, R.id.tvMoney3).length() > 0);
		// The seeded transfer bill sends 100 away, shown as "-100.00" with the counterpart's name
		// and account.
		assertEquals("-100.00", text(detail, R.id.tvMoney3));
		assertEquals("李四(6680013900002)", text(detail, R.id.tvAccount));
	}

	// ---------------------------------------------------------------- 辅助

	/** MainActivity switched to the Mine tab. */
	private static MainActivity mine() {
		// Each call builds a fresh MainActivity; idling the main looper lets the switch to the
		// Mine tab finish.
		MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabMy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Clicks a row of the Mine tab and follows the screen it opens. */
	private static <T extends Activity> T open(int row, Class<T> type) {
		MainActivity main = mine();
		main.findViewById(row).performClick();
		return next(main, type);
	}

	private static MyWalletActivity wallet() {
		return open(R.id.rlWallet, MyWalletActivity.class);
	}

	private static MyCardActivity myCards() {
		MyWalletActivity w = wallet();
		w.findViewById(R.id.rlMyCard).performClick();
		return next(w, MyCardActivity.class);
	}

	private static CashBalanceActivity cashBalance() {
		MyWalletActivity w = wallet();
		w.findViewById(R.id.llCash).performClick();
		return next(w, CashBalanceActivity.class);
	}

	private static UpdatePayPwdActivity updatePayPwd() {
		SettingActivity setting = open(R.id.rlSetting, SettingActivity.class);
		setting.findViewById(R.id.rlPayPwd).performClick();
		return next(setting, UpdatePayPwdActivity.class);
	}

	/** Waits for the screen's task to start the next screen and follows it. */
	private static <T extends Activity> T nextWhenStarted(Activity from, Class<T> type) {
		// peekNextStartedActivity leaves the intent in place, so next can still consume and follow
		// it.
		waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** The keypad of the pay password popup the screen keeps in its field "popup". */
	private static KeyboardView popupKeys(Activity a) {
		// The popup object holds both its inflated "view" and the PopupWindow "popup"; the keypad
		// is found in that view, not in the activity's own hierarchy.
		View view = (View) field(field(a, "popup"), "view");
		assertTrue("the pay password popup is showing", ((PopupWindow) field(field(a, "popup"), "popup")).isShowing());
		return (KeyboardView) view.findViewById(R.id.kvPayPwd);
	}

	/** Chooses the first card in SelectCardActivity, which reopens the calling screen with it. */
	private static <T extends Activity> T chooseCard(T from, Class<T> type) {
		from.findViewById(R.id.rlBank).performClick();
		SelectCardActivity select = next(from, SelectCardActivity.class);
		ListView lv = (ListView) select.findViewById(R.id.lvCard);
		// Row 0 is inflated straight from the adapter, so no layout pass of the list is needed
		// before clicking it.
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.rlSelectCard).performClick();
		// Choosing finishes the calling screen, and SelectCardActivity starts a new one of the
		// same type, which is followed and returned.
		assertTrue(from.isFinishing());
		T chosen = next(select, type);
		// The new screen's bank row names ME's card by its last digits, 3445.
		assertTrue(texts(chosen.findViewById(R.id.rlBank)).contains("尾号(3445)"));
		return chosen;
	}

	private static void fillFirstCard(BindCardFirstActivity a) {
		type(a, R.id.etCardNo, "6217000010001234567");
		type(a, R.id.etCardholder, "李四");
		type(a, R.id.etIdNo, "440200199002021234");
		type(a, R.id.etMobile, OTHER);
	}

	/** Opens the bank picker and chooses the bank at the position. */
	private static void pickBank(Activity a, int position) {
		a.findViewById(R.id.rlSelectBank).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) picker.findViewById(R.id.lvBank);
		// The same value is passed as position and id, so either one the item listener reads
		// selects that bank.
		lv.performItemClick(null, position, position);
		assertFalse(picker.isShowing());
	}

	/** Opens the type drop-down of a list screen (its field "popup") and picks the row. */
	private static void pickType(Activity a, int position) {
		a.findViewById(R.id.llAll).performClick();
		PopupWindow window = (PopupWindow) field(field(a, "popup"), "popup");
		assertTrue(window.isShowing());
		ListView lv = (ListView) window.getContentView().findViewById(R.id.lvCashType);
		// The row is built from the adapter rather than taken from the list, because the list
		// lives in a popup that may not be laid out.
		View row = lv.getAdapter().getView(position, null, lv);
		clickTagged(row);
		assertFalse(window.isShowing());
	}

	/** Clicks the view in the row that carries the row's position tag. */
	private static void clickTagged(View v) {
		// A match returns without searching its own children, yet the loop keeps visiting
		// siblings, so every clickable view tagged with an Integer in the row gets clicked.
		if (v.getTag() instanceof Integer && v.hasOnClickListeners()) {
			v.performClick();
			return;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickTagged(((ViewGroup) v).getChildAt(i));
	}

	/** Swipes the row to the left (opening its menu) and returns the row. */
	private static ViewGroup swipeLeft(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt wants the index among visible children, hence subtracting the first visible
		// position; the idle above lets the list lay out its rows first.
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		// The drag runs at the row's vertical middle from 10 pixels inside the right edge to x 10
		// over 150 ms; with width 480 it goes 470, 235, 10.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
		// The swipe must have made the row's menu, child 1, visible before the caller taps into
		// it.
		assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
		return row;
	}

	/** Taps the list's "加载更多" footer, as scrolling to the end would. */
	private static void loadMore(XListView lv) {
		((View) field(lv, "mFooterHint")).performClick();
	}

	/** Data rows of an XListView (its adapter adds the header and footer). */
	private static int rows(XListView lv) {
		// The adapter count includes header and footer views; a count of 12 with one header and
		// one footer gives 10 data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Object field(Object o, String name) {
		try {
			// Walking up the superclasses finds private fields declared in a parent, and the first
			// match from the most derived class wins.
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(o);
					}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// No class in the hierarchy declares the name, so the name is reported in an
		// IllegalArgumentException.
		throw new IllegalArgumentException(name);
	}
}
