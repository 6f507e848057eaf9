/*
 * Supplies the product-list search text and paging cursor to CRMBaseFilter through setJsonData.
 * The text is encoded by CRMDataProtocol.encodeText with the encoder passed in.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFilter extends CRMBaseFilter {

    private int mLastID = 0;
    private int mLastUpdateTime = 0;
    private int mPageCount = 20;

    private String mSearchStr = "";

    public void setLastID(int mLastID) {
        this.mLastID = mLastID;
    }

    /**
     * Sets the same four defaults as reset, so either method starts a fresh search from the first
     * page.
     */
    public void resetFilter() {
        mLastID = 0;
        mLastUpdateTime = 0;
        mPageCount = 20;
        mSearchStr = "";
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

    public String getSearchStr() {
        return mSearchStr;
    }

    public void setSearchStr(String mSearchStr) {
        this.mSearchStr = mSearchStr;
    }

    public void reset() {
        mLastID = 0;
        mSearchStr = "";
        mLastUpdateTime = 0;
        mPageCount = 20;
    }

    @Override
    protected void setJsonData(JSONObject jsonObj, BASE64Encoder bytesEncoder) throws JSONException {
        // mLastID is sent under the key last_product_id.
        jsonObj.put("search_str", CRMDataProtocol.encodeText(mSearchStr, bytesEncoder));
        jsonObj.put("last_product_id", mLastID);
        jsonObj.put("last_update_time", mLastUpdateTime);
        jsonObj.put("page_count", mPageCount);
    }
}
