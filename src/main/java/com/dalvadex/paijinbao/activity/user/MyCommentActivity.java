/*
 * Shows the signed-in user's profile header and a paged, pull-to-refresh list of their
 * evaluations. onRefresh restarts at page 1 and marks the next result as a replacement; onLoadMore
 * requests the current page only while it does not pass countPage. CommentTask fetches a page from
 * EvaluateService in the background. Back on the main thread it merges that page into the shared
 * evaluations list the adapter shows, advances page, and passes a footer state to XListView
 * through onLoad. The error tip covers loading, no network, no data and server codes, and tapping
 * it starts a fresh refresh.
 */
package com.dalvadex.paijinbao.activity.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.MyCommentAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.CircleImageView;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Evaluation;
import com.dalvadex.paijinbao.service.EvaluateService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCommentActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private Context context;
	private EvaluateService evaluateService;
	
	private CircleImageView ivAvatar;
	private TextView tvNickName;
	private TextView tvLevel;
	private XListView lvComment;
	private TextView tvTotal;
	
	private List<Evaluation> evaluations = new ArrayList<Evaluation>();
	private MyCommentAdapter adapter;
	
	/**
	 * page is the next page to request and only advances after a result leaves the list non-empty;
	 * countPage comes from the last successful count.
	 */
	private int page = 1;
	private int countPage;
	
	/**
	 * False for a refresh, so its result replaces the list; true for load-more, so results are
	 * appended.
	 */
	private boolean isLoad = true;
	
	private ErrorTip errorTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		evaluateService = new EvaluateService(this);
		initActivity();
		initListView();
		retry();
	}

	private void initActivity() {
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		if (user != null) {
			tvNickName.setText(user.getNick_name());
			String avatar = user.getPicurl();
			if (!TextUtils.isEmpty(avatar)) {
				// The URL is the prefix returned by FileUtils.GetUrl followed by the stored avatar
				// path.
				imageLoader.displayImage(FileUtils.GetUrl(avatar) + avatar, ivAvatar, options);
			}
			tvLevel.setText(user.getLevel());
		}
	}
	
	private void initListView() {
		adapter = new MyCommentAdapter(this, evaluations);
		lvComment = (XListView) findViewById(R.id.lvComment);
		lvComment.setPullLoadEnable(true);
		lvComment.setAdapter(adapter);
		lvComment.setXListViewListener(this);
		// The first load starts only when a user is signed in.
		if (user != null) {
			errorTip.loadTip(ErrorTip.ERR_LOADING);
			onRefresh();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			new CommentTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			// State 4 is the same footer state used when there is no data.
			onLoad(4);
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// With countPage 2, a refresh loads page 1 and page becomes 2. Load-more then loads
			// page 2, sets state 3 and page becomes 3. The next load-more sees 3 > 2 and only
			// calls onLoad(3).
			if (page <= countPage) {
				new CommentTask().execute(page);
			} else {
				onLoad(3);
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}
	
	/**
	 * Ends both the refresh and load-more animations and stamps the refresh time; state goes to
	 * XListView's footer.
	 */
	private void onLoad(int state) {
		lvComment.stopRefresh();
		lvComment.stopLoadMore(state);
		lvComment.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}
	
	private void retry() {
		// Tapping the error tip shows the loading tip again and restarts from page 1.
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}
	
	class CommentTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> map = evaluateService.queryEvaluation(user, params[0]);
			return map;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			int state = 0;
			if (errCode == 1) {
				int count = (Integer) result.get("count");
				tvTotal.setText(count + "评论 ");
				countPage = Tools.countPage(count);
				if (!isLoad) {
					// At this point the name still means the field; the local declared just below
					// shadows it, which is why the append goes through MyCommentActivity.this.
					evaluations.clear();
				}
				List<Evaluation> evaluations = (List<Evaluation>) result.get("evaluations");
				evaluations = evaluations == null ? new ArrayList<Evaluation>() : evaluations;
				MyCommentActivity.this.evaluations.addAll(evaluations);
				if (MyCommentActivity.this.evaluations.size() == 0) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					// On the last page the footer gets state 3; earlier pages keep state 0.
					if (page == countPage) {
						state = 3;
					}
					errorTip.cancelTip();
					page++;
				}
			} else {
				// In this block the name is the field again; any code other than 1 empties the
				// list, sets state 3 and shows the tip for that code.
				evaluations.clear();
				state = 3;
				errorTip.loadTip(errCode);
			}
			// The adapter was built around this same list object, so the list is changed in place,
			// never reassigned.
			adapter.notifyDataSetChanged();
			onLoad(state);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_comment;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_comment;
	}

}
