/*
 * Renders settings entries, each an Elem with an icon resource and a label, into rows from
 * setting_item; it reuses recycled rows and binds both views again on every call.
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
import com.dalvadex.paijinbao.model.Elem;

import java.util.List;

public class SettingAdapter extends BaseAdapter {

    /**
     * Public, so callers can change the entries directly; they must then call notifyDataSetChanged
     * for the list to redraw.
     */
    public List<Elem> elems;
    private Context context;

    public SettingAdapter(Context context, List<Elem> elems){
        this.elems = elems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return elems.size();
    }

    @Override
    public Elem getItem(int position) {
        return elems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item,parent,false);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivSettingIcon);
        TextView tvText = (TextView) convertView.findViewById(R.id.tvSettingName);
        Elem elem = getItem(position);

        ivIcon.setImageResource(elem.resId);

        // A positive elemName is used as a string resource id; zero or less falls back to the
        // plain name field, e.g. elemName 0 with name "About" shows "About".
        if(elem.elemName>0){
            tvText.setText(elem.elemName);
        }else{
            tvText.setText(elem.name);
        }

        return convertView;
    }
}
