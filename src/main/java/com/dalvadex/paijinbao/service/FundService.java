/*
 * Runs the money calls for the logged-in user: the paged fund-flow list, recharge, withdraw,
 * transfer, and the detail of one flow. The three money-moving calls hash the pay password and go
 * through the five-argument baseMethod with 60000 as the last value. The two read calls parse
 * their own replies into Fund objects. Every request sends user_type 1 along with the user's id
 * and token.
 */
package com.dalvadex.paijinbao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.BankCard;
import com.dalvadex.paijinbao.model.Fund;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundService extends BaseService {

    private static final String TAG = FundService.class.getSimpleName();

    private static final String FUND_LIST_URI = Config.getUrl("User/payment_details");

    private static final String RECHARGE_URI = Config.getUrl("User/recharge");

    private static final String WITHDRAW_URI = Config.getUrl("User/withdraw");

    private static final String TRANS_2_Account_URI = Config.getUrl("User/transfers_to_pjb");

    private static final String CASH_DETAIL_URI = Config.getUrl("User/payment_info");

    private Context context;

    public FundService(Context context) {
        this.context = context;
    }

    /**
     * flows and type are sent as the server's flows and money_type filters. Each returned Fund
     * then gets its own direction set locally.
     */
    public Map<String, Object> queryFundList(User user, int page, int flows, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("user_type", 1);
        params.put("page", page);
        params.put("flows", flows);
        params.put("money_type", type);
        String resStr = getDataByPost(context, FUND_LIST_URI, params, user);
        Map<String, Object> resultMap = initResult();
        if (!TextUtils.isEmpty(resStr)) {
            try {
                JSONObject jsonFunds = new JSONObject(resStr);
                int statusCode = jsonFunds.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    JSONObject jsonData = new JSONObject(jsonFunds.getString("data"));
                    resultMap.put("count", jsonData.getInt("count"));
                    JSONArray jsonList = new JSONArray(jsonData.getString("list"));
                    List<Fund> funds = new ArrayList<Fund>();
                    // Must be non-null. Otherwise the equals call below throws, the catch runs,
                    // and the result has errCode and count but no funds.
                    String yplAcc = user.getYpl_card_no();
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonFund = jsonList.getJSONObject(i);
                        Fund fund = json2Object(jsonFund.toString(), Fund.class);
                        String incomeAcc = fund.getIncome_object();
                        // A flow counts as income only when income_object equals the user's own
                        // ypl card number; anything else, including a null income_object, counts
                        // as expense.
                        if (yplAcc.equals(incomeAcc)) {
                            fund.setFlows(Fund.FLOWS_INCOME);
                        } else {
                            fund.setFlows(Fund.FLOWS_EXPEND);
                        }
                        funds.add(fund);
                    }
                    resultMap.put("funds", funds);
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> method queryFundList = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

    /**
     * card_no is the user's ypl card number, while bankAccNo and bankAccName name the bank account
     * involved. money is sent as the caller's string without parsing.
     */
    public Map<String, Object> recharge(User user, String money, String payPwdStr, String bankAccNo,
            String bankAccName) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("user_type", 1);
        params.put("money", money);
        params.put("card_no", user.getYpl_card_no());
        params.put("pay_pass", EncryptUtil.md5Enc(payPwdStr));
        params.put("bank_acc_no", bankAccNo);
        params.put("bank_acc_name", bankAccName);
        return baseMethod(context, params, RECHARGE_URI, user, 60000);
    }

    public Map<String, Object> withdraw(User user, String money, String payPwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("user_type", 1);
        params.put("money", money);
        params.put("card_no", user.getYpl_card_no());
        params.put("pay_pass", EncryptUtil.md5Enc(payPwd));

        return baseMethod(context, params, WITHDRAW_URI, user, 60000);
    }

    /**
     * The sender is named by the user's mobile number and the receiver by inUserName. payWay is
     * passed through as an int.
     */
    public Map<String, Object> transfer(User user, int payWay, String money, String inUserName,
            String payPwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("user_type", 1);
        params.put("pay_way", payWay);
        params.put("money", money);
        params.put("out_user_name", user.getMobile());
        params.put("in_user_name", inUserName);
        params.put("pay_pass", EncryptUtil.md5Enc(payPwd));

        return baseMethod(context, params, TRANS_2_Account_URI, user, 60000);
    }

    /**
     * Result keys are errCode, then fund on status 1 or errMsg otherwise.
     */
    public Map<String, Object> cashDetail(User user, long fundId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user.getUser_id());
        params.put("access_token", user.getAccess_token());
        params.put("user_type", 1);
        params.put("flows_id", fundId);
        String resStr = getDataByPost(context, CASH_DETAIL_URI, params, user);
        Map<String, Object> resultMap = initResult();
        if (!TextUtils.isEmpty(resStr)) {
            try {
                JSONObject objData = new JSONObject(resStr);
                int statusCode = objData.getInt("status");
                resultMap.put("errCode", statusCode);
                if (statusCode == 1) {
                    JSONObject data = new JSONObject(objData.getString("data"));
                    // Re-serialising data lets json2Object map it straight onto Fund.
                    Fund fund = json2Object(data.toString(), Fund.class);
                    if (fund != null) {
                        // The bank card comes as a nested JSON string in the bc field, which is
                        // parsed separately and attached with setCard.
                        BankCard card = json2Object(fund.getBc(), BankCard.class);
                        fund.setCard(card);
                    }
                    resultMap.put("fund", fund);
                } else {
                    resultMap.put("errMsg", objData.getString("info"));
                }
            } catch (Exception e) {
                Log.e(TAG, "--------> method cashDetail = " + e.getLocalizedMessage());
            }
        }
        return resultMap;
    }

}
