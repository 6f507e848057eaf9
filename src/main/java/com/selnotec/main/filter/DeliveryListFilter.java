/*
 * Carries the parameters for a delivery-record request and renders them as JSON in two shapes. The
 * list form filters by follow id and delivery state. The search form sends the search text encoded
 * through CRMDataProtocol.encodeText with an encoder the caller supplies. Both forms share the
 * company id, the priv flag, the cursor pair of last delivery id and last date, and the page
 * count, which defaults to 20.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryListFilter implements Serializable {

    private int mCompanyId;
    private int mPrivFlag;
    private int mFollowId;
    private int mDeliveryState = 0;
    private int mLastDeliveryId;
    private int mLastDate;
    private int mPageCount = 20;
    /**
     * Starts as an empty string, so the search form has a value to encode unless setSearchStr
     * stores something else.
     */
    private String mSearchStr = "";

    public void setDeliveryState(int status) {
        this.mDeliveryState = status;
    }

    public void setCompanyId(int companyId) {
        this.mCompanyId = companyId;
    }

    public int getPrivFlag() {
        return mPrivFlag;
    }

    public void setPrivFlag(int mPrivFlag) {
        this.mPrivFlag = mPrivFlag;
    }

    public void setFollowId(int followId) {
        this.mFollowId = followId;
    }

    public void setLastDeliveryId(int lastDeliveryId) {
        this.mLastDeliveryId = lastDeliveryId;
    }

    public void setLastDate(int lastDate) {
        this.mLastDate = lastDate;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    public void setSearchStr(String s) {
        mSearchStr = s;
    }

    public String getSearchStr() {
        return mSearchStr;
    }

    /**
     * Leaves out search_str. A JSONException is printed, and the partly filled object is still
     * returned.
     */
    public String toListJsonObjectStr() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("company_id", mCompanyId);
            jsonObj.put("priv_flag", mPrivFlag);
            jsonObj.put("follow_id", mFollowId);
            jsonObj.put("delivery_state", mDeliveryState);
            jsonObj.put("last_delivery_id", mLastDeliveryId);
            jsonObj.put("last_date", mLastDate);
            jsonObj.put("page_count", mPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Unlike the list form, this sends search_str and leaves out follow_id and delivery_state. The
     * encoder is handed straight to encodeText, so the output for the text depends on that call.
     */
    public String toSearchJsonObjectStr(BASE64Encoder bytesEncoder) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("company_id", mCompanyId);
            jsonObj.put("priv_flag", mPrivFlag);
            jsonObj.put("search_str", CRMDataProtocol.encodeText(mSearchStr, bytesEncoder));
            jsonObj.put("last_delivery_id", mLastDeliveryId);
            jsonObj.put("last_date", mLastDate);
            jsonObj.put("page_count", mPageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
