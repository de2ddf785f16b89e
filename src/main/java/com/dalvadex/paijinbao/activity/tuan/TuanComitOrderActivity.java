/*
 * Builds a group-buy order from the TuanDetailShop in the "tuanshop" extra, lets the user change
 * the quantity and pick a voucher, then submits it. Each quantity change goes through initView,
 * which recomputes totalCash and totalVoucher, writes them into the shared Order and calls
 * setOrder to apply the current voucher. Clicks without a logged-in user start LoginActivity with
 * a "result" code, and onActivityResult uses that code to resume either the submit or the voucher
 * selection. CreateOrderTask sends the Order in the background and, on success, opens PayActivity
 * and closes this screen.
 */
package com.dalvadex.paijinbao.activity.tuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.order.PayActivity;
import com.dalvadex.paijinbao.activity.user.LoginActivity;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.NumCountorView;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.TuanDetailShop;
import com.dalvadex.paijinbao.model.Voucher;
import com.dalvadex.paijinbao.service.OrderService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.UtilNumber;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.Map;

public class TuanComitOrderActivity extends BaseActivity {

    private TextView tvShopGgName, tvShopGgaCashPrice,
            tvShopGgaVoucherPrice, tvNumShopGgaCashPrice,
            tvUseVoucher, tvNumShopGgaVoucherPrice, tvCountCashPrice, tvCountVoucherPrice;

    private TextView tvMobile;

    private Button btnComitOrder;
    private RelativeLayout rlVoucher;
    private RelativeLayout rlBindMobile;
    private NumCountorView numCv;

    private TuanDetailShop tuan;

    private Shop shop;

    private long shopId;

    private Order order = new Order();

    private OrderService orderService;

    private LoadingDialog loading;

    private long busId;

    /**
     * Starts as a locally built voucher; onActivityResult replaces it with the one
     * SelectVoucherActivity returns, and setOrder reads its type and face value on every
     * recomputation.
     */
    private Voucher voucher = new Voucher(0l, 0, "使用抵用券");

    private Double totalCash = 0.0;//订单总现金

    private Double totalVoucher = 0.0;//订单总优惠券

    /**
     * Position of the chosen voucher, sent back to SelectVoucherActivity as "index" and updated
     * from the "index" it returns, defaulting to 0.
     */
    private int vIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        this.orderService = new OrderService(context);
        // 加载
        this.loading = new LoadingDialog(this);

        tuan = (TuanDetailShop) getIntent().getSerializableExtra(
                "tuanshop");

        // convTuanShop2Shop both assigns and returns a new Shop even when tuan is null, so busId
        // and shopId are always read from that object.
        shop = convTuanShop2Shop(tuan);
        if (shop != null) {
            busId = shop.getBus_id();
            shopId=shop.getShop_id();
        }
        // initActivity must run first because initView writes to the TextViews it looks up; the
        // screen then opens with a quantity of 1.
        initActivity();

       initView(1);

    }

    private void initActivity() {
        tvShopGgName = (TextView) findViewById(R.id.tvShopGgName);

        tvShopGgaCashPrice = (TextView) findViewById(R.id.tvShopGgaCashPrice);

        tvShopGgaVoucherPrice = (TextView) findViewById(R.id.tvShopGgaVoucherPrice);

        tvNumShopGgaCashPrice = (TextView) findViewById(R.id.tvNumShopGgaCashPrice);

        tvNumShopGgaVoucherPrice = (TextView) findViewById(R.id.tvNumShopGgaVoucherPrice);

        tvCountCashPrice = (TextView) findViewById(R.id.tvCountCashPrice);
        tvCountVoucherPrice = (TextView) findViewById(R.id.tvCountVoucherPrice);

        tvMobile = (TextView) findViewById(R.id.tvMobile);
        // The user comes from BaseActivity; with nobody logged in, the mobile field keeps its
        // layout text.
        if (user != null) {
            tvMobile.setText(UtilString.fmtMobile(user.getMobile()));
        }
        tvUseVoucher = (TextView) findViewById(R.id.tvUseVoucher);

        btnComitOrder = (Button) findViewById(R.id.btnComitOrder);
        btnComitOrder.setOnClickListener(this);

        numCv = (NumCountorView) findViewById(R.id.numCv);
        // Every quantity change recomputes both totals and reapplies the selected voucher.
        numCv.setOnNumChangeListener(new NumCountorView.OnNumChangeListener() {
            @Override
            public void onChange(int num) {
                initView(num);
            }
        });
        rlVoucher = (RelativeLayout) findViewById(R.id.rlVoucher);
        rlVoucher.setOnClickListener(this);

        rlBindMobile = (RelativeLayout) findViewById(R.id.rlBindMobile);
        rlBindMobile.setOnClickListener(this);

    }

    /**
     * Does nothing when tuan is null. Example: cash price 25, voucher price 5, num 3 gives
     * totalCash 75 and totalVoucher 15. The Order's type (2), goods id and count are rewritten
     * each time, so it always matches the current quantity.
     */
    private void initView(int num) {
        if (tuan != null) {
            Double cash=Double.valueOf(tuan.getGga_cash_price());
            Double vouc=Double.valueOf(tuan.getGga_voucher_price());
            // 计算总金额
            totalCash = num * cash;
            totalVoucher = num * vouc;
            order.setOrder_type(2);
            order.setGg_id(tuan.getGg_id());
            order.setGoods_num(num);
            tvShopGgName.setText(tuan.getGg_name());
            tvShopGgaCashPrice.setText(""+tuan.getGga_cash_price());
            tvShopGgaVoucherPrice.setText(""+tuan.getGga_voucher_price());
            tvNumShopGgaCashPrice.setText(UtilNumber.fmtMoney(totalCash));
            tvNumShopGgaVoucherPrice
                    .setText(UtilNumber.fmtMoney(totalVoucher));
            // 计算实际支付金额
            setOrder();
        }
    }

    /**
     * Copies only the shop name, shop id and business id; the method also stores the new Shop in
     * the shop field directly.
     */
    private Shop convTuanShop2Shop(TuanDetailShop tuanShop) {
        shop = new Shop();
        if (tuanShop != null) {
            shop.setShop_name(tuanShop.getShop_name());
            shop.setShop_id(tuanShop.getShop_id());
            shop.setBus_id(tuanShop.getBus_id());
        }
        return shop;
    }

    @Override
    public void onClick(View v) {
        // 判断是否登陆
        this.user = App.getInstance().getLoginUser();
        // The user is re-read from App on every click, so a login made on another screen is picked
        // up here.
        switch (v.getId()) {
        case R.id.rlVoucher: // 跳至选择抵用券页面
            if (user == null) {
                Intent intent = new Intent(TuanComitOrderActivity.this,
                        LoginActivity.class);
                // "result" 2 tells onActivityResult to open voucher selection once login succeeds.
                intent.putExtra("result", 2);
                startActivityForResult(intent, 200);
                return;
            } else {
                Intent intent = new Intent(context,
                        SelectVoucherActivity.class);
                intent.putExtra("index", vIndex);
                intent.putExtra("shopId", shopId);
                // The "type" extra of 5 is only sent on this path; the post-login path in
                // onActivityResult starts SelectVoucherActivity without it.
                intent.putExtra("type", 5);
                startActivityForResult(intent, 100);
            }
            break;

        case R.id.rlBindMobile: // 跳至登陆或注册页面
            if (user == null) {
                Intent intent = new Intent(TuanComitOrderActivity.this,
                        LoginActivity.class);
                startActivityForResult(intent, 0);
            }
            break;

        case R.id.btnComitOrder: // 提交订单的回调
            if (user == null) {
                Intent intent = new Intent(TuanComitOrderActivity.this,
                        LoginActivity.class);
                // "result" 1 tells onActivityResult to submit the order once login succeeds.
                intent.putExtra("result", 1);
                startActivityForResult(intent, 200);
                return;
            }
            // A business id above 0 is what allows paying online; otherwise only a toast is shown
            // and no order is created.
            if (busId > 0) {// 可在线支付
                new CreateOrderTask().execute(order);
            } else {
                T.showShort(context, "该商家暂不支持在线买单");
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode: 200 means login succeeded and 100 means
        // a voucher was chosen, and data is read without a null check in both branches.
        if (resultCode == 200) {// 登陆成功
            int result = data.getIntExtra("result", 0);
            if (result == 1) {// 提交订单
                if (busId > 0) {// 可在线支付
                    // 重新获取登录用户
                    user = App.getInstance().getLoginUser();
                    // user is re-read before starting the task because CreateOrderTask reads the
                    // user field in doInBackground.
                    new CreateOrderTask().execute(order);
                } else {
                    T.showShort(context, "该商家暂不支持在线买单");
                }
            } else if (result == 2) { // 选择抵用券
                Intent intent = new Intent(context,
                        SelectVoucherActivity.class);
                intent.putExtra("index", vIndex);
                intent.putExtra("shopId", shopId);
                startActivityForResult(intent, 100);
            }

        } else if (resultCode == 100) {// 选择抵用券后回调
            // The returned voucher's ub_id goes into the Order, and setOrder then recomputes the
            // amounts at the current quantity.
            voucher = (Voucher) data.getSerializableExtra("voucher");
            tvUseVoucher.setText(voucher.getCb_name());

            vIndex = data.getIntExtra("index", 0);
            order.setUb_id(voucher.getUb_id());
            // 设置实际支付金额
            setOrder();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置实际支付的金额
     */
    private void setOrder() {

        // Type 1 takes the face value off the cash total and type 4 takes it off the voucher
        // total, each floored at 0; any other type leaves both totals unchanged. Example with
        // totalCash 75, totalVoucher 15: a type 1 voucher worth 10 gives payCash 65 and order
        // price 80, while one worth 100 gives payCash 0. Amounts are stored as strings by
        // concatenation, e.g. "65.0".
        Double vPrice = Double.valueOf(voucher.getCb_price());//优惠券面值

        int vType = voucher.getCb_type();// 抵用券类型
        // 订单（总现金-抵用券面值）
        if (vType == 1) {
            // 实际支付现金
            double payCash = totalCash - vPrice;
            payCash = payCash < 0 ? 0 : payCash;
            order.setPay_cash_money(payCash + "");
            // 实际支付抵用券
            order.setPay_voucher_money(totalVoucher + "");
            // 计算该订单的支付金额
            order.setOrder_price(totalVoucher + payCash + "");
            tvCountCashPrice.setText(UtilNumber.fmtMoney(payCash));
            tvCountVoucherPrice.setText(UtilNumber.fmtMoney(totalVoucher));

        } else if (vType == 4) {// 订单（总抵用券-抵用券面值）
            // 实际支付抵用券
            double payVoucher = totalVoucher - vPrice;
            payVoucher = payVoucher < 0 ? 0 : payVoucher;
            order.setPay_cash_money(totalCash + "");
            // 实际支付抵用券
            order.setPay_voucher_money(payVoucher + "");
            // 计算该订单的支付金额
            order.setOrder_price(totalCash + payVoucher + "");
            tvCountCashPrice.setText(UtilNumber.fmtMoney(totalCash));
            tvCountVoucherPrice.setText(UtilNumber.fmtMoney(payVoucher));
        } else {
            order.setPay_cash_money(totalCash + "");
            // 实际支付抵用券
            order.setPay_voucher_money(totalVoucher + "");
            // 计算该订单的支付金额
            order.setOrder_price(totalCash + totalVoucher + "");

            tvCountCashPrice.setText(UtilNumber.fmtMoney(totalCash));
            tvCountVoucherPrice.setText(UtilNumber.fmtMoney(totalVoucher));
        }
    }

    // 创建订单
    class CreateOrderTask extends AsyncTask<Order, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.show();
        }

        @Override
        protected Map<String, Object> doInBackground(Order... params) {
            // Runs off the UI thread and reads the user and shop fields as they are at that
            // moment.
            Map<String, Object> result = orderService.createOrder(user,
                    params[0], shop);
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // errCode 1 means success. The returned Order gets the local Shop attached before it
            // is passed to PayActivity together with the group-buy id, and finish() removes this
            // screen so it is not returned to. The loading dialog is dismissed in both branches.
            if ((Integer) result.get("errCode") == 1) {
                // 跳至支付页面
                Intent intent = new Intent(context, PayActivity.class);
                Order order = (Order) result.get("order");
                order.setShop(shop);
                intent.putExtra("order", order);
                intent.putExtra("tuanId",tuan.getGg_id());
                startActivity(intent);
                finish();
            } else {
                T.showShort(context, result.get("errMsg").toString());
            }
            loading.dismiss();
        }
    }

    @Override
    protected int layoutResID() {
        return R.layout.activity_tuan_comit_order;
    }

    @Override
    protected int activityLabel() {
        return R.string.text_tuancomit_order;
    }

}
