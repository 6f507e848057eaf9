/*
 * Describes one attendance place identified by an index: distance bounds, a time window, a status,
 * a range and an optional AddressData. While no AddressData is set, the address, place and Wi-Fi
 * reads return an empty string and the Wi-Fi writes are dropped. setLocationByJson creates the
 * AddressData on first use, so it (or setAddressData) must run before the Wi-Fi setters for their
 * writes to stick.
 */
package com.selnotec.main.objects.attendance;

import com.selnotec.main.objects.AddressData;

import org.json.JSONObject;

/**
 * 考勤地点
 */
public class AttendanceLocation {
    private int minDistance;
    private int maxDistance;
    private int status = 0;
    private int startTime;
    private int endTime;
    private int range;
    private AddressData addressData;
    private int index;

    /**
     * The index is fixed here, and no setter changes it.
     */
    public AttendanceLocation(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getRange() {
        return range;
    }

    public void setAddressData(AddressData addressData) {
        this.addressData = addressData;
    }

    public AddressData getAddressData() {
        return addressData;
    }

    /**
     * With no AddressData this returns the text of an empty JSON object, "{}", rather than null or
     * an empty string.
     */
    public String getLocationJson() {
        if (addressData == null) {
            return new JSONObject().toString();
        } else {
            return addressData.getLocationJsonStr();
        }
    }

    /**
     * Reuses an existing AddressData, so the JSON is applied onto that object instead of a fresh
     * one.
     */
    public void setLocationByJson(JSONObject json) {
        if (addressData == null) {
            addressData = new AddressData();
        }
        addressData.setLocationByJsonStr(json);
    }

    public String getAddress() {
        if (addressData == null) {
            return "";
        }
        return addressData.getAddress();
    }

    public String getPlaceName() {
        if (addressData == null) {
            return "";
        }
        return addressData.getPlaceName();
    }

    public String getWifiName() {
        if (addressData == null) {
            return "";
        }
        return addressData.getWifiName();
    }

    public String getWifiMac() {
        if (addressData == null) {
            return "";
        }
        return addressData.getWifiMac();
    }

    /**
     * Does nothing while no AddressData exists; the same holds for setWifiMac.
     */
    public void setWifiName(String ssid) {
        if (addressData != null) {
            addressData.setWifiName(ssid);
        }
    }

    public void setWifiMac(String mac) {
        if (addressData != null) {
            addressData.setWifiMac(mac);
        }
    }

}
