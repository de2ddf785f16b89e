/*
 * Lists other coupons from a TuanDetailOtherQuan list in other_quan_item rows, each showing the
 * coupon name and its validity range. Rows reuse views through a ViewHolder kept in the tag. The
 * caller changes the shared list and then calls notifyData to redraw.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.TuanDetailOtherQuan;

import java.util.List;

/**
 * 其他优惠的adapter
 *
 */
public class OtherQuanMainAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;
    private List<TuanDetailOtherQuan> hots;
    DisplayImageOptions options;

    public OtherQuanMainAdapter(Context context, List<TuanDetailOtherQuan> hots) {
        this.context = context;
        this.hots = hots;
        inflater = LayoutInflater.from(context);
        options = Tools.getListOptions();
    }


    @Override
    public int getCount() {
        return hots.size();
    }

    @Override
    public TuanDetailOtherQuan getItem(int location) {
        return hots.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only the index.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater
                    .inflate(R.layout.other_quan_item, parent, false);
            holder = new ViewHolder();
            holder.tvShopName = (TextView) view
                    .findViewById(R.id.shop_name);
            holder.tvTime = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reads the list directly, which gives the same item as getItem(position).
        final TuanDetailOtherQuan shop = hots.get(position);
        holder.tvShopName.setText(shop.getCb_name());
        // Joins start and fail time with "---", so a start A and an end B produce "有效期 ：A---B".
        holder.tvTime.setText("有效期 ："+shop.getCb_start_time()+"---"+shop.getCb_fail_time());
        return view;
    }

    public void notifyData() {
        this.notifyDataSetChanged();
    }

    /**
     * Filled once when a row is inflated, then read back from the view tag on reuse.
     */
    class ViewHolder {
        TextView tvShopName,tvTime;
    }
}
