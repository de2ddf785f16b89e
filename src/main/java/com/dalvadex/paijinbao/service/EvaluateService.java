/*
 * Posts a review for a group-buy order and pages through the user's own reviews. Both methods send
 * the user's id and token through the three-argument getDataByPost, which takes no User. Replies
 * are parsed into an initResult() map, and any parse failure is logged and leaves the map partly
 * filled.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Evaluation;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateService extends BaseService {

    private static final String TAG = EvaluateService.class.getSimpleName();

    private static final String POST_COMMENT_URI = Config.getUrl("Group/add_evaluation");

    private static final String MY_EVALUATE_URI = Config.getUrl("User/my_evaluation");

    private Context context;

    public EvaluateService(Context context) {
        this.context = context;
    }

    /**
     * o_id is filled from the order's goods_id. The rating fields are sent as the Evaluation holds
     * them, with no checks here.
     */
    public Map<String, Object> postComment(User user, TuanOrder order, Evaluation evaluation) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("order_id", order.getOrder_id());
        params.put("o_id", order.getGoods_id());
        params.put("e_type", evaluation.getE_type());
        params.put("e_content", evaluation.getE_content());
        params.put("e_star", evaluation.getE_star());
        params.put("e_kw_star", evaluation.getE_kw_star());
        params.put("e_fw_star", evaluation.getE_fw_star());
        params.put("e_fj_star", evaluation.getE_fj_star());
        String resStr = getDataByPost(context, POST_COMMENT_URI, params);

        Map<String, Object> resultMap = initResult();
        if (!UtilString.isEmpty(resStr)) {
            try {
                JSONObject resObj = new JSONObject(resStr);
                // status and info are copied whatever the status is, so a failed post carries the
                // server's message in errMsg.
                resultMap.put("errCode", resObj.getInt("status"));
                resultMap.put("errMsg", resObj.getString("info"));
            } catch (Exception e) {
                Log.e(TAG, "--------> method postComment = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

    /**
     * page is passed through unchanged; the server decides its base and page size.
     */
    public Map<String, Object> queryEvaluation(User user, int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("page", page);
        String resStr = getDataByPost(context, MY_EVALUATE_URI, params);
        Map<String, Object> resultMap = initResult();
        if (!UtilString.isEmpty(resStr)) {
            try {
                JSONObject jsonEvaluate = new JSONObject(resStr);
                int statusCode = jsonEvaluate.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    JSONObject jsonData = new JSONObject(jsonEvaluate.getString("data"));
                    // count is stored before the list is parsed, so a failure inside the loop
                    // still leaves count set but evaluations absent.
                    resultMap.put("count", jsonData.getInt("count"));
                    List<Evaluation> evaluates = new ArrayList<Evaluation>();
                    JSONArray jsonList = new JSONArray(jsonData.getString("list"));
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonEva = jsonList.getJSONObject(i);
                        // Each element is turned back into JSON text so json2Object can map it
                        // onto Evaluation.
                        Evaluation evaluation = json2Object(jsonEva.toString(), Evaluation.class);
                        evaluates.add(evaluation);
                    }
                    resultMap.put("evaluations", evaluates);
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> method queryEvaluation = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

}
