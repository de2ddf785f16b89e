/*
 * Fetches group-buy data from a remote API: banners, hot and other group-buy lists, details,
 * comments, orders, coupons and category shop lists. Each public method builds a parameter map,
 * posts it through the inherited getDataByPost with the stored Context, and reads a JSON reply
 * whose "status" int and "data" payload fill a map started by initResult(). Parse failures are
 * logged and swallowed, so callers receive whatever entries were added before the exception. Some
 * methods read "data" only when status is 1, others read it regardless. queryHotTuan also calls
 * queryBanner on page 1, and queryTuanTypeShop labels each shop through getDistanceLabel.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Banner;
import com.dalvadex.paijinbao.model.Comment;
import com.dalvadex.paijinbao.model.Coupon;
import com.dalvadex.paijinbao.model.CouponLeve1;
import com.dalvadex.paijinbao.model.TuanComment;
import com.dalvadex.paijinbao.model.TuanCommentDetail;
import com.dalvadex.paijinbao.model.TuanDetailOtherQuan;
import com.dalvadex.paijinbao.model.TuanDetailShop;
import com.dalvadex.paijinbao.model.TuanDetailTuan;
import com.dalvadex.paijinbao.model.TuanHot;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.model.TuanOrderDetail;
import com.dalvadex.paijinbao.model.TuanTypeShop;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.utils.MapUtil;
import com.dalvadex.paijinbao.utils.UtilString;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuanService extends BaseService{
	
	private static final String TAG = TuanService.class.getSimpleName();
	/**
	 * The Context given to the constructor; every request in this class passes it to
	 * getDataByPost.
	 */
	private Context context;
	/**
	 * Every endpoint below is resolved once, when the class loads, by passing a relative path to
	 * Config.getUrl.
	 */
	private static final String BANNER_URI = Config.getUrl("Adver/get_banner_list");//请求广告栏数据url
	private static final String HOTTUAN_URI = Config.getUrl("Group/hot_list");//请求热门团购数据url
	private static final String TUAN_DETAIL_URI = Config.getUrl("Group/detail");//请求团购详情数据url
	private static final String TuanComment_URI = Config.getUrl("Group/my_evaluation");//请求团购评价数据url
	private static final String TUAN_ORDER_URI = Config.getUrl("Group/order_list");//我的团购订单接口
	private static final String TUAN_COMMENT_URI = Config.getUrl("Group/evaluation");//查询团购的评论
	private static final String OTHER_TUAN_URI = Config.getUrl("Group/other_list");//获取其它团购url
	private static final String Tuan_Detail_Quan_URI = Config.getUrl("Group/coupons");//团购详情下方其它团购券
	private static final String TUAN_ORDER_DETAIL_URI = Config.getUrl("Group/total_order_info");//团购订单详情接口
	private static final String Tuan_List_Info_Shop_URI = Config.getUrl("Group/list_info_shop");//获取团购分类商家列表数据url
	private static final String TUAN_COUPONS_1_URI = Config.getUrl("Group/my_tickets_first");//团购一级券
	private static final String TUAN_COUPONS_2_URI = Config.getUrl("Coupons/my_tickets");//团购二级券
	public TuanService(Context context){
		super();
		this.context = context;
	}
	
	
	
	
	/**
	 * 查询指定团购下的券
	 * @param user
	 * @param shopId
	 * @param tuanId
	 * @param page
	 * @return
	 */
	public Map<String,Object> queryCouponByTuanId(User user, long shopId, long tuanId, int page) {
		// The user must be non-null: its getters run before the try block, so a null user throws
		// to the caller instead of being logged.
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("user_id", user.getUser_id());
		params.put("access_token", user.getAccess_token());
		// user_type 1 and type 3 are fixed values sent on every call; only the shop, group-buy id
		// and page vary.
		params.put("user_type", 1);
		params.put("shop_id", shopId);
		params.put("cb_id", tuanId);
		params.put("page", page);
		params.put("type", 3);
		String json = getDataByPost(context, TUAN_COUPONS_2_URI, params);
		
		Map<String,Object> map = initResult();
		// An empty reply skips parsing, so the returned map has no errCode, count or coupons
		// beyond what initResult supplies.
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", obj.getInt("status"));
				// Only status 1 reads the payload; any other status leaves errCode as the only
				// added entry.
				if(errCode==1){
					JSONObject obj2 = new JSONObject(obj.getString("data"));
					map.put("count", obj2.getInt("count"));
					
					List<Coupon> coupons = new ArrayList<Coupon>();
					JSONArray arr = new JSONArray(obj2.getString("list"));
					
					for (int i = 0; i < arr.length(); i++) {
						// obj is reused for each list element, since the outer reply object is no
						// longer needed once data has been read.
						obj = arr.getJSONObject(i);
						Coupon coupon=json2Object(obj.toString(), Coupon.class);
						coupons.add(coupon);
					}
					map.put("coupons", coupons);
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryCouponByTuanId Json = " +json);
				Log.e(TAG, "--------> method queryCouponByTuanId = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
	/**
	 * 拉取广告数据
	 * @return	List集合
	 */
	public List<Banner> queryBanner() {
		// Returns an empty list rather than null on an empty reply, a non-1 status or a parse
		// error, so callers can iterate it directly.
		Map<String,Object> params = new HashMap<String, Object>();
		// platform_type is always sent as 2.
		params.put("platform_type", 2);//平台来源
		String json = getDataByPost(context, BANNER_URI, params);
		List<Banner> banners = new ArrayList<Banner>();
		
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				// Only status 1 fills the list; any other status returns it empty.
				if(obj.getInt("status")==1){
					JSONArray arr = new JSONArray(obj.getString("data"));
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						Banner banner=json2Object(obj.toString(), Banner.class);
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
	 * 查询热门团购
	 * @param page 页码
	 * @param lat  纬度
	 * @param lng  经度
	 * @return
	 */
	public Map<String, Object> queryHotTuan(int page, Double lat, Double lng) {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("page", page);
		params.put("Lat", lat);
		params.put("Lng", lng);
		// The hot list is posted before the banners are fetched, so page 1 makes two sequential
		// requests on the calling thread.
		String json = getDataByPost(context, HOTTUAN_URI, params);
		
		Map<String,Object> map = initResult();
		// Banners are added on page 1 only, and are added even when the hot-list reply is empty or
		// fails to parse; on other pages the map has no "banners" key.
		if(page==1){  //第一页时同时拉取广告
			List<Banner> banners=queryBanner();
			map.put("banners", banners);
		}
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				// Status 1 alone fills count and hottuan; other statuses leave just errCode and,
				// on page 1, banners.
				if(errCode==1){
					JSONObject obj2 = new JSONObject(obj.getString("data"));
					map.put("count", obj2.getInt("count"));
					
					List<TuanHot> tuans = new ArrayList<TuanHot>();
					JSONArray arr = new JSONArray(obj2.getString("list"));
					
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						TuanHot shop=json2Object(obj.toString(), TuanHot.class);
						tuans.add(shop);
					}
					map.put("hottuan", tuans);
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryHotTuan = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
	
	/**
	 * 获取我的评论
	 * @param tuanId
	 * @param page
	 * @return
	 */
	public Map<String, Object> queryTuanComment(long tuanId, int page) {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("gg_id", tuanId);//团购ID
		params.put("page", page);
		String json = getDataByPost(context, TuanComment_URI, params);
		
		// Unlike most methods here, the payload is parsed without checking status; a non-1 reply
		// lacking "data" or "count" throws, leaving only errCode in the map.
		Map<String,Object> map = initResult();
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				map.put("errCode", obj.getInt("status"));
				
				JSONObject obj2 = new JSONObject(obj.getString("data"));
				map.put("count", obj2.getInt("count"));
				
				List<TuanComment> comments = new ArrayList<TuanComment>();
				JSONArray arr = new JSONArray(obj2.getString("list"));
				// Each outer entry holds a nested "list" of TuanCommentDetail items plus summary
				// fields, so a TuanComment is assembled by hand instead of mapped directly.
				for (int i = 0; i < arr.length(); i++) {  //我的评论
					TuanComment mComment=new TuanComment();
					obj = arr.getJSONObject(i);
					JSONArray arrs=new JSONArray(obj.getString("list"));
					List<TuanCommentDetail> mCommentDetails=new ArrayList<TuanCommentDetail>();
					for (int j = 0; j < arrs.length(); j++) {
						TuanCommentDetail mCommentDetail= json2Object(arrs.getJSONObject(j).toString(), TuanCommentDetail.class);
						mCommentDetails.add(mCommentDetail);
					}
					mComment.setmCommentDetails(mCommentDetails);
					// gg_e_num, gg_evaluation and gg_star are read as strings; if any is missing,
					// getString throws and the whole comment list is dropped from the result.
					mComment.setGg_e_num(obj.getString("gg_e_num"));
					mComment.setGg_evaluation(obj.getString("gg_evaluation"));
					mComment.setGg_star(obj.getString("gg_star"));
					comments.add(mComment);
				}
				map.put("comment", comments);
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryShop = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
	
	/**
	 * 查询指定ID的团购详情
	 * @param tuanId
	 * @return
	 */
	public Map<String, Object> queryTuanDetai(long tuanId) {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("gg_id", tuanId);
		String json = getDataByPost(context, TUAN_DETAIL_URI, params);
		
		Map<String,Object> map = initResult();
		
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				map.put("errCode", obj.getInt("status"));
				// The whole data object is mapped into one TuanDetailShop with no status check, so
				// a failure reply without "data" yields only errCode.
				JSONObject obj2 = new JSONObject(obj.getString("data"));
				TuanDetailShop shop = json2Object(obj2.toString(), TuanDetailShop.class);
				map.put("tuanshop", shop);
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryShop = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
	/**
	 * 查询指定团购的评论信息
	 * @param tuanId
	 * @param page
	 * @return
	 */
	public Map<String, Object> queryCommentByTuanId(long tuanId, int page) {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("gg_id", tuanId);//团购ID
		params.put("page", page);
		String json = getDataByPost(context, TUAN_COMMENT_URI, params);
		
		Map<String,Object> map = initResult();
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				// Comments are parsed only for status 1; count and comments are absent otherwise.
				if(errCode==1){
					JSONObject obj2 = new JSONObject(obj.getString("data"));
					map.put("count", obj2.getInt("count"));
					
					List<Comment> comments = new ArrayList<Comment>();
					JSONArray arr = new JSONArray(obj2.getString("list"));
					
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						Comment comment=json2Object(obj.toString(),Comment.class);
						// Each comment is tagged with the page it was loaded from; comments from
						// page 2 carry flag 2.
						comment.setFlag(page);
						comments.add(comment);
					}
					map.put("comments", comments);
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryCommentByTuanId = " + e.getLocalizedMessage());
			}
		}
		return map;
	}

	/**
	 * Posts the group-buy id and shop id, and on status 1 returns the list as TuanDetailTuan
	 * objects under "tuans" with the total under "count".
	 */
	public Map<String, Object> queryOtherTuan(long tuanId,long shopId, int page) {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("gg_id", tuanId);//团购ID
		params.put("shop_id", shopId);//商家ID
		// The request carries only gg_id and shop_id.
		String json = getDataByPost(context, OTHER_TUAN_URI, params);
		
		Map<String,Object> map = initResult();
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				if(errCode==1){
					JSONObject obj2 = new JSONObject(obj.getString("data"));
					map.put("count", obj2.getInt("count"));
					List<TuanDetailTuan> tuans= new ArrayList<TuanDetailTuan>();
					JSONArray arr = new JSONArray(obj2.getString("list"));
					
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						TuanDetailTuan shop= json2Object(obj.toString(), TuanDetailTuan.class);
						tuans.add(shop);
					}
					map.put("tuans", tuans);
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryOtherTuan = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
	
	
	/**
	 * 团购详情下方其它团购券
	 * @param shopId
	 * @param page
	 * @return
	 */
	public Map<String, Object> queryTuanDetaiOtherQuan(long shopId, int page) {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("page", page);
		// This endpoint takes the shop id under the key "shopId", unlike the "shop_id" used by
		// other requests in this class.
		params.put("shopId", shopId);
		String json = getDataByPost(context, Tuan_Detail_Quan_URI, params);
		
		Map<String,Object> map = initResult();
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				// There is no status check, so count and the list are read from any reply that has
				// them.
				map.put("errCode", obj.getInt("status"));
				JSONObject obj2 = new JSONObject(obj.getString("data"));
				map.put("count", obj2.getInt("count"));
				List<TuanDetailOtherQuan> tuans= new ArrayList<TuanDetailOtherQuan>();
				JSONArray arr = new JSONArray(obj2.getString("list"));
				
				for (int i = 0; i < arr.length(); i++) {
					obj = arr.getJSONObject(i);
					TuanDetailOtherQuan shop= json2Object(obj.toString(), TuanDetailOtherQuan.class);
					tuans.add(shop);
				}
				// The parsed TuanDetailOtherQuan list is stored under "tuancomment", the key
				// callers must read.
				map.put("tuancomment", tuans);
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryShop = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
	
	/**
	 * 获取订单详情
	 * @param user
	 * @param orderId
	 * @param status
	 * @return
	 */
	public Map<String, Object> queryOrderDetail(User user, long orderId,int status) {
		Map<String,Object> params = new HashMap<String, Object>();
		// Requires a logged-in user whose id and access token go with the order id and status
		// filter.
		params.put("user_id", user.getUser_id());
		params.put("access_token", user.getAccess_token());
		params.put("order_id", orderId);
		params.put("order_status", status);
		
		String json = getDataByPost(context, TUAN_ORDER_DETAIL_URI, params);
		
		Map<String,Object> map = initResult();
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				if(errCode == 1){
					JSONObject obj2 = new JSONObject(obj.getString("data"));
					TuanOrderDetail tuanOrder = json2Object(obj2.toString(), TuanOrderDetail.class);
					map.put("tuanOrder", tuanOrder);
				}else{
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryOrderDetail = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
	
	/**
	 * 查询订单
	 * @param user
	 * @param status
	 * @param page
	 * @return
	 */
	public Map<String, Object> queryTuanOrderList(User user, int status, int page){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("user_id", user.getUser_id());
		params.put("access_token", user.getAccess_token());
		params.put("order_status", status);
		
		String json = getDataByPost(context, TUAN_ORDER_URI, params);
		// The raw reply is logged at error level on every call, before parsing.
		Log.e(TAG, "------> json = " + json);
		Map<String,Object> map = initResult();
		// Here the try block also encloses the empty check, but the outcome matches the other
		// methods: an empty reply adds nothing.
		try {
			if(!UtilString.isEmpty(json)){
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				// Orders are parsed into TuanOrder objects under "tuanlist" only for status 1.
				if(errCode == 1){
					JSONObject obj2 = new JSONObject(obj.getString("data"));
					map.put("count", obj2.getInt("count"));
					
					List<TuanOrder> orders = new ArrayList<TuanOrder>();
					JSONArray arr = new JSONArray(obj2.getString("list"));
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						TuanOrder order= json2Object(obj.toString(), TuanOrder.class);
						orders.add(order);
					}
					map.put("tuanlist", orders);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "--------> method queryShop = " + e.getLocalizedMessage());
		}
		return map;
	}

	/**
	 * Uses the same hot-list endpoint as queryHotTuan but sends only the page number, with no
	 * coordinates, fetches no banners and parses the payload without checking status.
	 */
	public Map<String, Object> queryTuiTuan(int page) {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("page", page);
		String json = getDataByPost(context, HOTTUAN_URI, params);
		
		Map<String,Object> map = initResult();
		
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				map.put("errCode", obj.getInt("status"));
				JSONObject obj2 = new JSONObject(obj.getString("data"));
				map.put("count", obj2.getInt("count"));
				
				List<TuanHot> tuans= new ArrayList<TuanHot>();
				JSONArray arr = new JSONArray(obj2.getString("list"));
				
				for (int i = 0; i < arr.length(); i++) {
					obj = arr.getJSONObject(i);
					TuanHot shop= json2Object(obj.toString(), TuanHot.class);
					tuans.add(shop);
				}
				map.put("hottuan", tuans);
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryShop = " + e.getLocalizedMessage());
			}
			
		}
		return map;
	}
	public Map<String, Object> queryTuanTypeShop(User user, String key,
			long classId, long cityId, long areaId, int order,
			int page, Double lat, Double lng) {
		Map<String,Object> params = new HashMap<String, Object>();
		// A null search key is sent as an empty string.
		params.put("search_str", key==null?"":key);
		params.put("area_id", areaId);
		params.put("order_type", order);
		params.put("city_id",cityId);
		params.put("page", page);
		params.put("business_class_id", classId);
		params.put("lat", lat);
		params.put("lng", lng);
		String json = getDataByPost(context, Tuan_List_Info_Shop_URI, params);
		
		Map<String, Object> map = initResult();
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				map.put("errCode", obj.getInt("status"));
				JSONObject obj2 = new JSONObject(obj.getString("data"));
				map.put("count", obj2.getInt("count"));
				List<TuanTypeShop> coupons = new ArrayList<TuanTypeShop>();
				JSONArray arr = new JSONArray(obj2.getString("list"));
				for (int i = 0; i < arr.length(); i++) {
					obj = arr.getJSONObject(i);
					TuanTypeShop coupon = json2Object(obj.toString(), TuanTypeShop.class);
					// Each shop's distance label is computed from the caller's lat and lng; an
					// exception there aborts the loop, so "shops" is not stored at all.
					coupon.setDistanceLabel(getDistanceLabel(lat,lng,coupon));
					coupons.add(coupon);
				}
				map.put("shops", coupons);
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryTuanTypeShop = " + e.getLocalizedMessage());
			}
			
		}
		return map;
	}
	
	/**
	 * 根据商家的经纬度设置商家列表距离
	 * @param currLat
	 * @param currLng
	 * @param shop
	 * @return
	 */
	private String getDistanceLabel(Double currLat ,Double currLng ,TuanTypeShop shop ){
		String distanceLabel = "";
		Double distance = 0.00;
		// An empty shop coordinate is treated as 0, while a non-numeric string makes
		// Double.valueOf throw NumberFormatException, which propagates to queryTuanTypeShop's
		// catch.
		Double shopLat = UtilString.isEmpty(shop.getLat()) ? null : Double.valueOf(shop.getLat());
		Double shopLng = UtilString.isEmpty(shop.getLng()) ? null : Double.valueOf(shop.getLng());
		// The current position is passed through unchanged; only the shop's missing coordinates
		// are replaced by 0.
		distance = MapUtil.getDistance(currLat, currLng, shopLat == null ? 0 : shopLat, shopLng == null ? 0 : shopLng);
		// The pattern keeps at least one integer digit and exactly two decimals, so 0.5 formats as
		// "0.50".
		DecimalFormat df = new DecimalFormat("######0.00");
		// The distance is treated as meters: 1534.6 becomes 1534.6/1000 = 1.5346, formatted
		// "1.53km", while 850 stays "850.00m".
		if(distance >= 1000){
			distanceLabel = df.format(distance/1000) + "km";
		}else{
			distanceLabel = df.format(distance) + "m";
		}
		return distanceLabel;
	}


	public Map<String, Object> queryCouponLevel1(User user, int page) {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("user_id", user.getUser_id());
		params.put("access_token", user.getAccess_token());
		params.put("page", page);
		// Requires a logged-in user; only the user id, access token and page are sent.
		String json = getDataByPost(context, TUAN_COUPONS_1_URI, params);
		
		Map<String,Object> map = initResult();
		if(!UtilString.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				
				// Level-one coupons are parsed only for status 1 and stored as CouponLeve1 objects
				// under "coupons", the same key queryCouponByTuanId uses for Coupon objects.
				if(errCode==1){
					JSONObject obj2 = new JSONObject(obj.getString("data"));
					map.put("count", obj2.getInt("count"));
					
					List<CouponLeve1> coupons = new ArrayList<CouponLeve1>();
					JSONArray arr = new JSONArray(obj2.getString("list"));
					
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						CouponLeve1 coupon=json2Object(obj.toString(),CouponLeve1.class);
						coupons.add(coupon);
					}
					map.put("coupons", coupons);
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryCouponLeve1 = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
}
