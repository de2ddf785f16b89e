/*
 * Handles identity verification: uploading the ID details with three pictures, and reading back
 * the verified name, ID number and status. submitCert sends a multipart upload through uploadFile.
 * queryCert uses a plain POST and writes the server's values into the User it was given. Both
 * return an initResult() map, filled in only when the reply parses.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.Certification;
import com.dalvadex.paijinbao.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CertificationService extends BaseService {

    private static final String TAG = CertificationService.class.getSimpleName();

    private static final String CERT_SUB = Config.getUrl("User/sub_auth");

    private static final String CERT_DONE = Config.getUrl("User/have_auth");

    private Context context;

    public CertificationService(Context context) {
        this.context = context;
    }

    /**
     * Name and ID number come from the User, while sex, validity dates and picture paths come from
     * the Certification.
     */
    public Map<String, Object> submitCert(User user, Certification cert) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("true_name", user.getTrue_name());
        params.put("sex", cert.getSex());
        params.put("idcard", user.getIdcard());
        params.put("starttime", cert.getStarttime());
        params.put("endtime", cert.getEndtime());
        params.put("positive_picurl", cert.getPositive_picurl());
        params.put("opposite_picurl", cert.getOpposite_priurl());
        params.put("hand_picurl", cert.getHand_picurl());
        // "_picurl" is the suffix shared by the three picture keys above, handed to uploadFile
        // with the map.
        String result = uploadFile(CERT_SUB, params, "_picurl");

        Map<String, Object> resultMap = initResult();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resObj = new JSONObject(result);
                int statusCode = resObj.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    // On success only auth_status is returned, under the key auth.
                    resultMap.put("auth", resObj.getInt("auth_status"));
                } else {
                    // get, not getString, so errMsg holds whatever type the server sent for info.
                    resultMap.put("errMsg", resObj.get("info"));
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> submitCert " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

    /**
     * Mutates the caller's User and returns that same instance under user, so anyone holding it
     * sees the new name, ID number and auth status even if they ignore the map.
     */
    public Map<String, Object> queryCert(User user) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        String result = getDataByPost(context, CERT_DONE, params, user);

        Map<String, Object> resultMap = initResult();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resObj = new JSONObject(result);
                int statusCode = resObj.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    // Only three fields are copied from the parsed User; the rest of the caller's
                    // session fields, including access_token, are left as they were.
                    User userData = json2Object(resObj.getString("data"), User.class);
                    user.setTrue_name(userData.getTrue_name());
                    user.setIdcard(userData.getIdcard());
                    user.setAuth_status(userData.getAuth_status());
                    resultMap.put("user", user);
                } else {
                    resultMap.put("errMsg", resObj.get("info"));
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> queryCert " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

}
