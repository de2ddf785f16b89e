/*
 * Shows a one-column picker of three sort orders. Each label in sorts maps by index to a code in
 * sortIds. A click stores the label for getShowName and reports the code and label to
 * OnSelectListener.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.adapter.ShopSortAdapter;
import com.dalvadex.paijinbao.common.ViewBaseAction;

/**
 * 商户列表排序页
 * 
 */
public class ViewShopSort extends RelativeLayout implements ViewBaseAction {
	/**
	 * These are the codes sent to the listener. sortIds holds them in display order (nearby, new,
	 * score), not numeric order.
	 */
	public static final int SORT_NEARBY = 1;
	public static final int SORT_NEW = 5;
	public static final int SORT_SCORE = 4;

	private int sortId;
	private ListView lvSort;
	private ShopSortAdapter sortAdapter;
	/**
	 * Must stay parallel to sorts; for example, a tap on row 1, "最新发布", reports SORT_NEW, which is
	 * 5.
	 */
	private final int[] sortIds = { ViewShopSort.SORT_NEARBY, ViewShopSort.SORT_NEW, ViewShopSort.SORT_SCORE };
	private final String[] sorts = { "离我最近", "最新发布",  "评分最高" };
	private String showName = "离我最近";

	private OnSelectListener onSelectListener;

	public interface OnSelectListener {
		public void getValue(int id, String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public String getShowName() {
		return TextUtils.isEmpty(showName) ? "离我最近" : showName;
	}

	public ViewShopSort(Context context) {
		super(context);
		init(context);
	}

	public ViewShopSort(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		// Tag 2 here, while both area pickers tag themselves 1.
		setTag(2);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.shop_sort, this, true);

		setBackgroundColor(context.getResources().getColor(R.color.white));

		lvSort = (ListView) findViewById(R.id.lvSort);
		sortAdapter = new ShopSortAdapter(context, sorts);
		if (sortId != 0)
			for (int i = 0; i < sortIds.length; i++) {
				if (sortId == sortIds[i]) {
					sortAdapter.setSelectedPositionNoNotify(i);
					showName = sorts[i];
					break;
				}
			}

		lvSort.setAdapter(sortAdapter);
		// Marks the first row, "离我最近", as selected, which matches the initial showName.
		sortAdapter.setSelectedPositionNoNotify(0);
		sortAdapter.setOnItemClickListener(new ShopSortAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// With no listener set, a click leaves showName and the reported sort unchanged.
				if (onSelectListener != null) {
					showName = sorts[position];
					onSelectListener.getValue(sortIds[position], sorts[position]);
				}
			}
		});
	}

	@Override
	public void hide() {
	}

	@Override
	public void show() {
	}

}
