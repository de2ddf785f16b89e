/*
 * Lists the user's Evaluation entries, each row showing shop name, time, text and star rating, and
 * opens ShopDetailActivity for that entry's shop when its detail area is tapped. The adapter keeps
 * the caller's list itself, so the owner's changes appear after the list view is refreshed.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.model.Evaluation;

import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
	private Context context;
	private List<Evaluation> cards;

	public MyCommentAdapter(Context context, List<Evaluation> cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Evaluation getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for new rows; recycled rows carry their holder in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_comment_item, parent, false);
			holder = new ViewHolder();
			holder.rlDetail = (RelativeLayout) convertView.findViewById(R.id.rlDetail);
			holder.shopName = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.time = (TextView) convertView.findViewById(R.id.tvAddTime);
			holder.mRateBar = (RatingBar) convertView.findViewById(R.id.rbScore);
			holder.content = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Evaluation card = getItem(position);
		// Binding and the click listener are applied only for a non-null entry.
		if (card != null) {
			holder.rlDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry is read again when tapped, using the captured position, so the
					// shop id comes from whatever sits at that index at tap time.
					Evaluation eval = getItem(position);
					Intent intent = new Intent(context, ShopDetailActivity.class);
					intent.putExtra("shopId", eval.getShop_id());
					context.startActivity(intent);
				}
			});
			holder.shopName.setText(card.getShop_name());
			holder.time.setText(card.getE_time());
			holder.content.setText(card.getE_content());
			holder.mRateBar.setRating(card.getE_star());
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rlDetail;// 详细信息
		TextView shopName;// 商家名称
		TextView time;// 评论时间
		TextView content;// 评论内容
		RatingBar mRateBar;// 评分
	}
}
