/*
 * Binds a list of Voucher objects to rows of the diyong_list_item layout, reusing recycled row
 * views through a ViewHolder kept in each view's tag. getView picks one of three looks per row
 * from the voucher's ub_status and, for unused vouchers, from the due date. An unused voucher
 * whose date comparison is positive gets the grey "已过期" look, and any other unused voucher gets
 * the orange and grey "未使用" look. A status of 1 gets the grey "已使用" look. The list is held by
 * reference, so the caller changes it and then calls notifyData to redraw.
 */
package com.dalvadex.paijinbao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.Voucher;
import com.dalvadex.paijinbao.utils.DateUtil;

import java.util.List;

/**
 * 我的代金券列表
 *
 */
@SuppressLint("ResourceAsColor")
public class MyVoucherAdapter extends BaseAdapter {

    /**
     * Created once in the constructor from the same context and reused for every inflation.
     */
    LayoutInflater inflater = null;
    Context context;
    /**
     * Backing list, stored by reference without copying, so getCount and getItem reflect later
     * changes made by the caller.
     */
    private List<Voucher> vouchers;

    public MyVoucherAdapter( Context context, List<Voucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public Voucher getItem(int position) {
        return vouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only the index, so it does not stay attached to a voucher when the list is
        // reordered.
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        // Only a fresh view needs inflating and child lookups; a recycled view already carries its
        // holder in its tag, which avoids repeating findViewById while scrolling.
        if (convertView == null) {

            // 获得ViewHolder对象
            holder = new ViewHolder();

            // 导入布局并赋值给convertview
            convertView = inflater.inflate(R.layout.diyong_list_item,parent,
                    false);


            holder.photo_layout = (LinearLayout) convertView
                    .findViewById(R.id.photo_layout);

            holder.tvMonyHint = ((TextView)convertView.findViewById(R.id.tvMonyHint));
            holder.tvCouponPrice = ((TextView)convertView.findViewById(R.id.tvCouponPrice));
            holder.tvCouponName = ((TextView)convertView.findViewById(R.id.tvCouponName));
            holder.ivClock = ((ImageView)convertView.findViewById(R.id.ivClock));
            holder.tvCouponDateHint = ((TextView)convertView.findViewById(R.id.tvCouponDateHint));
            holder.tvCouponDate = ((TextView)convertView.findViewById(R.id.tvCouponDate));
            holder.time_qi = ((TextView)convertView.findViewById(R.id.time_qi));
            holder.time = ((TextView)convertView.findViewById(R.id.time));
            holder.status = ((TextView)convertView.findViewById(R.id.status));


            // 为view设置标签
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Price, name, condition and due date are rewritten on every call because a recycled view
        // still shows the previous voucher's text.
        Voucher consume = getItem(position);

        holder.tvCouponPrice.setText(String.valueOf(consume.getCb_price()));
        holder.tvCouponName.setText(consume.getCb_name());
        holder.tvCouponDate.setText("使用条件："+consume.getCb_condition());

        // The raw fail-time string is displayed unchanged and is also parsed below with the
        // pattern yyyy-MM-dd to decide expiry.
        String dueDate = consume.getCb_fail_time();

        holder.time.setText(dueDate);

        // Each styled branch sets the background, every text colour, the clock icon and the status
        // text, so a recycled row keeps no look from another voucher's state.
        int status =consume.getUb_status();
        if(status == 0){//优惠卷未使用
            //优惠卷过了使用期限无法使用
            int due = DateUtil.compareTime(dueDate, "yyyy-MM-dd");
            if(due>0){
                holder.photo_layout.setBackgroundResource(R.drawable.bg_coupon_photo_timeout);
                holder.tvMonyHint.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                holder.tvCouponPrice.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                holder.tvCouponName.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                holder.ivClock.setImageResource(R.drawable.icon_clock_timeout);
                holder.tvCouponDateHint.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                holder.tvCouponDate.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                holder.status.setText("已过期");
                holder.time_qi.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                holder.time.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            }else{
                holder.photo_layout.setBackgroundResource(R.drawable.bg_coupon_photo);
                holder.tvMonyHint.setTextColor(context.getResources().getColor(R.color.orange));
                holder.tvCouponPrice.setTextColor(context.getResources().getColor(R.color.orange));
                holder.tvCouponName.setTextColor(context.getResources().getColor(R.color.color_666666));
                holder.ivClock.setImageResource(R.drawable.icon_clock);
                holder.tvCouponDateHint.setTextColor(context.getResources().getColor(R.color.color_999999));
                holder.tvCouponDate.setTextColor(context.getResources().getColor(R.color.color_999999));
                holder.status.setText("未使用");
                holder.time_qi.setTextColor(context.getResources().getColor(R.color.color_999999));
                holder.time.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
        }else if(status == 1){//优惠卷已使用
            // A used voucher gets the same grey background, icon and colours as an expired one;
            // only the status text "已使用" tells them apart.
            holder.photo_layout.setBackgroundResource(R.drawable.bg_coupon_photo_timeout);
            holder.tvMonyHint.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.tvCouponPrice.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.tvCouponName.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.ivClock.setImageResource(R.drawable.icon_clock_timeout);
            holder.tvCouponDateHint.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.tvCouponDate.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.status.setText("已使用");
            holder.time_qi.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.time.setTextColor(context.getResources().getColor(R.color.color_cccccc));
        }
        return convertView;
    }

    /**
     * Wrapper over notifyDataSetChanged, to be called after the shared list changes so the list
     * view asks again for the count and rows.
     */
    public void notifyData() {
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views after the first lookup; its fields are filled only in getView's
     * inflation branch.
     */
    class ViewHolder {

        LinearLayout photo_layout;
        TextView tvMonyHint;//￥
        TextView tvCouponPrice;//价格
        TextView tvCouponName;//优惠卷名字
        ImageView ivClock;//钟表图标
        TextView tvCouponDateHint;//优惠卷时间提示
        TextView tvCouponDate;//优惠卷时间
        TextView time_qi;//优惠卷有效期
        TextView time;//有效截止日期
        TextView status;//使用状态
    }

}
