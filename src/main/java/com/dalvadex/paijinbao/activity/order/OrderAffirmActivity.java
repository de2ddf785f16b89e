/*
 * Runs the payment confirmation screen for an existing order. It loads the order detail in
 * OrderTask, which then starts ShopTask for the shop header. The user may apply either a sale rule
 * or a cash voucher, but not both, and each choice recomputes the cash and voucher amounts stored
 * on the working order. Payment is blocked while the voucher amount exceeds the user's voucher
 * balance. After that, a password popup starts PayTask, which on success updates the cached user
 * balances and on a wrong password counts the remaining tries per day in shared preferences.
 */
package com.dalvadex.paijinbao.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.BindCardFirstActivity;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.cash.RechargeActivity;
import com.dalvadex.paijinbao.activity.tuan.SelectVoucherActivity;
import com.dalvadex.paijinbao.activity.user.FindPayPwdActivity1;
import com.dalvadex.paijinbao.activity.user.FindPayPwdActivity2;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.PopupPay;
import com.dalvadex.paijinbao.model.Elem;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.Voucher;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.service.ShopService;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.JsonUtil;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;
import com.dalvadex.paijinbao.utils.UtilString;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

/**
 * 我的订单：支付订单
 */
@SuppressLint("all")
public class OrderAffirmActivity extends BaseActivity {

	private ImageView ivLogo;
	private TextView tvShopName;
	private TextView tvShopHours;
	private TextView tvOrderPrice;
	private TextView tvSaleTitle;
	private TextView tvVoucherName;
	private TextView tvVoucherBalance;
	private TextView tvVoucherTip;
	private TextView tvVoucherRemain;
	private TextView daijin;
	private RelativeLayout rlSelSale;
	private RelativeLayout rlSelVoucher;
	private RelativeLayout rlToRecharge;
	private LinearLayout llToRecharge;
	private Button btnAffirmPay;

    /**
     * shop is replaced by the ShopTask result. intentOrder carries the bus_object and bus_token
     * values copied onto the fetched order. order is the working order sent to payment, and
     * tempOrder is set to the same object reference in OrderTask.
     */
    private Shop shop;
	private Order intentOrder;
    private Order order;
    private Order tempOrder;
    private SaleRule sale;
    private Voucher voucher;

    private PopupPay popup;
    private LoadingDialog loading;
    private ShopService shopService;
    private OrderService orderService;
    
    /**
     * Voucher amount owed beyond the user's voucher balance; any positive value blocks the pay
     * button until the user recharges.
     */
    private double spread;    
	/**
	 * Order price parsed in OrderTask; it stays null until that task succeeds, so setSale and
	 * setVoucher depend on the detail having loaded.
	 */
	private Double totalMoney;

    private long orderId;
    private long shopId;
    
    /**
     * Positions of the last chosen sale and voucher, passed back to the selector screens so they
     * can reopen at the previous choice.
     */
    private int sIndex = 0;
    private int vIndex = 0;
    /**
     * The user's voucher balance, compared against the sale's voucher amount to derive spread.
     */
    private Double currVoucher = 0.0;
    private Double cashMoney = 0.0;
	private Double voucherMoney = 0.0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		orderService = new OrderService(this);
		shopService = new ShopService(this);
		loading = new LoadingDialog(this);
        // The popup returns the entered password. The bank account and name picked inside the
        // popup are copied onto the order together with the shop rule text (empty when the shop
        // has no rule) before PayTask submits it.
        popup = new PopupPay(this, this, new PopupPay.OnTextChangeListener() {
            @Override
            public void getPassword(String payPwd) {
            	if (NetUtils.isNetworkConnected(context)) {
	                order.setPay_pass(payPwd);
					order.setBank_acc_no(popup.getOrder().getBank_acc_no());
					order.setBank_name(popup.getOrder().getBank_name());
                    if (shop.getRule() != null) {
                        order.setRule_content(shop.getRule().getContent());
                    } else {
                    	order.setRule_content("");
                    }
	                new PayTask().execute(order);
            	} else {
            		T.showShort(context, "连接超时，请稍后再试");
            	}
            }
        });
		
		initActivity();
	}

	private void initActivity() {
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopHours = (TextView) findViewById(R.id.tvShopHours);
		tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);
		tvSaleTitle = (TextView) findViewById(R.id.tvSaleTitle);
		tvVoucherName = (TextView) findViewById(R.id.tvVoucherName);
		tvVoucherBalance = (TextView) findViewById(R.id.tvVoucherBalance);
		tvVoucherTip = (TextView) findViewById(R.id.tvVoucherTip);
		tvVoucherRemain = (TextView) findViewById(R.id.tvVoucherRemain);
		daijin = (TextView) findViewById(R.id.daijin);
		rlSelSale = (RelativeLayout) findViewById(R.id.rlSelSale);
		rlSelSale.setOnClickListener(this);
		rlSelVoucher = (RelativeLayout) findViewById(R.id.rlSelVoucher);
		rlSelVoucher.setOnClickListener(this);
		rlToRecharge = (RelativeLayout) findViewById(R.id.rlToRecharge);
		rlToRecharge.setOnClickListener(this);
		llToRecharge = (LinearLayout) findViewById(R.id.llToRecharge);
		btnAffirmPay = (Button) findViewById(R.id.btnAffirmPay);
		btnAffirmPay.setOnClickListener(this);

		// The caller must supply a serialized Order under "order"; only its id and bus fields are
		// used, and the full detail comes from the server.
		intentOrder = (Order) getIntent().getSerializableExtra("order");
		orderId = intentOrder.getOrder_id();

        // With no logged-in user nothing is fetched and order stays null.
        if (user != null) {
        	currVoucher = Double.valueOf(user.getVoucher_money());
			tvSaleTitle.setText("未使用");
			tvVoucherBalance.setText("￥" + user.getVoucher_money());
			new OrderTask().execute();
        }
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rlSelSale:	//选择优惠
			// A voucher with cb_id above zero counts as already applied. The sale check below
			// mirrors this with rule_id, which keeps the two discounts mutually exclusive.
			if (voucher != null && voucher.getCb_id() > 0) {
				T.showShort(context, "优惠和抵用券只能使用一种");
			} else {
				intent = new Intent(context, SelectSaleActivity.class);
				intent.putExtra("index", sIndex);
				intent.putExtra("shopId", shopId);
				// Both selectors use request code 100; onActivityResult tells them apart by the
				// returned "flag" extra instead.
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.rlSelVoucher:	//选择现金券
			if (sale != null && sale.getRule_id() > 0) {
				T.showShort(context, "优惠和抵用券只能使用一种");
			} else {
				intent = new Intent(context, SelectVoucherActivity.class);
				intent.putExtra("index", vIndex);
				intent.putExtra("shopId", shopId);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.rlToRecharge:	//去充值
			toRecharge();
			break;
		case R.id.btnAffirmPay:	//支付
			// A shortfall computed in setSale stops the popup from opening at all.
			if(spread > 0){
				T.showShort(context, "代金余额不足，请先充值");
				return;
			}
			popup.setOrder(order);
			popup.showPopup();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selectors signal success with result code 100 rather than RESULT_OK, and data is
		// read without a null check in that case.
		if (resultCode == 100) {
			// Flag 1 (also the default) carries a sale rule and clears the voucher label; flag 2
			// carries a voucher and clears the sale label.
			order = tempOrder;
			int flag = data.getIntExtra("flag", 1);
			switch (flag) {
			case 1:
				sale = (SaleRule) data.getSerializableExtra("sale");
				sIndex = data.getIntExtra("index", 0);
				tvVoucherName.setText("");
				setSale();
				break;
			case 2:
				voucher = (Voucher) data.getSerializableExtra("voucher");
				vIndex = data.getIntExtra("index", 0);
				tvSaleTitle.setText("");
				setVoucher();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private void setSale() {
    	// A rule_id of zero or less is the "no sale" choice and falls to the else branch, which
    	// charges the full price in cash.
    	if (sale.getRule_id() > 0) {
    		double full = sale.getFull();	//优惠门槛金额
    		int type = sale.getType();		//优惠种类：2-满额抵用，3-每满抵用，4-按比例抵用
    		double ratio = sale.getRatio();	//抵用金额或比例
    		// Example with full 100, ratio 10 and total 250: type 2 gives 10, and type 3 gives
    		// (int)(250/100)=2 times 10 = 20. Below the threshold the amount is 0.
    		if (totalMoney >= full) {
    			switch (type) {
				case 2:
					voucherMoney = ratio;
					break;
				case 3:
					voucherMoney = (int)(totalMoney / full) * ratio;
					break;
				default:
					break;
				}
    		} else {
    			voucherMoney = 0.0;
    		}
    		// Type 4 is applied after the threshold check, so it overrides it; ratio 0.1 on 250
    		// gives 25 even when 250 is below full.
    		if (type == 4) {
				voucherMoney = totalMoney * ratio;
			}
    		tvSaleTitle.setText("代金抵用" + UtilNumber.fmtMoney(voucherMoney) + "元");

        	// The cash due is the price minus the voucher part; for example, 250 - 20 = 230. Both
        	// parts are stored as formatted strings on the order.
        	cashMoney = totalMoney - voucherMoney;	//应付现金
        	order.setPay_cash_money(UtilNumber.fmtMoney(cashMoney));
        	order.setPay_voucher_money(UtilNumber.fmtMoney(voucherMoney));
            
            // Example: voucher part 20 with a balance of 15 gives a spread of 5, which is shown as
            // the amount to recharge.
            spread = voucherMoney - currVoucher;
            if (spread > 0) {
            	tvVoucherTip.setVisibility(View.VISIBLE);
            	tvVoucherRemain.setText(UtilNumber.fmtMoney(spread));
            	llToRecharge.setVisibility(View.VISIBLE);
            } else {
            	tvVoucherTip.setVisibility(View.GONE);
            	llToRecharge.setVisibility(View.GONE);
            }
    	} else {
    		spread = 0.0;
    		cashMoney = totalMoney;	//应支付的现金金额
    		order.setPay_cash_money(UtilNumber.fmtMoney(cashMoney));
        	order.setPay_voucher_money("0.00");
        	
            tvVoucherTip.setVisibility(View.GONE);
    		llToRecharge.setVisibility(View.GONE);
    	}
	}

	private void setVoucher() {
		// The voucher's face value is taken off the cash due and floored at zero; for example,
		// total 30 with a 50 voucher pays 0 in cash. The voucher's ub_id is attached to the order
		// so the server can identify it.
		Double vPrice = Double.valueOf(voucher.getCb_price());
		double payCash = totalMoney - vPrice;
		if (payCash < 0) {
			payCash = 0.0;
		}
    	order.setPay_cash_money(UtilNumber.fmtMoney(payCash));
		order.setPay_voucher_money("0.00");
		order.setUb_id(voucher.getUb_id());
		
    	tvVoucherName.setText("现金抵用" + UtilNumber.fmtMoney(vPrice) + "元");
	}

    /**
     * The remaining password tries are stored as JSON of an Elem, where resId is the count and
     * name is the day as yyyyMMdd.
     */
    private int clTimes() {
    	String data = (String)SPTools.get(context, "PWD_ERROR_TIMES", "");
		String now = DateUtil.formatDateTime(new Date(), "yyyyMMdd");
		// With no record, today's first failure reports 2 tries left.
		int times = 2;
		String json = null;
    	if (!UtilString.isEmpty(data)) {
			SPTools.remove(context, "PWD_ERROR_TIMES");
			Elem elem = JsonUtil.json2Obj(data, Elem.class);
			String date = elem.name;
			// Each later failure decrements the stored count, giving 2, then 1, then 0, then -1;
			// the caller shows negatives as 0.
			times = elem.resId - 1;
			// A record from an earlier day resets the count to 2, so the limit is per calendar
			// day.
			if (!now.equals(date)) {
				times = 2;
			}
			elem = new Elem(times, now);
			json = JsonUtil.object2Gson(elem);
		} else {
			json = JsonUtil.object2Gson(new Elem(times, now));
		}
		SPTools.put(context, "PWD_ERROR_TIMES", json);
		return times;
    }

    private void toRecharge() {
        // is_bind 0 means no bank card is bound, so recharging first leads to card setup.
        if(user.getIs_bind() == 0){
            dialog = new CustomDialog(this, "尚未绑定银行卡，是否绑定？", "绑定银行卡", new CustomDialog.DialogListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btnAffirm:
						Intent intent = new Intent(context, SettingPayPwdActivity.class);
						// Users without a pay password go to password setup first; users who have
						// one go straight to card binding. This screen finishes in either case.
						if(user.getHasPayPass()==1){
							intent = new Intent(context, BindCardFirstActivity.class);
						}
				        startActivity(intent);
				        dialog.dismiss();
				        finish();
						break;
					case R.id.btnCancel:
						dialog.dismiss();
						break;
					}
				}
			});
	        dialog.show();
        }else{
			Intent intent = new Intent(this, RechargeActivity.class);
	        startActivity(intent);
        }
	}

	//订单详情
    class OrderTask extends AsyncTask<Void, Void, Map<String, Object>> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		loading.show("载入中...");
    	}
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
	        Map<String, Object> map = orderService.queryOrderDetail(user, orderId);
			return map;
		}
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            // errCode 1 means success; any other code shows errMsg and closes the screen.
            int errCode = (Integer) map.get("errCode");
            if (errCode == 1) {
            	order = (Order) map.get("order");
            	if (order != null) {
            		tempOrder = order;
            		String orderPrice = order.getOrder_price();
            		totalMoney = Double.valueOf(orderPrice);
                	// Until a sale or voucher is picked, the whole price is charged as cash.
                	order.setPay_cash_money(orderPrice);	//订单结算，默认用现金
					order.setBus_object(intentOrder.getBus_object());	//business_object
					order.setBus_token(intentOrder.getBus_token());	//business_token

                	tvOrderPrice.setText(orderPrice);
                	daijin.setText(" + " + order.getPay_voucher_money());

	                shop = order.getShop();
	                if (shop != null) {
	                	shopId = shop.getShop_id();
	                    // The shop detail is fetched only after the order names a shop, because
	                    // the shop id comes from the order.
	                    new ShopTask().execute(shopId);	//查询商家
	                }
            	}
            } else {
            	T.showShort(context, map.get("errMsg").toString());
            	finish();
            }
        	// The loading dialog is dismissed on both branches. ShopTask reopens the same shared
        	// dialog.
        	loading.dismiss();
        }
    }
    
    //订单支付
	class PayTask extends AsyncTask<Order, Void, Map<String, Object>> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		loading.show("正在付款，请稍后...");
    		// The password popup is closed before the request so it cannot be submitted twice
    		// during payment.
    		popup.dismiss();
    	}
		@Override
		protected Map<String, Object> doInBackground(Order... params) {
	        // The shop from ShopTask, or the order's own shop if that task has not finished, is
	        // sent along with the order.
	        Map<String, Object> map = orderService.updateOrder(user, params[0], shop);
			return map;
		}
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            int result = (Integer) map.get("errCode");
            if (result == 1) {
            	Intent intent = new Intent(context, PaySuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				startActivity(intent);
				
				// The cached balances are adjusted locally after success. For example, cash 100
				// minus a cash payment of 30 leaves 70, formatted with UtilNumber.FMT_1.
				double cash = Double.valueOf(user.getCash_money());
				double voucher = Double.valueOf(user.getVoucher_money());
				double payCash = Double.valueOf(order.getPay_cash_money());
				double payVoucher = Double.valueOf(order.getPay_voucher_money());
				DecimalFormat df = new DecimalFormat(UtilNumber.FMT_1);

				// With no bank account set, the cash part came from the wallet. When a card was
				// used, only the voucher balance is reduced.
				if (TextUtils.isEmpty(order.getBank_acc_no())) {	//未使用银行卡支付
					user.setCash_money(df.format(cash - payCash));			//设置剩余现金
					user.setVoucher_money(df.format(voucher - payVoucher));	//设置剩余代金
				} else {						//银行卡支付
					user.setVoucher_money(df.format(voucher - payVoucher));	//设置剩余代金
				}
				new Auth(context).modifyUser(user);	//更新用户信息
				finish();
            } else {
            	String yplStatus = map.get("yplStatus").toString();
            	// Only this status opens the retry dialog; every other failure shows the server's
            	// errMsg as a toast.
            	if (yplStatus.equals("2101")) {	//2101代表支付密码不正确
            		//获取系统日期，判断密码输错次数，第二天重置，并提示
            		int times = clTimes();
            		String tip = String.format("支付密码不正确，您还可以输入%d次", times < 0 ? 0 : times);
            		dialog = new CustomDialog(context, R.layout.custom_dialog_4, tip, "找回密码", "重新输入", new CustomDialog.DialogListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            case R.id.btnAffirm:	//找回密码
                            	Class<?> cls = FindPayPwdActivity1.class;
                    			// The active status picks between the two password recovery flows:
                    			// status 4 uses FindPayPwdActivity1 and any other status uses
                    			// FindPayPwdActivity2.
                    			if (user != null && user.getActive_status() != 4) {
                    				cls = FindPayPwdActivity2.class;
    							}
                    			Intent intent = new Intent(context, cls);
                            	startActivity(intent);
                            	break;
                            }
                            // Both buttons dismiss the dialog; "re-enter" does nothing else, so
                            // the user taps pay again to reopen the popup.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
            	} else {
                	T.showShort(context, map.get("errMsg").toString());
            	}
            }
            loading.dismiss();
        }
    }
    
    //访问商家
    class ShopTask extends AsyncTask<Long, Void, Map<String, Object>> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		loading.show();
    	}
		@Override
		protected Map<String, Object> doInBackground(Long... params) {
	        Map<String, Object> map = shopService.querShopDetail(params[0]);
			return map;
		}
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            int result = (Integer) map.get("errCode");
            if (result == 1) {
                shop = (Shop) map.get("shop");
                String logo = shop.getLogo();
                // Both an empty logo and the literal text "null" fall back to the placeholder
                // image.
                if(TextUtils.isEmpty(logo) || "null".equals(logo)){		//设置头像
                    ivLogo.setBackgroundResource(R.drawable.no_img);
                }else{
                    // The image address is built by prefixing the path that FileUtils.GetUrl
                    // returns for the logo.
                    imageLoader.displayImage(FileUtils.GetUrl(logo) + logo, ivLogo, options);
                }
                tvShopName.setText(shop.getShop_name());
                tvShopHours.setText("营业时间：" + shop.getShop_hours());
            }
        	loading.dismiss();
        }
    }

	@Override
	protected int layoutResID() {
		return R.layout.activity_order_affirm;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_order_affirm;
	}

}
