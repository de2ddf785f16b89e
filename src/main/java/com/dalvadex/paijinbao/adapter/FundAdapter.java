/*
 * Adapts a caller-supplied list of Fund records into bill rows showing the type name, a signed and
 * colored amount, the time and the balance. Rows are recycled through a ViewHolder kept in the
 * view's tag, so each bind only sets text and color. The list is held by reference, so changes to
 * it appear once the adapter is notified.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.Fund;

import java.util.List;

/**
 * 我的账单列表适配器
 * 
 * 
 */
public class FundAdapter extends BaseAdapter {

	private Context context;
	private List<Fund> funds;

	public FundAdapter(Context context, List<Fund> funds) {
		this.context = context;
		this.funds = funds;
	}

	@Override
	public int getCount() {
		return funds.size();
	}

	@Override
	public Fund getItem(int position) {
		return funds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fund_list_item, parent, false);

			holder.tvTypeName = (TextView) convertView
					.findViewById(R.id.tvTypeName);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvAddTime = (TextView) convertView
					.findViewById(R.id.tvAddTime);

			holder.tvBalance = (TextView) convertView
					.findViewById(R.id.tvBalance);
			// Keeping the holder in the tag lets recycled rows skip the four findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Fund fund = getItem(position);
		holder.tvTypeName.setText(fund.getType_name());

		// Only FLOWS_INCOME counts as income, shown with "+" in green. Every other value shows as an
		// expense, with "-" in orange.
		if (fund.getFlows() == Fund.FLOWS_INCOME) {
			// 收入
			holder.tvMoney.setText("+" + fund.getMoney());
			holder.tvMoney.setTextColor(context.getResources().getColor(
					R.color.green_text));
		} else {
			// 支出
			holder.tvMoney.setText("-" + fund.getMoney());
			holder.tvMoney.setTextColor(context.getResources().getColor(
					R.color.orange));
		}
		holder.tvAddTime.setText(fund.getAdd_time());
		// The balance is shown as returned by getBalance, after the fixed label 余额 (balance).
		holder.tvBalance.setText("余额：" + fund.getBalance());

		return convertView;
	}

	class ViewHolder {
		TextView tvTypeName;
		TextView tvMoney;
		TextView tvAddTime;
		TextView tvBalance;
	}
}
