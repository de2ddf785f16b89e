/*
 * Shows a paged list of comments for the group-buy id from the "tuanId" extra. Pull-to-refresh
 * (onRefresh) resets to page 1 and replaces the list, while onLoadMore fetches the current value
 * of page and appends it. CommentTask queries TuanService in the background, then on the UI thread
 * updates comments, page, countPage and the ErrorTip, and calls onLoad to stop the list's spinners
 * with a state code. Tapping the ErrorTip view retries via onRefresh.
 */
package com.dalvadex.paijinbao.activity.tuan;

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
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 团购的用户评价列表
public class TuanCommentActivity extends BaseActivity implements XListView.IXListViewListener{
    private TuanService tuanService;

    private List<Comment> comments = new ArrayList<Comment>();

    private XListView lvComment;

    private ShopCommentAdapter adapter;

    private ErrorTip errorTip;

    // 默认加载第一页
    private int page = 1;

    /**
     * Read by each CommentTask when it is created, so it must be set before the task is
     * constructed.
     */
    private boolean isLoad = true;//true:加载xListview的尾部，false:加载是重新加载

    /**
     * Stays 0 until the first successful response, so a load-more before then finds page 1 > 0 and
     * only calls onLoad(3).
     */
    private int countPage;

    private long tuanId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        errorTip = new ErrorTip(this);
        tuanService = new TuanService(context);
        initListView();
        retry();
    }

    private void initListView() {
        tuanId = getIntent().getLongExtra("tuanId", 0l);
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

        // 加载
        errorTip.loadTip(ErrorTip.ERR_LOADING);

        // Without a network, the "no network" tip replaces the loading tip and no request is made.
        if (NetUtils.isNetworkConnected(context)) {
            onRefresh();
        } else {
            errorTip.loadTip(ErrorTip.ERR_UN_NET);
        }
    }

    @Override
    public void onRefresh() {
        if (NetUtils.isNetworkConnected(context)) {
            isLoad = false;
            page = 1;
            new CommentTask().execute(page);
        } else {
            // 断开连接
            errorTip.loadTip(ErrorTip.ERR_UN_NET);
            // State 4 is used for no network and for an empty list; state 3 is used at the last
            // page and after errors.
            onLoad(4);
        }
    }

    @Override
    public void onLoadMore() {
        if (NetUtils.isNetworkConnected(context)) {
            isLoad = true;
            // page holds the next page to fetch. Example: with countPage 3, after page 3 loads
            // page becomes 4 and this check stops further requests.
            if (page <= countPage) {
                // 加载
                new CommentTask().execute(page);
            } else {
                onLoad(3);
            }
        } else {
            // 断开连接
            errorTip.loadTip(ErrorTip.ERR_UN_NET);
            onLoad(4);
        }
    }

    private void onLoad(int state) {
        lvComment.stopRefresh();
        lvComment.stopLoadMore(state);
        lvComment.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
    }

    // 查询团购评论信息集合
    class CommentTask extends AsyncTask<Integer, Void, Map<String, Object>> {
        // The page and mode this task was started with; a refresh or load-more started meanwhile
        // changes the fields, not how this result is applied.
        private final boolean load = isLoad;
        /**
         * The page this task requested, compared with countPage to detect the last page.
         */
        private int from;

        @Override
        protected Map<String, Object> doInBackground(Integer... params) {
            from = params[0];
            Map<String, Object> map = tuanService.queryCommentByTuanId(tuanId, from);
            return map;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            int errCode = (Integer) result.get("errCode");
            int state = 0;
            if (errCode == 1) {
                // 计算页数
                countPage = Tools.countPage((Integer) result.get("count"));
                //清除以前数据
                if(!load){
                    // Only a refresh clears the list; a load-more appends its comments to those
                    // already shown.
                    comments.clear();
                }
                // 设置数据
                comments.addAll((List<Comment>) result.get("comments"));
                // Tested after merging, so an empty page appended to existing comments still
                // counts as data.
                if (comments.size() == 0) {
                    state = 4;
                    errorTip.loadTip(ErrorTip.ERR_NO_DATA);
                } else {
                    // 最后一页
                    if (from == countPage) {
                        state = 3;
                    }
                    // 取消提示
                    errorTip.cancelTip();
                    // page advances only on a non-empty success; on an empty result or an error it
                    // stays, so the same page is asked for again.
                    page = from + 1;
                }
            } else {
                // Any error clears the list, even during a load-more, and the ErrorTip shows the
                // returned errCode.
                comments.clear();
                state = 3;
                errorTip.loadTip(errCode);
            }
            //当前数据发生改变
            adapter.notifyDataSetChanged();

            onLoad(state);

        }
    }

    private void retry() {
        // Clicking the error tip shows the loading tip and re-runs a full refresh from page 1.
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
        return R.layout.activity_tuan_comment;
    }

    @Override
    protected int activityLabel() {
        return R.string.pingjia;
    }

}
