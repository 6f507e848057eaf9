/*
 * Holds the paging and query fields for a customer-visit list request and turns them into one flat
 * JSON object string through toJSONString. Callers set the identifiers and the cursor values (last
 * visit id and last update time) before each call. The page count defaults to 20 and reverse
 * defaults to 0.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomVisitFilter implements Serializable {

    private int mCustomId;
    private int mCompanyId;
    private int mPageCount = 20;
    private int mLastVisitID;
    private int mLastUpdateTime;
    private int mReverse = 0;

    public int getPageCount() {
        return mPageCount;
    }

    public int getCustomId() {
        return mCustomId;
    }

    public int getCompanyId() {
        return mCompanyId;
    }

    public void setLastUpdateTime(int lastUpdateTime) {
        this.mLastUpdateTime = lastUpdateTime;
    }

    public void setCustomId(int customId) {
        this.mCustomId = customId;
    }

    public void setCompanyId(int companyId) {
        this.mCompanyId = companyId;
    }

    public void setLastVisitID(int lastVisitID) {
        this.mLastVisitID = lastVisitID;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    public void setReverse(int reverse) {
        this.mReverse = reverse;
    }

    /**
     * Builds a new JSONObject on every call, so nothing is cached between calls. A JSONException
     * from put is printed and swallowed, and the keys already added are still returned as the
     * string.
     */
    public String toJSONString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("custom_id", mCustomId);
            jsonObj.put("company_id", mCompanyId);
            jsonObj.put("last_visit_id", mLastVisitID);
            jsonObj.put("last_update_time", mLastUpdateTime);
            jsonObj.put("page_count", mPageCount);
            jsonObj.put("reverse", mReverse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
