/*
 * A list adapter that binds SaleRule records to shop_sale_item rows. Each row shows the rule's
 * text and a validity range built from its start and end times, each formatted as yyyy.MM.dd and
 * joined by a hyphen. The view holder in the row tag avoids repeated view lookups.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.utils.DateUtil;

import java.util.List;

public class ShopSaleAdapter extends BaseAdapter {

	private Context context;
	private List<SaleRule> sales;
	/**
	 * These are set up in the constructor but never used by getView.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ShopSaleAdapter(Context context, List<SaleRule> sales) {
		this.context = context;
		this.sales = sales;
		options = Tools.getListOptions();
	}

	@Override
	public int getCount() {

		return sales.size();
	}

	@Override
	public SaleRule getItem(int position) {

		return sales.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the rule's rule_id as the item id instead of its position.
		return getItem(position).getRule_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_sale_item, parent, false);
			holder.tvSaleTitle = (TextView) convertView
					.findViewById(R.id.tvSaleTitle);
			holder.tvIndate = (TextView) convertView
					.findViewById(R.id.tvIndate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SaleRule sale = getItem(position);
		if (sale != null) {
			// Appending "" turns the content into text for setText, whatever its type.
			holder.tvSaleTitle.setText(sale.getContent() + "");
			String beginDate = sale.getStart_time();
			String endDate = sale.getEnd_time();
			// Both ends of the range go through DateUtil.fmtDate with the same pattern, so a rule
			// that starts and ends on one day shows the same formatted date twice around the
			// hyphen.
			holder.tvIndate.setText("有效期："
					+ DateUtil.fmtDate(beginDate, "yyyy.MM.dd") + "-"
					+ DateUtil.fmtDate(endDate, "yyyy.MM.dd"));
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvSaleTitle, tvIndate;
	}
}
