/*
 * Adds only a select_time value, which defaults to 3, to the JSON object passed to setJsonData.
 * Its setter reports whether the value changed.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticFilter extends CRMBaseFilter {

    private int selectTime = 3;

    public int getSelectTime() {
        return selectTime;
    }

    /**
     * Returns true only if the new value differs from the stored one; the value is stored either
     * way.
     */
    public boolean setSelectTime(int selectTime) {
        boolean change = this.selectTime != selectTime;
        this.selectTime = selectTime;
        return change;
    }

    @Override
    protected void setJsonData(JSONObject jsonObj, BASE64Encoder bytesEncoder) throws JSONException {
        jsonObj.put("select_time", selectTime);
    }
}
