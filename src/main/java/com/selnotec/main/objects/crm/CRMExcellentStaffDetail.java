/*
 * Holds one staff member's sales figures for one period type: target, contract money, returned
 * money, visit count and new customers. The figures come from a server JSON object through
 * setDataByStaffDetailJson, or are copied from another detail with the same id through
 * setStaffDetail; both paths mark the record as fully loaded. getKey builds the "id&type" string
 * that identifies a staff and period pair, and getCurrentData picks one figure by type.
 */
package com.selnotec.main.objects.crm;

import com.selnotec.main.misc.AppLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMExcellentStaffDetail implements Serializable {

    private int id;//成员id，
    private int timeType;
    private int targetMoney;
    private int contractMoney;
    private int returnMoney;
    private int visitCount;
    private int customCount;
    private boolean isInitAllData;

    public CRMExcellentStaffDetail(int id, int timeType){
        this.id = id;
        this.timeType = timeType;
    }

    /**
     * For id 12 and type 3 this gives "12&3".
     */
    public String getKey() {
        return getKey(id, timeType);
    }

    public int getId() {
        return id;
    }

    public int getTimeType() {
        return timeType;
    }

    public int getTargetMoney() {
        return targetMoney;
    }

    /**
     * Replaces a zero target with 1, so the result can serve as a divisor.
     */
    public int getTargetMoneyWithoutZero() {
        return targetMoney == 0 ? 1 : targetMoney;
    }

    public int getContractMoney() {
        return contractMoney;
    }

    public void setContractMoney(int number) {
        this.contractMoney = number;
    }

    public void setTargetMoney(int money) {
        this.targetMoney = money;
    }

    public int getReturnMoney() {
        return returnMoney;
    }

    public void setReturnMoney(int returnMoney) {
        this.returnMoney = returnMoney;
    }

    /**
     * Contract money as a share of target, cut to a whole percent: 750 of 1000 gives "75%" and
     * 1500 of 1000 gives "150%". With no target, any contract money counts as "100%" and none as
     * "0%".
     */
    public String getTargetFinishedPercent() {
        if (targetMoney == 0) {
            if (contractMoney == 0) {
                return "0%";
            } else {
                return "100%";
            }
        } else {
            return ((int) (100f * contractMoney / targetMoney)) + "%";
        }

    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getCustomCount() {
        return customCount;
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
    }

    /**
     * Types 2 to 5 map to returned money, contract money, visit count and new customers. Type 1
     * and any other value return 0, which gives such staff rank 0 in CRMExcellentStaff.
     */
    public int getCurrentData(){
        switch (timeType){
            case 2 :
                return getReturnMoney();
            case 3:
                return getContractMoney();
            case 4:
                return getVisitCount();
            case 5:
                return getCustomCount();
            default:
                return 0;

        }
    }

    public boolean isInitAllData(){
        return isInitAllData;
    }

    public void setInitAllData(boolean isInitAllData) {
        this.isInitAllData = isInitAllData;
    }

    /**
     * A detail with a different id is logged and ignored, and the figures and the loaded flag stay
     * unchanged.
     */
    public void setStaffDetail(CRMExcellentStaffDetail staffDetail){
        if(id != staffDetail.getId()){
            AppLogger.logError("crm~", "CRMExcellentStaffDetail,setStaffDetail, id error");
            return;
        }
        targetMoney = staffDetail.getTargetMoney();
        contractMoney = staffDetail.getContractMoney();
        returnMoney = staffDetail.getReturnMoney();
        visitCount = staffDetail.getVisitCount();
        customCount = staffDetail.getCustomCount();
        isInitAllData = true;
    }

    /**
     * Missing keys read as 0 through optInt, and the loaded flag is set even then. "order_money"
     * feeds the contract figure.
     */
    public void setDataByStaffDetailJson(JSONObject teamStaff){
        targetMoney = teamStaff.optInt("target_money");
        contractMoney = teamStaff.optInt("order_money");
        returnMoney = teamStaff.optInt("returned_money");
        visitCount = teamStaff.optInt("visit_count");
        customCount = teamStaff.optInt("new_add_custom");
        isInitAllData = true;
    }

    public static String getKey(int id, int type){
        return id + "&" + type;
    }
}
