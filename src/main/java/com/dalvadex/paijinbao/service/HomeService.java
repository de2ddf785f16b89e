/*
 * Loads the home screen: the banner ads and a paged list of nearby shops. queryShop sends the shop
 * request and, on the first page only, also calls queryBanner and puts the banners into the same
 * result map. Both requests run one after the other on the caller's thread.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Banner;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeService extends BaseService {

    private static final String TAG = HomeService.class.getSimpleName();

    private static final String BANNER_URI = Config.getUrl("Adver/get_banner_list");

    private static final String SHOP_URI = Config.getUrl("Shop/shop_index_list");

    private Context context;

    public HomeService(Context context) {
        this.context = context;
    }

    /**
     * Returns a list, never null, and empty when the reply is empty, fails to parse, or has a
     * status other than 1. platform_type 2 is sent as a fixed value.
     */
    public List<Banner> queryBanner() {
        Map<String, Object> params = new HashMap<>();
        params.put("platform_type", 2);
        String resStr = getDataByPost(context, BANNER_URI, params);
        List<Banner> banners = new ArrayList<Banner>();
        if (!TextUtils.isEmpty(resStr)) {
            try {
                JSONObject jsonAds = new JSONObject(resStr);
                if (jsonAds.getInt("status") == 1) {
                    JSONArray jsonList = new JSONArray(jsonAds.getString("data"));
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonAd = jsonList.getJSONObject(i);
                        Banner banner = json2Object(jsonAd.toString(), Banner.class);
                        // Banners added before a bad element stay in the list, so a failure
                        // partway returns the earlier banners.
                        banners.add(banner);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> method queryBanner = " + e.getLocalizedMessage());
            }
        }
        return banners;
    }

    /**
     * Lat and Lng are boxed Doubles and go into the map as given, null included.
     */
    public Map<String, Object> queryShop(Double Lat, Double Lng, int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Lat", Lat);
        params.put("Lng", Lng);
        params.put("page", page);
        String resStr = getDataByPost(context, SHOP_URI, params);
        Map<String, Object> resultMap = initResult();
        // Banners are fetched only for page 1. They are stored before the shop reply is checked,
        // so page 1 carries banners even when the shop request returns nothing.
        if (page == 1) {
            resultMap.put("banners", queryBanner());
        }
        if (!UtilString.isEmpty(resStr)) {
            try {
            	JSONObject jsonShops = new JSONObject(resStr);
                // status is recorded but not checked. data is parsed for every status, and a reply
                // without it throws into the catch, leaving only errCode and any banners.
                resultMap.put("errCode", jsonShops.getInt("status"));
                JSONObject jsonData = new JSONObject(jsonShops.getString("data"));
                resultMap.put("count", jsonData.getInt("count"));
                List<Shop> shops = new ArrayList<Shop>();
                JSONArray jsonList = new JSONArray(jsonData.getString("list"));
                for (int i = 0; i < jsonList.length(); i++) {
                    JSONObject jsonShop = jsonList.getJSONObject(i);
                    Shop shop = json2Object(jsonShop.toString(), Shop.class);
                    shops.add(shop);
                }
                resultMap.put("shops", shops);
            } catch (Exception e) {
                Log.e(TAG, "--------> method queryShop = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

}
