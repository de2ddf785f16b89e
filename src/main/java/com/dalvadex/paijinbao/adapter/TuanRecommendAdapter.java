/*
 * Turns a list of TuanHot items into recommendation rows built from main_list_item. Each row shows
 * the shop name, the deal name, the cash, original and voucher prices prefixed with "￥", and a
 * logo fetched through Universal Image Loader. A placeholder is shown when the logo is empty or
 * the literal text "null". Child views are cached in a ViewHolder stored in the row's tag. The
 * list is held by reference, so callers that change it then call notifyData.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.TuanHot;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.util.List;

/**
 * 商品推荐适配类
 *
 */
public class TuanRecommendAdapter extends BaseAdapter {

    Context context;
    //定义内容数组
    private List<TuanHot> hots;
    //使用UIL为ImageView加载图片
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once from Tools.getListOptions and shared by all image requests.
     */
    DisplayImageOptions options;

    public TuanRecommendAdapter(Context context, List<TuanHot> hots) {
        this.context = context;
        this.hots = hots;
        options = Tools.getListOptions();
    }

    @Override
    public int getCount() {
        // Reads the list directly, so the list must not be null.
        return hots.size();
    }

    @Override
    public TuanHot getItem(int location) {
        return hots.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.main_list_item, parent, false);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.tvCash = (TextView) convertView.findViewById(R.id.tvCash);
            holder.tvCostPrice = (TextView) convertView.findViewById(R.id.tvCostPrice);
            holder.tvOffs = (TextView) convertView.findViewById(R.id.tvOffs);
            holder.tvVoucher = (TextView) convertView.findViewById(R.id.tvVoucher);
            holder.tvTuanName = (TextView) convertView.findViewById(R.id.tvTuanName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TuanHot shop = getItem(position);
        holder.tvShopName.setText(shop.getShop_name());
        holder.tvTuanName.setText(shop.getGg_name());
        holder.tvShopName.setText(shop.getShop_name());
        holder.tvCash.setText("￥"+shop.getGga_cash_price());
        holder.tvCostPrice.setText("￥"+shop.getGga_original_price());
        // Shows the original price crossed out next to the cash price.
        holder.tvCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvVoucher.setText("￥"+shop.getGga_voucher_price());
        String logo = shop.getLogo();
        // cancelDisplayTask stops a load started for the recycled row's previous logo from
        // overwriting the placeholder.
        if (TextUtils.isEmpty(logo) || "null".equals(logo)) {
            imageLoader.cancelDisplayTask(holder.ivLogo);
            holder.ivLogo.setImageResource(R.drawable.no_img);
        } else {
            //指定图片路径拼接
            imageLoader.displayImage(FileUtils.GetUrl(logo) + logo, holder.ivLogo, options);
        }
        holder.tvShopName.setText(shop.getShop_name());
        return convertView;
    }

    class ViewHolder {
        ImageView ivLogo;
        TextView tvShopName;
        TextView tvCash;
        TextView tvVoucher;
        TextView tvCostPrice;
        TextView tvOffs;
        TextView tvTuanName;
    }

    /**
     * 数据通知
     */
    public void notifyData() {
        // Only passes the call on to notifyDataSetChanged. Call it after changing the shared list
        // so the rows are rebuilt.
        notifyDataSetChanged();
    }
}
