/*
 * A list adapter that binds Shop records to recycled shop_item rows. Row 0 is a header showing the
 * first shop's location. Every later row shows that shop's logo, name, sale and group-buy badges,
 * category, score, review count and distance. The view holder caches child lookups in the row's
 * tag, so each reused row only rebinds data.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private Context context;
	private List<Shop> shops;
	/**
	 * Shared loader singleton, which getView uses to load logos asynchronously into row image
	 * views.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * The list is kept by reference, so callers change it and then call notifyData to refresh the
	 * rows.
	 */
	public ShopAdapter(Context context, List<Shop> shops) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.shops = shops;
		options = Tools.getListOptions();
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Shop getItem(int location) {
		return shops.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates and looks up its children. A recycled row gets its holder back
		// from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_item,
					parent, false);
			holder.tvLocation = (TextView) convertView
					.findViewById(R.id.tvLocation);
			holder.llItem = (LinearLayout) convertView
					.findViewById(R.id.llItem);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.tvShopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			holder.ivSale = (ImageView) convertView.findViewById(R.id.ivSale);
			holder.ivTuan = (ImageView) convertView.findViewById(R.id.ivTuan);
			holder.rbScore = (RatingBar) convertView
					.findViewById(R.id.rbScore);
			holder.tvScore = (TextView) convertView
					.findViewById(R.id.tvScore);
			holder.tvComments = (TextView) convertView
					.findViewById(R.id.tvComments);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final Shop shop = getItem(position);
			// 区域
			if (position == 0) {
				holder.tvLocation.setVisibility(View.VISIBLE);
				holder.llItem.setVisibility(View.GONE);
				holder.tvLocation.setText("当前：" + shop.getLocation());

			} else {
				holder.tvLocation.setVisibility(View.GONE);
				holder.llItem.setVisibility(View.VISIBLE);

				// 门店图片
				String imgUrl = shop.getLogo();
				// An empty URL or the literal text "null" counts as no logo. Cancelling first
				// stops an earlier load for this recycled ImageView from overwriting the
				// placeholder.
				if (TextUtils.isEmpty(imgUrl) || "null".equals(imgUrl)) {
					imageLoader.cancelDisplayTask(holder.ivLogo);
					holder.ivLogo.setImageResource(R.drawable.no_img);
				} else {
					// The request URL is the prefix that FileUtils.GetUrl picks for this path,
					// followed by the path itself.
					imageLoader.displayImage(FileUtils.GetUrl(imgUrl) + imgUrl,
							holder.ivLogo, options);
				}
				// 门店名称
				holder.tvShopName.setText(shop.getShop_name());
				// 是否优惠
				if (shop.getPreferential() == 1) {
					holder.ivSale.setVisibility(View.VISIBLE);
				} else {
					holder.ivSale.setVisibility(View.GONE);
				}
				// 是否团购
				if (shop.getIs_group().intValue() == 1) {
					holder.ivTuan.setVisibility(View.VISIBLE);
				} else {
					holder.ivTuan.setVisibility(View.GONE);
				}
				// 门店分类
				holder.tvType.setText("" + shop.getClass_name());
				// The same float feeds both the stars and the label, so a score of 4.5 shows four
				// and a half stars and the text "4.5".
				float score = shop.getShop_score();
				holder.rbScore.setRating(score);
				holder.tvScore.setText("" + score);
				// 点评数
				holder.tvComments.setText( shop.getShop_dp() + "点评");
				// 距离
				holder.tvDistance.setText(UtilString.distance(shop
						.getDistance().doubleValue()));
			}
		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * A public alias for notifyDataSetChanged, used after the shared shops list has changed.
	 */
	public void notifyData() {
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView tvLocation, tvShopName, tvType, tvComments,
				tvDistance, tvScore;
		private LinearLayout llItem;
		private ImageView ivLogo, ivSale, ivTuan;
		private RatingBar rbScore;
	}
}
