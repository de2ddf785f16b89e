/*
 * Walks the buying and ordering flows end to end with Robolectric and the in-process backend.
 * Tests reach screens from MainActivity and follow each started activity with next(). When a
 * screen started for a result finishes, returnResult hands its result back by hand. Afterwards the
 * tests read the backend State: order status, created coupons, voucher status and the user's two
 * balances. Prices are checked twice, as the screen shows them and as the backend records them, so
 * the app's arithmetic and the backend's must stay in step. The helpers at the end find rows by
 * their text through the adapter, also drawing rows that are off screen, and type passwords on the
 * popup keypad.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.activity.cash.RechargeActivity;
import com.dalvadex.paijinbao.activity.order.MyOrderScanActivity;
import com.dalvadex.paijinbao.activity.order.MyOrderTuanActivity;
import com.dalvadex.paijinbao.activity.order.OrderAffirmActivity;
import com.dalvadex.paijinbao.activity.order.OrderDetailActivity;
import com.dalvadex.paijinbao.activity.order.OrderTuanDetailActivity;
import com.dalvadex.paijinbao.activity.order.PayActivity;
import com.dalvadex.paijinbao.activity.order.PaySuccessActivity;
import com.dalvadex.paijinbao.activity.order.SelectSaleActivity;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.activity.tuan.CommentActivity;
import com.dalvadex.paijinbao.activity.tuan.CommentSucuessActivity;
import com.dalvadex.paijinbao.activity.tuan.SelectVoucherActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanComitOrderActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanDetailActivity;
import com.dalvadex.paijinbao.activity.user.FindPayPwdActivity2;
import com.dalvadex.paijinbao.activity.user.FindPayPwdActivity3;
import com.dalvadex.paijinbao.activity.user.LoginActivity;
import com.dalvadex.paijinbao.activity.user.MyCommentActivity;
import com.dalvadex.paijinbao.activity.user.MyCouponActivity1;
import com.dalvadex.paijinbao.activity.user.MyCouponActivity2;
import com.dalvadex.paijinbao.activity.user.MyInfoActivity;
import com.dalvadex.paijinbao.activity.user.MyVoucherActivity;
import com.dalvadex.paijinbao.activity.user.UpdatePayPwdActivity;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Evaluation;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.EvaluateService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.State;

/** Buying a deal, paying orders, and the Mine tab's orders, coupons, vouchers and reviews. */
public class OrderTest extends AppTest {

	// ------------------------------------------------------------ 1. buy a deal

	@Test
	public void buyDealWithVoucherFromBalance() {
		login("13800138000", "123456");
		TuanComitOrderActivity form = orderForm("双人火锅套餐");
		// One press of plus makes two units; at 88.00 each the total reads 176.00.
		form.findViewById(R.id.plusButton).performClick();
		assertEquals("176.00", text(form, R.id.tvCountCashPrice));

		form.findViewById(R.id.rlVoucher).performClick();
		// The request intent is kept so the voucher screen's result can later be returned to the
		// form by hand.
		Intent request = shadowOf(form).peekNextStartedActivity();
		SelectVoucherActivity select = next(form, SelectVoucherActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lvVoucher);
		waitFor("vouchers", () -> items(list).contains("老城记火锅10元券"));
		// A row is chosen through the tick icon inside it; topOther then confirms and finishes the
		// screen with a result.
		clickIn(rowWith(list, "老城记火锅10元券"), R.id.ivSel);
		select.findViewById(R.id.topOther).performClick();
		returnResult(form, request, select);
		assertEquals("老城记火锅10元券", text(form, R.id.tvUseVoucher));
		// The 10.00 voucher comes off the cash total: 176.00 - 10.00 = 166.00.
		assertEquals("166.00", text(form, R.id.tvCountCashPrice));

		form.findViewById(R.id.btnComitOrder).performClick();
		waitFor("the order", () -> shadowOf(form).peekNextStartedActivity() != null);
		PayActivity pay = next(form, PayActivity.class);
		PaySuccessActivity done = payWith(pay, "123456", PaySuccessActivity.class);
		assertEquals("￥166.0", text(done, R.id.tvCash));

		State st = BackendServer.start().state();
		JSONObject order = st.orders.get(st.orders.size() - 1);
		// A paid deal order has status 3, and one coupon is created per unit, so two units give
		// two coupons.
		assertEquals(3, order.getIntValue("order_status"));
		assertEquals(2, State.where(st.coupons, "order_id", order.getLongValue("order_id")).size());
		// The first balance falls by the 166 paid in cash. The second falls by 20, which is the
		// 10.00 voucher part each unit carries, times two units.
		assertEquals(697 - 166, st.balance(1, 1), 0.001);
		assertEquals(77 - 20, st.balance(1, 2), 0.001);
		// The chosen voucher's ub_status becomes 1 once the order is paid.
		assertEquals(1, State.find(st.vouchers, "ub_id", 202L).getIntValue("ub_status"));

		done.findViewById(R.id.topOther).performClick();
		MyCouponActivity1 coupons = next(done, MyCouponActivity1.class);
		ListView lv = (ListView) coupons.findViewById(R.id.lvCoupon);
		waitFor("the coupons", () -> items(lv).contains("双人火锅套餐"));
		// This deal already had one coupon for the user, so the two new ones make three.
		assertTrue(texts(rowWith(lv, "双人火锅套餐")).contains("3张"));
	}

	@Test
	public void buyDealChecks() {
		// 未登录：先登录，回到订单后继续提交
		TuanComitOrderActivity form = orderForm("双人火锅套餐");
		form.findViewById(R.id.btnComitOrder).performClick();
		Intent request = shadowOf(form).peekNextStartedActivity();
		LoginActivity login = next(form, LoginActivity.class);
		((EditText) login.findViewById(R.id.etMobile)).setText("13800138000");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("the login", login::isFinishing);
		returnResult(form, request, login);
		waitFor("the order", () -> shadowOf(form).peekNextStartedActivity() != null);
		PayActivity pay = next(form, PayActivity.class);

		// 支付密码错误
		pay.findViewById(R.id.btnAffirmPay).performClick();
		typePayPassword("654321");
		waitFor("the refusal", () -> "支付密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		State st = BackendServer.start().state();
		// A wrong pay password keeps the pay screen open and leaves the newest order at status 2,
		// unpaid.
		assertEquals(2, st.orders.get(st.orders.size() - 1).getIntValue("order_status"));

		// 代金不足：提示差额并引导充值
		TuanComitOrderActivity big = orderForm("商务大床房一晚");
		// Three presses make four units. Their voucher part exceeds the user's voucher balance by
		// 3.00, so the pay screen shows the tip and refuses to pay.
		for (int i = 0; i < 3; i++)
			big.findViewById(R.id.plusButton).performClick();
		big.findViewById(R.id.btnComitOrder).performClick();
		waitFor("the order", () -> shadowOf(big).peekNextStartedActivity() != null);
		PayActivity short_ = next(big, PayActivity.class);
		assertEquals(View.VISIBLE, short_.findViewById(R.id.tvVoucherTip).getVisibility());
		assertEquals("￥3.00", text(short_, R.id.tvVoucherRemain));
		short_.findViewById(R.id.btnAffirmPay).performClick();
		assertEquals("代金余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		short_.findViewById(R.id.rlRecharge).performClick();
		next(short_, RechargeActivity.class);
	}

	// ------------------------------------------------------------ 2. my group-buy orders

	@Test
	public void groupOrdersInFourTabs() {
		login("13800138000", "123456");
		MyOrderTuanActivity orders = fromMine(R.id.rlTuanOrder, MyOrderTuanActivity.class);
		ListView all = (ListView) orders.findViewById(R.id.lvTuanOrder);
		waitFor("all orders", () -> items(all).contains("蜀香川味小馆"));
		assertTrue(items(all).contains("老城记火锅") && items(all).contains("海港自助餐厅"));
		ListView unpaid = (ListView) orders.findViewById(R.id.lvTuanOrder1);
		ListView unused = (ListView) orders.findViewById(R.id.lvTuanOrder2);
		ListView toReview = (ListView) orders.findViewById(R.id.lvTuanOrder3);
		// Each tab loads on its own, so all three are waited for, each by a text only its rows
		// show.
		waitFor("the other tabs", () -> items(unpaid).contains("去付款") && items(unused).contains("团购券码")
				&& items(toReview).contains("评价晒单"));
		// Each status tab holds exactly one order: one unpaid, one with an unused coupon, and one
		// waiting for a review.
		assertEquals(List.of("蜀香川味小馆"), shops(unpaid));
		assertEquals(List.of("老城记火锅"), shops(unused));
		assertEquals(List.of("海港自助餐厅"), shops(toReview));
		// Rows show the cash price and the voucher part in separate text views.
		assertTrue(items(unused).contains("￥ | 88.00 | + | 10.00 | 代金"));

		clickRow(unused, "老城记火锅");
		OrderTuanDetailActivity detail = next(orders, OrderTuanDetailActivity.class);
		// The coupon code arrives with the order detail, after the screen opens.
		waitFor("the coupon code", () -> text(detail, R.id.tvCoupon).equals("惠购券：8801234567"));
		assertEquals("双人火锅套餐", text(detail, R.id.tvTuanName));
	}

	@Test
	public void groupOrderDetailBeforeOrWithoutItsDetail() {
		login("13800138000", "123456");
		MyOrderTuanActivity orders = fromMine(R.id.rlTuanOrder, MyOrderTuanActivity.class);
		ListView toReview = (ListView) orders.findViewById(R.id.lvTuanOrder3);
		ListView unpaid = (ListView) orders.findViewById(R.id.lvTuanOrder1);
		waitFor("the orders", () -> items(toReview).contains("评价晒单") && items(unpaid).contains("去付款"));

		// 详情未到：点团购行和“立即评价”都不动，到了之后照常
		State st = BackendServer.start().state();
		final OrderTuanDetailActivity detail;
		// The clicks run while the test holds the shared State's monitor. The assertion checks
		// that neither click starts a screen while the detail has not arrived yet.
		synchronized (st) {
			clickRow(toReview, "海港自助餐厅");
			detail = next(orders, OrderTuanDetailActivity.class);
			detail.findViewById(R.id.rlTuanDetail).performClick();
			detail.findViewById(R.id.btnOperate).performClick();
			assertNull(shadowOf(detail).getNextStartedActivity());
		}
		// Once the lock is released the detail loads, and the same button then opens the review
		// screen.
		waitFor("the order", () -> text(detail, R.id.tvTuanName).equals("海鲜自助午餐"));
		detail.findViewById(R.id.btnOperate).performClick();
		next(detail, CommentActivity.class);

		// 团购已下架，详情取不到：去付款照常
		st.deals.remove(State.find(st.deals, "gg_id", 5L));
		clickRow(unpaid, "蜀香川味小馆");
		OrderTuanDetailActivity unpaidDetail = next(orders, OrderTuanDetailActivity.class);
		// settle lets the failing detail request finish before the clicks.
		settle();
		unpaidDetail.findViewById(R.id.rlTuanDetail).performClick();
		unpaidDetail.findViewById(R.id.btnOperate).performClick();
		waitFor("the order", () -> shadowOf(unpaidDetail).peekNextStartedActivity() != null);
		assertEquals("116.00", text(next(unpaidDetail, PayActivity.class), R.id.tvCash));
	}

	// ------------------------------------------------------------ 3. pay an unpaid order

	@Test
	public void payUnpaidOrder() {
		login("13800138000", "123456");
		MyOrderTuanActivity orders = fromMine(R.id.rlTuanOrder, MyOrderTuanActivity.class);
		ListView unpaid = (ListView) orders.findViewById(R.id.lvTuanOrder1);
		waitFor("the unpaid order", () -> items(unpaid).contains("去付款"));
		clickIn(rowWith(unpaid, "蜀香川味小馆"), R.id.btnOperate);
		waitFor("the order", () -> shadowOf(orders).peekNextStartedActivity() != null);
		PayActivity pay = next(orders, PayActivity.class);
		assertEquals("116.00", text(pay, R.id.tvCash));
		// This unpaid order splits into 116.00 in cash and 12.00 from the voucher balance.
		assertEquals("12.00", text(pay, R.id.tvVoucher));

		// 现金部分改用绑定的银行卡
		pay.findViewById(R.id.btnAffirmPay).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView way = (TextView) popup.getContentView().findViewById(R.id.tvCard);
		// Once the bound cards are loaded, the popup's pay-way label reads the cash-balance
		// option; the test waits for that first.
		waitFor("the cards", () -> "现金余额支付".equals(way.getText().toString()));
		popup.getContentView().findViewById(R.id.rlCard).performClick();
		// Picking a card in the dialog moves the cash part to that card, and the password popup
		// stays open.
		ListView cards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvCard);
		clickRow(cards, "中国工商银行");
		assertTrue(popup.isShowing());
		typePayPassword("123456");
		waitFor("the payment", () -> shadowOf(pay).peekNextStartedActivity() != null);
		PaySuccessActivity done = next(pay, PaySuccessActivity.class);
		assertTrue(text(done, R.id.tvPayWay).startsWith("中国工商银行"));

		State st = BackendServer.start().state();
		JSONObject order = State.find(st.orders, "order_id", 107L);
		assertEquals(3, order.getIntValue("order_status"));
		assertEquals(2, State.where(st.coupons, "order_id", 107L).size());
		// Paid by card, the cash balance stays at 697, and only the 12 voucher part leaves the
		// second balance.
		assertEquals(697, st.balance(1, 1), 0.001);
		assertEquals(77 - 12, st.balance(1, 2), 0.001);
	}

	// ------------------------------------------------------------ 4. my scan orders

	@Test
	public void scanOrdersOpenAffirmOrDetail() {
		login("13800138000", "123456");
		MyOrderScanActivity scans = fromMine(R.id.rlScanOrder, MyOrderScanActivity.class);
		ListView list = (ListView) scans.findViewById(R.id.lvOrder);
		waitFor("scan orders", () -> items(list).contains("S201501050104"));
		assertTrue(items(list).contains("S201501100101"));

		// A pending scan order opens the confirm screen; a paid one opens the detail screen.
		clickRow(list, "S201501100101");
		OrderAffirmActivity affirm = next(scans, OrderAffirmActivity.class);
		waitFor("the pending order", () -> text(affirm, R.id.tvShopName).equals("老城记火锅"));
		assertEquals("128.00", text(affirm, R.id.tvOrderPrice));

		clickRow(list, "S201501050104");
		OrderDetailActivity detail = next(scans, OrderDetailActivity.class);
		waitFor("the paid order", () -> text(detail, R.id.tvOrderSn).equals("S201501050104"));
		assertEquals("36.00元", text(detail, R.id.tvPayCash));
		assertEquals("海港自助餐厅", text(detail, R.id.tvShopName));
	}

	// ------------------------------------------------------------ 5. pay a scan order

	@Test
	public void payScanOrderWithShopRule() {
		login("13800138000", "123456");
		OrderAffirmActivity affirm = affirm("S201501100101");
		// The 10% rule on the 128.00 order takes 12.80 from the voucher balance, which leaves
		// 115.20 in cash.
		chooseSale(affirm, "代金抵用10%");
		assertEquals("代金抵用12.80元", text(affirm, R.id.tvSaleTitle));
		PaySuccessActivity done = payWith(affirm, "123456", PaySuccessActivity.class);
		assertEquals("扫码支付", text(done, R.id.tvTuanName));

		State st = BackendServer.start().state();
		JSONObject order = State.find(st.orders, "order_id", 101L);
		// A paid scan order is stored with status 1, while a paid deal order above gets 3.
		assertEquals(1, order.getIntValue("order_status"));
		assertEquals(115.2, order.getDoubleValue("pay_cash_money"), 0.001);
		assertEquals(12.8, order.getDoubleValue("pay_voucher_money"), 0.001);
		assertEquals(697 - 115.2, st.balance(1, 1), 0.001);
		assertEquals(77 - 12.8, st.balance(1, 2), 0.001);
	}

	@Test
	public void payScanOrderChecks() {
		login("13800138000", "123456");
		// 抵用券：只扣现金；再选优惠被拒
		OrderAffirmActivity affirm = affirm("S201501100102");
		Intent request = openFor(affirm, R.id.rlSelVoucher);
		SelectVoucherActivity select = next(affirm, SelectVoucherActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lvVoucher);
		waitFor("vouchers", () -> items(list).contains("满50减5抵用券"));
		// The deal-specific voucher is not offered for this scan order.
		assertFalse(items(list).contains("老城记火锅10元券"));
		clickIn(rowWith(list, "满50减5抵用券"), R.id.ivSel);
		select.findViewById(R.id.topOther).performClick();
		returnResult(affirm, request, select);
		assertEquals("现金抵用5.00元", text(affirm, R.id.tvVoucherName));
		affirm.findViewById(R.id.rlSelSale).performClick();
		// A voucher and a sale rule cannot both apply, so the sale screen is refused with a toast
		// and never started.
		assertEquals("优惠和抵用券只能使用一种", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(affirm).peekNextStartedActivity());

		// 支付密码错误：本地计数的剩余次数
		affirm.findViewById(R.id.btnAffirmPay).performClick();
		typePayPassword("111111");
		// The remaining tries are counted locally: two left after the first miss, one after the
		// second.
		waitFor("the first refusal", () -> dialogText().contains("您还可以输入2次"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		affirm.findViewById(R.id.btnAffirmPay).performClick();
		typePayPassword("111111");
		waitFor("the second refusal", () -> dialogText().contains("您还可以输入1次"));

		// 找回密码（本次未打开过修改支付密码页）：第二、三步
		State st = BackendServer.start().state();
		// Clearing the update page's static instance makes the recovery run as if that page had
		// not been opened in this session.
		ReflectionHelpers.setStaticField(UpdatePayPwdActivity.class, "instance", null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAffirm).performClick();
		FindPayPwdActivity2 step2 = next(affirm, FindPayPwdActivity2.class);
		((EditText) step2.findViewById(R.id.etPassword)).setText("123456");
		step2.findViewById(R.id.btnNext).performClick();
		waitFor("step 3", () -> shadowOf(step2).peekNextStartedActivity() != null);
		FindPayPwdActivity3 step3 = next(step2, FindPayPwdActivity3.class);
		((EditText) step3.findViewById(R.id.etCode)).setText(st.lastSmsCode("13800138000"));
		keys(step3, R.id.kvPayPwd1, "654321");
		keys(step3, R.id.kvPayPwd2, "654321");
		step3.findViewById(R.id.btnSubmit).performClick();
		waitFor("the new pay password", step3::isFinishing);
		// Finishing step 3 opens MyInfoActivity.
		next(step3, MyInfoActivity.class);

		// 新密码：按抵用券后的价格扣款
		payWith(affirm, "654321", PaySuccessActivity.class);
		JSONObject order = State.find(st.orders, "order_id", 102L);
		assertEquals(251, order.getDoubleValue("pay_cash_money"), 0.001);
		assertEquals(697 - 251, st.balance(1, 1), 0.001);
		assertEquals(1, State.find(st.vouchers, "ub_id", 201L).getIntValue("ub_status"));

		// 代金不足：优惠所需代金超过余额
		String sn = BackendServer.start().state().createScanOrder(1, 8, 500).getString("order_sn");
		OrderAffirmActivity big = affirm(sn);
		chooseSale(big, "代金抵用20%");
		assertEquals(View.VISIBLE, big.findViewById(R.id.llToRecharge).getVisibility());
		assertEquals("23.00", text(big, R.id.tvVoucherRemain));
		big.findViewById(R.id.btnAffirmPay).performClick();
		assertEquals("代金余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		big.findViewById(R.id.rlToRecharge).performClick();
		next(big, RechargeActivity.class);
	}

	@Test
	public void saleRuleFromTheSecondPageComesBackOnReopen() {
		State st = BackendServer.start().state();
		JSONObject rule = State.find(st.rules, "rule_id", 1L);
		// Copies of rule 1 with formulas from 4#2 to 4#11 spread the rules over two pages. The
		// rule numbered 10 still shows on page 1, and the one numbered 11 needs page 2.
		for (int i = 2; i <= 11; i++)
			st.rules.add(((JSONObject) rule.clone()).fluentPut("rule_id", 100L + i).fluentPut("content", "活动" + i)
					.fluentPut("formula", "4#" + i));
		login("13800138000", "123456");
		OrderAffirmActivity affirm = affirm("S201501100101");
		for (int visit = 0; visit < 2; visit++) {
			Intent request = openFor(affirm, R.id.rlSelSale);
			SelectSaleActivity select = next(affirm, SelectSaleActivity.class);
			ListView list = (ListView) select.findViewById(R.id.lvSale);
			waitFor("page 1", () -> items(list).contains("活动10"));
			((View) ReflectionHelpers.getField(list, "mFooterHint")).performClick();
			waitFor("page 2", () -> items(list).contains("活动11"));
			// Only the first visit picks a rule. The second visit checks that the earlier choice
			// is still applied after the screen is reopened.
			if (visit == 0)
				clickIn(rowWith(list, "活动11"), R.id.ivSel);
			select.findViewById(R.id.topOther).performClick();
			returnResult(affirm, request, select);
			// Formula 4#11 gives 11% of 128.00 = 14.08, the same way the 10% rule gave 12.80.
			assertEquals("代金抵用14.08元", text(affirm, R.id.tvSaleTitle));
		}
	}

	// ------------------------------------------------------------ 6. my group-buy coupons

	@Test
	public void couponsPerDealWithCodes() {
		login("13800138000", "123456");
		MyCouponActivity1 deals = fromMine(R.id.rlMyCoupon, MyCouponActivity1.class);
		ListView list = (ListView) deals.findViewById(R.id.lvCoupon);
		waitFor("coupon batches", () -> items(list).contains("海鲜自助午餐"));
		// The count in each batch row is the number of coupons the user still holds for that deal.
		assertTrue(texts(rowWith(list, "双人火锅套餐")).contains("1张"));
		assertTrue(texts(rowWith(list, "海鲜自助午餐")).contains("0张"));

		clickRow(list, "双人火锅套餐");
		MyCouponActivity2 coupons = next(deals, MyCouponActivity2.class);
		ListView codes = (ListView) coupons.findViewById(R.id.lvVoucher);
		waitFor("the coupon", () -> items(codes).contains("8801234567"));
		assertFalse(items(codes).contains("8807654321"));
	}

	// ------------------------------------------------------------ 7. my vouchers

	@Test
	public void vouchersWithConditionValidityAndState() {
		login("13800138000", "123456");
		MyVoucherActivity vouchers = fromMine(R.id.rlMyVoucher, MyVoucherActivity.class);
		ListView list = (ListView) vouchers.findViewById(R.id.lvVoucher);
		waitFor("vouchers", () -> items(list).contains("新用户红包"));
		String first = texts(rowWith(list, "满50减5抵用券"));
		assertTrue(first, first.contains("使用条件：满50元可用") && first.contains("未使用")
				&& first.contains(State.date(System.currentTimeMillis() + 30 * 86400000L)));
		assertTrue(texts(rowWith(list, "新用户红包")).contains("已使用"));
	}

	// ------------------------------------------------------------ 8. review a consumed order

	@Test
	public void reviewConsumedOrder() {
		login("13800138000", "123456");
		MyOrderTuanActivity orders = fromMine(R.id.rlTuanOrder, MyOrderTuanActivity.class);
		ListView toReview = (ListView) orders.findViewById(R.id.lvTuanOrder3);
		waitFor("the order to review", () -> items(toReview).contains("评价晒单"));
		clickIn(rowWith(toReview, "海港自助餐厅"), R.id.btnOperate);
		CommentActivity comment = next(orders, CommentActivity.class);
		assertEquals("海港自助餐厅", text(comment, R.id.tvShopName));
		// rate sets overall, taste, service and environment in that order; the environment score
		// of 3 is stored as e_fj_star.
		rate(comment, 5, 4, 4, 3);
		((EditText) comment.findViewById(R.id.etContent)).setText("生蚝新鲜，服务周到");
		comment.findViewById(R.id.topOther).performClick();
		waitFor("the review", () -> shadowOf(comment).peekNextStartedActivity() != null);
		ListView recommended = (ListView) next(comment, CommentSucuessActivity.class).findViewById(R.id.lvTuan);
		waitFor("recommended deals", () -> items(recommended).contains("海鲜自助晚餐"));
		// The review sends a broadcast with action comment. Its component must stay null so that
		// receivers registered at runtime get it.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "comment".equals(i.getAction())).findFirst().get();
		assertNull("on a device a component keeps it from the registered receivers", sent.getComponent());

		// The reviewed order drops out of the to-review tab without the tab being reopened.
		waitFor("the tab to empty", () -> !items(toReview).contains("海港自助餐厅"));
		State st = BackendServer.start().state();
		JSONObject e = st.evaluations.get(st.evaluations.size() - 1);
		assertEquals(106L, e.getLongValue("order_id"));
		assertEquals("生蚝新鲜，服务周到", e.getString("e_content"));
		assertEquals(3, e.getDoubleValue("e_fj_star"), 0.001);
	}

	@Test
	public void reviewChecksFromOrderDetail() {
		login("13800138000", "123456");
		MyOrderTuanActivity orders = fromMine(R.id.rlTuanOrder, MyOrderTuanActivity.class);
		ListView toReview = (ListView) orders.findViewById(R.id.lvTuanOrder3);
		waitFor("the order to review", () -> items(toReview).contains("评价晒单"));
		clickRow(toReview, "海港自助餐厅");
		OrderTuanDetailActivity detail = next(orders, OrderTuanDetailActivity.class);
		waitFor("the order", () -> text(detail, R.id.tvTuanName).equals("海鲜自助午餐"));
		detail.findViewById(R.id.btnOperate).performClick();
		CommentActivity comment = next(detail, CommentActivity.class);
		assertEquals("海港自助餐厅", text(comment, R.id.tvShopName));
		// The purchase time is shown to the minute.
		assertTrue(text(comment, R.id.tvAddTime).matches("购买时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

		// The review count before the attempts shows that neither refused submit reached the
		// backend.
		int reviews = BackendServer.start().state().evaluations.size();
		// A zero service rating is refused with a toast before anything is sent.
		rate(comment, 5, 4, 0, 3);
		((EditText) comment.findViewById(R.id.etContent)).setText("不错");
		comment.findViewById(R.id.topOther).performClick();
		assertEquals("您还没有打分", ShadowToast.getTextOfLatestToast());
		rate(comment, 5, 4, 4, 3);
		((EditText) comment.findViewById(R.id.etContent)).setText("");
		comment.findViewById(R.id.topOther).performClick();
		assertEquals("您还没有填写评价内容", ShadowToast.getTextOfLatestToast());
		// Neither refused submit added a review.
		assertEquals(reviews, BackendServer.start().state().evaluations.size());
	}

	// ------------------------------------------------------------ 9. my reviews

	@Test
	public void myReviewsLinkToShop() {
		User user = login("13800138000", "123456");
		TuanOrder order = new TuanOrder();
		order.setOrder_id(106);
		Evaluation e = new Evaluation();
		e.setE_type(2);
		e.setE_star(4);
		e.setE_kw_star(4);
		e.setE_fw_star(4);
		e.setE_fj_star(4);
		e.setE_content("午市性价比高");
		// The review is posted through EvaluateService directly, so it is already stored when the
		// list opens.
		new EvaluateService(RuntimeEnvironment.getApplication()).postComment(user, order, e);

		MyCommentActivity mine = fromMine(R.id.rlMyComment, MyCommentActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lvComment);
		waitFor("my review", () -> items(list).contains("午市性价比高"));
		assertTrue(items(list).contains("海港自助餐厅"));
		// The total label ends with a space.
		assertEquals("1评论 ", text(mine, R.id.tvTotal));
		clickIn(rowWith(list, "午市性价比高"), R.id.rlDetail);
		// The row's detail area opens the reviewed order's shop, whose id is 2.
		assertEquals(2L, shadowOf(mine).peekNextStartedActivity().getLongExtra("shopId", 0));
		next(mine, ShopDetailActivity.class);
	}

	// ------------------------------------------------------------ 10. rows of deals without a picture

	@Test
	public void reusedRowsOfDealsWithoutPictureShowThePlaceholder() {
		State st = BackendServer.start().state();
		// Deal 3 loses its picture url, so its order rows and recommended rows have no picture.
		st.deal(3).put("i_url", "");
		login("13800138000", "123456");
		MyOrderTuanActivity orders = fromMine(R.id.rlTuanOrder, MyOrderTuanActivity.class);
		ListView all = (ListView) orders.findViewById(R.id.lvTuanOrder);
		waitFor("all orders", () -> items(all).contains("海港自助餐厅"));
		// reuseRow binds a pictured row first, then rebinds the same view for the deal without a
		// picture; the logo must show the placeholder rather than keep the old image.
		assertTrue(placeholder(reuseRow(all, "老城记火锅", "海港自助餐厅")));

		// CommentSucuessActivity is started directly with action comment to show its recommended
		// deals.
		Intent done = new Intent(RuntimeEnvironment.getApplication(), CommentSucuessActivity.class).setAction("comment");
		ListView recommended = (ListView) Robolectric.buildActivity(CommentSucuessActivity.class, done).setup().get()
				.findViewById(R.id.lvTuan);
		waitFor("recommended deals", () -> items(recommended).contains("海鲜自助午餐"));
		assertTrue(placeholder(reuseRow(recommended, "海鲜自助晚餐", "海鲜自助午餐")));

		MyCouponActivity1 deals = fromMine(R.id.rlMyCoupon, MyCouponActivity1.class);
		ListView batches = (ListView) deals.findViewById(R.id.lvCoupon);
		waitFor("coupon batches", () -> items(batches).contains("双人火锅套餐"));
		clickRow(batches, "双人火锅套餐");
		XListView codes = (XListView) next(deals, MyCouponActivity2.class).findViewById(R.id.lvVoucher);
		waitFor("the coupon", () -> items(codes).contains("8801234567"));
		View row = rowWith(codes, "8801234567");
		ImageView logo = (ImageView) row.findViewById(R.id.ivLogo);
		waitFor("the picture", () -> !placeholder(logo));
		// After the picture has loaded, deal 1's url is cleared and the list is refreshed.
		// Rebinding the same row view must then put the placeholder back.
		st.deal(1).put("i_url", "");
		pull(codes);
		settle();
		codes.getAdapter().getView(positionOf(codes, "8801234567"), row, codes);
		assertTrue(placeholder(logo));
	}

	// ------------------------------------------------------------ helpers

	/** Home tab → the deal's row → TuanDetailActivity → 立即抢购 → the order form. */
	private static TuanComitOrderActivity orderForm(String deal) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hot = (ListView) main.findViewById(R.id.lvMain);
		waitFor("hot deals", () -> items(hot).contains(deal));
		clickRow(hot, deal);
		TuanDetailActivity detail = next(main, TuanDetailActivity.class);
		waitFor("the deal", () -> text(detail, R.id.tvTuanName).equals(deal));
		detail.findViewById(R.id.btnBuy).performClick();
		return next(detail, TuanComitOrderActivity.class);
	}

	/** Mine tab → the row → the screen it opens. */
	private static <T extends Activity> T fromMine(int row, Class<T> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return next(main, type);
	}

	/** Mine tab → scan orders → the pending order's row → OrderAffirmActivity, loaded. */
	private static OrderAffirmActivity affirm(String orderSn) {
		MyOrderScanActivity scans = fromMine(R.id.rlScanOrder, MyOrderScanActivity.class);
		ListView list = (ListView) scans.findViewById(R.id.lvOrder);
		waitFor("scan orders", () -> items(list).contains(orderSn));
		clickRow(list, orderSn);
		OrderAffirmActivity affirm = next(scans, OrderAffirmActivity.class);
		// An empty shop name means the order has not loaded yet.
		waitFor("the shop", () -> !text(affirm, R.id.tvShopName).isEmpty());
		return affirm;
	}

	private static void chooseSale(OrderAffirmActivity affirm, String rule) {
		Intent request = openFor(affirm, R.id.rlSelSale);
		SelectSaleActivity select = next(affirm, SelectSaleActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lvSale);
		waitFor("shop rules", () -> items(list).contains(rule));
		clickIn(rowWith(list, rule), R.id.ivSel);
		select.findViewById(R.id.topOther).performClick();
		returnResult(affirm, request, select);
	}

	/** Opens the pay popup, types the password on its keypad and follows the success screen. */
	private static <T extends Activity> T payWith(Activity from, String password, Class<T> type) {
		from.findViewById(R.id.btnAffirmPay).performClick();
		typePayPassword(password);
		// Payment is confirmed asynchronously, so the test waits until the next screen has been
		// started.
		waitFor("the payment", () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** Types on the popup's KeyboardView as the keypad does. */
	private static void typePayPassword(String password) {
		// Idling first lets the popup opened by the caller's click show before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		keys((KeyboardView) popup.getContentView().findViewById(R.id.kvPayPwd), password);
	}

	private static void rate(Activity comment, float overall, float taste, float service, float envi) {
		((RatingBar) comment.findViewById(R.id.rbOverall)).setRating(overall);
		((RatingBar) comment.findViewById(R.id.rbTaste)).setRating(taste);
		((RatingBar) comment.findViewById(R.id.rbService)).setRating(service);
		((RatingBar) comment.findViewById(R.id.rbEnvi)).setRating(envi);
	}

	private static Intent openFor(Activity from, int id) {
		from.findViewById(id).performClick();
		// Peeking leaves the intent in place for next() and returns it, to be passed later as the
		// request to returnResult.
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Hands the child's result back to the activity that started it for a result. */
	private static void returnResult(Activity parent, Intent request, Activity child) {
		// The child must already have finished with a result before it is handed back.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling runs whatever the parent posts in response to the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		// Returns an empty string when no dialog has been shown.
		return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The texts of every row the list's adapter holds, shown or scrolled away. */
	private static String items(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list))).append("\n");
		return sb.toString();
	}

	private static int positionOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		// The failure message includes every row's texts to show what the list held.
		throw new AssertionError("no row with " + text + " in " + items(list));
	}

	/** The row (as the adapter draws it) whose texts contain the given text. */
	private static View rowWith(ListView list, String text) {
		// The returned view is not attached to the list; clicks inside it still reach the
		// listeners the adapter set.
		return list.getAdapter().getView(positionOf(list, text), null, list);
	}

	private static void clickRow(ListView list, String text) {
		int position = positionOf(list, text);
		// The adapter's own item id is passed so that click listeners reading it get the real
		// value.
		list.performItemClick(rowWith(list, text), position, list.getItemIdAtPosition(position));
	}

	private static void clickIn(View row, int id) {
		View v = row.findViewById(id);
		// A missing view fails here instead of as a NullPointerException.
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds the row of the first text, waits for its picture, then reuses that row view for the second text. */
	private static ImageView reuseRow(ListView list, String pictured, String bare) {
		View row = rowWith(list, pictured);
		ImageView logo = (ImageView) row.findViewById(R.id.ivLogo);
		waitFor("the picture of " + pictured, () -> !placeholder(logo));
		// Passing the row as convertView makes the adapter rebind that same view in place.
		list.getAdapter().getView(positionOf(list, bare), row, list);
		assertTrue(texts(row).contains(bare));
		return logo;
	}

	/** The shop names of the order rows in a tab. */
	private static List<String> shops(ListView list) {
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View name = list.getAdapter().getView(i, null, list).findViewById(R.id.tvShopName);
			// Rows without a shop name view are skipped, so only order rows are listed.
			if (name != null)
				names.add(((TextView) name).getText().toString());
		}
		return names;
	}
}
