/*
 * Lists arrival-time choices as bare TextViews built in code, using each Bank only for its
 * bank_name label. A recycled row is the TextView itself, so no holder is needed.
 */
package com.dalvadex.paijinbao.custom.spinner;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.paijinbao.model.Bank;

import java.util.List;

/**
 * 选择到账时间对话框的列表。Bank在这里只当作 编号/文字 使用，每行显示bank_name(行在代码里生成)
 */
public class SelectTimeAdapter extends BaseAdapter {

	private Context context;
	private List<Bank> times;

	public SelectTimeAdapter(Context context, List<Bank> times) {
		this.context = context;
		this.times = times;
	}

	@Override
	public int getCount() {
		return times == null ? 0 : times.size();
	}

	@Override
	public Bank getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTime;
		if (convertView == null) {
			tvTime = new TextView(context);
			tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvTime.setTextColor(Color.BLACK);
			tvTime.setGravity(Gravity.CENTER_VERTICAL);
			// Converts 14 dp to pixels, rounded to the nearest pixel. At density 2.0, 14*2+0.5 =
			// 28.5 truncates to 28; at density 1.5, 21.5 becomes 21.
			int padding = (int) (14 * context.getResources().getDisplayMetrics().density + 0.5f);
			tvTime.setPadding(padding, padding, padding, padding);
			tvTime.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			convertView = tvTime;
		} else {
			// The cast holds because every row this adapter creates is a TextView.
			tvTime = (TextView) convertView;
		}
		tvTime.setText(getItem(position).getBank_name());
		return convertView;
	}
}
