/*
 * Binds TuanTypeShop records to shop_list_item_gou rows for shops with deals on sale. Each bind
 * loads the shop image through Universal Image Loader and fills in the name and class. It shows
 * the deal name and description with fallback texts, draws the star score both on a RatingBar and
 * as formatted text, and formats the distance through UtilString.distance. Views are cached in a
 * ViewHolder kept in each row's tag. The list is held by reference, and notifyData refreshes the
 * rows after it changes.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.TuanTypeShop;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.List;

/**
 * 在售团购商品适配器
 *
 */
public class TuanSaleAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context context;
    //定义内容数组
    private List<TuanTypeShop> shops;
    //使用UIL为ImageView加载图片
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * List display options from Tools.getListOptions, created once and reused for every row's
     * image.
     */
    DisplayImageOptions options;

    public TuanSaleAdapter(Context context, List<TuanTypeShop> shops) {
        this.context = context;
        this.shops = shops;
        inflater = LayoutInflater.from(context);
        options = Tools.getListOptions();
    }

    @Override
    public int getCount() {
        // There is no null check, so the list passed to the constructor must not be null.
        return shops.size();
    }

    @Override
    public TuanTypeShop getItem(int location) {
        return shops.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 优化List
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shop_list_item_gou, parent, false);
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.start_rate = (RatingBar) convertView.findViewById(R.id.start_rate);
            holder.tvstart_rate = (TextView) convertView.findViewById(R.id.tvstart_rate);
            holder.tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
            holder.tvHeat = (TextView) convertView.findViewById(R.id.tvHeat);
            holder.tuan_txt = (TextView) convertView.findViewById(R.id.tuan_txt);
            holder.hui_txt = (TextView) convertView.findViewById(R.id.hui_txt);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TuanTypeShop shop = getItem(position);
        String logo = shop.getI_url();
        // An empty path or the literal text "null" shows the no_img placeholder. Cancelling the
        // pending load keeps a recycled row from later showing the previous shop's image.
        if (TextUtils.isEmpty(logo) || "null".equals(logo)) {
            imageLoader.cancelDisplayTask(holder.ivLogo);
            holder.ivLogo.setImageResource(R.drawable.no_img);
        } else {
            //指定图片路径拼接
            imageLoader.displayImage(FileUtils.GetUrl(logo) + logo, holder.ivLogo, options);
        }
        holder.tvShopName.setText(shop.getShop_name());
        // Prefixing "" makes a null class name display as "null" instead of reaching setText as
        // null.
        holder.tvClassName.setText(""+shop.getClass_name());

        String tuan_txt = shop.getGg_name();
        // A deal name that is empty or the text "null" is replaced by a fixed fallback text.
        if (TextUtils.isEmpty(tuan_txt) || "null".equals(tuan_txt)) {
            holder.tuan_txt.setText("暂无惠购");
        } else {
            holder.tuan_txt.setText(shop.getGg_name());
        }
        String hui_text = shop.getGg_description();
        // The description uses the same empty-or-"null" test, with its own fallback text.
        if (TextUtils.isEmpty(hui_text) || "null".equals(hui_text)) {
            holder.hui_txt.setText("暂无优惠");
        } else {
            holder.hui_txt.setText(shop.getGg_description());
        }

        // The same score drives both the rating bar and the text label. The label is the score
        // passed as a string to UtilNumber.fmtMoney with the pattern FMT_2.
        float score = shop.getGg_star();
        holder.start_rate.setRating(score);
        holder.tvstart_rate.setText(UtilNumber.fmtMoney(score+"",UtilNumber.FMT_2));
        holder.tvDistance.setText(UtilString.distance(shop.getDistance()));
        return convertView;
    }

    /**
     * 数据通知
     */
    public void notifyData() {
        // Passes the call on to notifyDataSetChanged. Call it after changing the shared list so
        // the visible rows are rebound.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ivLogo;
        TextView tvShopName;
        TextView tvClassName;
        RatingBar start_rate;
        TextView tvstart_rate;
        TextView tuan_txt;
        TextView hui_txt;
        TextView tvDistance;
        TextView tvHeat;
    }
}
