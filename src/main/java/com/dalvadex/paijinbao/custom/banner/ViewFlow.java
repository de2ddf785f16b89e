/*
 * Keeps exactly one child, the adapter view at mCurrent. That child is rebuilt from the adapter on
 * every page change or data change, and the old child is handed back as convertView. setSelection
 * wraps the index into range and reports the switch to the ViewSwitchListener; both swipes and
 * BannerView's timer go through it. Touch handling intercepts horizontal drags past the touch slop
 * and turns a drag of more than a fifth of the width into a move to the next or previous page. A
 * release without a drag counts as a click on the current item.
 */
package com.dalvadex.paijinbao.custom.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 一次显示adapter中的一页，左右滑动切换上一页/下一页(首尾循环)。
 * 切换后通知ViewSwitchListener；点一下当前页触发OnItemClickListener。
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mCurrent = 0;
	private View mCurrentView;
	private ViewSwitchListener mViewSwitchListener;

	private float mDownX, mDownY;
	private boolean mDragging = false;
	/**
	 * The system touch slop in pixels; movement below it is not treated as a drag.
	 */
	private final int mTouchSlop;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getCount();
			// When the data shrinks, the index can fall past the end, so it falls back to the
			// first page.
			if (mCurrent >= count) {
				mCurrent = 0;
			}
			resetView();
		}

		@Override
		public void onInvalidated() {
			resetView();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 页面切换的监听
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view 切换后显示的页
		 * @param position 它在adapter中的位置
		 */
		void onSwitched(View view, int position);
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes trigger resetView.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter always starts at page 0 and reports that as a switch.
		mCurrent = 0;
		resetView();
		notifySwitched();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return mCurrentView;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	/**
	 * 切换到指定页(超出范围时首尾循环)
	 */
	@Override
	public void setSelection(int position) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Wraps in both directions. With 3 pages, -1 becomes ((-1 % 3) + 3) % 3 = 2, and 3 becomes
		// 0.
		position = ((position % count) + count) % count;
		// Selecting the page already shown does nothing, so no duplicate notification is sent.
		if (position == mCurrent && mCurrentView != null) {
			return;
		}
		mCurrent = position;
		resetView();
		notifySwitched();
	}

	private void notifySwitched() {
		// No notification is sent for an empty adapter, since there is no view and no valid
		// position.
		if (getCount() == 0) {
			return;
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(mCurrentView, mCurrent);
		}
	}

	/** 重新取出当前页 */
	private void resetView() {
		View old = mCurrentView;
		removeAllViewsInLayout();
		mCurrentView = null;
		if (getCount() > 0) {
			// The previous child, already removed from this view, is offered as convertView so the
			// adapter can reuse it.
			View child = mAdapter.getView(mCurrent, old, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// The child is added without its own layout request; the requestLayout call below runs
			// a single pass for it.
			addViewInLayout(child, 0, lp, true);
			mCurrentView = child;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mCurrentView != null) {
			int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int childHeightSpec;
			// Width is always forced to the parent's size. Height follows the parent when the
			// parent's height is exact; otherwise it is the child's wrapped height, capped by any
			// AT_MOST limit.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			mCurrentView.measure(childWidthSpec, childHeightSpec);
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				height = mCurrentView.getMeasuredHeight();
				if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
					height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
				}
			}
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no child and an unspecified height, the view reports zero rather than the
			// spec's arbitrary size.
			height = 0;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mCurrentView != null) {
			// The single child fills the whole view.
			mCurrentView.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is recorded here as well, because when a child handles the down,
			// this view's onTouchEvent does not see it.
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isHorizontalDrag(ev)) {
				mDragging = true;
				// Returning true takes the gesture away from the child. The later moves and the up
				// then arrive at onTouchEvent with mDragging already set.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Claiming the down makes the rest of the gesture, including the up used for clicks,
			// come to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isHorizontalDrag(ev)) {
				mDragging = true;
			}
			if (mDragging && getParent() != null) {
				// 横向滑动时不让外层列表抢走事件
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (mDragging) {
				// 滑过宽度的1/5就切换
				if (dx < -getWidth() / 5f) {
					// For example, on a 500 px wide view the threshold is 100 px. A 120 px swipe
					// to the left moves to the next page, while an 80 px swipe stays on the
					// current page.
					setSelection(mCurrent + 1);
				} else if (dx > getWidth() / 5f) {
					setSelection(mCurrent - 1);
				}
			} else if (mCurrentView != null) {
				// A release that never passed the slop counts as a tap. It plays a click sound and
				// is dispatched through AdapterView's item click with the current position.
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				performItemClick(mCurrentView, mCurrent, mAdapter.getItemId(mCurrent));
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return true;
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A drag counts as horizontal only past the slop and only when it moves more across than
		// down, so vertical scrolling of an outer list passes through.
		return dx > mTouchSlop && dx > dy;
	}
}
