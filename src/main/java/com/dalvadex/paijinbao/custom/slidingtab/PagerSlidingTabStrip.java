/*
 * Builds one equal-width TextView tab per ViewPager page inside a horizontally scrolling row, and
 * keeps the row in step with the pager through its own page listener. While the pager scrolls,
 * currentPosition and currentOffset follow the swipe, so onDraw can slide the indicator between
 * two tabs; onPageSelected recolours the tabs. setViewPager must be called after the pager has its
 * adapter, and it replaces any page-change listener already set on the pager.
 */
package com.dalvadex.paijinbao.custom.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏：标签文字取自adapter的getPageTitle，
 * 点击标签切换页面，当前页的标签高亮并在下方画指示线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xFFFF6600;// 选中：橙色
	private static final int COLOR_NORMAL = 0xFF666666;// 未选中：灰色

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	private int currentPosition = 0;
	private float currentOffset = 0f;

	private Paint indicatorPaint;
	private Paint dividerPaint;
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Filling the viewport lets the weighted tabs stretch across the full width when they fit.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this flag is cleared, and the divider and indicator are
		// drawn in onDraw.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = dp2px(2);
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(COLOR_SELECTED);
		dividerPaint = new Paint();
		dividerPaint.setColor(0x1A000000);
	}

	/**
	 * 绑定ViewPager：按adapter生成标签，并监听页面切换
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		currentOffset = 0f;
		// Old tabs are cleared, so calling this again rebuilds the row from the current adapter.
		tabsContainer.removeAllViews();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title becomes an empty tab.
			addTab(i, title == null ? "" : title);
		}
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = dp2px(12);
		tab.setPadding(padding, 0, padding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only changes the pager's page. The tab colours are updated when the pager
				// reports the selection through PageListener.
				pager.setCurrentItem(position);
			}
		});
		// 标签平分宽度
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(i == currentPosition ? COLOR_SELECTED : COLOR_NORMAL);
				v.setSelected(i == currentPosition);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so that the tab's left edge, plus the swipe offset, sits at the strip's left
			// edge.
			scrollTo(tab.getLeft() + offset, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		// 底部分隔线
		canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, dividerPaint);
		// 当前页的指示线，滑动时跟随偏移
		View currentTab = tabsContainer.getChildAt(currentPosition);
		// No tab at currentPosition means there is nothing to underline.
		if (currentTab == null) {
			return;
		}
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Interpolates toward the next tab. For example, at offset 0.25 between tabs spanning
		// 0–100 and 100–200, the line runs from 25 to 125.
		if (currentOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentOffset * nextTab.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * nextTab.getRight() + (1f - currentOffset) * right;
		}
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private int dp2px(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Positions with no tab are ignored, which keeps getChildAt and the indicator within
			// the tabs that were built.
			if (position < 0 || position >= tabCount) {
				return;
			}
			// Scrolling moves only the indicator and the scroll position; tab colours change only
			// in onPageSelected.
			currentPosition = position;
			currentOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When movement stops, the scroll snaps to the selected tab, dropping any partial
				// offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentOffset = 0f;
			updateTabStyles();
			invalidate();
		}
	}
}
