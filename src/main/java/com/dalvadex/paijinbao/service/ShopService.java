/*
 * Supplies the shop screens with shop categories, areas, a paged shop search, one shop's details,
 * and the group deals, sales and reviews of a shop. Categories come from an encrypted cache
 * refreshed from the server, and areas come from an encrypted bundled asset. Everything else comes
 * from getDataByPost with no user token. Each method returns a map begun by initResult, with
 * errCode taken from the reply's status and parsed data added only on status 1. A shop whose
 * preferential flag is 1 carries its rule as embedded JSON, which is parsed into a SaleRule.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Area;
import com.dalvadex.paijinbao.model.Comment;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.model.Tuan;
import com.dalvadex.paijinbao.tools.ReadAsset;
import com.dalvadex.paijinbao.utils.CacheUtil;
import com.dalvadex.paijinbao.utils.DESEncrypt;
import com.dalvadex.paijinbao.utils.MapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopService extends BaseService {

    final static private String TAG = BaseService.class.getSimpleName();
    final static private String SHOP_DETAIL_URI = Config.getUrl("Shop/shop_detail");
    final static public String SHOP_TYPE_URI = Config.getUrl("BusinessClass/get_list");
    final static private String SHOP_URI = Config.getUrl("Shop/shop_index_list");
    final static private String TUAN_URI = Config.getUrl("Group/list_width_shop");
    final static private String SALE_URI = Config.getUrl("ActivityPlug/listinfo");
    final static private String COMMENT_URI = Config.getUrl("Shop/evaluation");
    private Context context;
    
    public ShopService() {
		super();
	}
    
    public ShopService(Context context) {
		this.context = context;
	}
    
    /**
     * Returns the category list, preferring the cached copy. The cache holds the reply encrypted
     * with DESEncrypt. It is refetched and rewritten when it is due under the long cache model,
     * empty, shorter than 100 characters, or when its decrypted status is not 1. On every path
     * json ends up as plain text, which is parsed below.
     */
    public Map<String, Object> queryShopType(){
    	Map<String, Object> map = initResult();
    	String json = CacheUtil.getUrlCache(ShopClass.CACHE_NAME);
		boolean isDue = CacheUtil.isDue(ShopClass.CACHE_NAME,CacheUtil.CacheModel.CACHE_MODEL_LONG);
		if (isDue || TextUtils.isEmpty(json) || json.length()<100) {
			json = getDataByPost(context, SHOP_TYPE_URI, null);
			// The fresh reply is stored encrypted, but json keeps the plain text for the parse
			// below.
			CacheUtil.setUrlCache(DESEncrypt.encrypt(json), ShopClass.CACHE_NAME);
		}else{
			json = DESEncrypt.decrypt(json);
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				if (errCode != 1) {
					json = getDataByPost(context, SHOP_TYPE_URI, null);
					CacheUtil.setUrlCache(DESEncrypt.encrypt(json), ShopClass.CACHE_NAME);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        if(!TextUtils.isEmpty(json)){
        	try{
        		JSONObject object = new JSONObject(json);
        		int errCode = object.getInt("status");
        		map.put("errCode", errCode);
        		if(errCode==1){
        			JSONArray array = new JSONArray(object.getString("data"));
        			List<ShopClass> classes = new ArrayList<ShopClass>();
        			ShopClass cls = null;
        			for(int i=0;i<array.length();i++){
        				cls = json2Object(array.get(i).toString(), ShopClass.class);
        				classes.add(cls);
        			}
        			map.put("classes", classes);
        		}
        	}catch(Exception ex){
        		Log.e(TAG, "--------> method queryShopType = " + ex.getLocalizedMessage());
        	}
        }
        return map;
    }
    
    /**
     * Reads areas from the bundled asset file, decrypting it first, instead of asking the server.
     * Each entry is copied field by field into an Area. The list is added whatever the status
     * says, and a missing field in any entry drops the whole list.
     */
    public Map<String, Object> queryArea(long cityId){
    	String json = new ReadAsset(context).getArea("area_392.txt");
    	Map<String, Object> map = initResult();
    	if (!TextUtils.isEmpty(json)) {
			json = DESEncrypt.decrypt(json);
			try {
				JSONObject object = new JSONObject(json);
				map.put("errCode", object.getInt("status"));
				JSONArray array = new JSONArray(object.getString("data"));
				List<Area> areas = new ArrayList<Area>();
				JSONObject obj = null;
				Area area = null;
				for(int i=0;i<array.length();i++){
					obj = array.getJSONObject(i);
					area = new Area();
					area.setId(obj.getLong("id"));
					area.setName(obj.getString("name"));
					area.setParent_id(obj.getLong("parent_id"));
					areas.add(area);
				}
				map.put("areas", areas);
			} catch (Exception e) {
				Log.e(TAG,"--------> method queryArea = "+ e.getLocalizedMessage());
			}
		}
    	return map;
    }
    
    /**
     * Searches shops by text, category, city, area and sort order for one page; a null key is sent
     * as an empty string. Each parsed shop gets a distance label from the caller's position. A
     * shop flagged preferential with non-empty rules also gets its rule parsed into a SaleRule.
     */
    public Map<String, Object> queryShop(String key, long classId, long cityId, long areaId, int order, int page, Double lat, Double lng){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("search_str", (key==null?"":key));
        params.put("area_id", areaId);
        params.put("order_type", order);
        params.put("city_id", cityId);
        params.put("page", page);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("business_class_id", classId);
        String json  = getDataByPost(context, SHOP_URI, params);
        Map<String, Object> map = initResult();
        if(!TextUtils.isEmpty(json)){
        	try{
        		JSONObject obj = new JSONObject(json);
        		int errCode = obj.getInt("status");
        		map.put("errCode", errCode);
        		if(errCode == 1){
        			JSONObject obj1 = new JSONObject(obj.getString("data"));
        			map.put("count",obj1.getInt("count"));
        			List<Shop> shops = new ArrayList<Shop>();
        			Shop shop = null;
        			JSONArray arr = new JSONArray(obj1.getString("list"));
        			for(int i=0;i<arr.length();i++){
        				shop = json2Object(arr.getJSONObject(i).toString(), Shop.class);
        				if (shop != null) {
        					shop.setDistanceLabel(getDistanceLabel(lat, lng, shop));
        					if(shop.getPreferential() == 1 && !TextUtils.isEmpty(shop.getPreferential_rules())) {
        						SaleRule rule = json2Object(shop.getPreferential_rules(), SaleRule.class);
        						shop.setRule(rule);
        					}
						}
        				// A null shop is still added, without a label or rule.
        				shops.add(shop);
        			}
        			map.put("shops", shops);
        		}
        	}catch(Exception ex){
        		Log.e(TAG, "--------> method queryShop = " + ex.getLocalizedMessage());
        	}
        }
        return map;
    }
    
    /**
     * Formats the gap between the caller and the shop, treating the value from MapUtil.getDistance
     * as metres, as the labels do. A missing shop coordinate counts as 0.0. From 1000 up the value
     * is divided by 1000 and marked km, so 1534.567 becomes 1.53km, while 850.2 becomes 850.20m.
     * The pattern always gives two decimals and at least one whole digit.
     */
    private String getDistanceLabel(Double currLat, Double currLng, Shop shop){
		Double shopLat = shop.getLat();
		Double shopLng = shop.getLng();
		Double distance = MapUtil.getDistance(currLat, currLng, shopLat==null?0.0:shopLat.doubleValue(),
				shopLng==null?0.0:shopLng.doubleValue());
		DecimalFormat df = new DecimalFormat("######0.00");
		String distanceLabel;
		if (distance >= 1000) {
			distanceLabel = df.format(distance/1000)+"km";
		} else {
			distanceLabel = df.format(distance)+"m";
		}
		return distanceLabel;
    }
    
    /**
     * Loads one shop. On status 1 the shop is returned under shop, with its SaleRule parsed when
     * preferential is 1 and rules are present. On any other status errMsg carries the server's
     * info text.
     */
    public Map<String, Object> querShopDetail(long shopId){
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("shop_id", shopId);
        String json  = getDataByPost(context, SHOP_DETAIL_URI, params);
        Map<String, Object> map = initResult();
        if(!TextUtils.isEmpty(json)){
        	try{
        		JSONObject obj = new JSONObject(json);
        		int errCode = obj.getInt("status");
        		map.put("errCode", errCode);
        		if(errCode==1){
        			Shop shop = json2Object(obj.getString("data"),Shop.class);
        			if (shop != null) {
        				int preferential = shop.getPreferential();
            			String preRule = shop.getPreferential_rules();
            			if(preferential == 1 && !TextUtils.isEmpty(preRule)) {
            				SaleRule rule = json2Object(preRule, SaleRule.class);
            				shop.setRule(rule);
            			}
					}
        			map.put("shop", shop);
        		}else{
        			map.put("errMsg", obj.getString("info"));
        		}
        	}catch(Exception ex){
        		Log.e(TAG, "--------> method querShopDetail = " + ex.getLocalizedMessage());
        	}
        }
        return map;
    }

    /**
     * Lists the group deals of one shop. The reply goes straight into the JSONObject constructor,
     * so a blank reply fails there and is caught and logged, leaving no errCode.
     */
    public Map<String, Object> queryTuanByShopId(long shopId){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("shop_id", shopId);
    	Map<String, Object> map = initResult();
    	String json = getDataByPost(context, TUAN_URI, params);
    	try{
    		JSONObject obj = new JSONObject(json);
    		int errCode = obj.getInt("status");
    		map.put("errCode", errCode);
    		if(errCode==1){
    			JSONObject obj1 = new JSONObject(obj.getString("data"));
    			map.put("count", obj1.getInt("count"));
    			List<Tuan> tuans = new ArrayList<Tuan>();
    			Tuan tuan;
    			String list = obj1.getString("list");
    			// org.json's getString gives a JSON null back as the text null, so both that and
    			// an empty string mean no deals. tuans is then an empty list while count is still
    			// set.
    			if (!TextUtils.isEmpty(list) && !"null".equals(list)) {
    				JSONArray arr = new JSONArray(list);
	    			for(int i=0;i<arr.length();i++){
	    				tuan = json2Object(arr.getJSONObject(i).toString(), Tuan.class);
	    				tuans.add(tuan);
	    			}
				}
    			map.put("tuans", tuans);
    		}
    	}catch(Exception ex){
    		Log.e(TAG, "--------> method queryTuanByShopId = " + ex.getLocalizedMessage());
    	}
    	return map;
    }
    
    /**
     * Same flow as queryTuanByShopId, producing the shop's sales instead.
     */
    public Map<String, Object> querySaleByShopId(long shopId){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("shop_id", shopId);
    	Map<String, Object> map = initResult();
    	String json = getDataByPost(context, SALE_URI, params);
    	try{
    		JSONObject obj = new JSONObject(json);
    		int errCode = obj.getInt("status");
    		map.put("errCode", errCode);
    		if(errCode==1){
    			JSONObject obj1 = new JSONObject(obj.getString("data"));
    			map.put("count", obj1.getInt("count"));
    			List<SaleRule> sales = new ArrayList<SaleRule>();
    			SaleRule sale = null;
    			String list = obj1.getString("list");
    			if (!TextUtils.isEmpty(list) && !"null".equals(list)) {
    				JSONArray arr = new JSONArray(list);
	    			for(int i=0;i<arr.length();i++){
	    				sale = json2Object(arr.getJSONObject(i).toString(), SaleRule.class);
	    				sales.add(sale);
	    			}
				}
    			map.put("sales", sales);
    		}
    	}catch(Exception ex){
    		Log.e(TAG, "--------> method querySaleByShopId = " + ex.getLocalizedMessage());
    	}
    	return map;
    }
    
    /**
     * Same flow for one page of reviews. Each Comment is stamped through setFlag with the page it
     * came from.
     */
    public Map<String, Object> queryCommentByShopId(long shopId, int page){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("shop_id", shopId);
    	params.put("page", page);
    	Map<String, Object> map = initResult();
    	String json = getDataByPost(context, COMMENT_URI, params);
    	try{
    		JSONObject obj = new JSONObject(json);
    		int errCode = obj.getInt("status");
    		map.put("errCode", errCode);
    		if(errCode==1){
    			JSONObject obj1 = new JSONObject(obj.getString("data"));
    			map.put("count", obj1.getInt("count"));
    			List<Comment> comments = new ArrayList<Comment>();
    			Comment comment;
    			String list = obj1.getString("list");
    			if (!TextUtils.isEmpty(list) && !"null".equals(list)) {
    				JSONArray arr = new JSONArray(list);
	    			for(int i=0;i<arr.length();i++){
	    				comment = json2Object(arr.getJSONObject(i).toString(), Comment.class);
	    				comment.setFlag(page);
	    				comments.add(comment);
	    			}
				}
    			map.put("comments", comments);
    		}
    	}catch(Exception ex){
    		Log.e(TAG, "--------> method queryCommentByShopId = " + ex.getLocalizedMessage());
    	}
    	return map;
    }
}
