/*
 * Fetches the sale rules of one shop, page by page, from the ActivityPlug list endpoint and turns
 * them into SaleRule objects inside a result map begun by initResult.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleService extends BaseService {

    final static private String TAG = SaleService.class.getSimpleName();
    final static private String SALE_URI = Config.getUrl("ActivityPlug/listinfo");
    private Context context;
    
    public SaleService(Context context) {
		this.context = context;
	}
    
    /**
     * Posts without the user argument that OrderService passes to getDataByPost, although the
     * token still travels in the parameters. On status 1 the map gets count and a sales list. A
     * failure on any item abandons the whole list, leaving errCode and count.
     */
    public Map<String, Object> querySale(User user, long shopId, int page){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("shop_id", shopId);
        params.put("page", page);
        String json  = getDataByPost(context, SALE_URI, params);
        Map<String, Object> map = super.initResult();
        if(!TextUtils.isEmpty(json)){
        	try{
        		JSONObject obj = new JSONObject(json);
        		int errCode = obj.getInt("status");
        		map.put("errCode", errCode);
        		if(errCode==1){
        			JSONObject obj1 = new JSONObject(obj.getString("data"));
        			map.put("count", obj1.getInt("count"));
        			List<SaleRule> sales = new ArrayList<SaleRule>();
        			SaleRule sale = null;
        			JSONArray arr = new JSONArray(obj1.getString("list"));
        			for(int i=0;i<arr.length();i++){
        				sale = json2Object(arr.getJSONObject(i).toString(), SaleRule.class);
        				sales.add(sale);
        			}
        			map.put("sales", sales);
        		}
        	}catch(Exception ex){
        		Log.e(TAG, "--------> method queryShop = " + ex.getLocalizedMessage());
        	}
        }
        return map;
    }
}
