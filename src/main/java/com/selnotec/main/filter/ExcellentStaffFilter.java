/*
 * Holds a staff-ranking query made of a company, a time range and one of five ranking types, and
 * turns it into JSON. Both setters for type and time report whether their value changed. getKey
 * packs the time and type into one int so that results can be kept per combination.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentStaffFilter implements Serializable {

    /**
     * These values are sent as select_type. setSelectType does not check that its argument is one
     * of them.
     */
    public static final int SELECT_TYPE_TARGET_MONEY = 1;
    public static final int SELECT_TYPE_RETURN_MONEY = 2;
    public static final int SELECT_TYPE_CONTRACT_MONEY = 3;
    public static final int SELECT_TYPE_VISIT_COUNT = 4;
    public static final int SELECT_TYPE_CUSTOM_COUNT = 5;

    private int enterpriseId;
    private int selectType = SELECT_TYPE_TARGET_MONEY;
    private int selectTime = 3;

    public int getSelectType() {
        return selectType;
    }

    /**
     * Compares with the stored type before overwriting it, and returns true only on a change.
     */
    public boolean setSelectType(int selectType) {
        boolean change = this.selectType != selectType;
        this.selectType = selectType;
        return change;
    }

    public int getSelectTime() {
        return selectTime;
    }

    public boolean setSelectTime(int selectTime) {
        boolean change = this.selectTime != selectTime;
        this.selectTime = selectTime;
        return change;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("company_id", enterpriseId);
            jsonObj.put("select_time", selectTime);
            jsonObj.put("select_type", selectType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    public int getKey() {
        return getKey(selectTime, selectType);
    }

    /**
     * Packs the pair as time * 100 + type; for example, time 3 and type 2 give 302. Distinct pairs
     * give distinct keys only while the type stays within 0 to 99.
     */
    public static int getKey(int selectTime, int selectType) {
        return selectTime * 100 + selectType;
    }
}
