/*
 * Shows the shop category list. onCreate binds an adapter to shopClasses and starts TypeTask,
 * which fetches raw categories through ShopService off the main thread. On success, assemblyData
 * splits the flat result into top-level rows and children, attaches each child to its parent and
 * appends the rows to shopClasses, and then the adapter is notified. Any other outcome shows the
 * ERR_500 tip. A fixed leading row and its hard-coded children come before the fetched data.
 */
package com.dalvadex.paijinbao.activity.shop;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.ShopClassAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.model.ShopClass.ShopSubClass;
import com.dalvadex.paijinbao.service.ShopService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ShopTypeActivity extends BaseActivity {
	
	/**
	 * Set in onCreate to the most recently created instance and cleared when that one is
	 * destroyed.
	 */
	public static ShopTypeActivity instance = null;
	private ListView lvShopType;
	private ShopClassAdapter classAdapter;
	private ShopService shopService;
	
	/**
	 * The adapter is given this list in initActivity, and assemblyData fills it in place, so new
	 * rows appear once notifyDataSetChanged runs.
	 */
	List<ShopClass> shopClasses = new ArrayList<ShopClass>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		initActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an older instance that is being destroyed from clearing the
		// reference a newer instance has already set.
		if (instance == this)
			instance = null;
	}
	
	private void initActivity(){
		lvShopType = (ListView) findViewById(R.id.lvShopType);
		classAdapter = new ShopClassAdapter(this, shopClasses);
		lvShopType.setAdapter(classAdapter);
		shopService = new ShopService(this);
		new TypeTask().execute();
		
	}
	
	/** 
	* @Title: assemblyData 
	* @Description: 处理类别数据 
	* @param tmp 类别原始数据
	* @return 组装后的类别列表
	 */ 
	public List<ShopClass> assemblyData(List<ShopClass> tmp){
		List<ShopClass> classes = new ArrayList<ShopClass>();
		classes.add(new ShopClass(0, R.drawable.pg_hot_small, "热门", 0));
		List<ShopSubClass> subTmp = new ArrayList<ShopSubClass>();
		/**初始化二级栏目*/
		initHeatType(subTmp);
		//拆分组装类别
		for (int i = 0; i < tmp.size(); i++) {
			ShopClass cls = tmp.get(i);
			// Entries with parent_id 0 become top-level rows. All others are copied into a
			// ShopSubClass and pooled with the fixed children. For example, A(c_id 3, parent 0)
			// and B(c_id 7, parent 3) give rows [fixed, A] and a pool of the fixed children plus
			// B.
			if (cls.getParent_id() == 0) {
				classes.add(cls);
			} else {
				ShopSubClass subClass = new ShopSubClass();
				subClass.setC_id(cls.getC_id());
				subClass.setClass_name(cls.getClass_name());
				subClass.setParent_id(cls.getParent_id());
				subTmp.add(subClass);
			}
		}
		for (ShopClass cls : classes) {
			List<ShopSubClass> subClasses = new ArrayList<ShopSubClass>();
			long parentId = cls.getC_id();
			for (ShopSubClass subClass : subTmp) {
				// A parent takes only the subclasses whose parent_id equals its c_id.
				// setSubClasses runs only when at least one matches, so a parent with none keeps
				// whatever list it already had. In the example above, A receives [B].
				if (parentId == subClass.getParent_id()) {
					subClasses.add(subClass);
					cls.setSubClasses(subClasses);
				}
			} 
			// Rows are appended to the shared field, not the local list, so they add to whatever
			// shopClasses already holds; the method returns that field.
			shopClasses.add(cls);
		}
		return shopClasses;
	}
	
	/** 
	* @Title: initHeatType 
	* @Description: 初始化热门二级分类 
	* @param subTmp
	* @return void
	 */ 
	private void initHeatType(List<ShopSubClass> subTmp){
		subTmp.add(new ShopSubClass(24, "火锅", 16, 1));
		subTmp.add(new ShopSubClass(25, "自助餐", 17, 1));
		subTmp.add(new ShopSubClass(9, "川湘菜", 1, 1));
		subTmp.add(new ShopSubClass(23, "日本料理", 15, 1));
		subTmp.add(new ShopSubClass(95, "KTV", 16, 4));
		subTmp.add(new ShopSubClass(89, "便利店", 0, 6));
		subTmp.add(new ShopSubClass(45, "女装", 0, 3));
		subTmp.add(new ShopSubClass(100, "酒店宾馆", 12, 5));
	}
	
	class TypeTask extends AsyncTask<Void, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = shopService.queryShopType();
			return map == null ? new HashMap<String, Object>() : map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				super.onPostExecute(result);
				Integer errCode = (Integer) result.get("errCode");
				// doInBackground turns a null service result into an empty map, so a missing
				// errCode falls into the else branch and shows ERR_500. Only errCode 1 reads the
				// "classes" list.
				if (errCode != null && errCode == 1) {
					assemblyData((List<ShopClass>)result.get("classes"));
					classAdapter.notifyDataSetChanged();
				} else {
					new ErrorTip(ShopTypeActivity.this).loadTip(ErrorTip.ERR_500);
				}
			}
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_shop_type;
	}

	@Override
	protected int activityLabel() {
		return R.string.type_all;
	}

}
