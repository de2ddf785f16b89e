/*
 * Lists shops for a search key and three filter choices (class, area, sort) in a paged XListView,
 * with the filters as drop-downs in an ExpandTabView. onCreate reads the intent and builds the
 * filters, views and listeners, and initListView starts the first load. Each filter pick stores
 * its id in classId, areaId or order and reloads through onRefresh(View, String) when the tab
 * title changes. ShopTask fetches one page off the main thread using the current field values. It
 * then replaces or extends the shops list it shares with ShopAdapter and updates countPage and the
 * next page.
 */
package com.dalvadex.paijinbao.activity.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.ShopAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.BaseActivity;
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

public class SearchResultActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView topTitle;
	private Button btnBack;
	private Button ibtnSearch;
	private ErrorTip errorTip;
	private LoadingDialog loading;
	private XListView lvShop;
	private ExpandTabView expandTabView;
	private ViewShopType shopType;
	private ViewShopAreaTemp shopArea;
	private ViewShopSort shopSort;
	
	private List<View> tabView = new ArrayList<View>();
	private ShopService shopService;
	private List<Shop> shops=new ArrayList<Shop>();
	private ShopAdapter saleAdapter;
	/**
	 * countPage is the page total from the last successful result's count; page is the next page
	 * that load-more requests.
	 */
	private int countPage;
	private int page = 1;
	public String key="";
	/**
	 * Location is read once, when the activity is constructed, and is sent with every query.
	 */
	private Double lat=App.getInstance().lat;
	private Double lng=App.getInstance().lng;
	public long classId=0;
	public long subClassId=0;
	public long cityId=392;
	public long areaId=0;
	public int order=1;
	/**
	 * True when the next ShopTask should append (load-more), false when it should replace the list
	 * (refresh).
	 */
	private boolean isLoad=true;
	private boolean unRefresh;//控制启动时第一次是否请求数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		errorTip = new ErrorTip(this);
		shopService=new ShopService(context);
		loading=new LoadingDialog(context, "载入中");

		Intent intent = getIntent();
		key=intent.getStringExtra("key");
		unRefresh=intent.getBooleanExtra("unRefresh", false);
		// initFilter and initActivity must run before initTitle, which uses shopType,
		// expandTabView and topTitle. initListView comes last so that its first load sees classId
		// and key from the intent.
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
		// With hide set in the intent the search button is removed; otherwise it opens
		// SearchActivity.
		boolean hide = intent.getBooleanExtra("hide", false);
		if (hide==true) {
			ibtnSearch.setVisibility(View.GONE);
		}else {
			ibtnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,SearchActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * 以下筛选器
	 */
	private void initFilter(Intent intent) {
		shopType = new ViewShopType(context,shopService);
		// Positions from the intent preselect the class filter.
		shopType.parentPosition=intent.getIntExtra("parentPosition", 0);
		shopType.childPosition=intent.getIntExtra("childPosition", 0);
		shopArea = new ViewShopAreaTemp(context);
		shopSort = new ViewShopSort(context);
		
		expandTabView = (ExpandTabView)findViewById(R.id.expandtab_view);
		tabView.add(shopType);
		tabView.add(shopArea);
		tabView.add(shopSort);
		
		// These are placeholder tab names that the setTitle calls replace with each filter's show
		// name; tab indexes 0 to 2 must match the order of tabView.
		List<ShopClass> mParents = new ArrayList<ShopClass>();
		mParents.add(new ShopClass(0, "全分类"));
		mParents.add(new ShopClass(0, "全城"));
		mParents.add(new ShopClass(0, "离我最近"));
		expandTabView.setValue(mParents,tabView);
		expandTabView.setTitle(shopType.getShowName(),0);
		expandTabView.setTitle(shopArea.getShowName(),1);
		expandTabView.setTitle(shopSort.getShowName(),2);
	}
	
	private void initListener(){
		shopType.setOnSelectListener(new ViewShopType.OnSelectListener() {
			@Override
			public void getValue(long id,String showName) {
				classId = id;
				onRefresh(shopType, showName);
				if(TextUtils.isEmpty(key)){
					topTitle.setText(TextUtils.isEmpty(showName)?"优惠":showName);
				}else{
					topTitle.setText(key+"_"+showName);
				}
			}
		});
		
		shopArea.setOnSelectListener(new ViewShopAreaTemp.OnSelectListener() {
			@Override
			public void getValue(int id,String showName) {
				areaId = id;
				onRefresh(shopArea, showName);
			}
		});
		
		shopSort.setOnSelectListener(new ViewShopSort.OnSelectListener() {
			@Override
			public void getValue(int sortId,String showName) {
				order = sortId;
				onRefresh(shopSort, showName);
			}
		});
	}
	
	private void initListView(){
		saleAdapter=new ShopAdapter(context, shops);
		lvShop = (XListView)findViewById(R.id.lvShop);
		lvShop.setPullLoadEnable(true);
		lvShop.setAdapter(saleAdapter);
		lvShop.setXListViewListener(this);
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shop shop=saleAdapter.getItem(position-1);
				Intent intent=new Intent(context,ShopDetailActivity.class);
				intent.putExtra("shopId", shop.getShop_id());
				startActivity(intent);
			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING);
		onRefresh();
	}
	
	private void onRefresh(View view, String showName) {
		// Closes the open drop-down first. Nothing reloads when the picked name equals the tab's
		// current title, so picking the same entry again sends no request.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showName)) {
			expandTabView.setTitle(showName, position);
			// While unRefresh is set, the title changes without a request, and the flag is cleared
			// so that later picks load normally.
			if(!unRefresh){
				loading.show();
				onRefresh();
			}
			unRefresh=false;
		}
	}

	/**
	 * Matches views by identity against tabView and returns -1 for any other view, which onRefresh
	 * treats as no tab.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < tabView.size(); i++) {
			if (tabView.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	private void initTitle(Intent intent){
		classId=intent.getLongExtra("classId",0);
		subClassId=intent.getLongExtra("subClassId",0);
		key=intent.getStringExtra("key");
		String parentName=intent.getStringExtra("parentName");
		String childName=intent.getStringExtra("childName");
		// The child name wins over the parent name; with neither, the title and class tab keep
		// their initFilter values. If childName already equals the class tab's title, unRefresh
		// stays set, and the next filter pick only changes the title.
		childName=TextUtils.isEmpty(childName)?parentName:childName;
		if(!TextUtils.isEmpty(childName)){
			topTitle.setText(childName);
			unRefresh=true;// initListView, which runs next, loads the first page
			onRefresh(shopType, childName);
		}
	}

	@Override
	public void onRefresh() {
		if(NetUtils.isNetworkConnected(context)){
			// A refresh restarts at page 1 and clears isLoad so that the result replaces the list.
			isLoad=false;
			page=1;
			new ShopTask().execute(page);
		}else{
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		if(NetUtils.isNetworkConnected(context)){
			isLoad=true;
			// page already holds the next page, set by the last successful ShopTask. For example,
			// with countPage 3, after page 3 loads page is 4, so this just stops the footer with
			// state 3.
			if(page<=countPage){
				new ShopTask().execute(page);
			}else{
				onLoad(3);
			}
		}else{
			errorTip.loadTip(ErrorTip.ERR_UN_NET);
			onLoad(4);
		}
	}
	
	private void onLoad(int state) {
		lvShop.stopRefresh();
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
		private int from;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			from = params[0];
			Map<String, Object> map = shopService.queryShop(key,classId,cityId,areaId,order,from,lat,lng);
			// A null service result becomes an empty map so that onPostExecute's lookups don't run
			// on a null map.
			return map==null?new HashMap<String, Object>():map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			int err_code=UtilString.obj2Int(map.get("errCode"));
			int state=0;
			if(err_code==1){
				// countPage is recomputed from count on every success, so it follows the latest
				// result.
				countPage=Tools.countPage((Integer)map.get("count"));
				//页面初始化时是否需要清空
				if(!load){
					shops.clear();
				}
				//第一页要插入地址
				if(from==1){
					// Page 1 starts with a Shop built from the current address, so after a replace
					// that entry sits ahead of the shops.
					shops.add(new Shop(App.getInstance().currAddr));
				}
				List<Shop> list=(List<Shop>) map.get("shops");
				list=null==list?new ArrayList<Shop>():list;
				shops.addAll(list);
				// Size 1 means only the address entry is present and no shops came back, which
				// gives the no-data tip and state 4. For example, a first page with 10 shops gives
				// size 11, clears the tip and sets page to 2.
				if(shops.size()==1){
					state=4;
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				}else{
					// Reaching the last page ends the footer with state 3; otherwise state stays
					// 0.
					if(from==countPage){
						state=3;
					}
					errorTip.cancelTip();
					page=from+1;
				}
			}else{
				// On failure the list is emptied and the raw errCode is passed to ErrorTip.
				shops.clear();
				state=3;
				errorTip.loadTip(err_code);
			}
			
			saleAdapter.notifyData();
			onLoad(state);
			// The loading dialog is shown only by filter picks, so it is dismissed only when it is
			// showing.
			if(loading.isShowing()){
				loading.dismiss();
			}
		}
	}
	
	/**
	 * BaseActivity hooks that return the layout and label resource ids, both the tab_shop ones.
	 */
	@Override
	protected int layoutResID() {
		return R.layout.tab_shop;
	}

	@Override
	protected int activityLabel() {
		return R.string.tab_shop;
	}
}
