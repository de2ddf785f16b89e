/*
 * Wraps the server's order endpoints. Each public method builds a parameter map that carries the
 * user's id and access token, posts it through getDataByPost from BaseService, and unpacks the
 * JSON reply into a map begun by initResult. The reply's status goes into errCode, and 1 means
 * success. A blank reply, or any parse failure, leaves only the keys already put. createOrder
 * fills the server's order_id and order_sn into the Order, and payJson sends those ids. So an
 * order must be created before affirmPay, updateOrder or pay is used on it.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderService extends BaseService {

    final static private String TAG = OrderService.class.getSimpleName();
    final static private String CONSUME_LIST_URI = Config.getUrl("Order/order_list");
    final static private String CONSUME_DETAIL_URI = Config.getUrl("Order/order_info");
    final static private String CREATE_ORDER_URI = Config.getUrl("Order/create_order");
    final static private String QUICK_PAY_URI = Config.getUrl("Order/quick_pay");
    final static private String PAY_URI = Config.getUrl("Order/pay");
    final static private String UPDATE_ORDER_URI = Config.getUrl("Order/update_order");
    private Context context;
    
    public OrderService(Context context) {
		this.context = context;
	}
    
    /**
     * Fetches one page of the user's orders of the given type, with user_type fixed at 1. On
     * status 1 the map gains count and an orders list. Each list item is read twice: once whole as
     * an Order, and once through its nested s field as a Shop, which is then attached to the
     * order.
     */
    public Map<String, Object> queryOrders(User user, int type, int page){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", user.getUser_id());
    	params.put("access_token", user.getAccess_token());
    	params.put("user_type", 1);
    	params.put("order_type", type);
    	params.put("page", page);
        String json  = getDataByPost(context, CONSUME_LIST_URI, params, user);
        Map<String, Object> map = initResult();
        if(!TextUtils.isEmpty(json)){
        	try{
        		JSONObject obj = new JSONObject(json);
        		int errCode = obj.getInt("status");
        		map.put("errCode", errCode);
        		if(errCode==1){
        			JSONObject obj1 = new JSONObject(obj.getString("data"));
        			map.put("count", obj1.getInt("count"));
        			List<Order> orders = new ArrayList<Order>();
        			Order order = null;
        			JSONArray array = new JSONArray(obj1.getString("list"));
        			for(int i=0;i<array.length();i++){
        				JSONObject obj2 = array.getJSONObject(i);
        				order = json2Object(obj2.toString(), Order.class);
            			// getString throws if an item has no s field. That abandons the whole
            			// list, so the map keeps only errCode and count. A null order is still
            			// added to the list.
            			Shop shop = json2Object(obj2.getString("s"), Shop.class);
            			if (order!=null) {
							order.setShop(shop);
						}
        				orders.add(order);
        			}
        			map.put("orders", orders);
        		}
        	}catch(Exception ex){
        		Log.e(TAG, "--------> method queryOrders = " + ex.getLocalizedMessage());
        	}
        }
        return map;
    }
    
    
    /**
     * Loads one order by id. The shop is parsed from the order's own s text rather than fetched
     * separately, and it is attached only when the order parsed.
     */
    public Map<String, Object> queryOrderDetail(User user, long orderId){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", user.getUser_id());
    	params.put("access_token", user.getAccess_token());
    	params.put("order_id", orderId);
        String json  = getDataByPost(context, CONSUME_DETAIL_URI, params, user);
        Map<String, Object> map = initResult();
        if(!TextUtils.isEmpty(json)){
        	try{
        		JSONObject object = new JSONObject(json);
        		int errCode = object.getInt("status");
        		map.put("errCode", errCode);
        		if(errCode==1){
        			Order order = json2Object(object.getString("data"), Order.class);
        			if (order!=null) {
        				Shop shop = json2Object(order.getS(), Shop.class);
        				order.setShop(shop);
					}
        			map.put("order", order);
        		}
        	}catch(Exception ex){
        		Log.e(TAG, "--------> method queryOrderDetail = " + ex.getLocalizedMessage());
        	}
        }
        return map;
    }
    
    /**
     * Sends a new order built from the order and shop the caller filled in. On success the
     * server's order_id and order_sn are written into the same Order object that was passed in,
     * and that object is returned under order, so the caller's instance changes too.
     */
    public Map<String, Object> createOrder(User user, Order order, Shop shop){
    	String price = order.getOrder_price();
    	String rule = order.getRule_content();
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", user.getUser_id());
    	params.put("access_token", user.getAccess_token());
    	params.put("order_type", order.getOrder_type());
		params.put("order_price", price);
		params.put("pay_cash_money", order.getPay_cash_money());
		params.put("pay_voucher_money", order.getPay_voucher_money());
		// The same price goes out under both order_price and order_priceed.
		params.put("order_priceed", price);
		params.put("shop_id", shop.getShop_id());
		params.put("bus_id", shop.getBus_id());
		params.put("counter_fee", order.getCounter_fee());
		if (TextUtils.isEmpty(rule)) {
			rule = "";
		}
		params.put("rule_content", rule);
		params.put("counter_type", order.getCounter_type());
		params.put("shop_name", shop.getShop_name());
		params.put("gg_id", order.getGg_id());
		params.put("goods_num", order.getGoods_num());
		params.put("ub_id", order.getUb_id());
		String json = getDataByPost(context, CREATE_ORDER_URI, params, user);
    	Map<String, Object> map = initResult();
    	// isCreate stays false unless status is 1. A failed status adds the server's info text as
    	// errMsg.
    	map.put("isCreate", false);
    	if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				if (errCode == 1) {
					map.put("isCreate", true);
					JSONObject obj1 = new JSONObject(obj.getString("data"));
					order.setOrder_id(obj1.getLong("order_id"));
					order.setOrder_sn(obj1.getString("order_sn"));
					order.setShop(shop);
					map.put("order", order);
				}else {
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG,"--------> method createOrder = "+ e.getLocalizedMessage());
			}
		}
    	return map;
    }
    
    /**
     * Runs the payment request and reports only its status, adding errMsg from info when status is
     * not 1. Nothing in the order is changed.
     */
    public Map<String, Object> affirmPay(User user, Order order){
    	String json = payJson(user, order);
    	Map<String, Object> map = initResult();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				if (errCode != 1) {
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG,"--------> method affirmPay = "+ e.getLocalizedMessage());
			}
		}
    	return map;
    }
    
    /**
     * Shared by affirmPay and pay. An order with a bank account number goes to the quick-pay
     * endpoint and one without goes to the plain pay endpoint, with the same fields either way.
     * The pay password is hashed with EncryptUtil.md5Enc before sending. This is the only post
     * here that passes the extra 60000 argument.
     */
    private String payJson(User user, Order order){
    	String uri = QUICK_PAY_URI;
    	String cardNo = order.getBank_acc_no();
    	if (TextUtils.isEmpty(cardNo)) {
			uri = PAY_URI;
		}
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", user.getUser_id());
    	params.put("access_token", user.getAccess_token());
    	params.put("money", order.getPay_cash_money());
		params.put("bank_acc_no", cardNo);
		params.put("pay_pass", EncryptUtil.md5Enc(order.getPay_pass()));
		params.put("ypl_card_no", user.getYpl_card_no());
		params.put("order_sn", order.getOrder_sn());
		params.put("order_id", order.getOrder_id());
		params.put("bus_object", order.getBus_object());
		params.put("bus_token", order.getBus_token());
		params.put("ub_id", order.getUb_id());
    	return getDataByPost(context, uri, params, user, 60000);
    }
    
    /**
     * Updates an existing order and, only when the server accepts the update, pays it at once
     * through pay. isCreate then means the update was accepted, while errCode, errMsg and
     * yplStatus are overwritten with the payment's outcome. So an accepted update with a failed
     * payment shows isCreate true beside the payment's error code.
     */
    public Map<String, Object> updateOrder(User user, Order order, Shop shop){
    	String price = order.getOrder_price();
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", user.getUser_id());
    	params.put("access_token", user.getAccess_token());
    	params.put("order_id", order.getOrder_id());
		params.put("order_price", price);
		params.put("pay_cash_money", order.getPay_cash_money());
		params.put("pay_voucher_money", order.getPay_voucher_money());
		params.put("order_priceed", price);
		params.put("counter_fee", order.getCounter_fee());
		params.put("bus_id", shop.getBus_id());
		params.put("rule_content", order.getRule_content());
		params.put("counter_type", order.getCounter_type());
		params.put("bank_acc_no", order.getBank_acc_no());
		params.put("preferential_details", order.getPreferential_details());
		params.put("ub_id", order.getUb_id());
		String json = getDataByPost(context, UPDATE_ORDER_URI, params, user);
    	Map<String, Object> map = initResult();
    	map.put("isCreate", false);
    	if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				map.put("errCode", errCode);
				if (errCode == 1) {
					map.put("isCreate", true);
					Error err = pay(user, order);
					map.put("errCode", err.errCode);
					map.put("errMsg", err.errMsg);
					map.put("yplStatus", err.yplStatus);
				}else {
					map.put("errMsg", obj.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG,"--------> method updateOrder = "+ e.getLocalizedMessage());
			}
		}
    	return map;
    }
    
    /**
     * Carries pay's outcome back to updateOrder. pay always overwrites errCode and errMsg, but
     * yplStatus keeps its default unless the reply has status 0.
     */
    class Error{
    	int errCode = 0;
    	String errMsg = "连接超时，请稍后再试";
    	String yplStatus = "0000";
    }
    
    public Error pay(User user, Order order){
    	String json = payJson(user, order);
    	Error err = new Error();
    	// 9 is what the caller sees when no reply came back at all; otherwise it is replaced by
    	// the reply's status.
    	int errCode = 9;
    	String errMsg = "连接超时，请稍后再试";
    	if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				errCode = obj.getInt("status");
				// Only status 0 reads info and yplStatus; any other status, 1 included, keeps the
				// default message. If status 0 arrives with info but no yplStatus, errMsg is
				// already set when the exception fires. The caller then gets the server's text
				// with yplStatus still 0000.
				if (errCode == 0) {
					errMsg = obj.getString("info");
					err.yplStatus = obj.getString("yplStatus");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	// Assigned after the try, so a parse failure still returns whatever status and message
    	// were read before it.
    	err.errCode = errCode;
    	err.errMsg = errMsg;
    	return err;
    }
}
