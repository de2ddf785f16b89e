// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library.PullToRefreshBase).
// Written from the app's calls (MineFragment): setOnRefreshListener, setOnPullEventListener,
// setPullToRefreshEnabled, getLoadingLayoutProxy().setLastUpdatedLabel, onRefreshComplete, and the
// nested Mode, State, OnRefreshListener<V>, OnPullEventListener<V>.
// Behaviour: a vertical LinearLayout holding a small header (hint + last-updated label, collapsed to
// height 0 when idle) above the refreshable view. Children declared inside it in XML go into the
// refreshable view. Dragging down while the refreshable view is at its top pulls the header out; releasing
// beyond the threshold shows "正在刷新..." and calls OnRefreshListener.onRefresh; onRefreshComplete
// collapses it again. Each state change is reported to OnPullEventListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pull directions; this stand-in pulls only from the start (top). */
	public static enum Mode {
		/**
		 * Only two modes here; the library also has PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY.
		 */
		DISABLED, PULL_FROM_START
	}

	/** States reported to OnPullEventListener. */
	public static enum State {
		/**
		 * The library also reports MANUAL_REFRESHING and OVERSCROLLING; these never occur here.
		 */
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	public static interface OnPullEventListener<V extends View> {
		public void onPullEvent(final PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private static final float FRICTION = 2.0f;

	T mRefreshableView;
	private boolean mViewsReady = false;

	private LinearLayout mHeader;
	private TextView mHeaderHint;
	private TextView mHeaderLabel;
	private int mRefreshHeight;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;

	private float mInitialY;
	private float mLastY;
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

		// The header shows fixed texts and no arrow or spinner, while the library takes its labels
		// from string resources and shows an image beside them.
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setText("下拉刷新");
		mHeaderLabel = new TextView(context);
		mHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderLabel.setTextColor(Color.GRAY);
		mHeaderLabel.setVisibility(View.GONE);
		mHeader.addView(mHeaderHint, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeader.addView(mHeaderLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		super.addView(mHeader, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mViewsReady = true;
	}

	/** Creates the view that scrolls under the header (a ScrollView for PullToRefreshScrollView). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view is scrolled to its top, so a drag down pulls the header. */
	protected abstract boolean isReadyForPullStart();

	/** Children inflated from XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mViewsReady && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			// Falls back to this layout itself, where the library throws
			// UnsupportedOperationException because the refreshable view is not a ViewGroup.
			super.addView(child, index, params);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mMode = enable ? Mode.PULL_FROM_START : Mode.DISABLED;
		if (!enable && mState != State.RESET) {
			onRefreshComplete();
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLabel.setText(label);
				mHeaderLabel.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
			}
		};
	}

	/** Ends a refresh: collapses the header and goes back to RESET. */
	public final void onRefreshComplete() {
		mIsBeingDragged = false;
		// The header collapses at once here, while the library scrolls it back smoothly and resets
		// only when it is refreshing.
		setHeaderHeight(0);
		setState(State.RESET);
	}

	private void setState(State state) {
		if (mState == state) {
			return;
		}
		mState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mHeaderHint.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			mHeaderHint.setText("松开刷新");
			break;
		case REFRESHING:
			mHeaderHint.setText("正在刷新...");
			break;
		default:
			mHeaderHint.setText("下拉刷新");
			break;
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mMode);
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		if (lp.height != height) {
			lp.height = Math.max(0, height);
			mHeader.setLayoutParams(lp);
		}
	}

	private boolean canPull() {
		return mMode != Mode.DISABLED && mState != State.REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mLastY = ev.getY();
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = ev.getY();
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			mLastY = ev.getY();
			int height = (int) ((mLastY - mInitialY) / FRICTION);
			if (height > 0) {
				mIsBeingDragged = true;
				// The header's height follows the finger directly, while the library scrolls the
				// whole layout to bring its header into view.
				setHeaderHeight(height);
				setState(height > mRefreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			} else {
				setHeaderHeight(0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					setHeaderHeight(mRefreshHeight);
					setState(State.REFRESHING);
					if (mOnRefreshListener != null) {
						// Called at once here, while the library calls onRefresh only after the
						// header has scrolled into place.
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					setHeaderHeight(0);
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}
}
