/*
 * Shows a one-column area picker built from fixed names in sorts, each paired by index with an id
 * in sortIds. Either constructor builds the view at once, with no loading. A click stores the name
 * for getShowName and reports the id and name to OnSelectListener.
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
 * 区域选择
 *
 */
public class ViewShopAreaTemp extends RelativeLayout implements ViewBaseAction {
	private int sortId;
	private ListView lvSort;
	private ShopSortAdapter sortAdapter;
	/**
	 * Must keep the same length and order as sorts, because a click at position i reports
	 * sortIds[i] with sorts[i]; "全城" pairs with 0.
	 */
	private final int[] sortIds = { 0, 3084, 3085, 3086, 3087, 3088, 3089, 3090, 3091, 3092,3093
		,3094,3095,3096,3097,8422,8423,8424};

	private final String[] sorts = { "全城","石岐", "东区" ,"西区", "南区","五桂山","小榄","古镇",
			"三乡","港口", "火炬开发区",  "大涌","黄圃","南头","沙溪","三角","北区","板芙"};
	private OnSelectListener onSelectListener;

	public interface OnSelectListener {
		public void getValue(int id, String showText);
	}

	private String showName = "全城";

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public String getShowName() {
		return TextUtils.isEmpty(showName) ? "全城" : showName;
	}

	public ViewShopAreaTemp(Context context) {
		super(context);
		init(context);
	}

	public ViewShopAreaTemp(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		setTag(1);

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
		// Marks the first row, "全城", as selected, which matches the initial showName.
		sortAdapter.setSelectedPositionNoNotify(0);
		sortAdapter.setOnItemClickListener(new ShopSortAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// With no listener set, a click changes nothing, not even showName.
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
