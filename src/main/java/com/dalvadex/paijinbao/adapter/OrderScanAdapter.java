/*
 * Lists scanned-payment orders in order_item_scan rows, showing shop name, order number, payment
 * method, optional promotion text, pay time or unpaid state, and a cash-plus-voucher amount. Each
 * row's detail area opens ShopDetailActivity for the order's shop. toShop wires that click only
 * when the shop id is positive. Views are recycled through a ViewHolder in the tag. getView clears
 * the click state before rebinding, so a link never carries over from one order to another.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.utils.UtilNumber;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.List;

/**
 *
 * 订单
 */
public class OrderScanAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to start the shop detail activity from a row click.
     */
    private Context context;
    private List<Order> orders;

    public OrderScanAdapter(Context context, List<Order> orders) {
        super();
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Order getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the order id taken from getItem, so ids follow the order, not its position.
        return getItem(position).getOrder_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with LayoutInflater.from on each fresh view instead of a cached inflater;
            // recycled views skip this step.
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item_scan, parent, false);
            holder = new ViewHolder();
            holder.rlDetail = (RelativeLayout) convertView.findViewById(R.id.rlDetail);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            holder.tvPayWay = (TextView) convertView.findViewById(R.id.tvPayWay);
            holder.tvSaleTitle = (TextView) convertView.findViewById(R.id.tvSaleTitle);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.tvPayTime = (TextView) convertView.findViewById(R.id.tvPayTime);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
            holder.llSale = (LinearLayout) convertView.findViewById(R.id.llSale);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order order = getItem(position);
        if(order != null){
            Shop shop = order.getShop();
            // A recycled row drops the shop link of the order it showed before.
            holder.rlDetail.setOnClickListener(null);
            holder.rlDetail.setClickable(false);
            if(shop != null){
                // Declared final so the click listener created in toShop can read it when the row
                // is tapped.
                final long shopId = shop.getShop_id();

                toShop(holder, shopId);
                holder.tvShopName.setText(""+shop.getShop_name());

            }
            holder.tvOrderNo.setText(""+order.getOrder_sn());
            // Pay method 1 shows the bank name; any other value is labelled as paid from cash
            // balance ("现金余额").
            if(order.getPay_method() == 1){
                holder.tvPayWay.setText(""+order.getBank_name());
            }else{
                holder.tvPayWay.setText("现金余额");
            }
            String sale = order.getRule_content();
            // An empty rule or the literal "null" hides the whole promotion row. Otherwise the
            // text is set and the row is made visible again, because a recycled view may have it
            // hidden.
            if(TextUtils.isEmpty(sale) || "null".equals(sale)){
                holder.llSale.setVisibility(View.GONE);
            }else{
                holder.tvSaleTitle.setText(""+order.getRule_content());
                holder.llSale.setVisibility(View.VISIBLE);
            }

            // Status 1 and 3 count as paid: the status icon shows and the time is the update time.
            // Any other value, including an unparsable one turned into an int by str2Int, shows
            // "未付款" and switches the cash amount from the paid cash money to the full order price.
            int orderStatus = UtilString.str2Int(order.getOrder_status());
            String totalPrice = order.getPay_cash_money();
            if(orderStatus == 1 || orderStatus == 3){
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.tvPayTime.setText(order.getUpdate_time());
            }else{
                holder.ivStatus.setVisibility(View.GONE);
                holder.tvPayTime.setText("未付款");
                totalPrice = order.getOrder_price();
            }
            // Both amounts go through fmtMoney, so a row reads "￥<cash>现金 + ￥<voucher>代金", with
            // the cash part chosen by the status branch above.
            holder.tvMoney.setText("￥"+ UtilNumber.fmtMoney(totalPrice)+"现金 + ￥"+UtilNumber.fmtMoney(order.getPay_voucher_money())+"代金");
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlDetail;
        TextView tvShopName;
        TextView tvOrderNo;
        TextView tvPayWay;
        LinearLayout llSale;
        TextView tvSaleTitle;
        TextView tvMoney;
        TextView tvPayTime;
        ImageView ivStatus;
    }
    /**
     * Attaches the click handler only for a positive shop id; for zero or negative ids the detail
     * area stays unclickable after the reset in getView. setOnClickListener makes the view
     * clickable again, and the id travels as the long extra "shopId".
     */
    private void toShop(ViewHolder holder, final long shopId) {
        if (shopId > 0) {
            holder.rlDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopDetailActivity.class);
                    intent.putExtra("shopId", shopId);
                    context.startActivity(intent);
                }
            });
        }
    }




}
