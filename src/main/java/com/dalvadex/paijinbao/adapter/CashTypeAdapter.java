/*
 * List adapter for a cash-flow type picker with three fixed entries: all, income and expense,
 * whose type codes are 0, Fund.FLOWS_INCOME and Fund.FLOWS_EXPEND. A row click takes the row
 * position from its tag and selects it through setSelectedPosition, which stores the entry's name
 * and redraws. The view and position then go to the registered OnItemClickListener. Each bind
 * shows the check mark only on the row whose name equals the stored name.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.Fund;

import java.util.ArrayList;
import java.util.List;

/**
 * 流水类型
 * 
 * 
 */
public class CashTypeAdapter extends BaseAdapter {

	/**
	 * The list is the static Item.items, so all instances of this adapter share one set of
	 * entries.
	 */
	private List<Item> items = Item.items;

	public static class Item {
		static List<Item> items = new ArrayList<Item>();
		static {
			// Type 0 stands for all flows; the other two codes come from Fund so they line up with
			// Fund.getFlows values.
			items.add(new Item(R.drawable.pg_all_icon, 0, "全部"));
			items.add(new Item(R.drawable.pg_expend_icon, Fund.FLOWS_INCOME, "收入"));
			items.add(new Item(R.drawable.pg_income_icon, Fund.FLOWS_EXPEND, "支出"));
		}

		public Item(int iconResid, int type, String name) {
			this.iconResid = iconResid;
			this.type = type;
			this.name = name;
		}

		int iconResid;
		public int type;
		public String name;
	}

	private Context context;

	/**
	 * 监听器
	 */
	private View.OnClickListener onClickListener;
	/**
	 * 被选择菜单的位置
	 */
	private int selePos = -1;
	/**
	 * 被选择菜单的名称
	 */
	private String seleName = "";

	/**
	 * The selection starts at position -1 with an empty name, so no row shows a check mark until
	 * one is chosen.
	 */
	public CashTypeAdapter(Context context) {
		this.context = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 监听器
		onClickListener = new View.OnClickListener() {

			// getView writes each row's position into its tag on every bind, which keeps this
			// lookup right for recycled rows.
			@Override
			public void onClick(View view) {
				// 点击后，记录位置
				selePos = (Integer) view.getTag();
				// 更新视图
				setSelectedPosition(selePos);

				// The callback fires after the selection has already been stored and redrawn.
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(view, selePos);
				}
			}
		};

	}

	/**
	 * 设置被选择的项
	 * 
	 * @param position
	 */
	public void setSelectedPosition(int position) {
		// A position at or above the size is ignored, with no change and no redraw.
		if (items != null && position < items.size()) {
			selePos = position;
			seleName = items.get(position).name;
			// 更新视图
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置被选择的项，但不更新视图
	 * 
	 * @param position
	 */
	public void setSelectedPositionNoNotify(int position) {
		// The position is kept even if out of range, while the name updates only for a valid
		// index, and the list is not redrawn here.
		selePos = position;
		if (items != null && position < items.size()) {
			seleName = items.get(position).name;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.popup_cash_item, parent, false);
		}

		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		ImageView ivSele = (ImageView) convertView.findViewById(R.id.ivSele);
		RelativeLayout rlCashType = (RelativeLayout) convertView
				.findViewById(R.id.rlCashType);
		// The position in the tag is what the shared click listener reads back.
		rlCashType.setTag(position);

		Item item = this.getItem(position);
		ivIcon.setImageResource(item.iconResid);
		tvName.setText(item.name);
		// 如果被选择的项跟当前项名称相同，则显示选择图标（小对勾）
		if (seleName.equals(item.name)) {
			ivSele.setVisibility(View.VISIBLE);
		} else {
			ivSele.setVisibility(View.GONE);
		}
		// The same listener object is attached to every row.
		rlCashType.setOnClickListener(onClickListener);

		return convertView;
	}

	private OnItemClickListener onItemClickListener;

	/**
	 * 点击事件监听器
	 * 
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}
}
