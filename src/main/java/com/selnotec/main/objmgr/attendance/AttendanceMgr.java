package com.selnotec.main.objmgr.attendance;

import com.selnotec.main.objects.attendance.AttendanceAddressData;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objects.attendance.AttendanceWifiData;

/**
 * The attendance rule being created or edited, held by MainApp while the rule screens pass it on:
 * the create screen caches the rule, and the date, Wi-Fi, member and manager screens edit that same
 * object. An address or Wi-Fi entry being edited is cached the same way for its own screen.
 */
public class AttendanceMgr {

    private AttendanceRuleData ruleData;
    private AttendanceAddressData addressData;
    private AttendanceWifiData.AttendanceWifiChildData wifiData;

    public void cacheRuleData(AttendanceRuleData ruleData) {
        this.ruleData = ruleData;
    }

    public AttendanceRuleData getRuleData() {
        return ruleData;
    }

    public void cacheAddressData(AttendanceAddressData addressData) {
        this.addressData = addressData;
    }

    /** The address entry being edited; the address picker stores the chosen place in it. */
    public AttendanceAddressData getSelectedAddressHolder() {
        return addressData;
    }

    public void cacheWifiData(AttendanceWifiData.AttendanceWifiChildData wifiData) {
        this.wifiData = wifiData;
    }

    public AttendanceWifiData.AttendanceWifiChildData getEditingWifi() {
        return wifiData;
    }

    /** Drops what the rule screens left behind, when the attendance screens are left. */
    public void release() {
        ruleData = null;
        addressData = null;
        wifiData = null;
    }
}
