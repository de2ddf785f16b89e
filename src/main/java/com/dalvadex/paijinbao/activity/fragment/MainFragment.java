/*
 * Shows the home tab: a pull-to-refresh list of hot group deals, with a city label, a search box
 * and a nearby button above it. onCreateView builds the views, and initListView starts the first
 * onRefresh, which runs TuanTask. TuanTask fetches one page and, on page 1, puts a banner row and
 * a blank row ahead of the deals. The fields page, countPage and isLoad are shared between
 * onRefresh, onLoadMore and TuanTask. Choosing a district in the popup stores it in preferences
 * and refreshes the list, and a tap on the error tip retries.
 */
package com.dalvadex.paijinbao.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.MainActivity;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.setting.MessageHongNewActivity;
import com.dalvadex.paijinbao.activity.shop.SearchActivity;
import com.dalvadex.paijinbao.activity.shop.SearchResultActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanDetailActivity;
import com.dalvadex.paijinbao.activity.user.LoginActivity;
import com.dalvadex.paijinbao.adapter.MainAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.PopupDistric;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Area;
import com.dalvadex.paijinbao.model.Banner;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.TuanHot;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

	private RelativeLayout rlSearch;
	private ImageButton ibtnNearby;
	private TextView tvCity;
	
	private XListView lvMain;
	private MainAdapter mainAdapter;
	
	/**
	 * Backs the adapter directly; on page 1 its first two entries are the fixed banner and blank
	 * rows, not deals.
	 */
	private List<TuanHot> tuans = new ArrayList<>();
	private List<Shop> shops = new ArrayList<>();
	/**
	 * Next page to request; TuanTask sets it to from + 1 after a page with deals is shown.
	 */
	private int page = 1;
	/**
	 * Number of pages, taken from the server's "count" on each successful fetch; onLoadMore stops
	 * once page is past it.
	 */
	private int countPage;
	/**
	 * False while a refresh is under way, so TuanTask clears tuans; true for load-more, so it
	 * appends.
	 */
	private boolean isLoad = true;

	/**
	 * Captured once when the fragment is built; later changes to App's coordinates are not seen by
	 * queries.
	 */
	private Double lat = App.getInstance().lat;
	private Double lng = App.getInstance().lng;
	private long areaId;
	
	private TuanService tuanService;
	private LoadingDialog loading;
	private ErrorTip errorTip;
	private MainActivity context;
	private PopupDistric popup;
	private User user;

	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MainActivity) getActivity();
		loading = new LoadingDialog(context);
		// The stored index preselects the district picked last time; itemCallback writes it.
		popup = new PopupDistric(context, (Integer)SPTools.get(context, "_sp_area_idx", 0));
		popup.setCallBackListener(itemCallback);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.tab_main, container, false);
		// errorTip and tuanService must exist before initListView, which shows a tip and starts
		// the first fetch.
		errorTip = new ErrorTip();
		tuanService = new TuanService(context);
		
		
		initFragment();
		initListView();
		retry();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void initFragment(){
		areaId = (Long) SPTools.get(context, "_sp_area_id", 0L);
		tvCity = (TextView) view.findViewById(R.id.selCity);
		tvCity.setText((String) SPTools.get(context, "_sp_area_name", "全城"));
		tvCity.setOnClickListener(this);
		
		rlSearch = (RelativeLayout) view.findViewById(R.id.rlSearch);
		rlSearch.setOnClickListener(this);
		
		ibtnNearby = (ImageButton) view.findViewById(R.id.ibtnNearby);
		ibtnNearby.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnNearby:
			
			startActivity(new Intent(context, SearchResultActivity.class));
			break;
		case R.id.selCity:
			popup.show(v);
			break;
		case R.id.rlSearch:
			startActivity(new Intent(context, SearchActivity.class));
			break;
		default:
			break;
		}
	}

	private void initListView() {

		mainAdapter = new MainAdapter(context, tuans, mHandler);

		lvMain = (XListView) view.findViewById(R.id.lvMain);
		lvMain.setPullLoadEnable(true);
		lvMain.setAdapter(mainAdapter);
		lvMain.setXListViewListener(this);
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, TuanDetailActivity.class);
				// The list's positions are one ahead of tuans, so position 1 maps to tuans index
				// 0.
				TuanHot tuan = tuans.get(position - 1);
				intent.putExtra("tuanId", tuan.getGg_id());
				intent.putExtra("shopId", tuan.getShop_id());
				startActivity(intent);
			}
		});

		errorTip.loadTip(ErrorTip.ERR_LOADING, view);
		onRefresh();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 200 is checked, and the "result" extra that isLogin passed to the login
		// screen picks the next screen; only 20 opens messages.
		if (resultCode == 200) {
			user = App.getInstance().getLoginUser();
			int result = data.getIntExtra("result", 0);
			Intent intent = null;
			switch (result) {
			case 20:// 消息
				intent = new Intent(context,MessageHongNewActivity.class);
				break;
			default:
				break;
			}
			if (intent != null) {
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}
	
	  /**
     * 判断用户是否已登录
     */
    protected void isLogin(int result, Intent i) {
    	// Without a logged-in user it opens login for a result and drops i; onActivityResult then
    	// rebuilds the target from the result code.
    	user = App.getInstance().getLoginUser();
        if (user == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("result", result);
            startActivityForResult(intent, 200);
        } else {
            startActivity(i);
            
        }
    }

	  //消息界面跳转
	private Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	isLogin(20, new Intent(context,MessageHongNewActivity.class));
        };
    };
    
	@Override
	public void onRefresh() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = false;
			page = 1;
			// Always restarts at page 1; isLoad false makes TuanTask clear the list before adding.
			new TuanTask().execute(page);
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
			// Also hides the dialog shown by a district change, since no task will run to dismiss
			// it.
			if (loading.isShowing())// 隐藏加载...
				loading.dismiss();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkConnected(context)) {
			isLoad = true;
			// Example: if count gives countPage 3, after page 3 is shown page becomes 4, so the
			// next pull ends with state 3 and no request.
			if (page <= countPage) {
				new TuanTask().execute(page);
			} else {
				onLoad(3);
			}
		} else {
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
		}
	}
	
	private void onLoad(int state) {
		// Stops both the header and footer indicators whatever started the load; state is passed
		// to the footer and is 3 or 4 in the calls shown.
		lvMain.stopRefresh();
		lvMain.stopLoadMore(state);
		lvMain.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	class TuanTask extends AsyncTask<Integer, Void, Map<String, Object>> {
		// The page and mode this task was started with; a refresh or load-more started meanwhile
		// changes the fields, not how this result is applied.
		private final boolean load = isLoad;
		private int from;

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			from = params[0];
			Map<String, Object> map = tuanService.queryHotTuan(from, lat, lng);
			// A null result becomes an empty map so onPostExecute can call get without a null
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
				if (!load)// 刷新
					tuans.clear();
				// The banner row and the blank row are added only with the first page, so later
				// pages never repeat them.
				if (from == 1) {
					List<Banner> temp = (List<Banner>) map.get("banners");
					tuans.add(new TuanHot(temp));
					tuans.add(new TuanHot());
				}

				List<TuanHot> list = (List<TuanHot>) map.get("hottuan");

				if (list != null && list.size() > 0) {
					tuans.addAll(list);
				}
				// If only the two fixed rows are left, the server sent no deals. Show
				// ERR_NO_DATA and end with state 4.
				if (tuans.size() == 2) {
					errorTip.loadTip(ErrorTip.ERR_NO_DATA, view);
					state = 4;
				} else {
					// State 3 marks that the page just shown was the last one.
					if (from == countPage) {
						state = 3;
					}
					errorTip.cancelTip(view);
					page = from + 1;
				}
			} else {
				// Any errCode other than 1 empties the list and shows the tip for that code.
				tuans.clear();
				state = 3;
				errorTip.loadTip(errCode, view);
			}
			// The adapter is notified on every path, so clears and appends both reach the screen.
			mainAdapter.notifyData();
			onLoad(state);
			if (loading.isShowing())// 隐藏加载...
				loading.dismiss();
		}
	}

	private void retry() {
		// llErrorTip is reused for every error kind, so one tap-to-retry covers no network, no
		// data and server errors.
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING, view);
				onRefresh();
			}
		});
	}

	public interface OnItemCallback {
		public void getDistric(Area area);
	}


	private OnItemCallback itemCallback = new OnItemCallback() {

		@Override
		public void getDistric(Area area) {
			// The dialog is dismissed by TuanTask or by onRefresh's offline branch.
			loading.show("载入中...");
			onRefresh();
			if (SPTools.contains(context, "_sp_area_id")) {
				// When a district was saved before, all three keys are removed and then written
				// again together.
				SPTools.remove(context, "_sp_area_idx");
				SPTools.remove(context, "_sp_area_id");
				SPTools.remove(context, "_sp_area_name");
			}

			// The index restores the popup in onCreate; the name is shown by initFragment on the
			// next start.
			SPTools.put(context, "_sp_area_idx", area.getIdx());
			SPTools.put(context, "_sp_area_id", area.getId());
			SPTools.put(context, "_sp_area_name", area.getName());
			tvCity.setText(area.getName());
		}

	};
}
