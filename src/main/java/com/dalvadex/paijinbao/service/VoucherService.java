/*
 * Loads paged voucher lists for a user and returns them in a result map. queryMyVoucher always
 * requests type 5, while queryUsableVoucher passes a caller-given type for one shop. Both post the
 * user's id and token with the constructor's context, read the integer status and, on status 1,
 * put "count" and a "vouchers" list parsed item by item into Voucher objects.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.model.Voucher;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券相关服务
 * 
 */
public class VoucherService extends BaseService {

	private static final String TAG = VoucherService.class.getSimpleName();

	private static final String MY_VOUCHER_URI = Config.getUrl("Coupons/my_tickets");// 获取我的优惠券
	private static final String USABLE_VOUCHER_URI = Config.getUrl("Coupons/car_tickets");// 获取抵价券

	private Context context;

	public VoucherService(Context context) {
		this.context = context;
	}

	/**
	 * 分页查询用户优惠券
	 * @param user 用户信息
	 * @param page 页数
	 * @return
	 */
	public Map<String, Object> queryMyVoucher(User user, int page) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());
		map.put("page", page);
		// type is fixed at 5 for this list.
		map.put("type", 5);

		String data = getDataByPost(context, MY_VOUCHER_URI, map);
		Map<String, Object> result = initResult();

		if (!UtilString.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("status");
				result.put("errCode", errCode);
				// A status other than 1 sets only errCode here; no errMsg is added, unlike
				// queryUsableVoucher.
				if (errCode == 1) {
					JSONObject json_data = new JSONObject(json.getString("data"));

					result.put("count", json_data.getInt("count"));

					List<Voucher> vouchers = new ArrayList<Voucher>();
					// When "list" comes back as the text "null", the JSONArray constructor throws
					// and the catch only logs, so the result keeps errCode 1 and count but has no
					// "vouchers" key.
					JSONArray jsonArr = new JSONArray(json_data.getString("list"));

					for (int i = 0; i < jsonArr.length(); i++) {
						Voucher v = json2Object(jsonArr.getJSONObject(i).toString(), Voucher.class);
						vouchers.add(v);
					}

					result.put("vouchers", vouchers);
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryMyVoucher = " + e.getLocalizedMessage());
			}
		}

		return result;
	}

	/**
	 * 查询用户可使用的优惠券
	 * @param user 用户信息
	 * @param shopId 商铺ID
	 * @param type 类型
	 * @param page 页数
	 * @return
	 */
	public Map<String, Object> queryUsableVoucher(User user, long shopId, int type, int page) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user.getUser_id());
		map.put("access_token", user.getAccess_token());
		map.put("shop_id", shopId);
		map.put("type", type);
		map.put("page", page);

		String data = getDataByPost(context, USABLE_VOUCHER_URI, map);
		Map<String, Object> result = initResult();

		if (!UtilString.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("status");
				result.put("errCode", errCode);
				if (errCode == 1) {
					JSONObject json_data = new JSONObject(json.getString("data"));
					// count is stored before the list is read, so it is present even when list
					// parsing fails.
					result.put("count", json_data.getInt("count"));

					List<Voucher> vouchers = new ArrayList<Voucher>();
					String list = json_data.getString("list");
					// An empty list field or the text "null" gives an empty vouchers list rather
					// than an error, so a shop with no usable vouchers still returns errCode 1.
					if (!TextUtils.isEmpty(list) && !"null".equals(list)) {
						JSONArray jsonArr = new JSONArray(list);

						for (int i = 0; i < jsonArr.length(); i++) {
							Voucher v = json2Object(jsonArr.getJSONObject(i).toString(), Voucher.class);
							vouchers.add(v);
						}
					}

					result.put("vouchers", vouchers);
				} else {
					// Only failure replies carry the server's info text as errMsg.
					result.put("errMsg", json.getString("info"));
				}
			} catch (Exception e) {
				Log.e(TAG, "--------> method queryUsableVoucher = " + e.getLocalizedMessage());
			}
		}

		return result;
	}

}
