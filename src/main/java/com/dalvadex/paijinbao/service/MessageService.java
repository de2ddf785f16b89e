/*
 * Reads system and personal message lists, reads one message's detail, and sets a message's status
 * on the server. queryMessages picks the endpoint and parameters from its type argument. The two
 * single-message calls send only the message id. Each method returns an initResult() map filled
 * from the reply's status and, where present, its data or info.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Message;
import com.dalvadex.paijinbao.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageService extends BaseService {

    private static final String TAG = MessageService.class.getSimpleName();

    private static final String MESSAGE_SYS_URI = Config.getUrl("Message/get_message_list");

    private static final String MESSAGE_PER_URI = Config.getUrl("Message/user_message_list");

    private static final String MESSAGE_DETAIL_URI = Config.getUrl("Message/get_message_info");

    private static final String UPDATE_MESSAGE_STATUS_URI = Config.getUrl("Message/set_message_status");

    private Context context;

    public MessageService(Context context) {
        this.context = context;
    }

    /**
     * type 1 selects the system list, which sends a fixed type of 2 and no credentials; user is
     * not read in that branch. Any other value selects the personal list, which needs user.
     */
    public Map<String, Object> queryMessages(User user, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        String uri = MESSAGE_SYS_URI;
        if (type == 1) {
            params.put("type", 2);
        } else {
            uri = MESSAGE_PER_URI;
            params.put("user_id", user.getUser_id());
            params.put("access_token", user.getAccess_token());
        }
        String result = getDataByPost(context, uri, params);
        Map<String, Object> resultMap = initResult();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resObj = new JSONObject(result);
                int statusCode = resObj.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    JSONObject data = new JSONObject(resObj.getString("data"));
                    int count = data.getInt("count");
                    resultMap.put("count", data.getInt("count"));
                    List<Message> messages = new ArrayList<Message>();
                    // The list is parsed only when count is positive. With count 0, messages is
                    // still set, to an empty list, so callers can rely on the key after a success.
                    if (count > 0) {
                        JSONArray jsonList = new JSONArray(data.getString("list"));
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject jsonMsg = jsonList.getJSONObject(i);
                            Message message = json2Object(jsonMsg.toString(), Message.class);
                            messages.add(message);
                        }
                    }
                    resultMap.put("messages", messages);
                } else {
                    resultMap.put("errMsg", resObj.getString("info"));
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> method queryMessages = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

    /**
     * Only errCode and, on status 1, message are set; a failed reply's info is not copied.
     */
    public Map<String, Object> queryMessageDetail(long id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("message_id", id);
        String result = getDataByPost(context, MESSAGE_DETAIL_URI, params);
        Map<String, Object> resultMap = initResult();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resObj = new JSONObject(result);
                int statusCode = resObj.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    Message message = json2Object(resObj.getString("data"), Message.class);
                    resultMap.put("message", message);
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> method queryMessageDetail = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

    /**
     * Sends only the message id, so which status is set is left to the server. errCode and errMsg
     * are copied whatever the outcome.
     */
    public Map<String, Object> updateMessageStatus(long id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("message_id", id);
        String result = getDataByPost(context, UPDATE_MESSAGE_STATUS_URI, params);
        Map<String, Object> resultMap = initResult();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resObj = new JSONObject(result);
                int statusCode = resObj.getInt("status");
                resultMap.put("errCode", statusCode);
                resultMap.put("errMsg", resObj.getString("info"));
            } catch (Exception e) {
                Log.e(TAG, "--------> method updateMessageStatus = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

}
