/*
 * Hosts a ViewFlow and drives it on the main thread. start stores the URLs, fallback images and
 * dot settings, rebuilds the adapter and dots only when these changed, and schedules autoSwitch,
 * which advances one page and reposts itself every interval. Page switches from swipes and from
 * the timer both reach updateDots, so the dot row mirrors ViewFlow's position. The timer runs only
 * while the view is attached: detaching removes it, and attaching reschedules it once start has
 * been called. The inner adapter reads imageUrls and defaultImages directly, so both must be
 * assigned before it is notified.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.custom.banner.ViewFlow;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.util.Arrays;

/**
 * 自动轮播的广告栏：每页一张图片，可左右滑动，按间隔自动切换，并在传入的LinearLayout里显示圆点。
 * 有广告地址时显示网络图片(默认图作占位)，点击回调MyOnItemClickListener(位置与地址数组对应)；
 * 没有广告地址时轮播默认图片，点击不回调。
 */
public class BannerView extends FrameLayout {

	private ViewFlow viewFlow;
	private BannerAdapter adapter;
	private MyOnItemClickListener listener;
	/**
	 * Posting to the main looper keeps autoSwitch on the UI thread whichever thread created or
	 * started the banner.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private String[] imageUrls;
	private int[] defaultImages;
	/**
	 * Milliseconds; start replaces any non-positive value with 3000.
	 */
	private int interval = 3000;
	private LinearLayout dotLayout;
	private int dotFocused;
	private int dotNormal;
	private boolean started = false;

	private final Runnable autoSwitch = new Runnable() {
		@Override
		public void run() {
			// With one page or none, the runnable only reposts itself. With several pages,
			// ViewFlow wraps from the last page back to 0.
			if (adapter.getCount() > 1) {
				viewFlow.setSelection(viewFlow.getSelectedItemPosition() + 1);
			}
			handler.postDelayed(this, interval);
		}
	};

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		viewFlow = new ViewFlow(context);
		adapter = new BannerAdapter();
		addView(viewFlow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				updateDots(position);
			}
		});
		viewFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 只有真正的广告(有地址)才回调，默认图片没有对应的广告
				if (listener != null && imageUrls != null && position < imageUrls.length) {
					listener.onItemClick(position);
				}
			}
		});
	}

	/**
	 * 开始轮播
	 * @param context 上下文
	 * @param imageUrls 广告图片地址，为null或空时使用defaultImages
	 * @param defaultImages 默认图片(资源id)
	 * @param interval 自动切换间隔(毫秒)
	 * @param dotLayout 放圆点的布局
	 * @param dotFocused 当前页圆点
	 * @param dotNormal 其他页圆点
	 */
	public void start(Context context, String[] imageUrls, int[] defaultImages, int interval,
			LinearLayout dotLayout, int dotFocused, int dotNormal) {
		// An empty URL array is treated like null, so the default images are shown and clicks are
		// not reported.
		if (imageUrls != null && imageUrls.length == 0) {
			imageUrls = null;
		}
		// 列表每次刷新都会调用start：数据没变时不重建，轮播接着走
		boolean same = started && Arrays.equals(this.imageUrls, imageUrls)
				&& Arrays.equals(this.defaultImages, defaultImages)
				&& this.dotLayout == dotLayout;
		// Fields are updated even when the data is the same, so a new interval or new dot
		// drawables apply to later ticks.
		this.imageUrls = imageUrls;
		this.defaultImages = defaultImages;
		this.interval = interval > 0 ? interval : 3000;
		this.dotLayout = dotLayout;
		this.dotFocused = dotFocused;
		this.dotNormal = dotNormal;
		started = true;
		if (!same) {
			// Dots are built before the adapter is set, because setAdapter immediately reports a
			// switch to position 0 and updateDots needs the dots to already exist.
			initDots();
			viewFlow.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			updateDots(viewFlow.getSelectedItemPosition());
		}
		// Removing the pending tick first means only one tick is queued even when start is called
		// repeatedly, and the first switch comes a full interval after the latest call.
		handler.removeCallbacks(autoSwitch);
		handler.postDelayed(autoSwitch, this.interval);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		this.listener = listener;
	}

	private int getPageCount() {
		if (imageUrls != null) {
			return imageUrls.length;
		}
		// URLs take priority; default images only count when there are no URLs.
		return defaultImages == null ? 0 : defaultImages.length;
	}

	private void initDots() {
		if (dotLayout == null) {
			return;
		}
		dotLayout.removeAllViews();
		int count = getPageCount();
		// A single page, or none, shows no dots.
		if (count <= 1) {
			return;
		}
		// 3dp on each side, rounded to whole pixels.
		int margin = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			dot.setImageResource(dotNormal);
			dotLayout.addView(dot, lp);
		}
	}

	private void updateDots(int position) {
		if (dotLayout == null) {
			return;
		}
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			View dot = dotLayout.getChildAt(i);
			// Only ImageView children are changed. A position with no matching child leaves every
			// dot in the normal state.
			if (dot instanceof ImageView) {
				((ImageView) dot).setImageResource(i == position ? dotFocused : dotNormal);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Nothing is rescheduled before start has run.
		if (started) {
			handler.removeCallbacks(autoSwitch);
			handler.postDelayed(autoSwitch, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 不在界面上时停止轮播
		handler.removeCallbacks(autoSwitch);
		super.onDetachedFromWindow();
	}

	/**
	 * 广告点击的回调
	 */
	public interface MyOnItemClickListener {
		/**
		 * @param curIndex 被点击的广告在地址数组中的位置
		 */
		public void onItemClick(int curIndex);
	}

	private class BannerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getPageCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns a URL String or a boxed resource id, depending on which array is active.
			return imageUrls != null ? imageUrls[position] : defaultImages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView instanceof ImageView) {
				iv = (ImageView) convertView;
			} else {
				iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			int defaultImage = 0;
			if (defaultImages != null && defaultImages.length > 0) {
				// Default images are reused in a cycle when there are more URLs than defaults. For
				// example, with 5 URLs and 2 defaults, page 4 uses defaults[0].
				defaultImage = defaultImages[position % defaultImages.length];
			}
			if (imageUrls == null) {
				iv.setImageResource(defaultImage);
			} else {
				// The default image is set first as a placeholder, so a recycled view shows it in
				// place of the previous page's picture while the new one loads.
				if (defaultImage != 0) {
					iv.setImageResource(defaultImage);
				}
				String url = imageUrls[position];
				// An empty URL, or an ImageLoader that is not initialised, leaves only the
				// placeholder on screen.
				if (url != null && !"".equals(url) && ImageLoader.getInstance().isInited()) {
					// 相对地址加上图片服务器前缀，完整地址(http开头)时前缀为空
					ImageLoader.getInstance().displayImage(FileUtils.GetUrl(url) + url, iv);
				}
			}
			return iv;
		}
	}
}
