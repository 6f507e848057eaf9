/*
 * Holds one customer's deal, visit and latest-order figures plus three twelve-month series, all
 * filled by updateFromJson from a JSON object. Missing scalar fields become 0 or "" through optInt
 * and optString. Each monthly series is looked up under keys built from select_year and the month
 * number. The series getters hand out the live arrays, so a later updateFromJson overwrites what
 * earlier callers hold.
 */
package com.selnotec.main.objects.crm;

import com.selnotec.main.misc.TimeUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CustomStatisticsInfo implements Serializable {

    private int mCustomID = 0;
    private int mMinDealMoney = 0;
    private int mCustomDealTime = 0;
    private int mCustomVisitTime = 0;
    private int mMaxDealMoney = 0;
    private int mRecentlyOverContract = 0;
    private int mPaybackMoney = 0;
    private int mContractMoney = 0;
    private int mRecentlyVisitTime = 0;
    private String mContractName = "";
    private int mContractTime = 0;
    private int mOrderId = 0; //订单id

    /**
     * Year read from select_year; it prefixes every monthly lookup key.
     */
    private int mSelectYear;

    public int[] getVisitTimeStatistics() {
        return mVisitTimeStatistics;
    }

    public int[] getPaybackTimeStatistics() {
        return mPaybackTimeStatistics;
    }

    public int[] getContractMoneyStatistics() {
        return mContractMoneyStatistics;
    }

    /**
     * Index 0 holds month 1 and index 11 holds month 12; each array is refilled in place, never
     * replaced.
     */
    private int[] mVisitTimeStatistics = new int[12];
    private int[] mPaybackTimeStatistics = new int[12];
    private int[] mContractMoneyStatistics = new int[12];

    public int getCustomID() {
        return mCustomID;
    }

    /**
     * A stored value of 0 means no visit and yields an empty string instead of a formatted date.
     */
    public String getRecentlyVisitTime() {
        if (mRecentlyVisitTime == 0) return "";
        return TimeUtil.formatSeconds(mRecentlyVisitTime, "yyyy-MM-dd");
    }

    /**
     * Formats with hours and minutes and has no zero check, so an absent time still passes 0 to
     * the formatter.
     */
    public String getContractTime() {
        return TimeUtil.formatSeconds(mContractTime, "yyyy-MM-dd HH:mm");
    }

    public int getCustomDealTime() {
        return mCustomDealTime;
    }

    public void setCustomDealTime(int customDealTime) {
        this.mCustomDealTime = customDealTime;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public int getCustomVisitTime() {
        return mCustomVisitTime;
    }

    public void setCustomVisitTime(int customVisitTime) {
        this.mCustomVisitTime = customVisitTime;
    }

    public int getMaxDealMoney() {
        return mMaxDealMoney;
    }

    public void setMaxDealMoney(int maxDealMoney) {
        this.mMaxDealMoney = maxDealMoney;
    }

    public int getRecentlyOverContract() {
        return mRecentlyOverContract;
    }

    public void setRecentlyOverContract(int recentlyOverContract) {
        this.mRecentlyOverContract = recentlyOverContract;
    }

    public int getPaybackMoney() {
        return mPaybackMoney;
    }

    public void setPaybackMoney(int paybackMoney) {
        this.mPaybackMoney = paybackMoney;
    }

    public int getContractMoney() {
        return mContractMoney;
    }

    public void setContractMoney(int contractMoney) {
        this.mContractMoney = contractMoney;
    }

    public String getContractName() {
        return mContractName;
    }

    public void setContractName(String contractName) {
        this.mContractName = contractName;
    }

    public void updateFromJson(JSONObject base){
        mCustomID = base.optInt("custom_id");
        mCustomDealTime = base.optInt("order_finish_cnt");
        mMaxDealMoney = base.optInt("order_money_max");
        mMinDealMoney = base.optInt("order_money_min");
        mCustomVisitTime = base.optInt("visit_cnt");
        mRecentlyVisitTime = base.optInt("visit_recent_date");

        // A missing recent_order_info is replaced by an empty object so the reads below fall back
        // to 0 and an empty name.
        JSONObject obj = base.optJSONObject("recent_order_info");
        if (obj == null) obj = new JSONObject();
        mOrderId = obj.optInt("id");
        mContractName = obj.optString("name");
        mContractMoney = obj.optInt("total_money");
        mPaybackMoney = obj.optInt("returned_money");

        mContractTime = obj.optInt("time");

        //初始化拜访消息
        mSelectYear = base.optInt("select_year");
        obj = base.optJSONObject("visit_info");
        // Months with no key in visit_info are written as 0, so no value from an earlier call
        // survives.
        for(int i = 1; i<=12; ++i) {
            String key = getStatisticsKey(mSelectYear, i);
            if(obj.has(key)){
                mVisitTimeStatistics[i-1] = obj.optInt(key);
            } else {
                mVisitTimeStatistics[i-1] = 0;
            }
        }

        //回款信息
        obj = base.optJSONObject("return_info");
        // Payback amounts per month, with the same key scheme and zero fill as the visit counts.
        for(int i = 1; i<=12; ++i) {
            String key = getStatisticsKey(mSelectYear, i);
            if(obj.has(key)){
                mPaybackTimeStatistics[i-1] = obj.optInt(key);
            } else {
                mPaybackTimeStatistics[i-1] = 0;
            }
        }

        //合同金额
        obj = base.optJSONObject("order_info");
        // Contract money per month, filled the same way.
        for(int i = 1; i<=12; ++i) {
            String key = getStatisticsKey(mSelectYear, i);
            if(obj.has(key)){
                mContractMoneyStatistics[i-1] = obj.optInt(key);
            } else {
                mContractMoneyStatistics[i-1] = 0;
            }
        }
    }

    /**
     * Zero-pads single-digit months: with select_year Y, month 3 gives "Y-03" and month 11 gives
     * "Y-11".
     */
    private String getStatisticsKey(int year, int month){
        if(month<10) return year+"-0"+month;
        return year+"-" + month;
    }
}
