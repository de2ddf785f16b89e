/*
 * A list adapter for a list of Area items that tracks one selected entry and reports row taps to a
 * listener. The selection is stored both as a position and as the area's name. getView highlights
 * a row by comparing its name with the stored name. One shared click listener reads the row
 * position from the tag that getView sets, updates the selection, redraws the rows and then calls
 * back.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.Area;

import java.util.List;

public class ShopAreaAdapter extends BaseAdapter {
	private Context context;
	private List<Area> parentAreas;
	private int layoutResId;
	/**
	 * -1 means nothing is selected. getSelectedPosition also returns -1 when this index is past
	 * the end of the list.
	 */
	private int selectedPos = -1;
	/**
	 * The highlight is based on this name, not on the position, so every area with a matching name
	 * is highlighted.
	 */
	private String selectedText = "";
	private View.OnClickListener onClickListener;
	private OnItemClickListener onItemClickListener;

	public ShopAreaAdapter(Context context, List<Area> parentAreas, int layoutResId) {
		this.context = context;
		this.parentAreas = parentAreas;
		this.layoutResId = layoutResId;
		init();
	}

	private void init() {
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the row position stored in getView, so this listener is only valid on
				// views that getView has tagged.
				selectedPos = (Integer)v.getTag();
				setSelectedPosition(selectedPos);
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, selectedPos);
				}
			}
		};
	}

	public void setSelectedPosition(int position) {
		// Positions at or beyond the list size are ignored, so neither the selection nor the
		// highlight changes.
		if (parentAreas != null && position < parentAreas.size()) {
			Area area = parentAreas.get(position);
			this.selectedPos = position;
			this.selectedText = area.getName();
			notifyDataSetChanged();
		}
	}

	/**
	 * Updates the selection state without redrawing. Use it before the list is shown or when a
	 * redraw will follow. The position is stored even when out of range, but the name only changes
	 * for a valid index.
	 */
	public void setSelectedPositionNoNotify(int position) {
		this.selectedPos = position;
		if (parentAreas != null && position < parentAreas.size()) {
			Area area = parentAreas.get(position);
			this.selectedPos = position;
			this.selectedText = area.getName();
		}
	}

	public int getSelectedPosition() {
		if (parentAreas != null && selectedPos < parentAreas.size()) {
			return selectedPos;
		} else {
			return -1;
		}
	}

	@Override
	public int getCount() {
		return parentAreas.size();
	}

	@Override
	public Area getItem(int position) {
		return parentAreas.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (parentAreas != null && parentAreas.size() > 0) {
			// Uses the area's own id whenever the list is non-empty, and falls back to the
			// position only for an empty or null list.
			return parentAreas.get(position).getId();
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		LinearLayout llTypeLeft = (LinearLayout)convertView.findViewById(R.id.llTypeLeft);
		TextView tvAreaName = (TextView)convertView.findViewById(R.id.tvTypeName);
		llTypeLeft.setTag(position);
		Area area = getItem(position);
		String areaName = area.getName();
		tvAreaName.setText(areaName);

		// Only the shop_area_left layout changes the row background, and both branches set it for
		// recycled rows. Other layouts only switch the text color between orange and deep gray.
		if (layoutResId == R.layout.shop_area_left) {
			if (selectedText != null && selectedText.equals(areaName)) {
				llTypeLeft.setBackgroundColor(context.getResources().getColor(R.color.white_gray));
				tvAreaName.setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				tvAreaName.setTextColor(context.getResources().getColor(R.color.deep_gray));
				llTypeLeft.setBackgroundResource(R.drawable.middle_vertical_line);
			}
		} else {
			if (selectedText != null && selectedText.equals(areaName)) {
				tvAreaName.setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				tvAreaName.setTextColor(context.getResources().getColor(R.color.deep_gray));
			}			
		}
		llTypeLeft.setOnClickListener(onClickListener);
		return convertView;
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		this.onItemClickListener = l;
	}

	public static interface OnItemClickListener {
		public void onItemClick(View view, int pos);
	}

}
