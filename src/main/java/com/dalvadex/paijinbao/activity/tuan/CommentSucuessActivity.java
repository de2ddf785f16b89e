/*
 * Shown after a comment is published. It lists recommended group buys near the location stored in
 * App, and its done button closes the screen. RecommendTask fetches the first page off the main
 * thread, appends the rows to tuans and refreshes the adapter. Tapping a row opens
 * TuanDetailActivity for that group buy.
 */
package com.dalvadex.paijinbao.activity.tuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.adapter.TuanRecommendAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.model.TuanHot;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentSucuessActivity extends BaseActivity{
	
	private ListView lvTuan;
	private TuanRecommendAdapter adapter;
	
	private TuanService tuanService;
	/** 团购推荐数据源 **/
	private List<TuanHot> tuans = new ArrayList<TuanHot>();
	/**纬度*/
	private Double lat = App.getInstance().lat;
    /**经度*/
    private Double lng = App.getInstance().lng;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		tuanService = new TuanService(context);
		
		initActivity();
		new RecommendTask().execute();
	}
	
	private void initActivity() {
		topOther.setVisibility(View.VISIBLE);
		topOther.setOnClickListener(this);
		topOther.setText("完成");
		
		adapter = new TuanRecommendAdapter(this, tuans);
		lvTuan = (ListView) findViewById(R.id.lvTuan);
		lvTuan.setAdapter(adapter);
		lvTuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, TuanDetailActivity.class);
				// The click position is used as an index into tuans. The detail screen receives
				// gg_id as "tuanId" and shop_id as "shopId".
				TuanHot tuan = tuans.get(position);
				intent.putExtra("tuanId", tuan.getGg_id());
				intent.putExtra("shopId", tuan.getShop_id());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v == topOther){
			finish();
		}
	}
	
	class RecommendTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = tuanService.queryHotTuan(1,lat,lng);
			return map == null ? new HashMap<String, Object>() : map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			// A null service result has already become an empty map, so errCode is not 1 and
			// nothing is added; a null hottuan list also adds nothing. The adapter is notified on
			// every path.
			int errCode = UtilString.obj2Int(map.get("errCode"));
			if (errCode == 1) {
				List<TuanHot> list = (List<TuanHot>) map.get("hottuan");
				tuans.addAll(list == null ? new ArrayList<TuanHot>() : list);
			} 
			adapter.notifyData();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_comment_success;
	}

	@Override
	protected int activityLabel() {
		return R.string.pinglun;
	}

}
