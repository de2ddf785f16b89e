/*
 * A list adapter that binds Comment records to shop_comment_item rows. It reuses a view holder
 * from the row tag. Each comment sets the badge and group-buy label visibility, the nickname, time
 * and text, and a star rating averaged from three separate star scores.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.Comment;

import java.util.List;

public class ShopCommentAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> comments;
	/**
	 * The loader and options are set up here, but getView never loads an image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ShopCommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		options = Tools.getListOptions();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {

		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the comment's e_id as its stable id rather than its position.
		return getItem(position).getE_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_comment_item, parent, false);
			holder.tvHide = (TextView) convertView.findViewById(R.id.tvHide);
			holder.tvTuanName = (TextView) convertView
					.findViewById(R.id.tvTuanName);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.rbScore = (RatingBar) convertView.findViewById(R.id.rbScore);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.content = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = getItem(position);
		if (comment != null) {
			int flag = comment.getFlag();
			// Any positive flag shows tvHide. Zero or a negative flag hides it.
			if (flag > 0) {
				holder.tvHide.setVisibility(View.VISIBLE);
			} else {
				holder.tvHide.setVisibility(View.GONE);
			}

			String tuanName = comment.getGg_name();
			// The group-buy name line is hidden when the name is null or empty. It is shown again
			// for recycled rows that have one.
			if (TextUtils.isEmpty(tuanName)) {
				holder.tvTuanName.setVisibility(View.GONE);
			} else {
				holder.tvTuanName.setVisibility(View.VISIBLE);
				holder.tvTuanName.setText("" + comment.getGg_name());
			}

			holder.tvNickName.setText("" + comment.getNick_name());
			int ev = comment.getE_fj_star();
			int co = comment.getE_fw_star();
			int se = comment.getE_kw_star();
			// Whole-star average: stars of 4, 5 and 5 give 14 / 3.0 = 4.67, and rint rounds that
			// to 5. A sum divided by 3 never ends in exactly .5, so no tie rounding happens.
			holder.rbScore.setRating((int) Math.rint((ev + co + se) / 3.0));
			holder.tvTime.setText("" + comment.getE_time());
			holder.content.setText("" + comment.getE_content());
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvHide, tvTuanName, tvNickName, tvTime, content;
		private RatingBar rbScore;

	}

}
