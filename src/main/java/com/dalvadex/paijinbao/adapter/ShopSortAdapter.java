/*
 * An ArrayAdapter over a fixed String array of sort options, drawn with the shop_type_right
 * layout, that keeps one selected option. The selection is stored as an index and as the option's
 * text. getView highlights rows whose text matches: a white-gray background with orange text, and
 * all other rows white with deep gray text. A shared click listener reads the row index from its
 * tag, moves the selection, redraws and then tells the registered listener.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;

public class ShopSortAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] datas;
	private int selectedPos = -1;
	/**
	 * The highlight compares this text, so repeated option strings are all highlighted together.
	 */
	private String selectedText = "";
	private OnItemClickListener onItemClickListener;
	private View.OnClickListener onClickListener;

	public ShopSortAdapter(Context context, String[] datas) {
		super(context, R.string.no_data, datas);
		this.context = context;
		this.datas = datas;
		init();
	}

	private void init() {
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag holds the position set in getView, so the tapped row maps straight to an
				// index in datas.
				selectedPos = (Integer)view.getTag();
				setSelectedPosition(selectedPos);
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	public void setSelectedPosition(int pos) {
		// Indices at or beyond the array length leave the selection unchanged and do not redraw.
		if (datas != null && pos < datas.length) {
			this.selectedPos = pos;
			this.selectedText = datas[pos];
			notifyDataSetChanged();
		}
	}

	/**
	 * Changes the selection without redrawing. The index is always stored, but the text only
	 * changes for a valid index, so the highlight can stay on the old option.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		this.selectedPos = pos;

		if (datas != null && pos < datas.length) {
			this.selectedText = datas[pos];
		}
	}

	public int getSelectedPosition() {
		// Returns -1 for a null array or a stored index at or past the end, for example 5 with
		// four options.
		if (datas != null && selectedPos < datas.length) {
			return selectedPos;
		} else {
			return -1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_type_right, parent,
					false);
		}
		LinearLayout llSort = (LinearLayout)convertView.findViewById(R.id.llTypeLeft);
		TextView tvSort = (TextView)convertView.findViewById(R.id.tvTypeName);
		llSort.setTag(position);
		String sort = datas[position];
		tvSort.setText(sort);
		// Both branches set the background and text color, so a recycled row never keeps a
		// highlight from an earlier position.
		if(selectedText != null && selectedText.equals(sort)) {
			llSort.setBackgroundColor(context.getResources().getColor(R.color.white_gray));
			tvSort.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			llSort.setBackgroundColor(context.getResources().getColor(R.color.white));
			tvSort.setTextColor(context.getResources().getColor(R.color.deep_gray));
		}
		llSort.setOnClickListener(onClickListener);
		return convertView;
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		this.onItemClickListener = l;
	}

	public static interface OnItemClickListener {
		public void onItemClick(View view, int pos);
	}
}
