/*
 * Lists sale rules as a single-choice list. Position 0 is always drawn as the "not used" row, and
 * every other position as a rule with its title and validity period. Taps on a row's tick icon go
 * to one shared listener, which reads the position tag, stores that rule's id as seleId, redraws
 * and then calls OnItemClickListener. A seleId of 0 means no rule is chosen, which ticks the
 * position-0 row; otherwise only the row whose rule id equals seleId is ticked.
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
import com.dalvadex.paijinbao.model.SaleRule;

import java.util.List;

public class SelectSaleAdapter extends BaseAdapter {

    private List<SaleRule> sales;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private View.OnClickListener onClickListener;
    /**
     * Position last chosen; seleId, not this field, decides which tick is drawn.
     */
    private int selePos = -1;
    /**
     * Rule id of the chosen entry; 0 stands for nothing chosen.
     */
    private long seleId = 0l;


    public SelectSaleAdapter(Context context,List<SaleRule> sales){
        this.context = context;
        this.sales = sales;

        init();
    }

    private void init(){
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Integer position was put on ivUnuse or ivSel in getView before this listener
                // was attached.
                selePos = (Integer) view.getTag();

                setSelectedPosition(selePos);

                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(view,selePos);
                }

            }
        };
    }

    public void setSelectedPosition(int pos){

        if(sales == null || pos >= sales.size())
            return;

        selePos = pos;

        SaleRule c = sales.get(pos);
        seleId = c.getRule_id();
        notifyDataSetChanged();
    }

    /**
     * Stores the choice without redrawing; selePos is set even when pos is past the end, and
     * seleId then keeps its earlier value.
     */
    public void setSelectedPositionNoNotify(int pos){
        selePos = pos;

        if(sales == null || pos >= sales.size())
            return;

        SaleRule c = sales.get(pos);
        seleId = c.getRule_id();
    }

    @Override
    public int getCount() {
        return sales.size();
    }

    @Override
    public SaleRule getItem(int position) {
        return sales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.sale_sel_item,parent,false);
        }

        ImageView ivSel = (ImageView) convertView.findViewById(R.id.ivSel);
        TextView tvSaleTitle = (TextView) convertView.findViewById(R.id.tvSaleTitle);
        TextView tvIndate = (TextView) convertView.findViewById(R.id.tvIndate);

        RelativeLayout rlUnuse = (RelativeLayout) convertView.findViewById(R.id.rlUnuse);
        ImageView ivUnuse = (ImageView) convertView.findViewById(R.id.ivUnuse);
        LinearLayout llList = (LinearLayout) convertView.findViewById(R.id.llList);

        SaleRule sale = sales.get(position);

        // A null entry leaves the recycled view exactly as it was last bound.
        if(sale != null){
            // The first entry acts as the placeholder: its content and dates are not shown, only
            // the not-used row with its own tick.
            if(position == 0){
                rlUnuse.setVisibility(View.VISIBLE);
                ivUnuse.setTag(position);
                ivUnuse.setOnClickListener(onClickListener);
                llList.setVisibility(View.GONE);
            }else{
                rlUnuse.setVisibility(View.GONE);
                ivSel.setTag(position);
                ivSel.setOnClickListener(onClickListener);
                llList.setVisibility(View.VISIBLE);

                tvSaleTitle.setText(sale.getContent());
                // The period reads as start time, a dash, then end time, e.g. "a—b".
                tvIndate.setText(sale.getStart_time()+"—" + sale.getEnd_time());
            }
            // Both tick images are set on every row, even though only one of the two layouts is
            // visible, so a recycled row never keeps an old tick.
            if(seleId == 0l){
                ivUnuse.setImageResource(R.drawable.tuan_check_selected);
            }else{
                ivUnuse.setImageResource(R.drawable.tuan_check_normal);
            }

            // The seleId != 0 check keeps rule rows unticked while nothing is chosen, even if some
            // rule's id is 0.
            if(seleId != 0l && seleId == sale.getRule_id()){
                ivSel.setImageResource(R.drawable.tuan_check_selected);
            }else{
                ivSel.setImageResource(R.drawable.tuan_check_normal);
            }
        }



        return convertView;
    }

    /**
     * Called after the selection is stored and the redraw requested.
     */
    public static interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener = l;
    }
}
