/*
 * Shows a shop's comments in a pull-to-refresh, load-more list, fetched page by page through
 * ShopService on a background task. onCreate reads the shop id and starts a first refresh. A
 * refresh resets to page 1 and replaces the list; load-more appends the next page. The fields
 * page, countPage and isLoad are shared between the list callbacks and CommentTask, and the error
 * tip also acts as a retry button that reruns the refresh.
 */
package com.dalvadex.paijinbao.activity.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.ShopCommentAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Comment;
import com.dalvadex.paijinbao.service.ShopService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopCommentActivity extends BaseActivity implements XListView.IXListViewListener {

	private long shopId;
	private XListView lvComment;
	private List<Comment> comments=new ArrayList<>();
	private ShopCommentAdapter adapter;
	private ShopService shopService;
	/**
	 * Next page to request. It starts at 1 and is incremented only after a successful fetch that
	 * leaves the list non-empty.
	 */
	private int page=1;
	/**
	 * This is false for a refresh, so the task clears comments before adding the new page, and
	 * true for load-more, so the task appends.
	 */
	private boolean isLoad=true;
	private ErrorTip errorTip;
	private int countPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		errorTip=new ErrorTip(this);
		shopService=new ShopService(this);
		initListView();
		retry();
	}

	private void initListView() {
		shopId=getIntent().getLongExtra("shopId", 0);
		adapter = new ShopCommentAdapter(context, comments);
		lvComment = (XListView) findViewById(R.id.lvComment);
		lvComment.setPullLoadEnable(true);
		lvComment.setAdapter(adapter);
		lvComment.setXListViewListener(this);		
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING);
		if (NetUtils.isNetworkConnected(context)) {
			onRefresh();
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
		}

	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad=false;
			page=1;
			// doInBackground ignores this argument and reads the field page, so page must be set
			// before execute.
			new CommentTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}

	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad=true;
			// Worked case with countPage 2: the first refresh fetches page 1 and page becomes 2.
			// Load-more then fetches page 2, which equals countPage, so state 3 is reported and
			// page becomes 3. The next load-more finds 3 > 2 and only calls onLoad(3).
			if (page<=countPage) {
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
	 * Ends both the refresh and the load-more indicators and stamps the current time. state is
	 * chosen by the caller: 0 normally, 3 when no later page exists, and 4 after a network failure
	 * or an empty result.
	 */
	private void onLoad(int state) {
		lvComment.stopRefresh();
		lvComment.stopLoadMore(state);
		lvComment.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}
	
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_shop_comment;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_shop_comment;
	}

	class CommentTask extends AsyncTask<Integer, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> map=shopService.queryCommentByShopId(shopId, page);
			return map;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int state=0;
			int errCode=(Integer) result.get("errCode");
			if (errCode==1) {				
				countPage=Tools.countPage((Integer)result.get("count"));
				if (!isLoad) {
					comments.clear();
				}
				List<Comment> list=(List<Comment>) result.get("comments");
				comments.addAll(list);
				// An empty list after merging shows ERR_NO_DATA with state 3's sibling state 4, and
				// page does not advance.
				if (comments.size()==0) {
					state=4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {	
					if(page==countPage){
						state=3;
					}
					errorTip.cancelTip();
					page++;
				}
			} else {	
				comments.clear();
				state=3;
				errorTip.loadTip(errCode);
			}
			adapter.notifyDataSetChanged();
			onLoad(state);
		}
		
	}
	
}
