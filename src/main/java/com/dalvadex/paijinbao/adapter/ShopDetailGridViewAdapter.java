/*
 * A fixed four-item grid adapter for the shop detail screen: group buy, reservation, takeout and
 * pay. Each item pairs an icon from typeIcons with a label from typeMenus at the same index. Both
 * arrays must stay the same length, because getCount reads only typeIcons.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;

public class ShopDetailGridViewAdapter extends BaseAdapter {
	private Context context;
	private int typeIcons[] = {R.drawable.pg_groupon_icon, R.drawable.pg_subscribe_icon,
	        R.drawable.pg_takeout_icon, R.drawable.pg_pay_icon};
	private int typeMenus[] = {R.string.text_shop_group, R.string.text_reservation, 
	        R.string.text_take_out,  R.string.text_pay};
	
	public ShopDetailGridViewAdapter(Context context) {
		this.context = context;
	}

    @Override
    public int getCount() {
        return typeIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, as there is no model object behind each item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageTextWrapper wrapper;
        if (convertView == null) {
            wrapper = new ImageTextWrapper();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shop_detail_item, parent, false);
            convertView.setTag(wrapper);
        } else {
            wrapper = (ImageTextWrapper) convertView.getTag();
        }
        // The children are looked up again on every bind even when the wrapper is reused, so the
        // wrapper saves no lookups.
        wrapper.imageView = (ImageView)convertView.findViewById(R.id.ivType);
        wrapper.textView = (TextView)convertView.findViewById(R.id.tvType);
        wrapper.imageView.setBackgroundResource(typeIcons[position]);
        wrapper.textView.setText(typeMenus[position]);
        // Only the first three items (indices 0 to 2) get deep gray text. The pay item keeps
        // whatever color the view already has.
        if (position < 3) {
            wrapper.textView.setTextColor(context.getResources().getColor(R.color.deep_gray));
        }
        
        return convertView;
    }
	
	public class ImageTextWrapper {
	    public ImageView imageView;
	    public TextView textView;
	}
}
