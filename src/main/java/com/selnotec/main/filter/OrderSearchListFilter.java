/*
 * Holds the search text and paging cursor for an order search and writes them into the JSON object
 * passed to setJsonData. reset returns all four fields to their defaults: empty text, a zeroed
 * cursor and a page count of 20.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchListFilter extends CRMBaseFilter {
    private int mLastBusinessID = 0;
    private int mLastUpdateTime = 0;
    private int mPageCount = 20;
    /**
     * Must not be null, because setJsonData calls getBytes on it directly and would throw
     * NullPointerException.
     */
    private String mSearchStr = "";

    public String getSearchStr() {
        return mSearchStr;
    }

    public void setSearchStr(String mSearchStr) {
        this.mSearchStr = mSearchStr;
    }

    public void setLastBusinessID(int mLastBusinessID) {
        this.mLastBusinessID = mLastBusinessID;
    }

    public void setLastUpdateTime(int mLastUpdateTime) {
        this.mLastUpdateTime = mLastUpdateTime;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    public void reset() {
        mSearchStr = "";
        mLastBusinessID = 0;
        mLastUpdateTime = 0;
        mPageCount = 20;
    }

    /**
     * getBytes uses the platform default charset, so the encoded search text depends on the JVM's
     * default encoding.
     */
    @Override
    protected void setJsonData(JSONObject jsonObj, BASE64Encoder bytesEncoder) throws JSONException {
        // Encodes with a fresh encoder rather than the one passed in.
        jsonObj.put("search_str", new BASE64Encoder().encode(mSearchStr.getBytes()));
        // mLastBusinessID is sent under the key last_order_id.
        jsonObj.put("last_order_id", mLastBusinessID);
        jsonObj.put("last_update_time", mLastUpdateTime);
        jsonObj.put("page_count", mPageCount);
    }
}
