/*
 * A list adapter that shows one row per ShopClass, with the class icon, the class name and a
 * nested GridView of its subclasses. Rows reuse a view holder stored in the tag. Every bind builds
 * a new ShopSubClassAdapter for the grid from that class and its subclass list.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.ShopClass;

import java.util.List;

public class ShopClassAdapter extends BaseAdapter {
	private Context context;
	private List<ShopClass> shopClasses;
	
	public ShopClassAdapter(Context context, List<ShopClass> shopClasses) {
		this.shopClasses = shopClasses;
		this.context = context;
	}

	@Override
	public int getCount() {
		return shopClasses.size();
	}

	@Override
	public ShopClass getItem(int position) {
		return shopClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Ids are plain positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_parent_type_item, parent, false);
			holder.ivTypeIcon = (ImageView)convertView.findViewById(R.id.ivTypeIcon);
			holder.tvTypeName = (TextView)convertView.findViewById(R.id.tvTypeName);
			holder.gvSubClass = (GridView)convertView.findViewById(R.id.cgvSubClass);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		ShopClass shopClass = shopClasses.get(position);
		if (shopClasses != null) {
			// getClass_icon is used directly as a drawable resource id.
			holder.ivTypeIcon.setImageResource(shopClass.getClass_icon());
			// The null checks let layouts without a name label or subclass grid be bound without
			// crashing.
			if (holder.tvTypeName != null) {
				holder.tvTypeName.setText(shopClass.getClass_name());
			}
			if (holder.gvSubClass != null) {
				List<ShopClass.ShopSubClass> subClasses = shopClass.getSubClasses();
				// A recycled row gets a new grid adapter on each bind, so the grid always shows
				// the current class's subclasses.
				ShopSubClassAdapter subAdapter = new ShopSubClassAdapter(context, shopClass, subClasses);
				holder.gvSubClass.setAdapter(subAdapter);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView ivTypeIcon;
		TextView tvTypeName;
		GridView gvSubClass;
	}

}
