/*
 * Renders Order objects as order_list_item rows showing add time, order type, shop logo and name,
 * order price and status text. Shop logos load asynchronously through the shared Universal Image
 * Loader instance, using the list display options from Tools. Recycled rows reuse a ViewHolder
 * kept in the view tag. The caller owns the list and calls notifyData after changing it.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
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
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.util.List;

//订单列表adapter
public class OrderListAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    /**
     * ImageLoader.getInstance returns the process-wide singleton, which Universal Image Loader
     * requires to be initialised before displayImage is called.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    Context context;
    private List<Order> consumes;

    public OrderListAdapter(Context context, List<Order> consumes) {
        this.context = context;
        this.consumes = consumes;
        inflater = LayoutInflater.from(context);
        options = Tools.getListOptions();
    }

    @Override
    public int getCount() {
        return consumes.size();
    }

    @Override
    public Order getItem(int position) {
        return consumes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the order's own id as the row id, so the id follows the order rather than its
        // position.
        return consumes.get(position).getOrder_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // 获得ViewHolder对象
            holder = new ViewHolder();

            // 导入布局并赋值给convertview
            convertView = inflater.inflate(R.layout.order_list_item,parent,
                    false);

            holder.tvAddTime = ((TextView)convertView.findViewById(R.id.tvAddTime));
            holder.tvOrderType = ((TextView)convertView.findViewById(R.id.tvOrderType));
            holder.ivLogo = ((ImageView)convertView.findViewById(R.id.ivLogo));
            holder.tvShopName = ((TextView)convertView.findViewById(R.id.tvShopName));
            holder.tvOrderPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
            holder.tvOrderStatus = ((TextView)convertView.findViewById(R.id.tvOrderStatus));

            // 为view设置标签
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }
        Order consume = getItem(position);

        holder.tvAddTime.setText(consume.getAdd_time());
        holder.tvOrderType.setText(consume.getOrder_type_info());
        Shop shop = consume.getShop();
        // Logo and shop name are bound only when the order carries a shop object.
        if(shop!=null){
            String logo = shop.getLogo();
            // An empty logo or the literal string "null" counts as no logo.
            if(TextUtils.isEmpty(logo)||"null".equals(logo)){
                // Cancelling first stops an earlier load queued for this recycled ImageView from
                // replacing the placeholder when it completes.
                imageLoader.cancelDisplayTask(holder.ivLogo);
                holder.ivLogo.setImageResource(R.drawable.no_img);
            }else{
                // The request URL is the prefix returned by FileUtils.GetUrl for this logo
                // followed by the logo path itself.
                imageLoader.displayImage(FileUtils.GetUrl(logo)+logo,holder.ivLogo,options);
            }
            holder.tvShopName.setText(shop.getShop_name());
        }
        // The price is shown after the label "消费金额：" exactly as getOrder_price returns it.
        holder.tvOrderPrice.setText("消费金额："+consume.getOrder_price());
        holder.tvOrderStatus.setText(consume.getStatus_info());
        return convertView;
    }


    public void notifyData(){
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvAddTime;//下单时间
        TextView tvOrderType;//订单类型描述
        ImageView ivLogo;//商店logo
        TextView tvShopName;//商店名称
        TextView tvOrderPrice;//订单金额
        TextView tvOrderStatus;//订单状态
    }
}
