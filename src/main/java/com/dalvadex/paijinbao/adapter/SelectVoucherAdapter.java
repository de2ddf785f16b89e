/*
 * Lists a user's vouchers as a single-choice list. Position 0 is always the "do not use a voucher"
 * row, and the other positions show price, name, condition, due date and status. A tap on either
 * tick icon reaches one shared listener, which reads the position tag, stores that voucher's ub id
 * as seleId, redraws and then notifies OnItemClickListener. A seleId of 0 means no voucher is
 * chosen, which ticks the position-0 row; otherwise only the row with a matching ub id is ticked.
 * Each voucher row also picks normal or expired styling from the voucher's fail time.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.Voucher;
import com.dalvadex.paijinbao.utils.DateUtil;

import java.util.List;

public class SelectVoucherAdapter extends BaseAdapter {
    private List<Voucher> vouchers;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private View.OnClickListener onClickListener;
    /**
     * Position last chosen; drawing the tick relies on seleId instead.
     */
    private int selePos = -1;
    /**
     * ub id of the chosen voucher; 0 stands for no voucher.
     */
    private long seleId = 0l;


    public SelectVoucherAdapter(Context context,List<Voucher> vouchers){
        this.context = context;
        this.vouchers = vouchers;

        init();
    }

    private void init(){
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag was set in getView to the row's Integer position just before this
                // listener was attached.
                selePos = (Integer) view.getTag();

                setSelectedPosition(selePos);

                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(view,selePos);
                }

            }
        };
    }

    public void setSelectedPosition(int pos){

        // Positions past the end are ignored and no redraw happens.
        if(vouchers == null || pos >= vouchers.size())
            return;

        selePos = pos;

        Voucher c = vouchers.get(pos);
        seleId = c.getUb_id();
        notifyDataSetChanged();
    }

    /**
     * Sets the choice without redrawing; selePos changes even when pos is past the end, and seleId
     * then stays as before.
     */
    public void setSelectedPositionNoNotify(int pos){
        selePos = pos;

        if(vouchers == null || pos >= vouchers.size())
            return;

        Voucher c = vouchers.get(pos);
        seleId = c.getUb_id();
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
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.voucher_list_item,parent,false);
        }

        LinearLayout llStatus = (LinearLayout) convertView.findViewById(R.id.llStatus);
        ImageView ivDate  = (ImageView) convertView.findViewById(R.id.ivDate);
        TextView tvVoucherPrice =  (TextView) convertView.findViewById(R.id.tvVoucherPrice);
        TextView tvVoucherName = (TextView) convertView.findViewById(R.id.tvVoucherName);
        TextView tvCondition = (TextView) convertView.findViewById(R.id.tvCondition);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
        TextView tvDueDate =  (TextView) convertView.findViewById(R.id.tvDueDate);
        TextView tvMoneyIcon = (TextView) convertView.findViewById(R.id.tvMoneyIcon);

        RelativeLayout rlSel = (RelativeLayout) convertView.findViewById(R.id.rlSel);
        ImageView ivSel = (ImageView) convertView.findViewById(R.id.ivSel);

        RelativeLayout rlUnuse = (RelativeLayout) convertView.findViewById(R.id.rlUnuse);
        ImageView ivUnuse = (ImageView) convertView.findViewById(R.id.ivUnuse);

        // A null entry skips all binding, so a recycled row keeps what it showed before.
        Voucher voucher = vouchers.get(position);

        if(voucher != null){

            // Position 0 is the placeholder row: only the not-used layout is shown and its voucher
            // fields are not displayed.
            if(position == 0){
                rlUnuse.setVisibility(View.VISIBLE);
                rlSel.setVisibility(View.GONE);
                ivUnuse.setTag(position);
                ivUnuse.setOnClickListener(onClickListener);
            }else{
                rlSel.setVisibility(View.VISIBLE);
                rlUnuse.setVisibility(View.GONE);
                ivSel.setTag(position);
                ivSel.setOnClickListener(onClickListener);

                tvVoucherPrice.setText(voucher.getCb_price());
                tvVoucherName.setText(voucher.getCb_name());
                tvCondition.setText(voucher.getCb_condition());

                // Status 1 reads as used and any other value as unused, but only while the voucher
                // is not past its fail time.
                int status = voucher.getUb_status();
                tvDueDate.setText(voucher.getCb_fail_time());

                String dueDate = voucher.getCb_fail_time();
                // DateUtil parses the fail-time string and compares it; a negative result keeps
                // the orange, in-date look, while zero or positive switches to the gray expired
                // look and replaces the status text with "expired".
                int due = DateUtil.compareTime(DateUtil.parseDate(dueDate));
                if (due < 0) {
                    llStatus.setBackgroundResource(R.drawable.bg_coupon_photo);
                    ivDate.setImageResource(R.drawable.arrow_time_normal);
                    // Colours are set in both branches because a recycled row may still carry the
                    // other state's colours.
                    tvMoneyIcon.setTextColor(context.getResources().getColor(R.color.orange));
                    tvVoucherPrice.setTextColor(context.getResources().getColor(R.color.orange));
                    tvStatus.setText(status == 1 ? "已使用" : "未使用");
                }else{
                    llStatus.setBackgroundResource(R.drawable.bg_coupon_photo_timeout);
                    ivDate.setImageResource(R.drawable.arrow_time_dued);
                    tvMoneyIcon.setTextColor(context.getResources().getColor(R.color.gray));
                    tvVoucherPrice.setTextColor(context.getResources().getColor(R.color.gray));
                    tvStatus.setText("已过期");
                }
            }
            // Both tick images are reset on every row so a recycled row never keeps an old tick.
            if(seleId == 0l){
                ivUnuse.setImageResource(R.drawable.tuan_check_selected);
            }else{
                ivUnuse.setImageResource(R.drawable.tuan_check_normal);
            }

            // Requires a non-zero seleId, so no voucher row is ticked while the not-used row is
            // the choice.
            if(seleId != 0l && seleId == voucher.getUb_id()){
                ivSel.setImageResource(R.drawable.tuan_check_selected);
            }else{
                ivSel.setImageResource(R.drawable.tuan_check_normal);
            }
        }



        return convertView;
    }

    /**
     * Called after the new choice is stored and the redraw requested, with the tapped icon and its
     * position.
     */
    public static interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener = l;
    }
}
