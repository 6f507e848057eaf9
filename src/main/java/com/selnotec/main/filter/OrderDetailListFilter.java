/*
 * Holds an order id, a company id and a paging cursor, and serializes them for two per-order
 * lists: deliveries and paybacks. The single mLastID field serves as the cursor for both lists. It
 * is written as last_delivery_id or as last_payback_id depending on which method is called, so a
 * value left over from one list is sent as the cursor of the other. The page count defaults to 20.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailListFilter implements Serializable {

    private int mBusinessID;
    private int mCompanyID;
    private int mLastID;
    private int mLastUpdateTime;
    private int mPageCount = 20;

    public OrderDetailListFilter() {
    }

    /**
     * Sets every field except the page count, which keeps its default of 20.
     */
    public OrderDetailListFilter(int businessID, int companyID, int lastID, int lastUpdateTime) {
        this.mBusinessID = businessID;
        this.mCompanyID = companyID;
        this.mLastID = lastID;
        this.mLastUpdateTime = lastUpdateTime;
    }

    public int getBusinessID() {
        return mBusinessID;
    }

    public void setBusinessID(int businessID) {
        this.mBusinessID = businessID;
    }

    public int getCompanyID() {
        return mCompanyID;
    }

    public void setCompanyID(int companyID) {
        this.mCompanyID = companyID;
    }

    public void setLastID(int lastID) {
        this.mLastID = lastID;
    }

    public void setLastUpdateTime(int lastUpdateTime) {
        this.mLastUpdateTime = lastUpdateTime;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    /**
     * Writes mBusinessID as order_id. A JSONException is printed, and the object built so far is
     * returned.
     */
    public String toFilterDeliveryJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("order_id", mBusinessID);
            jsonObj.put("company_id", mCompanyID);
            jsonObj.put("last_delivery_id", mLastID);
            jsonObj.put("last_update_time", mLastUpdateTime);
            jsonObj.put("page_count", mPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Same as the delivery form except for the cursor key.
     */
    public String toFilterPayBackJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("order_id", mBusinessID);
            jsonObj.put("company_id", mCompanyID);
            jsonObj.put("last_payback_id", mLastID);
            jsonObj.put("last_update_time", mLastUpdateTime);
            jsonObj.put("page_count", mPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
