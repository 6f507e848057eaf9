/*
 * Holds payback query parameters and produces two JSON strings. The list request filters by bill,
 * state and follow id. The search request carries the text encoded through
 * CRMDataProtocol.encodeText with an encoder the caller supplies. Both requests share the company
 * id, the priv flag, the cursor pair of last payback id and last date, and the page count, which
 * defaults to 20.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaybackListFilter implements Serializable {

    private int mCompanyId;
    private int mPrivFlag;
    /**
     * This class has no setter for mBill, so list requests always send bill as 0.
     */
    private int mBill = 0;
    private int mState = 0;

    private int mFollowId;
    private int mLastPaybackId;
    private int mLastDate;
    private int mPageCount = 20;

    public void setState(int mState) {
        this.mState = mState;
    }

    public void setPrivFlag(int mPrivFlag) {
        this.mPrivFlag = mPrivFlag;
    }

    public void setCompanyId(int mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public int getFollowId() {
        return mFollowId;
    }

    public void setFollowId(int mFollowId) {
        this.mFollowId = mFollowId;
    }

    public int getLastPaybackId() {
        return mLastPaybackId;
    }

    public void setLastPaybackId(int mLastPaybackId) {
        this.mLastPaybackId = mLastPaybackId;
    }

    public int getLastDate() {
        return mLastDate;
    }

    public void setLastDate(int mLastDate) {
        this.mLastDate = mLastDate;
    }

    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Starts as null, unlike the empty default in DeliveryListFilter, and is passed to encodeText
     * unchanged.
     */
    private String searchStr;

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String s) {
        searchStr = s;
    }

    public void setPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    public int getPrivFlag() {
        return mPrivFlag;
    }

    /**
     * Leaves out search_str. A JSONException is printed, and the partial object is returned.
     */
    public String getListJSONStr() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("company_id", mCompanyId);
            jsonObj.put("priv_flag", mPrivFlag);
            jsonObj.put("bill", mBill);
            jsonObj.put("state", mState);
            jsonObj.put("follow_id", mFollowId);
            jsonObj.put("last_payback_id", mLastPaybackId);
            jsonObj.put("last_date", mLastDate);
            jsonObj.put("page_count", mPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Drops bill, state and follow_id in favour of search_str. It handles exceptions the same way
     * as the list form: print and return what was built.
     */
    public String getSearchJSONStr(BASE64Encoder bytesEncoder) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("company_id", mCompanyId);
            jsonObj.put("priv_flag", mPrivFlag);
            jsonObj.put("search_str", CRMDataProtocol.encodeText(searchStr, bytesEncoder));
            jsonObj.put("last_payback_id", mLastPaybackId);
            jsonObj.put("last_date", mLastDate);
            jsonObj.put("page_count", mPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
