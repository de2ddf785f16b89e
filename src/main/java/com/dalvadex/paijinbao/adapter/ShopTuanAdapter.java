/*
 * Fills rows of a group-buy list from a list of Tuan deals. Each row shows a logo loaded through
 * Universal Image Loader, the deal name, the cash and voucher prices, the original price struck
 * through and the sold count. Views are cached in a ViewHolder kept in each row's tag. The list is
 * held by reference and must not be null, because getCount reads its size directly.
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
import com.dalvadex.paijinbao.model.Tuan;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.util.List;

public class ShopTuanAdapter extends BaseAdapter {

    //定义上下文
    private Context context;
    //定义内容数组
    private List<Tuan> tuans;
    //使用UIL为ImageView加载图片
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * List display options from Tools.getListOptions, built once in the constructor and reused for
     * every image request.
     */
    DisplayImageOptions options;

    public ShopTuanAdapter(Context context, List<Tuan> tuans) {
        this.context = context;
        this.tuans = tuans;
        options = Tools.getListOptions();
    }

    @Override
    public int getCount() {
        return tuans.size();
    }

    @Override
    public Tuan getItem(int position) {
        return tuans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the deal's gg_id, not its position.
        return getItem(position).getGg_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 优化List
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_tuan_item, parent,
                    false);
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.tvCash = (TextView) convertView.findViewById(R.id.tvCash);
            holder.tvVoucher = (TextView) convertView.findViewById(R.id.tvVoucher);
            holder.tvCostPrice = (TextView) convertView.findViewById(R.id.tvCostPrice);
            holder.tvOffs = (TextView) convertView.findViewById(R.id.tvOffs);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Tuan tuan = getItem(position);
        if (tuan != null) {
            String pic = tuan.getI_url();
            // A missing logo may arrive as the text "null". Cancelling first stops a load started
            // for the row's previous item from replacing the placeholder when it finishes.
            if (TextUtils.isEmpty(pic) || "null".equals(pic)) {
                imageLoader.cancelDisplayTask(holder.ivLogo);
                holder.ivLogo.setImageResource(R.drawable.no_img);
            } else {
                //指定图片路径拼接
                imageLoader.displayImage(FileUtils.GetUrl(pic) + pic, holder.ivLogo, options);
            }
            // Concatenating with "" turns a null name into the text "null" instead of passing null
            // to setText.
            holder.tvShopName.setText("" + tuan.getGg_name());
            holder.tvCash.setText(tuan.getGga_cash_price());
            holder.tvVoucher.setText(tuan.getGga_voucher_price());
            holder.tvCostPrice.setText(tuan.getGga_original_price() + "元");
            holder.tvCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvOffs.setText("已售" + tuan.getGga_group_num());
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivLogo;
        TextView tvShopName;
        TextView tvCash;
        TextView tvVoucher;
        TextView tvCostPrice;
        TextView tvOffs;
    }
}
