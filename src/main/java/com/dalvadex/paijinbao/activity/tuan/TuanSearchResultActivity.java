/*
 * Shows a paged list of shops for a search keyword and three dropdown filters: category, area and
 * sort order. onCreate reads the launching intent's extras, builds the filter tabs and title, and
 * loads page 1. Each filter choice writes classId, areaId or order and, when the tab title
 * changes, reloads from page 1. Pull-down runs onRefresh and pull-up runs onLoadMore; both start
 * ShopTask, which queries TuanService in the background and then replaces or extends the shops
 * list behind the adapter. page, countPage and isLoad carry the paging state between these calls.
 */
package com.dalvadex.paijinbao.activity.tuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.adapter.TuanSaleAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.ExpandTabView;
import com.dalvadex.paijinbao.custom.ViewShopAreaTemp;
import com.dalvadex.paijinbao.custom.ViewShopSort;
import com.dalvadex.paijinbao.custom.ViewShopType;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.model.TuanTypeShop;
import com.dalvadex.paijinbao.service.ShopService;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuanSearchResultActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Button btnBack;// 返回按钮

	private Button ibtnSearch;

	private TextView topTitle;

	private ViewShopType shopType;

	private ViewShopAreaTemp shopArea;

	private ViewShopSort shopSort;

	/**
	 * The order of this list fixes the tab index that getPositon returns and setTitle uses: 0
	 * category, 1 area, 2 sort.
	 */
	private List<View> tabView = new ArrayList<View>();

	private ExpandTabView expandTabView;

	private ShopService shopService;
	private TuanService tuanService;

	private List<TuanTypeShop> shops = new ArrayList<TuanTypeShop>();

	private TuanSaleAdapter saleAdapter;

	private XListView lvShop;

	/**
	 * Next page to fetch: onRefresh resets it to 1, and a non-empty result sets it to the fetched
	 * page plus one.
	 */
	private int page = 1;
	/**
	 * Total pages from the last successful response. It stays 0 until then, so an early onLoadMore
	 * finds 1 > 0 and stops without a request.
	 */
	private int countPage;

	private ErrorTip errorTip;// 错误提示

	public String key = "";// 关键字
	
	/**
	 * Coordinates are read once, when the activity object is built, and every query sends them
	 * unchanged.
	 */
	private Double lat = App.getInstance().lat;

	private Double lng = App.getInstance().lng;

	public long classId = 0;// 分类

	public long subClassId = 0;// 分类子类

	public long cityId = 392;// 城市

	public long areaId = 0;// 区域

	public int order = 1;// 排序

	/**
	 * true when a load-more should append, false when a refresh should replace the list; each
	 * ShopTask copies it when created.
	 */
	private boolean isLoad = true;

	/**
	 * One-shot flag: the next tab-title change updates the title but skips the reload, and then
	 * the flag is cleared.
	 */
	private boolean unRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		shopService = new ShopService(context);
		tuanService = new TuanService(context);
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		unRefresh = intent.getBooleanExtra("unRefresh", false);
		// initFilter and initActivity must run before initTitle, which writes to the tab view and
		// to topTitle. initListView creates lvShop, which onLoad needs, and it also starts the
		// first load.
		initFilter(intent);
		initActivity(intent);
		initTitle(intent);
		initListener();
		initListView();
		retry();
	}

	private void initActivity(Intent intent) {
		topTitle = (TextView) findViewById(R.id.topTitle);
		btnBack = (Button) findViewById(R.id.topBack);
		btnBack.setVisibility(View.VISIBLE);
		ibtnSearch = (Button) findViewById(R.id.ibtnSearch);
		// With the "hide" extra the search button is removed; otherwise a tap opens
		// TuanSearchActivity.
		boolean hide = intent.getBooleanExtra("hide", false);
		if (hide) {
			ibtnSearch.setVisibility(View.GONE);
		} else {
			ibtnSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							TuanSearchActivity.class);
							startActivity(intent);
				}
			});
		}
	}

	private void initFilter(Intent intent) {
		shopType = new ViewShopType(context,shopService);
		// The launching screen can preselect entries in the category dropdown by position,
		// defaulting to 0.
		shopType.parentPosition = intent.getIntExtra("parentPosition", 0);
		shopType.childPosition = intent.getIntExtra("childPosition", 0);
		shopArea = new ViewShopAreaTemp(context);
		shopSort = new ViewShopSort(context);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		tabView.add(shopType);
		tabView.add(shopArea);
		tabView.add(shopSort);

		List<ShopClass> tabArray = new ArrayList<ShopClass>();
		tabArray.add(new ShopClass(0, "全分类"));
		tabArray.add(new ShopClass(0, "全城"));
		tabArray.add(new ShopClass(0, "离我最近"));
		// These fixed labels are replaced at once by each view's own show name.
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
				onRefresh(shopType, showName);
				// With key "k" and category "x" the title is "k_x". With no key and an empty name
				// it falls back to "优惠".
				if (TextUtils.isEmpty(key)) {
					topTitle.setText(TextUtils.isEmpty(showName) ? "优惠"
							: showName);
				}else{
					topTitle.setText(key+"_"+showName);
				}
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

	private void initListView() {
		saleAdapter = new TuanSaleAdapter(context, shops);
		lvShop = (XListView) findViewById(R.id.lvShop);
		lvShop.setPullLoadEnable(true);
		lvShop.setAdapter(saleAdapter);
		lvShop.setXListViewListener(this);

		// 点击事件
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one ahead of the adapter index, so position 1 opens
				// shops item 0.
				TuanTypeShop tempShop = saleAdapter.getItem(position-1);
				Intent intent = new Intent(context,ShopDetailActivity.class);
				Log.i("shopId", "shopId"+tempShop.getShop_id());
				intent.putExtra("shopId", tempShop.getShop_id());
				startActivity(intent);
				
			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING);
		onRefresh();
	}

	private void onRefresh(View view, String showName) {
		// The open dropdown is closed first, so choosing the entry already shown still collapses
		// it.
		expandTabView.onPressBack();
		int position = getPositon(view);
		// Choosing the entry whose name is already the tab title changes nothing. A view not in
		// tabView gives -1 and is ignored.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showName)) {
			expandTabView.setTitle(showName, position);
			if (!unRefresh) {
				onRefresh();
			}
			// Cleared after the first actual title change, so only that one change skips the
			// reload.
			unRefresh = false;
		}
	}

	private int getPositon(View tView) {
		for (int i = 0; i < tabView.size(); i++) {
			if (tabView.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 标题
	 * 
	 * @param intent
	 */
	private void initTitle(Intent intent) {
		classId = intent.getLongExtra("classId", 0);
		subClassId = intent.getLongExtra("subClassId", 0);
		key = intent.getStringExtra("key");
		String parent = intent.getStringExtra("parentName");
		String child = intent.getStringExtra("childName");
		// The child category name takes precedence over the parent name for both the title and the
		// category tab.
		if (!TextUtils.isEmpty(child)) {
			parent = child;
		}
		if (!TextUtils.isEmpty(parent)) {
			topTitle.setText(parent);
			unRefresh = true;// initListView, which runs next, loads the first page
			onRefresh(shopType, parent);
		}
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			// A refresh always restarts at page 1, and the task created next captures isLoad
			// false, so its result replaces the list.
			page = 1;
			new ShopTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// If countPage is 3 and page 3 has loaded, page is 4 here, and the list is told there
			// is nothing more without a request.
			if (page <= countPage) {
				new ShopTask().execute(page);
			} else {
				onLoad(3);
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	private void onLoad(int state) {
		lvShop.stopRefresh();
		// Both indicators are stopped whichever gesture started the load, so the same call serves
		// refresh and load-more.
		lvShop.stopLoadMore(state);
		lvShop.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING);
				onRefresh();
			}
		});
	}

	class ShopTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		// The page and mode this task was started with; a refresh or load-more started meanwhile
		// changes the fields, not how this result is applied.
		private final boolean load = isLoad;
		/**
		 * The page this task requested, kept so onPostExecute can advance page and detect the last
		 * page.
		 */
		private int from;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			from = params[0];
			Map<String, Object> results = tuanService.queryTuanTypeShop(user, key,
					classId, cityId, areaId, order, from, lat, lng);
			// A null response becomes an empty map, so onPostExecute reads a missing errCode
			// instead of dereferencing null.
			return results == null ? new HashMap<String, Object>() : results;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			int state = 0;
			if (errCode == 1) {
				// countPage is recomputed from each successful response's count, so later pages
				// follow the server's current total.
				countPage = Tools.countPage((Integer) result.get("count"));
				// A refresh clears the list only once its result has arrived, so the old rows stay
				// visible while it loads.
				if (!load) {
					shops.clear();
				}
				List<TuanTypeShop> tempGoods = (List<TuanTypeShop>) result.get("shops");
				shops.addAll(tempGoods == null ? new ArrayList<TuanTypeShop>()
						: tempGoods);
				// Empty after appending means a refresh returned nothing, or the list was already
				// empty and the new page added nothing.
				if (shops.size() == 0) {
					state = 4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				} else {
					// With countPage 3, fetching page 3 marks the list as finished; an earlier
					// page leaves state 0 so loading can continue.
					if (from == countPage) {
						state = 3;
					}
					errorTip.cancelTip();
					page = from + 1;
				}
			} else {
				// Any failure empties the list, even during a load-more, and errorTip shows a tip
				// selected by the error code.
				shops.clear();
				state = 3;
				errorTip.loadTip(errCode);
			}
			// The adapter is notified in every branch, because the shared shops list may have been
			// cleared or extended.
			saleAdapter.notifyData();
			onLoad(state);
		}
		
	}

	@Override
	protected int layoutResID() {
		return R.layout.tab_shop;
	}

	@Override
	protected int activityLabel() {
		return R.string.tab_shop;
	}
}
