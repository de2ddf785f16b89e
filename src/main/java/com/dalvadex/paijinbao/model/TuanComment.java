/*
 * Groups a group-buy item's overall rating, comment count and evaluation text, all held as
 * strings, with its list of TuanCommentDetail entries.
 */
package com.dalvadex.paijinbao.model;

import java.util.List;

public class TuanComment extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String gg_star;// 团购质量
	private String gg_e_num;// 团购评论数
	private String gg_evaluation;
	/**
	 * The list is stored and returned as the same object, so it is null until set and edits made
	 * through the getter change this object's contents.
	 */
	private List<TuanCommentDetail> mCommentDetails;

	public String getGg_star() {
		return gg_star;
	}

	public void setGg_star(String gg_star) {
		this.gg_star = gg_star;
	}

	public String getGg_e_num() {
		return gg_e_num;
	}

	public void setGg_e_num(String gg_e_num) {
		this.gg_e_num = gg_e_num;
	}

	public String getGg_evaluation() {
		return gg_evaluation;
	}

	public void setGg_evaluation(String gg_evaluation) {
		this.gg_evaluation = gg_evaluation;
	}

	public List<TuanCommentDetail> getmCommentDetails() {
		return mCommentDetails;
	}

	public void setmCommentDetails(List<TuanCommentDetail> mCommentDetails) {
		this.mCommentDetails = mCommentDetails;
	}

}
