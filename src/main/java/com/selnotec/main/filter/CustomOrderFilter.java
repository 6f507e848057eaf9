/*
 * Query for one customer's orders, serialized as JSON with company, customer, last order id, last
 * update time, page size and a reverse flag.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomOrderFilter implements Serializable {

    private int mEnterpriseId;
    private int mCustomId;
    private int mLastOrderId;
    private int mLastUpdateTime;
    /**
     * Set to 20 in the constructor with no setter, so every request asks for 20 orders.
     */
    private int mPageCount;
    /**
     * Defaults to 0 and is sent as-is under reverse, so the caller chooses its int value.
     */
    private int mReverse;

    public CustomOrderFilter()
    {
        mPageCount = 20;
        mReverse = 0;
    }

    public void setLastOrderId(int lastOrderId)
    {
        mLastOrderId = lastOrderId;
    }

    public int getPageCount()
    {
        return mPageCount;
    }

    public int getEnterpriseId()
    {
        return mEnterpriseId;
    }

    public void setEnterpriseId(int enterpriseId)
    {
        mEnterpriseId = enterpriseId;
    }

    public int getCustomId()
    {
        return mCustomId;
    }

    public void setCustomId(int customId)
    {
        mCustomId = customId;
    }

    public int getLastUpdateTime()
    {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(int lastUpdateTime)
    {
        mLastUpdateTime = lastUpdateTime;
    }

    public int getReverse()
    {
        return mReverse;
    }

    public void setReverse(int reverse)
    {
        mReverse = reverse;
    }

    /**
     * Throws JSONException to the caller; each of the six fields maps to one key.
     */
    public String toJsonString() throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put("company_id", mEnterpriseId);
        object.put("custom_id", mCustomId);
        object.put("last_order_id", mLastOrderId);
        object.put("last_update_time", mLastUpdateTime);
        object.put("page_count", mPageCount);
        object.put("reverse", mReverse);
        return object.toString();
    }
}
