/*
 * Holds one attendance address entry, made of a name, an AddressData and a rank, and converts it
 * to and from a JSONObject keyed addrName, addrContent and addrRange. AttendanceRuleData builds
 * its places array from getAttendanceAddressDataJSONObject and reads each array element back
 * through setAttendanceAddressDataStr, so the two methods must keep the same keys. The rank
 * travels under addrRange, and mIndex is never written to JSON, so it is lost in a round trip.
 */
package com.selnotec.main.objects.attendance;

import android.support.annotation.Nullable;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.AddressData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceAddressData implements Serializable {

    private static final String ADDR_NAME  =  "addrName";
    private static final String ADDR_CONTENT  =  "addrContent";
    private static final String ADDR_RANGE  =  "addrRange";


    private String mAddressName;
    private AddressData mAddressData;
    /**
     * The rank starts at 100 and keeps that value after a failed read, because
     * setAttendanceAddressDataStr assigns nothing when a JSONException occurs.
     */
    private int mAddressRank = 100;
    private int mIndex;

    public String getAddressName() {
        return mAddressName;
    }

    public void setAddressName(String addressName) {
        this.mAddressName = addressName;
    }

    /**
     * Null until setAddressData or setAttendanceAddressDataStr runs, or after reading a record
     * whose addrContent is empty.
     */
    @Nullable
    public AddressData getAddressData() {
        return mAddressData;
    }

    public void setAddressData(AddressData addressData) {
        this.mAddressData = addressData;
    }

    public int getAddressRank() {
        return mAddressRank;
    }

    public void setAddressRank(int mAddressRank) {
        this.mAddressRank = mAddressRank;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * The copy refers to the same AddressData object rather than a new one, so changes made to
     * that object through either instance show in both.
     */
    public AttendanceAddressData copy() {
        AttendanceAddressData data = new AttendanceAddressData();
        data.setIndex(mIndex);
        data.setAddressName(mAddressName);
        data.setAddressData(mAddressData);
        data.setAddressRank(mAddressRank);
        return data;
    }


    /**
     * A missing AddressData is written as an empty addrContent string. Reading that back leaves
     * AddressData null in setAttendanceAddressDataStr.
     */
    public JSONObject getAttendanceAddressDataJSONObject(){
        JSONObject json = new JSONObject();
        try {
            json.put(ADDR_NAME, mAddressName);
            if (mAddressData != null) {
                json.put(ADDR_CONTENT, mAddressData.getLocationJson());//存一段json
            } else {
                json.put(ADDR_CONTENT, "");
                AppLogger.logError("attendance~",  "mAddressData is null");
            }
            // addrRange is written even when AddressData is missing, so a record read back still
            // gets its name and rank.
            json.put(ADDR_RANGE, mAddressRank);
        } catch (JSONException e) {
            AppLogger.logErrorWithThrowable("attendance~", e);
        }
        return json;
    }

    /**
     * Fields are set only when the whole record reads without a JSONException. With an empty
     * addrContent, the name and rank are set and AddressData is left null.
     */
    public void setAttendanceAddressDataStr(JSONObject json){
        try {
            String addressName = json.getString(ADDR_NAME);
            int addressRank = json.getInt(ADDR_RANGE);
            String content = json.getString(ADDR_CONTENT);
            AddressData addressData = null;
            if (!content.isEmpty()) {
                addressData = new AddressData();
                addressData.setLocationByJsonStr(new JSONObject(content));
            }
            this.mAddressName = addressName;
            this.mAddressData = addressData;
            this.mAddressRank = addressRank;
        } catch (JSONException e) {
            AppLogger.logErrorWithThrowable("attendance~", e);
        }
    }
}
