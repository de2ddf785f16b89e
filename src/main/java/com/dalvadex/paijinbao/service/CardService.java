/*
 * Wraps the bank-card endpoints: listing a user's linked cards, setting the pay password, binding
 * a card in two calls, and unbinding one. Each method builds a flat parameter map from the session
 * User and sends it through BaseService. Only queryMyCards parses the reply itself, walking nested
 * JSON into MyCard objects. The other calls hand parsing to baseMethod. All calls run on the
 * caller's thread with the Context held from construction.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.BankCard;
import com.dalvadex.paijinbao.model.MyCard;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.utils.EncryptUtil;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardService extends BaseService {

    private static final String TAG = CardService.class.getSimpleName();

    /**
     * Endpoint addresses are resolved once, when the class loads, by passing the route to
     * Config.getUrl.
     */
    private static final String MY_CARD_URI = Config.getUrl("BankCard/get_bank_card_list");

    private static final String PAY_PWD_URI = Config.getUrl("User/modify_pay_pssword");

    private static final String BIND_CARD_URI = Config.getUrl("BankCard/binding_bank_card");

    private static final String BIND_CARD_AFFIRM_URI = Config.getUrl("BankCard/binding_bank_confirm");

    private static final String UN_BIND_CARD_URI = Config.getUrl("BankCard/delete_bank_card");

    /**
     * Passed to every BaseService request call; each instance is bound to the Context it was built
     * with.
     */
    private Context context;

    public CardService(Context context) {
        this.context = context;
    }

    /**
     * Result keys are errCode, then cards on status 1, or errMsg on any other status plus yplCode
     * when the status is 0. An empty reply returns initResult() untouched.
     */
    public Map<String, Object> queryMyCards(User user) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("user_type", 1);
        params.put("ypl_card_no", user.getYpl_card_no());
        String resStr = getDataByPost(context, MY_CARD_URI, params, user);
        Map<String, Object> resultMap = initResult();
        if (!UtilString.isEmpty(resStr)) {
            try {
                JSONObject resObj = new JSONObject(resStr);
                int statusCode = resObj.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    // The card list sits three levels deep (data, then accList, then acc).
                    // getString returns each level as JSON text, which is parsed again, so this
                    // works whether the server nests objects or sends them as encoded strings.
                    JSONObject pjbCard = new JSONObject(resObj.getString("data"));
                    JSONObject accList = new JSONObject(pjbCard.getString("accList"));
                    JSONArray jsCardList = new JSONArray(accList.getString("acc"));
                    List<MyCard> cards = new ArrayList<MyCard>();
                    for (int i = 0; i < jsCardList.length(); i++) {
                        // resObj is reused for each array element, so the top-level reply is no
                        // longer reachable after the loop starts.
                        resObj = jsCardList.getJSONObject(i);
                        MyCard card = new MyCard();
                        card.setBankCode(resObj.getString("bankCode"));
                        String bankName = resObj.getString("bankName");
                        // Maps one bankName value to another before it is stored; every other name
                        // is kept as sent.
                        if ("深圳发展银行".equals(bankName)) {
                            bankName = "平安银行";
                        }
                        card.setBankName(bankName);
                        card.setBankAccNo(resObj.getString("bankAccNo"));
                        card.setBankAccName(resObj.getString("bankAccName"));
                        card.setMobNo(resObj.getString("mobNo"));
                        cards.add(card);
                    }
                    // cards is set only after every element parses. A bad field anywhere throws
                    // into the catch, so a half-built list is never returned.
                    resultMap.put("cards", cards);
                } else {
                    if (statusCode == 0) {
                        resultMap.put("yplCode", resObj.getInt("yplStatus"));
                    }
                    resultMap.put("errMsg", resObj.getString("info"));
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> method queryMyCards = " + e.getLocalizedMessage());
                // A success reply whose cards cannot be read is no success.
                if (Integer.valueOf(1).equals(resultMap.get("errCode"))) {
                    // putAll overwrites errCode and any other default keys with initResult()'s
                    // values, so callers see the same map as for an empty reply.
                    resultMap.putAll(initResult());
                }
            }
        }
        return resultMap;
    }

    /**
     * newPwd is the new password and pwd is the current one; the parameter order is the reverse of
     * the request keys. Both are hashed with EncryptUtil.md5Enc before sending.
     */
    public Map<String, Object> setPayPwd(User user, String newPwd, String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("mobile", user.getMobile());
        params.put("old_password", EncryptUtil.md5Enc(pwd));
        params.put("password", EncryptUtil.md5Enc(newPwd));
        return baseMethod(context, params, PAY_PWD_URI, user);
    }

    /**
     * First of two binding calls, sending the card holder's details and the hashed pay password.
     * The mobile number comes from the card, not the user. bindCardAffirm follows with the card's
     * bank_card_no.
     */
    public Map<String, Object> bindCard(User user, BankCard card) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("mobile", card.getMobile());
        params.put("ypl_card_no", user.getYpl_card_no());
        params.put("bank_card", card.getBank_card());
        params.put("bank_name", card.getBank_name());
        params.put("bank_user_name", card.getBank_user_name());
        params.put("user_idcard", card.getUser_idcard());
        params.put("bank_code", card.getBank_code());
        params.put("pay_pass", EncryptUtil.md5Enc(card.getPay_pass()));
        params.put("is_bind", user.getIs_bind());
        return baseMethod(context, params, BIND_CARD_URI, user);
    }

    public Map<String, Object> bindCardAffirm(User user, BankCard card) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("ypl_card_no", user.getYpl_card_no());
        params.put("bank_card_no", card.getBank_card_no());
        // amt is always sent empty.
        params.put("amt", "");
        params.put("bank_user_name", card.getBank_user_name());
        params.put("user_idcard", card.getUser_idcard());
        params.put("is_bind", user.getIs_bind());
        return baseMethod(context, params, BIND_CARD_AFFIRM_URI, user);
    }
    
    public Map<String, Object> unBindCard(User user, MyCard card) {
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("user_type", 1);
        params.put("ypl_card_no", user.getYpl_card_no());
        params.put("bank_card", card.getBankAccNo());
        // bank_code is the first three characters of the stored bankCode turned into an int. For
        // example, "1021234" gives "102" and then 102. A bankCode shorter than three characters
        // makes subSequence throw, and that exception reaches the caller.
        params.put("bank_code", UtilString.str2Int(card.getBankCode().subSequence(0, 3).toString()));
    	return baseMethod(context, params, UN_BIND_CARD_URI, user);
    }

}
