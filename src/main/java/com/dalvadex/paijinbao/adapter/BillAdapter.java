/*
 * List adapter for bills, binding each Bill to a recycled row through a ViewHolder stored in the
 * row's tag. Every field of the row is set on each call because recycled rows keep the values of
 * the bill they showed before. Text that is null or the literal "null" is shown as empty, and a
 * missing description falls back to the bill's type label.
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

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.Bill;

import java.util.List;

/**
 * 账单列表：每行显示类型图标、账单描述、日期、金额和状态。
 * 列表按引用保存，修改后调用notifyDataSetChanged。
 */
public class BillAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Bill> bills;

	public BillAdapter(Context context, List<Bill> bills) {
		inflater = LayoutInflater.from(context);
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Bill getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when the ListView has none to recycle; otherwise the holder
		// saved in the tag is reused, avoiding repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bill_list_item, parent, false);
			holder = new ViewHolder();
			holder.ivBillType = (ImageView) convertView.findViewById(R.id.ivBillType);
			holder.tvBillContent = (TextView) convertView.findViewById(R.id.tvBillContent);
			holder.tvBillDate = (TextView) convertView.findViewById(R.id.tvBillDate);
			holder.tvBillMoney = (TextView) convertView.findViewById(R.id.tvBillMoney);
			holder.tvBillStatus = (TextView) convertView.findViewById(R.id.tvBillStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Bill bill = getItem(position);
		// 类型图标只在setType之后才有
		if (bill.getTypeIcon() != 0) {
			holder.ivBillType.setImageResource(bill.getTypeIcon());
			holder.ivBillType.setVisibility(View.VISIBLE);
		} else {
			holder.ivBillType.setImageDrawable(null);
			holder.ivBillType.setVisibility(View.INVISIBLE);
		}
		// 没有描述时显示类型名称
		String content = bill.getContent();
		// The literal "null" text is treated like a missing description, so both show the type
		// label.
		if (TextUtils.isEmpty(content) || "null".equals(content)) {
			content = bill.getTypeLabel();
		}
		holder.tvBillContent.setText(content);
		holder.tvBillDate.setText(emptyIfNull(bill.getDate()));
		holder.tvBillMoney.setText(emptyIfNull(bill.getMoney()));
		holder.tvBillStatus.setText(emptyIfNull(bill.getStatusLabel()));
		return convertView;
	}

	private String emptyIfNull(String s) {
		// Turns null and the text "null" into "" so rows never display the word null.
		return (s == null || "null".equals(s)) ? "" : s;
	}

	class ViewHolder {
		ImageView ivBillType;// 类型图标
		TextView tvBillContent;// 账单描述
		TextView tvBillDate;// 账单日期
		TextView tvBillMoney;// 金额
		TextView tvBillStatus;// 状态
	}
}
