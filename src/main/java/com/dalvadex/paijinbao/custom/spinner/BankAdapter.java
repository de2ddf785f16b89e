/*
 * Backs a bank picker list whose rows are built in code as a horizontal logo-and-name pair. newRow
 * creates a row once; getView then recycles it through the ViewHolder kept in the row's tag.
 * getView fills each row from the Bank at that position and hides the logo when the bank has no
 * image resource. newRow is package-visible so WalletAdapter produces rows with the same look and
 * the same holder.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.Bank;

import java.util.List;

/**
 * 选择银行对话框的列表：每行是银行Logo和银行名称(行在代码里生成)
 */
public class BankAdapter extends BaseAdapter {

	private Context context;
	private List<Bank> banks;

	public BankAdapter(Context context, List<Bank> banks) {
		this.context = context;
		this.banks = banks;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of calling into it.
		return banks == null ? 0 : banks.size();
	}

	@Override
	public Bank getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newRow(context);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Bank bank = getItem(position);
		// 没有Logo的银行(两参数构造)不显示图标
		if (bank.getBank_logo() != 0) {
			holder.ivLogo.setImageResource(bank.getBank_logo());
			holder.ivLogo.setVisibility(View.VISIBLE);
		} else {
			// Both branches reset the image and the visibility, because a recycled row keeps
			// whatever the previous bank set. GONE also drops the logo's 10 dp right margin, so
			// the name moves to the row's left edge.
			holder.ivLogo.setImageDrawable(null);
			holder.ivLogo.setVisibility(View.GONE);
		}
		holder.tvName.setText(bank.getBank_name());
		return convertView;
	}

	/**
	 * 一行：银行Logo和名称，ViewHolder 保存在 tag 中（WalletAdapter 也用它）
	 */
	static View newRow(Context context) {
		ViewHolder holder = new ViewHolder();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = Tools.dp2px(context, 12);
		row.setPadding(padding, padding, padding, padding);
		row.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		holder.ivLogo = new ImageView(context);
		int size = Tools.dp2px(context, 30);
		LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(size, size);
		lpLogo.rightMargin = Tools.dp2px(context, 10);
		row.addView(holder.ivLogo, lpLogo);
		holder.tvName = new TextView(context);
		holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.tvName.setTextColor(Color.BLACK);
		row.addView(holder.tvName, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The holder travels in the tag, and getView in both adapters reads it back with a cast,
		// so every convertView they get must come from this method.
		row.setTag(holder);
		return row;
	}

	static class ViewHolder {
		ImageView ivLogo;// 银行Logo
		TextView tvName;// 银行名称
	}
}
