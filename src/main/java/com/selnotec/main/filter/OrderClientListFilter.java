/*
 * Supplies the client-list filter, the search text and the paging fields to CRMBaseFilter by
 * overriding setJsonData, which writes them into a JSONObject passed in along with a text encoder.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderClientListFilter extends CRMBaseFilter {

    private int mChargeID = 0;
    private int mLastID;
    private int mPageCount = 20;
    private int mLastUpdateTime;
    /**
     * Starts as null, unlike the empty default in the other search filters here, and is handed to
     * encodeText as is.
     */
    private String mSearch = null;

    public void setChargeID(int id) {
        this.mChargeID = id;
    }

    public void setLastID(int id) {
        this.mLastID = id;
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

    public String getSearch() {
        return mSearch;
    }

    public void setSearch(String search) {
        this.mSearch = search;
    }

    /**
     * Lets JSONException reach the caller instead of catching it, as the standalone filter classes
     * do.
     */
    @Override
    protected void setJsonData(JSONObject jsonObj, BASE64Encoder bytesEncoder) throws JSONException {
        jsonObj.put("charge_id", mChargeID);
        // The id set through setLastID is sent under the key last_custom_id.
        jsonObj.put("last_custom_id", mLastID);
        jsonObj.put("search_str", CRMDataProtocol.encodeText(mSearch, bytesEncoder));
        jsonObj.put("last_update_time", mLastUpdateTime);
        jsonObj.put("page_count", mPageCount);
    }
}
