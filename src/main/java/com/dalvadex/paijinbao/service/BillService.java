/*
 * Fetches bill data for the signed-in user. Each public method builds a form parameter map, posts
 * it through the inherited getDataByPost, and turns the JSON reply into a result map that starts
 * from initResult. A reply status of 1 means success, and its data field is converted to Bill
 * objects with json2Object; any other status copies the info text into errMsg. The Context given
 * to the constructor is reused for every request, so one instance can serve repeated calls such as
 * paging.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Bill;
import com.dalvadex.paijinbao.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单相关服务
 */
public class BillService extends BaseService {

	private static final String TAG = BillService.class.getSimpleName();

	private static final String BILL_LIST_URI = Config.getUrl("User/bill_list");// 账单列表
	private static final String BILL_INFO_URI = Config.getUrl("User/bill_info");// 账单详情

	private Context context;

	public BillService(Context context) {
		this.context = context;
	}

	/**
	 * 查询账单列表
	 * @param user 用户
	 * @param type 账单类型 0全部 3充值 4消费 5转账
	 * @param status 账单状态
	 * @param page 页码
	 * @return errCode、errMsg，成功时 count（总条数）、bills（List&lt;Bill&gt;）
	 */
	public Map<String, Object> queryBills(User user, int type, int status, int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", user.getUser_id());
		params.put("access_token", user.getAccess_token());
		params.put("type", type);
		params.put("status", status);
		params.put("page", page);
		// Only the list request passes the user itself along with the token parameters; the detail
		// request below sends just the serial number and type.
		String json = getDataByPost(context, BILL_LIST_URI, params, user);
		Map<String, Object> map = initResult();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				if (errCode == 1) {
					// data is read as a string and parsed again, so list and count are taken from
					// that nested object.
					JSONObject obj1 = new JSONObject(obj.getString("data"));
					List<Bill> bills = new ArrayList<Bill>();
					String list = obj1.optString("list");
					// optString yields the text "null" when list holds JSON null, so both that
					// case and a missing field leave bills empty instead of failing in JSONArray.
					if (!TextUtils.isEmpty(list) && !"null".equals(list)) {
						JSONArray arr = new JSONArray(list);
						for (int i = 0; i < arr.length(); i++) {
							bills.add(json2Object(arr.getJSONObject(i).toString(), Bill.class));
						}
					}
					// When the server omits count, the number of bills parsed on this page is used
					// instead; 10 items and no count gives 10.
					map.put("count", obj1.optInt("count", bills.size()));
					map.put("bills", bills);
				} else {
					map.put("errMsg", obj.optString("info", ""));
				}
				// errCode is stored only after parsing succeeds; if any step above throws, the map
				// keeps what initResult put there plus any keys already added.
				map.put("errCode", errCode);
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryBills = " + e.getLocalizedMessage());
			}
		}
		return map;
	}

	/**
	 * 查询账单详情
	 * @param flowNo 流水号
	 * @param type 账单类型（3充值 4消费 5转账）
	 * @return errCode、errMsg，成功时 bill
	 */
	public Map<String, Object> queryBillDetail(String flowNo, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("flows_sn", flowNo);
		params.put("type", type);
		String json = getDataByPost(context, BILL_INFO_URI, params);
		Map<String, Object> map = initResult();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int errCode = obj.getInt("status");
				if (errCode == 1) {
					Bill bill = json2Object(obj.getString("data"), Bill.class);
					map.put("bill", bill);
				} else {
					map.put("errMsg", obj.optString("info", ""));
				}
				map.put("errCode", errCode);
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryBillDetail = " + e.getLocalizedMessage());
			}
		}
		return map;
	}
}
