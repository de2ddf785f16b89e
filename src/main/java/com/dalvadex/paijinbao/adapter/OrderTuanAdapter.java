/*
 * Shows group-buy orders in order_item_tuan rows with the goods picture, shop name, cash and
 * voucher prices, quantity, formatted add time and a status-dependent set of buttons. The
 * order_status switch decides which of the coupon-code area, the close button and the operate
 * button are visible. Status 1 opens CommentActivity with the order. Status 2 offers payment
 * through a listener supplied by the hosting fragment and wires a cancel dialog. Status 3 shows
 * the group-buy code. Rows recycle through a ViewHolder in the tag, and notifyData redraws after
 * the caller changes the list.
 */
package com.dalvadex.paijinbao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.order.fragment.OrderNoPaymentFragment;
import com.dalvadex.paijinbao.activity.tuan.CommentActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.DateShortUtil;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.util.List;

/**
 * 优惠 团购订单
 */
public class OrderTuanAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;
    private List<TuanOrder> orders;
    DisplayImageOptions options;

    /**
     * Holds the most recently opened cancel dialog so its own button handler can dismiss it; each
     * close-button click replaces it with a new dialog.
     */
    private CustomDialog dialog;


    //外层fragment接口回调，为Button设置点击事件
    private OrderNoPaymentFragment.OnPayListener payListener;

    public void setPayListener(OrderNoPaymentFragment.OnPayListener payListener) {
        this.payListener = payListener;
    }


    public OrderTuanAdapter(Context context, List<TuanOrder> orders) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
        options = Tools.getListOptions();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public TuanOrder getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only the index, not the order's id.
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 获得ViewHolder对象
            holder = new ViewHolder();
            // 导入布局并赋值给convertview
            convertView = inflater.inflate(R.layout.order_item_tuan,parent,false);

            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.tvCash = (TextView) convertView.findViewById(R.id.tvCash);
            holder.tvVoucher = (TextView) convertView.findViewById(R.id.tvVoucher);
            holder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
            holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
            holder.tvAddTime = (TextView) convertView.findViewById(R.id.tvAddTime);
            holder.btnOperate = (Button) convertView.findViewById(R.id.btnOperate);
            holder.btnClose = (Button) convertView.findViewById(R.id.btnClose);

            holder.juan_layout = (LinearLayout) convertView.findViewById(R.id.juan_layout);
            holder.tvCouponPwd = (TextView) convertView.findViewById(R.id.tvCouponPwd);

            // 为view设置标签
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listeners created below capture this row's order.
        final TuanOrder order = getItem(position);

        holder.tvShopName.setText(order.getShop_name());
        holder.tvCash.setText(order.getGga_cash_price());
        holder.tvVoucher.setText(order.getGga_voucher_price());
        holder.tvQuantity.setText("数量："+order.getGoods_num());
        holder.tvAddTime.setText(DateShortUtil.fmtTime(order.getAdd_time()));

        String logo = order.getGoods_picurl();
        // An empty picture path or the literal "null" shows no_img after cancelling any pending
        // load for this recycled ImageView.
        if(TextUtils.isEmpty(logo)||"null".equals(logo)){
            imageLoader.cancelDisplayTask(holder.ivLogo);
            holder.ivLogo.setImageResource(R.drawable.no_img);
        }else{
            // The URL is the GetUrl prefix for this path followed by the path itself.
            imageLoader.displayImage(FileUtils.GetUrl(logo)+logo,holder.ivLogo,options);
        }

        // Each case sets visibility for juan_layout, btnClose and btnOperate, because a recycled
        // row may still carry the layout of another status. Status values outside 0 to 4 match no
        // case and leave those views as they were.
        switch (order.getOrder_status()) {
            case 0:// 失效
                holder.juan_layout.setVisibility(View.GONE);
                holder.tvOrderStatus.setText("订单失效");
                holder.btnClose.setVisibility(View.GONE);
                holder.btnOperate.setVisibility(View.GONE);
                break;
            case 1:// 已完成
                holder.juan_layout.setVisibility(View.GONE);
                holder.tvOrderStatus.setText("待评价");
                holder.btnClose.setVisibility(View.GONE);
                holder.btnOperate.setVisibility(View.VISIBLE);
                holder.btnOperate.setText("评价晒单");
                // The listener is replaced on each bind, so a click always refers to the order the
                // row currently shows.
                holder.btnOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, CommentActivity.class);
                        // Passes the whole order as the "order" extra; putExtra accepts it only
                        // because TuanOrder is Serializable or Parcelable.
                        intent.putExtra("order", order);
                        ((Activity) context).startActivity(intent);
                    }
                });
                break;
            case 2:// 未支付
                holder.juan_layout.setVisibility(View.GONE);
                holder.tvOrderStatus.setText("未支付");
                holder.btnClose.setText("取消订单");
                holder.btnClose.setVisibility(View.GONE);
                holder.btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog listener receives the clicked view; only btnAffirm shows the
                        // toast, and any button then dismisses the dialog.
                        dialog = new CustomDialog(context, "确定取消该笔订单？", new CustomDialog.DialogListener() {
                            @Override
                            public void onClick(View v) {
                                if(v.getId() == R.id.btnAffirm){
                                    T.showShort(context, "点击了确定");
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                holder.btnOperate.setText("去付款");
                holder.btnOperate.setVisibility(View.VISIBLE);
                holder.btnOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Hands the order's id, shop name and status to the fragment callback
                        // instead of starting payment here.
                        payListener.callBackOrderId(order.getOrder_id(),order.getShop_name(),order.getOrder_status());
                    }
                });

                break;
            case 3:// 未消费
                holder.juan_layout.setVisibility(View.VISIBLE);
                // The code is appended directly after the label "团购券码" with no separator.
                holder.tvCouponPwd.setText("团购券码"+order.getUb_no());
                holder.tvOrderStatus.setText("未消费");
                holder.btnClose.setVisibility(View.GONE);
                holder.btnOperate.setVisibility(View.GONE);
                break;
            case 4:// 已评价
                holder.juan_layout.setVisibility(View.GONE);
                holder.tvOrderStatus.setText("已评价");
                holder.btnClose.setVisibility(View.GONE);
                holder.btnOperate.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    public void notifyData() {
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ivLogo;
        TextView tvShopName;
        TextView tvCash;
        TextView tvVoucher;
        TextView tvQuantity;
        TextView tvOrderPrice;
        TextView tvOrderStatus;
        TextView tvAddTime;
        Button btnOperate;
        Button btnClose;

        /**
         * Container for the group-buy code, visible only in the status 3 case.
         */
        LinearLayout juan_layout;
        TextView tvCouponPwd;

    }
}
