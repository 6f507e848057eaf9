/*
 * Holds the query for one staff member's details over a chosen time range and serializes it to
 * JSON. The enterprise id is sent as company_id and the staff id as query_id.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentStaffDetailFilter implements Serializable {

    private int enterpriseId;
    private int selectTime = 1;
    private int staffId;

    public int getSelectTime() {
        return selectTime;
    }

    /**
     * Returns true only when the new value differs from the stored one, so a caller can skip a
     * reload; the value is stored either way. For example, going from 1 to 2 returns true, and
     * setting 2 again returns false.
     */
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

    public int getStaffId() {
        return staffId;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("company_id", enterpriseId);
            jsonObj.put("select_time", selectTime);
            jsonObj.put("query_id", staffId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
