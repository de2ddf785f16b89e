/*
 * Shows the shop tab: a filterable, paged shop list with three drop-down tabs for category, area
 * and sort order. The public fields key, classId, areaId, cityId and order form the query. Picking
 * a tab option that differs from its current title sets a field and restarts the list at page 1
 * through ShopTask. Opening the screen with extras sets the category and title before the first
 * load. Paging state (page, countPage, isLoad) is shared between onRefresh, onLoadMore and
 * ShopTask.
 */
package com.dalvadex.paijinbao.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.MainActivity;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.shop.SearchActivity;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.adapter.ShopAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.ExpandTabView;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.ViewShopAreaTemp;
import com.dalvadex.paijinbao.custom.ViewShopSort;
import com.dalvadex.paijinbao.custom.ViewShopType;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.service.ShopService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("all")
public class ShopFragment extends BaseFragment implements XListView.IXListViewListener {

	private TextView topTitle;
	private Button ibtnSearch;
	private ViewShopType shopType;
	private ViewShopAreaTemp shopArea;
	private ViewShopSort shopSort;
	private ExpandTabView expandTabView;
	private XListView lvShop;
	private ShopAdapter saleAdapter;
	private View view;
	private MainActivity context;
	private ShopService shopService;
	private int countPage;
	/**
	 * Holds the three filter views in tab order; getPositon's index into it is the tab index used
	 * for titles.
	 */
	private List<View> tabView = new ArrayList<View>();
	/**
	 * The first entry is a row built from the current address, added with page 1.
	 */
	private List<Shop> shops = new ArrayList<Shop>();
	private int page = 1;
	/**
	 * Sent as the search keyword; initTitle replaces it with the "key" extra.
	 */
	public String key = "";
	private Double lat = App.getInstance().lat;
	private Double lng = App.getInstance().lng;
	public long classId = 0;
	public long subClassId = 0;
	/**
	 * Default city id sent with every query; nothing in this class changes it.
	 */
	public long cityId = 392;
	public long areaId = 0;
	/**
	 * Sort id from the sort tab; starts at 1.
	 */
	public int order = 1;
	private boolean isLoad = true;
	private ErrorTip errorTip;
	private LoadingDialog loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_shop, container, false);
		context = (MainActivity) getActivity();
		errorTip = new ErrorTip();
		shopService = new ShopService(context);
		loading = new LoadingDialog(context, "载入中");

		// Order matters: initTitle needs topTitle from initFragment and the tabs from initFilter,
		// and initListView must come last because it starts the first fetch with the values
		// initTitle set.
		initFilter();
		initFragment();
		initTitle();
		initListener();
		initListView();
		retry();
		return view;
	}

	private void initFragment() {
		topTitle = (TextView) view.findViewById(R.id.topTitle);
		ibtnSearch = (Button) view.findViewById(R.id.ibtnSearch);
		ibtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initFilter() {
		// 初始化view
		shopType = new ViewShopType(context, shopService);
		shopArea = new ViewShopAreaTemp(context);
		shopSort = new ViewShopSort(context);

		expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);

		tabView.add(shopType);
		tabView.add(shopArea);
		tabView.add(shopSort);

		// Gives placeholder labels for the three tabs, in the same order as tabView.
		List<ShopClass> tabArray = new ArrayList<>();// 选项卡标签
		tabArray.add(new ShopClass(0, "全部分类"));
		tabArray.add(new ShopClass(1, "全城"));
		tabArray.add(new ShopClass(2, "离我最近"));
		// 设置选项卡
		expandTabView.setValue(tabArray, tabView);
		expandTabView.setTitle(shopType.getShowName(), 0);
		expandTabView.setTitle(shopArea.getShowName(), 1);
		expandTabView.setTitle(shopSort.getShowName(), 2);
	}

	private void initListener() {
		shopType.setOnSelectListener(new ViewShopType.OnSelectListener() {

			@Override
			public void getValue(long id, String showName) {
				classId = id;
				// Besides refreshing, the category choice also becomes the page title.
				onRefresh(shopType, showName);
				topTitle.setText(showName);
			}
		});
		shopArea.setOnSelectListener(new ViewShopAreaTemp.OnSelectListener() {

			@Override
			public void getValue(int id, String showName) {
				areaId = id;
				onRefresh(shopArea, showName);
			}
		});
		shopSort.setOnSelectListener(new ViewShopSort.OnSelectListener() {

			@Override
			public void getValue(int sortId, String showName) {
				order = sortId;
				onRefresh(shopSort, showName);
			}
		});
	}

	private void onRefresh(View view, String showName) {
		// Closes the open drop-down before comparing titles.
		expandTabView.onPressBack();
		int position = getPositon(view);
		// Reloads only when the chosen name differs from the tab's current title; picking the same
		// option again does nothing.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showName)) {
			expandTabView.setTitle(showName, position);
			loading.show();
			onRefresh();
		}
	}

	private int getPositon(View tView) {
		for (int i = 0; i < tabView.size(); i++) {
			if (tabView.get(i) == tView) {
				return i;
			}
		}
		// -1 means the view is not one of the tabs; onRefresh(View, String) then skips the reload.
		return -1;
	}

	private void initListView() {
		saleAdapter = new ShopAdapter(context, shops);
		lvShop = (XListView) view.findViewById(R.id.lvShop);
		lvShop.setPullLoadEnable(true);
		lvShop.setAdapter(saleAdapter);
		lvShop.setXListViewListener(this);
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of the adapter's items, so position 1 is item 0, the
				// address row.
				Shop shop = saleAdapter.getItem(position - 1);
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("shopId", shop.getShop_id());
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING, view);
		onRefresh();
	}

	private void initTitle() {
		Intent intent = context.getIntent();
		classId = intent.getLongExtra("classId", 0);
		key = intent.getStringExtra("key");
		String parentName = intent.getStringExtra("parentName");
		String childName = intent.getStringExtra("childName");
		String title = null;
		// A child category name is shown in preference to the parent's.
		if (!TextUtils.isEmpty(childName)) {
			title = childName;
		} else {
			title = parentName;
		}

		if (!TextUtils.isEmpty(title)) {
			topTitle.setText(title);
			// Only names the type tab: initListView, which runs next, loads the first page.
			expandTabView.setTitle(title, 0);
		}

	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			// Scrolls to the top so the reloaded first page is visible.
			lvShop.setSelection(0);
			isLoad = false;
			page = 1;
			new ShopTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Once page passes countPage, the footer ends with state 3 and nothing is requested.
			if (page <= countPage)
				new ShopTask().execute(page);
			else
				onLoad(3);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
		}
	}

	private void onLoad(int state) {
		lvShop.stopRefresh();
		lvShop.stopLoadMore(state);
		lvShop.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	class ShopTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		// The page and mode this task was started with; a refresh or load-more started meanwhile
		// changes the fields, not how this result is applied.
		private final boolean load = isLoad;
		private int from;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			from = params[0];
			Map<String, Object> map = shopService.queryShop(key, classId, cityId, areaId, order, from, lat, lng);
			// A null result becomes an empty map so onPostExecute can read it without a null
			// check.
			return map == null ? new HashMap<String, Object>() : map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			int errCode = UtilString.obj2Int(map.get("errCode"));
			int state = 0;
			if (errCode == 1) {
				countPage = Tools.countPage((Integer) map.get("count"));
				if (!load)
					shops.clear();
				if (from == 1) {
					// The address row is added only with page 1, so appended pages add shops
					// alone.
					shops.add(new Shop(App.getInstance().currAddr));
				}
				List<Shop> list = (List<Shop>) map.get("shops");
				// A missing "shops" list counts as empty, so a page with no shops reaches the size
				// check below.
				list = list == null ? new ArrayList<Shop>() : list;
				shops.addAll(list);
				// If only the address row is left, no shops matched. Show ERR_NO_DATA and end
				// with state 4.
				if (shops.size() == 1) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA, view);
				} else {
					// State 3 marks that the page just shown was the last one.
					if (from == countPage) {
						state = 3;
					}
					errorTip.cancelTip(view);
					// Example: with countPage 2, page 1 sets page to 2; page 2 gives state 3 and
					// sets page to 3.
					page = from + 1;
				}
			} else {
				// Any errCode other than 1 empties the list and shows the tip for that code.
				shops.clear();
				state = 3;
				errorTip.loadTip(errCode, view);
			}
			// Notified on every path so clears, appends and errors all redraw the list.
			saleAdapter.notifyData();
			onLoad(state);
			if (loading.isShowing())// 隐藏加载...
				loading.dismiss();
		}
	}

	private void retry() {
		// Tapping the error tip shows the loading tip and reloads from page 1 with the current
		// filters.
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING, view);
				onRefresh();
			}
		});
	}
}
