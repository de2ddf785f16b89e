/*
 * Binds a list of TuanDetailTuan entries to rows inflated from other_tuan_item, showing each
 * entry's shop and group name with its cash and voucher prices. getView inflates a row only when
 * no recycled view is given, and it stores the looked-up TextViews in a ViewHolder kept as the
 * view's tag so later calls skip findViewById. The adapter reads the caller's list directly, so
 * after that list changes the caller invokes notifyData to redraw.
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
import com.dalvadex.paijinbao.model.TuanDetailTuan;

import java.util.List;

public class OtherTuanAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Same list instance the caller passed in; count, items and rows all read it live, so the
     * caller's edits show on the next redraw.
     */
    private List<TuanDetailTuan> hots;

    public OtherTuanAdapter(Context context, List<TuanDetailTuan> hots) {
        this.context = context;
        this.hots = hots;

        this.inflater = LayoutInflater.from(context);

        this.options = Tools.getListOptions();
    }

    @Override
    public int getCount() {
        return hots.size();
    }

    @Override
    public TuanDetailTuan getItem(int location) {
        return hots.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder views;

        // A null convertView means there is no row to recycle; only then is the layout inflated
        // and a holder built, otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.other_tuan_item, parent,
                    false);

            views = new ViewHolder();

            views.tvShopName = (TextView) convertView
                    .findViewById(R.id.shop_name);
            views.tvCash = (TextView) convertView.findViewById(R.id.tvCash);

            views.tvCostPrice = (TextView) convertView
                    .findViewById(R.id.tvCostPrice);
            views.tvOffs = (TextView) convertView.findViewById(R.id.tvOffs);
            views.tvVoucher = (TextView) convertView
                    .findViewById(R.id.tvVoucher);

            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }

        TuanDetailTuan shop = hots.get(position);


        // The name line is the shop name in 【】 brackets followed by the group name, e.g. shop "A"
        // and name "B" give "【A】B".
        views.tvShopName.setText("【"+shop.getShop_name()+"】"+shop.getGg_name());
        views.tvCash.setText("￥" + shop.getGga_cash_price());

        views.tvVoucher.setText("￥" + shop.getGga_voucher_price());

        return convertView;
    }

    /**
     * Public wrapper so callers can request a redraw after changing the shared list.
     */
    public void notifyData() {
        this.notifyDataSetChanged();
    }

    /**
     * Holds a row's TextViews so a recycled row needs no new lookups.
     */
    class ViewHolder {
        public TextView tvShopName;
        public TextView tvCash;
        public TextView tvCostPrice;
        public TextView tvOffs;
        public TextView tvVoucher;
    }

}
