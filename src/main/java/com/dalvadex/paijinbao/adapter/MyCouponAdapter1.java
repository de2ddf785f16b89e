/*
 * List adapter for the first level of the user's group-buy coupons, binding each CouponLeve1 to a
 * recycled row through a ViewHolder in the row's tag. Text fields go through emptyIfNull, the
 * expiry and count get fixed labels, and the picture is loaded with the shared Universal Image
 * Loader singleton using the list display options from Tools. An empty or "null" picture path
 * shows the placeholder drawable instead of loading.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.CouponLeve1;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.util.List;

/**
 * 我的团购券(第一级，按团购分组)：每行显示团购图片、名称、商家、有效期和券的张数。
 * 列表按引用保存，修改后调用notifyDataSetChanged。
 */
public class MyCouponAdapter1 extends BaseAdapter {
	LayoutInflater inflater = null;
	/**
	 * The process-wide loader; App initialises it, and using it before that throws.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private List<CouponLeve1> coupons;

	public MyCouponAdapter1(Context context, List<CouponLeve1> coupons) {
		inflater = LayoutInflater.from(context);
		this.coupons = coupons;
		// Options are fetched once per adapter and reused for every row.
		options = Tools.getListOptions();
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public CouponLeve1 getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflated only when no recycled row is available; otherwise the holder from the tag is
		// reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.coupon_item_1, parent, false);
			holder = new ViewHolder();
			holder.ivCouponLogo = (ImageView) convertView.findViewById(R.id.ivCouponLogo);
			holder.tvCouponName = (TextView) convertView.findViewById(R.id.tvCouponName);
			holder.tvCouponShop = (TextView) convertView.findViewById(R.id.tvCouponShop);
			holder.tvCouponDate = (TextView) convertView.findViewById(R.id.tvCouponDate);
			holder.tvCouponNum = (TextView) convertView.findViewById(R.id.tvCouponNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponLeve1 coupon = getItem(position);
		holder.tvCouponName.setText(emptyIfNull(coupon.getCb_name()));
		holder.tvCouponShop.setText(emptyIfNull(coupon.getShop_name()));
		// The label is always shown; with no date the row reads just "有效期至：".
		holder.tvCouponDate.setText("有效期至：" + emptyIfNull(coupon.getCb_fail_time()));
		// The count is appended as is, so cb_num 3 shows "3张".
		holder.tvCouponNum.setText(coupon.getCb_num() + "张");

		String logo = coupon.getCb_pic();
		// 空地址或文字"null"时显示默认图
		if (TextUtils.isEmpty(logo) || "null".equals(logo)) {
			holder.ivCouponLogo.setImageResource(R.drawable.no_img);
		} else {
			// The full address is the prefix FileUtils.GetUrl returns for this path followed by
			// the path; the placeholder branch above also replaces a recycled row's old picture.
			imageLoader.displayImage(FileUtils.GetUrl(logo) + logo, holder.ivCouponLogo, options);
		}
		return convertView;
	}

	private String emptyIfNull(String s) {
		// Turns null and the text "null" into "" so rows never display the word null.
		return (s == null || "null".equals(s)) ? "" : s;
	}

	class ViewHolder {
		ImageView ivCouponLogo;// 团购图片
		TextView tvCouponName;// 团购名称
		TextView tvCouponShop;// 商家名称
		TextView tvCouponDate;// 有效期
		TextView tvCouponNum;// 张数
	}
}
