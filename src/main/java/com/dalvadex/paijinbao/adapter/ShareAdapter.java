/*
 * Offers a fixed set of eight share targets, pairing each icon in typeIcons with the label at the
 * same index in typeMenus. getItem and getItemId both return the position, so callers identify the
 * chosen target by its index.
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

public class ShareAdapter extends BaseAdapter{

    private Context context;
    /**
     * Index i here must match index i of typeMenus, and this array's length sets the row count, so
     * the two arrays must keep the same length.
     */
    private int[] typeIcons ={R.drawable.icon_share_1,
            R.drawable.icon_share_2,
            R.drawable.icon_share_3,
            R.drawable.icon_share_4,
            R.drawable.icon_share_5,
            R.drawable.icon_share_6,
            R.drawable.icon_share_7,
            R.drawable.icon_share_8};

    private int[] typeMenus = {R.string.share_1,
            R.string.share_2,
            R.string.share_3,
            R.string.share_4,
            R.string.share_5,
            R.string.share_6,
            R.string.share_7,
            R.string.share_8};

    public ShareAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return typeIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself; a share target's index is its only identity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageTextWrapper itw;
        if(convertView == null){
            itw = new ImageTextWrapper();
            convertView = LayoutInflater.from(context).inflate(R.layout.share_item,parent,false);
            convertView.setTag(itw);
        }else{
            itw = (ImageTextWrapper) convertView.getTag();
        }

        // The views are looked up again on every call, so the tagged wrapper is refreshed each
        // time.
        itw.imageView = (ImageView) convertView.findViewById(R.id.ivType);
        itw.textView = (TextView) convertView.findViewById(R.id.tvType);

        itw.imageView.setBackgroundResource(typeIcons[position]);
        itw.textView.setText(typeMenus[position]);

        // The first three entries, indices 0 to 2, get the deep_gray text colour.
        if(position < 3){
            itw.textView.setTextColor(context.getResources().getColor(R.color.deep_gray));
        }

        return convertView;
    }

    public class ImageTextWrapper{
        public ImageView imageView;
        public TextView textView;
    }
}
