/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom. Load-more starts
 * from an upward drag past a threshold or from a tap on the footer. onTouchEvent grows a
 * zero-height header in step with the drag; on release it either starts a refresh or collapses the
 * header. The footer text and mFooterState track whether more pages can load. The host receives
 * onRefresh and onLoadMore through IXListViewListener and must answer them with stopRefresh or
 * stopLoadMore, which clear the busy flags; the footer shows nothing until setPullLoadEnable(true)
 * is called.
 */
package com.dalvadex.paijinbao.custom.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(点击)加载更多的ListView。
 * 头部(下拉刷新)和底部(加载更多)都在代码里生成，不需要布局文件。
 * 头部作为第一个header加入，所以点击位置比adapter的下标多1。
 */
public class XListView extends ListView {

	/** 底部状态：可以加载更多 */
	private static final int FOOTER_NORMAL = 0;
	/** 底部状态：正在加载 */
	private static final int FOOTER_LOADING = 1;
	/** 底部状态：已经是最后一页(或出错)，stopLoadMore(3) */
	private static final int FOOTER_NO_MORE = 3;
	/** 底部状态：没有数据或没有网络，stopLoadMore(4)，底部隐藏 */
	private static final int FOOTER_HIDDEN = 4;

	/** 拉动距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * May be null; refresh and load-more then still change the header and footer state but call
	 * nothing back.
	 */
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * This one value is both the header height held during a refresh and the drag distance that
	 * must be exceeded, for refresh on release and for load-more on pull-up.
	 */
	private int mHeaderHeight;// 刷新时头部的高度
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	/**
	 * Keeps the last state passed in even while loading is disabled, so startLoadMore still
	 * honours an earlier 3 or 4.
	 */
	private int mFooterState = FOOTER_NORMAL;

	// 手势
	private float mLastY = -1;
	/**
	 * Upward drag in raw pixels, summed while the list sits at its bottom; it is reset on each
	 * down and on each release.
	 */
	private float mPullUpDistance = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderHeight = dp2px(60);

		// 下拉刷新的头部：高度为0时不可见
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderContent.addView(mHeaderTime, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The content starts at height 0, and that alone hides the header; setHeaderHeight later
		// changes only this child's height. The header is added here, in the constructor, so it
		// exists before any setAdapter call.
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// 头部不可选中，点击它不会触发OnItemClickListener
		addHeaderView(mHeaderView, null, false);

		// 加载更多的底部
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterHint = new TextView(context);
		mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mFooterHint.setTextColor(Color.GRAY);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setText("加载更多");
		int padding = dp2px(12);
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The hint stays hidden until setPullLoadEnable(true) moves the footer to FOOTER_NORMAL.
		mFooterHint.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证它在最后
		if (!mIsFooterReady) {
			// The flag is set first, so repeated setAdapter calls reuse the single footer. The
			// footer is not selectable, so taps reach mFooterHint's click listener and not
			// OnItemClickListener.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mPullLoading = false;
			mFooterHint.setVisibility(View.GONE);
		} else {
			// Enabling resets the footer to 加载更多 even after an earlier 3 or 4, so paging can start
			// again.
			setFooterState(FOOTER_NORMAL);
		}
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * 结束加载更多。state：0 还有下一页，3 最后一页或出错，4 没有数据或没有网络
	 */
	public void stopLoadMore(int state) {
		// Clears the busy flag before the state change, so after a 0 the next tap or pull-up can
		// load again.
		mPullLoading = false;
		setFooterState(state);
	}

	/**
	 * 设置最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setFooterState(int state) {
		mFooterState = state;
		if (!mEnablePullLoad) {
			mFooterHint.setVisibility(View.GONE);
			return;
		}
		switch (state) {
		case FOOTER_LOADING:
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			break;
		case FOOTER_NO_MORE:
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("没有更多了");
			break;
		case FOOTER_HIDDEN:
			mFooterHint.setVisibility(View.GONE);
			break;
		default:
			// Any other code, such as 2, is normalised to FOOTER_NORMAL. Passing 1 shows the
			// loading text without setting mPullLoading.
			mFooterState = FOOTER_NORMAL;
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("加载更多");
			break;
		}
	}

	private void startLoadMore() {
		// Ignores repeats while a load is running, and ignores any request after the host has
		// reported no more data (3) or nothing to show (4).
		if (!mEnablePullLoad || mPullLoading || mFooterState == FOOTER_NO_MORE
				|| mFooterState == FOOTER_HIDDEN) {
			return;
		}
		mPullLoading = true;
		setFooterState(FOOTER_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		// Holds the header open at exactly mHeaderHeight until stopRefresh collapses it.
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private int getHeaderHeight() {
		// Reads the requested layout height rather than the measured one, so it reflects the last
		// setHeaderHeight at once.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// setLayoutParams, which requests a new layout pass, runs only when the height really
		// changes.
		if (lp.height != height) {
			lp.height = height;
			mHeaderContent.setLayoutParams(lp);
		}
	}

	/** 列表是否在顶部 */
	private boolean isAtTop() {
		// Position 0 is the refresh header, so this checks that the header row's top has not
		// scrolled above the top padding.
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	/** 列表是否已到底部 */
	private boolean isAtBottom() {
		// getCount includes the header and footer rows, so the last index is the footer; this is
		// true once the footer row is on screen.
		return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no gesture is being tracked; it seeds the last position when a move arrives
		// without an ACTION_DOWN seen since the last release.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// This branch also runs while the header is partly open and the finger moves up, so
			// dragging back shrinks the header instead of scrolling the list.
			if (!mPullRefreshing && isAtTop() && (deltaY > 0 || getHeaderHeight() > 0)) {
				// 顶部下拉：拉出头部
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// A 90 px drag adds 90/1.8 = 50 px of header. Once the header passes
				// mHeaderHeight, the hint asks the user to release.
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				// Consuming the event keeps ListView from scrolling while the header is being
				// pulled.
				return true;
			} else if (isAtBottom() && deltaY < 0) {
				// 底部上拉
				mPullUpDistance += -deltaY;
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			// ACTION_CANCEL never starts a refresh or a load; it only collapses a partly pulled
			// header.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// Pull-up reuses the 60 dp header height as its threshold, and startLoadMore then
			// applies its own guards.
			if (mPullUpDistance > mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int dp2px(float dp) {
		// Rounds to the nearest pixel; for example, 12 dp at density 1.5 is 18 + 0.5 = 18.5,
		// truncated to 18.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from startRefresh after the header opens; the header stays open until the host
		 * calls stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called after the footer shows the loading text; further triggers are ignored until
		 * stopLoadMore runs.
		 */
		public void onLoadMore();
	}
}
