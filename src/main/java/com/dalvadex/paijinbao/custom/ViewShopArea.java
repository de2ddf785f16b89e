/*
 * Shows a two-column area picker. The left list holds top-level areas after a leading "全城" entry,
 * and the right list holds the sub-areas of the tapped one. Only the ShopService constructor loads
 * data: it starts AreaTask, and the layout is inflated and filled only when the query returns
 * errCode 1, so until then the view is empty. getAllClasses turns the flat area list into parents
 * with attached sub-areas. init then indexes those sub-areas by left-list position in children,
 * and clicks report an area id and name to OnSelectListener.
 */
package com.dalvadex.paijinbao.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.adapter.ShopAreaAdapter;
import com.dalvadex.paijinbao.common.ViewBaseAction;
import com.dalvadex.paijinbao.model.Area;
import com.dalvadex.paijinbao.service.ShopService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 区域的两部分
 * 
 * 
 */
public class ViewShopArea extends LinearLayout implements ViewBaseAction {
	private Context context;// 获得上下文
	private ShopService shopService;
	private List<Area> parentAreas = new ArrayList<Area>();// 父类的属性类别
	private List<Area> childAreas = new ArrayList<Area>();// 子类
	/**
	 * The key is the left-list position, so it lines up with the positions passed to the left
	 * adapter's click listener.
	 */
	private SparseArray<LinkedList<Area>> children = new SparseArray<LinkedList<Area>>();
	private ListView parentView;
	private ListView childView;
	private static final long AREA_ID = 392L;// 区域ID
	private ShopAreaAdapter parentAdapter;
	private ShopAreaAdapter childAdapter;

	// 当前选中的位置
	private int parentPosition;
	private int childPosition;

	private String showName;

	public interface OnSelectListener {
		public void getValue(long distrct, String showText);
	}

	private OnSelectListener onSelectListener;

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public ViewShopArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * This constructor sets neither context nor shopService and starts no load, so it leaves the
	 * view empty.
	 */
	public ViewShopArea(Context context) {
		super(context);
	}

	public ViewShopArea(Context context, ShopService shopService) {
		super(context);
		this.context = context;
		this.shopService = shopService;
		// The query runs off the UI thread, and init runs only from onPostExecute.
		new AreaTask().execute();

	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 * @param areas
	 */
	private void init(Context context, List<Area> areas) {
		setTag(1);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(R.layout.view_region, this, true);

		parentView = (ListView) findViewById(R.id.listView);
		childView = (ListView) findViewById(R.id.listView2);
		setBackgroundColor(context.getResources().getColor(R.color.white));

		// 先创建一个全城分类
		parentAreas.add(new Area(0L, "全城"));
		// getAllClasses appends to this same parentAreas list and returns it, so "全城" stays at
		// index 0 and the parents follow it in query order.
		this.parentAreas = getAllClasses(areas);
		// 数据分类
		for (int i = 0; i < parentAreas.size(); i++) {
			LinkedList<Area> childList = new LinkedList<Area>();
			Area parent = parentAreas.get(i);
			List<Area.SubArea> classes = parent.getSubAreas();
			// A parent with no sub-areas still gets an empty list, so each left position has an
			// entry in children.
			if (classes == null) {
				classes = new ArrayList<Area.SubArea>();
			}
			for (int j = 0; j < classes.size(); j++) {
				childList.add(classes.get(j));
			}
			children.put(i, childList);
		}
		parentAdapter = new ShopAreaAdapter(context, this.parentAreas,
				R.layout.shop_area_left);
		parentAdapter.setSelectedPositionNoNotify(this.parentPosition);
		parentView.setAdapter(parentAdapter);

		parentAdapter.setOnItemClickListener(new ShopAreaAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Area source = parentAdapter.getItem(position);
				// A parent with a nonzero parent id and a sub-area list opens the right list,
				// headed by an entry for the parent itself so the whole area can be picked. Any
				// other entry is reported at once and the right list is emptied.
				if (source.getParent_id() != 0 && source.getSubAreas() != null) {
					if (position < children.size()) {
						childAreas.clear();
						childAreas.add(new Area(source.getId(), source
								.getName()));
						childAreas.addAll(children.get(position));
						childAdapter.notifyDataSetChanged();
						childView.setSelection(0);
					}
				} else {
					onSelectListener.getValue(source.getId(), source.getName());
					childAreas.clear();
					childAdapter.notifyDataSetChanged();
				}

			}
		});

		// 初始化相关的信息
		if (parentPosition < children.size()) {
			// With parentPosition 0, this loads the children stored for the leading "全城" entry.
			childAreas.addAll(children.get(this.parentPosition));
		}
		// The adapter shows childAreas directly, which is why the left click handler edits that
		// list in place and then notifies.
		childAdapter = new ShopAreaAdapter(context, this.childAreas,
				R.layout.shop_type_right);
		childAdapter.setSelectedPositionNoNotify(this.childPosition);
		childView.setAdapter(childAdapter);
		childAdapter.setOnItemClickListener(new ShopAreaAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Area source = childAreas.get(position);
				showName = source.getName();
				if (onSelectListener != null) {
					onSelectListener.getValue(source.getId(), showName);
				}
			}
		});

		// showName starts as the selected right-hand name with "不限" removed. If that leaves it
		// empty, getShowName falls back to "全城".
		if (childPosition < childAreas.size()) {
			showName = childAreas.get(childPosition).getName();
		}

		if (showName != null && showName.contains("不限"))

		{
			showName = showName.replace("不限", "");
		}
		setDefaultSelect();
	}

	/**
	 * 初始化默认的选中位置
	 */
	public void setDefaultSelect() {
		parentView.setSelection(parentPosition);
		childView.setSelection(childPosition);
	}

	public String getShowName() {
		return TextUtils.isEmpty(showName) ? "全城" : showName;
	}

	
	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

	/**
	 * 
	 * @param list
	 *            所有的分类集合，里面有父类和子类
	 * @return 返回父类的集合
	 */

	public List<Area> getAllClasses(List<Area> list) {
		// Works in two passes. Entries whose parent id equals AREA_ID become parents, and every
		// other entry is copied as a SubArea. Then each parent gets the SubAreas whose parent id
		// equals its id. A parent with no match keeps whatever sub-area list it already had, and
		// each call appends its parents to parentAreas.
		List<Area> fatherClasses = new ArrayList<Area>();
		List<Area.SubArea> sonClasses = new ArrayList<Area.SubArea>();

		for (int i = 0; i < list.size(); i++) {
			Area area = list.get(i);
			if (area.getParent_id() == AREA_ID) {
				fatherClasses.add(area);
			} else {
				Area.SubArea sonClass = new Area.SubArea();
				sonClass.setId(area.getId());
				sonClass.setName(area.getName());
				sonClass.setParent_id(area.getParent_id());
				sonClasses.add(sonClass);
			}
		}

		for (Area fatherClass : fatherClasses) {
			List<Area.SubArea> sonCls = new ArrayList<Area.SubArea>();
			long areaId = fatherClass.getId();
			for (Area.SubArea sonClass : sonClasses) {
				if (areaId == sonClass.getParent_id()) {
					sonCls.add(sonClass);
					// The same sonCls list is set on every match and keeps growing, so the parent
					// ends up holding all its children.
					fatherClass.setSubAreas(sonCls);
				}
			}
			parentAreas.add(fatherClass);
		}
		return parentAreas;
	}
	
	/**
	 * 异步获取区域信息
	 */
	class AreaTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> result = shopService.queryArea(AREA_ID);
			// A null result becomes an empty map, so onPostExecute finds no errCode and skips
			// init.
			if (result == null) {
				result = new HashMap<String, Object>();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			Integer errCode = (Integer) result.get("errCode");
			if (errCode != null && errCode == 1) {
				List<Area> areas = (List<Area>) result.get("areas");
				init(context, areas);

			}
		}
	}

}
