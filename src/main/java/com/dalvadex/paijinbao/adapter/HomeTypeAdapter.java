/*
 * Menu adapter for the four home category entries, pairing each position's icon from typeIcons
 * with its label from typeMenus. getItem returns the position itself rather than any data object.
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

/**
 * 首页类型菜单
 * 
 * 
 */
public class HomeTypeAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Index i of this array pairs with index i of typeMenus, and getCount uses this array's
	 * length, so both must stay the same length and order.
	 */
	private int[] typeIcons = { R.drawable.pg_food_icon,
			R.drawable.pg_relaxation_icon, R.drawable.pg_film_icon,
			R.drawable.pg_more_icon };

	private int[] typeMenus = { R.string.type_food, R.string.type_ent,
			R.string.type_film, R.string.type_more };

	public HomeTypeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {

		return typeIcons.length;
	}

	@Override
	public Object getItem(int position) {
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
					R.layout.home_type_item, parent, false);
			convertView.setTag(wrapper);
		} else {

			wrapper = (ImageTextWrapper) convertView.getTag();
		}

		// The wrapper is reused from the tag, but its two views are looked up again on every bind.
		wrapper.imageView = (ImageView) convertView.findViewById(R.id.ivType);// 图标
		wrapper.textView = (TextView) convertView.findViewById(R.id.tvType);// 菜单
		// The icon is set as the view's background, not as its image source.
		wrapper.imageView.setBackgroundResource(typeIcons[position]);
		wrapper.textView.setText(typeMenus[position]);

		return convertView;
	}

	public class ImageTextWrapper {
		public ImageView imageView;
		public TextView textView;
	}

}
